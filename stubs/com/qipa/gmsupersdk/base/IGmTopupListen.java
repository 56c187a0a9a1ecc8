// Stand-in for the GM store's top-up listener: the store's user answers through it.
package com.qipa.gmsupersdk.base;

public interface IGmTopupListen {
    void onTopupClick();
}
