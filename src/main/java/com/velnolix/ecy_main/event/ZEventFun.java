/*
 * Called by ZEventCenter for each event dispatched under a name it was added to.
 */
package com.velnolix.ecy_main.event;

/**
 * A listener registered with ZEventCenter.
 */
public interface ZEventFun
{
    void OnEventCall(ZEvent e);
}
