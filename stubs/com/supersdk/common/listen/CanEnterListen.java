// Stand-in for the channel SDK's listener: the SDK, or whoever plays it, answers through it.
package com.supersdk.common.listen;

public interface CanEnterListen {
    void canEnterListen(boolean b);
}
