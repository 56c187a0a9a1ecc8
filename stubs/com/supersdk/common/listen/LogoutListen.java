// Stand-in for the channel SDK's listener: the SDK, or whoever plays it, answers through it.
package com.supersdk.common.listen;

public interface LogoutListen {
    void defeat(String s);

    void logout_success(String s);

    void logout_defeat(String s);
}
