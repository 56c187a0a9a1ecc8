// Stand-in for the channel SDK's listener: the SDK, or whoever plays it, answers through it.
package com.supersdk.common.listen;

public interface PayListen {
    void defeat(String s);

    void pay_success(String s);

    void pay_defeat(String s);
}
