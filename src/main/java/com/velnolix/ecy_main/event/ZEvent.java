/*
 * Listeners are picked by name; the three arg slots start null and hold whatever the sender sets.
 */
package com.velnolix.ecy_main.event;

/**
 * An event dispatched by ZEventCenter to the listeners of its name, with up to three arguments.
 */
public class ZEvent
{
    public String name;
    public Object arg;
    public Object arg1;
    public Object arg2;

    public ZEvent(String name)
    {
        this.name = name;
    }
}
