// Stand-in for the channel SDK's listener: the SDK, or whoever plays it, answers through it.
package com.supersdk.common.listen;

public interface GameInforListen {
    void defeat(String s);

    void game_info_success(String s);

    void game_info_defeat(String s);
}
