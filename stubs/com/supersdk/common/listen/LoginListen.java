// Stand-in for the channel SDK's listener: the SDK, or whoever plays it, answers through it.
package com.supersdk.common.listen;

public interface LoginListen {
    void defeat(String s);

    void login_success(String s);

    void login_defeat(String s);
}
