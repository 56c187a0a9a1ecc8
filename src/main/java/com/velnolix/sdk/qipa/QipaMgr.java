/*
 * Bridges the game's Unity side to the Qipa super SDK. Unity calls Init, Login, TraceEvent, Pay,
 * Logout and the back-press hook, and results go back through MHUtil.SendMsg2Unity messages such
 * as OnLoginSuccess, OnLogoutSuccess, OnPSuccess and OnPFail. SDK calls other than Logout and the
 * lifecycle forwards are posted to the main UnityActivity's UI thread. Init must run first, since
 * it sets unityActivity and, inside its posted task, superHelper. Role reports reach the SDK only
 * after a server selection has reported that it can be entered. Game data arrives as
 * pipe-separated strings whose field positions differ per call.
 */
package com.velnolix.sdk.qipa;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.velnolix.ecy_main.IGameSDK;
import com.velnolix.ecy_main.ILifeCycle;
import com.velnolix.ecy_main.MHUtil;
import com.velnolix.ecy_main.UnityActivity;
import com.qipa.gmsupersdk.base.GMHelper;
import com.qipa.gmsupersdk.base.IGmTopupListen;
import com.qipa.gmsupersdk.constant.FunctionType;
import com.supersdk.common.bean.GameInfor;
import com.supersdk.common.bean.SupersdkPay;
import com.supersdk.common.listen.CanEnterListen;
import com.supersdk.common.listen.GameInforListen;
import com.supersdk.common.listen.LoginListen;
import com.supersdk.common.listen.LogoutGameListen;
import com.supersdk.common.listen.LogoutListen;
import com.supersdk.common.listen.PayListen;
import com.supersdk.presenter.SuperHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class QipaMgr implements IGameSDK, ILifeCycle {

    String TAG = "QIPA";
    /**
     * Taken from UnityActivity.mainActivity in Init; every UI-thread post and the exit path go
     * through it.
     */
    private UnityActivity unityActivity;
    /**
     * Assigned only inside the task Init posts to the UI thread, so the lifecycle forwards below
     * need that task to have run before they are called.
     */
    private SuperHelper superHelper;

    /**
     * Written by the login success callback and joined into the OnLoginSuccess message.
     */
    private String uid;
    private String session;
    /**
     * Set by the canEnter callback after a server selection and cleared on logout success;
     * SubmitExtraData drops role reports while it is false.
     */
    private boolean isCanEnter;

    @Override
    public void Init() {

        // Read on the caller thread before posting, so runOnUiThread below has a target.
        unityActivity = UnityActivity.mainActivity;

        System.out.println("----Qipa初始化了----");

        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Hands the launch intent's extras to the SDK's creation hook; getExtras returns
                // null when the intent carried none.
                Bundle bundle = unityActivity.getIntent().getExtras();

                superHelper = SuperHelper.geApi();
                superHelper.activity_creat(unityActivity,bundle);

                GMHelper.init(unityActivity);


                // Logout listener registered for the whole session: on success it clears
                // isCanEnter, so role reports stop until a new server selection, and it sends
                // OnLogoutSuccess to Unity with an empty payload.
                superHelper.register_logoutListen(new LogoutListen() {
                    @Override
                    public void defeat(String s) {

                    }

                    @Override
                    public void logout_success(String s) {
                        isCanEnter=false;
                        MHUtil.SendMsg2Unity("OnLogoutSuccess","");
                    }

                    @Override
                    public void logout_defeat(String s) {

                    }
                });

            }
        });

    }

    /**
     * The code argument is not used; login starts on the UI thread and its outcome arrives in the
     * LoginListen callbacks.
     */
    @Override
    public void Login(String code) {

        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SuperHelper.geApi().login(new LoginListen() {
                    // Both failure callbacks only log, so Unity receives no message when login
                    // fails.
                    @Override
                    public void defeat(String s) {

                        Log.e(TAG,s);
                    }

                    @Override
                    public void login_defeat(String s) {
                        Log.e(TAG,s);
                    }

                    @Override
                    public void login_success(String s) {

                        try {

                            // The success payload is JSON; for example super_user_id "123" and
                            // token "abc" produce the message "123*abc".
                            JSONObject jsonObject=new JSONObject(s);
                            uid=jsonObject.getString("super_user_id");
                            session = jsonObject.getString("token");
                            // auth and birthday are read and discarded, so a payload missing
                            // either key, or with a non-integer auth, throws JSONException and
                            // Unity gets no login message.
                            jsonObject.getInt("auth");
                            jsonObject.getString("birthday");

                            String message = uid + "*" + session;
                            System.out.println("奇葩登陆message："+message);

                            MHUtil.SendMsg2Unity("OnLoginSuccess", message);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    }
                });
            }
        });
    }

    @Override
    public void SwitchAccount(String code) {

    }

    /**
     * Routes Unity trace events by name, and names not listed are ignored. "SeleteServer" is
     * matched exactly as spelled, and the three role events map to the SDK role types createrole,
     * levelup and enterserver.
     */
    @Override
    public void TraceEvent(String eventName, String eventParams) {

        switch (eventName){
            case "SeleteServer":
                SelectServer(eventParams);
                break;
            case "createRole":
                SubmitExtraData(eventParams,"createrole");
                break;
            case "levelup":
                SubmitExtraData(eventParams,"levelup");
                break;
            case "roleEnterGame":
                SubmitExtraData(eventParams,"enterserver");
                break;
            case "openGMStore":
                OpenGMStore(eventParams);

                break;
        }
    }

    private void OpenGMStore(String gmStore){

        Log.e(TAG,"OpenGMStore");

        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The parameter is an ordinal into FunctionType.values(), so "0" picks the first
                // constant; a non-numeric or out-of-range value throws inside the UI task.
                // Pressing top-up in the store sends ExtraMethod with openShopFromGMStore back to
                // Unity.
                GMHelper.geApi().openGMStore(FunctionType.values()[Integer.parseInt(gmStore)], unityActivity, new IGmTopupListen() {
                    @Override
                    public void onTopupClick() {
                        MHUtil.SendMsg2Unity("ExtraMethod", "openShopFromGMStore");
                    }
                });
            }
        });


    }

    /**
     * Expects "serverId|serverName", so "101|S1" gives id 101 and name S1. The pipe is escaped
     * because split takes a regex, and fewer than two fields throws when the UI task reads
     * objs[1].
     */
    private void SelectServer(final String info) {
        Log.e(TAG,"SelectServer"+info);

        if (info==null){
            return;
        }

        final String[] objs=info.split("\\|");

        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameInfor data=new GameInfor();
                data.setService_name(objs[1]);
                data.setService_id(objs[0]);

                /**
                * 激活服务器调此方法 从而进入游戏;
                * canEnterListen)(@param)入口参数
                * canEnterListen当前服务器是否可以进入的回调接口
                * param;true true可进入
                *        false 不可进入
                * */
                SuperHelper.geApi().canEnter(data, new CanEnterListen() {
                    // The SDK's answer is stored for SubmitExtraData and is not sent to Unity.
                    @Override
                    public void canEnterListen(boolean b) {
                        isCanEnter=b;
                    }
                });

            }
        });
    }

    private void SubmitExtraData(final String info,final String roleType) {
        Log.e(TAG,"SubmitExtraData: "+info+" roleType: "+roleType);

        if (info==null) return;
        // A report made before a successful canEnter, or after logout, is dropped, not queued for
        // later.
        if (!isCanEnter) return;
        // Layout: 0 server id, 1 server name, 2 role name, 3 role id, 4 level, 5 power, 6 vip, 7
        // money, so at least eight fields are needed.
        final String[] objs = info.split("\\|");
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // objs[4] fills both level and experience, describe and party name are fixed
                // values, and role_time is the current time in milliseconds when the report is
                // built.
                GameInfor data=new GameInfor();
                // 获取游戏角色类型参数值写在此处 role_type为不可为空;
                // 若service_name,service_id,role_id,role_name其中某个值在此刻获取不到,则要等获取到再调此方法上传相关数据;
                data.setRole_type(roleType);
                // 服务器名字 service_name为可选项;
                data.setService_name(objs[1]);
                // 服务器id 此处service_id 为不可为空;
                data.setService_id(objs[0]);
                // 角色id 此处role_id 为不可为空;
                data.setRole_id(objs[3]);
                // 角色名称此处role_name 为可选项;
                data.setRole_name(objs[2]);
                // 角色等级 role_level为必选项;
                data.setRole_level(objs[4]);
                // 角色职位role_describe为可选项;
                data.setDescribe("");
                // 角色战力值power_value为可选项;
                data.setPower_value(objs[5]);
                // 角色现有金额点数game_money为可选项;
                data.setMoney(objs[7]);
                // 角色经验值 experience为可选项;
                data.setExperience(objs[4]);
                // vip等级vip_level为可选项;
                data.setVip(objs[6]);
                // 帮会名称 partyName为可选项;
                data.setPartyName("暂无");
                // 角色创建时间此处role_time为可选项;
                data.setRole_time(System.currentTimeMillis() + "");

                // 角色上报回调函数;
                SuperHelper.geApi().setData(data, new GameInforListen() {
                    // Every outcome is only logged; Unity is not told whether the role report
                    // succeeded.
                    @Override
                    public void defeat(String s) {
                        Log.e(TAG,"角色上报失败"+s);
                    }

                    @Override
                    public void game_info_success(String s) {
                        Log.e(TAG,"角色上报成功"+s);
                    }

                    @Override
                    public void game_info_defeat(String s) {
                        Log.e(TAG,"角色上报失败"+s);
                    }
                });

            }
        });
    }

    /**
     * Expects fourteen pipe-separated fields: 0 server id, 1 server name, 2 role name, 3 role id,
     * 4 level, 5 vip, 6 money, 7 party, 8 order id, 9 goods name, 10 count, 11 price, 12 goods id,
     * 13 pass-through extra. Unlike SubmitExtraData it checks neither null nor isCanEnter.
     */
    @Override
    public void Pay(final String info) {

        Log.e(TAG,"client request pay");

        // Splitting and indexing run on the caller thread, so fewer than fourteen fields throws
        // here, before anything is posted.
        String[] objs = info.split("\\|");
        // 游戏区服id**********
        final String service_id=objs[0];
        // 游戏区服名称********
        final String service_name=objs[1];
        // 游戏账号角色名称**********
        final String role_name=objs[2];
        // 游戏角色id***********
        final String role_id=objs[3];
        // 游戏内角色等级********
        final String  role_level=objs[4];
        // 游戏内vip等级********
        final String vipLevel=objs[5];
        // 游戏内角色现有金钱*********
        final String  monetary_amount=objs[6];
        // 游戏内角色所属帮会名称
        final String partyName=objs[7];


        // 游戏订单生成号********
        final String orderId=objs[8];
        // 游戏金币名称********
        final String goodName=objs[9];
        // 游戏充值金币量***********
        final String goodCount=objs[10];
        // 游戏充值金额**********
        final String goodPrice=objs[11];
        // 商品id************
        final String goodId=objs[12];
        // 游戏服务器回传的透传参数**********
        final String extName=objs[13];


        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.e(TAG, "=================onPay===" + "订单号:" + orderId + "商品名称" + goodName + "商品id:" + goodId + "商品价格:" + goodPrice + "商品数量:" +
                        goodCount + "扩展参数:" + extName + "用户余额:" + monetary_amount + "vip等级:" + vipLevel + "角色等级:" + role_level + "工会名称:" + partyName + "角色名称:" + role_name + "角色ID:  " + role_id + "服务器名称:" + service_name);

                // vip, money and party name appear only in the log. The order number sent is the
                // current time in milliseconds, so orderId is logged but not passed on. goodPrice
                // is parsed as a float and goodCount as an int, for example "6.00" and "60"; a
                // malformed number throws on the UI thread.
                SupersdkPay data = new SupersdkPay();
                //游戏扩展参数  不与服务器通信，再回调游戏服务器时作为透传值使用请自定义格式(自定义)
                data.setRemark(extName);
                //订单生成时间 请使用系统时间13位时间戳 与subject_name必填
                data.setPay_time(System.currentTimeMillis() + "");
                // 订单生成号  计费点中使用唯一标识  与subject_name必填
                data.setGame_order_sn(System.currentTimeMillis() + "");
                // 订单钱数 计费点中显示的钱   与subject_name必填
                data.setMoney(Float.parseFloat(goodPrice));
                // 商品名称  便于游戏服务器统计  与subject_name必填
                data.setGood_name(goodName);
                // 商品id  便于游戏服务器统计  与subject_name必填
                data.setGood_id(goodId);
                // 商品数量  便于游戏服务器统计  与subject_name必填
                data.setCount(Integer.parseInt(goodCount));
                // 区服id  与subject_name必填
                data.setService_id(service_id);
                // 区服名称  与subject_name必填
                data.setService_name(service_name);
                // 角色名称  与subject_name必填
                data.setRole_name(role_name);
                // 角色等级  与subject_name必填
                data.setRole_level(role_level);
                // 角色id     与subject_name必填
                data.setRole_id(role_id);

                // Success sends OnPSuccess, while defeat and pay_defeat both send OnPFail; every
                // payload is empty.
                SuperHelper.geApi().pay(data, new PayListen() {
                    @Override
                    public void defeat(String s) {
                        Log.e(TAG, "支付上报失败" + s);
                        MHUtil.SendMsg2Unity("OnPFail", "");
                    }

                    @Override
                    public void pay_success(String s) {
                        Log.e(TAG, "支付上报成功" + s);
                        MHUtil.SendMsg2Unity("OnPSuccess", "");
                    }

                    @Override
                    public void pay_defeat(String s) {
                        Log.e(TAG, "支付上报失败" + s);
                        MHUtil.SendMsg2Unity("OnPFail", "");
                    }
                });
            }
        });

    }

    /**
     * Unlike the other SDK calls this runs on the caller thread. This listener only logs; clearing
     * isCanEnter and sending OnLogoutSuccess live in the listener registered in Init.
     */
    @Override
    public void Logout(String code){
        /**
         * 调用该方法后 会触发LogoutListen logoutListen = new LogoutListen()方法;
         * 若存在该方法请在调用该方法后 立刻调用注册的logoutListen方法中logout_success(String s)
         * */
        SuperHelper.geApi().logout(new LogoutListen() {
            @Override
            public void defeat(String s) {
                Log.e(TAG,s);
            }

            @Override
            public void logout_success(String s) {
                Log.e(TAG,s);
            }

            @Override
            public void logout_defeat(String s) {
                Log.e(TAG,s);
            }
        });
    }

    @Override
    public boolean OnKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void More(String function, String param) {

    }

    @Override
    public String GetVersion() {
        return null;
    }

    /**
     * Always consumes the back press and asks the SDK for its exit prompt. Confirm shuts Unity
     * down through ExitGame and then ends the process with System.exit(0), while cancel only
     * prints a line.
     */
    @Override
    public boolean OnBackPressed() {
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SuperHelper.geApi().EndGame(new LogoutGameListen() {
                    @Override
                    public void confirm() {
                        //此处必须调用游戏退出的方法
                        unityActivity.ExitGame();
                        System.exit(0);
                    }

                    @Override
                    public void cancel() {
                        System.out.println("我是游戏取消方法");
                    }

                });
            }
        });

        return true;
    }

    /**
     * Each lifecycle forward hands its activity callback straight to superHelper, so all of them
     * depend on Init's UI task having run.
     */
    @Override
    public void OnStart() {
        superHelper.activity_start();
    }

    @Override
    public void OnRestart() {
        superHelper.activity_restart();
    }

    @Override
    public void OnResume() {
        superHelper.activity_resume();
    }

    @Override
    public void OnPause() {
        superHelper.activity_pause();
    }

    @Override
    public void OnStop() {
        superHelper.activity_stop();
    }

    @Override
    public void OnDestroy() {
        superHelper.activity_destroy();
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
        superHelper.activity_Result(requestCode,resultCode,data);
    }

    @Override
    public void OnNewIntent(Intent intent) {
        superHelper.activity_newIntent(intent);
    }

    @Override
    public void OnSaveInstanceState(Bundle outState) {
        superHelper.activity_save_instance_state(outState);
    }

    @Override
    public void OnRestoreInstanceState(Bundle savedInstanceState) {
        superHelper.activity_restore_instance_state(savedInstanceState);
    }

    @Override
    public void OnRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        superHelper.activity_RequestPermissionsResult(requestCode,permissions,grantResults);

    }

    @Override
    public void OnConfigurationChanged(Configuration newConfig) {
        superHelper.activity_configurationChanged(newConfig);
    }
}
