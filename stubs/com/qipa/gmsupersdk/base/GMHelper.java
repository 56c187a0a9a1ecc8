// Stand-in for the channel SDK's GM store: each call is printed and recorded with the channel
// SDK's stand-in, and the top-up listener is kept there for the store's user to answer.
package com.qipa.gmsupersdk.base;

import android.app.Activity;

import com.qipa.gmsupersdk.constant.FunctionType;
import com.supersdk.presenter.SuperHelper;

public class GMHelper {
    private static final GMHelper api = new GMHelper();

    public static void init(Activity activity) {
        SuperHelper.record("GMHelper.init", activity.getClass().getSimpleName());
    }

    public static GMHelper geApi() {
        return api;
    }

    public void openGMStore(FunctionType type, Activity activity, IGmTopupListen listen) {
        SuperHelper.keep("GMHelper.openGMStore", listen, type);
    }
}
