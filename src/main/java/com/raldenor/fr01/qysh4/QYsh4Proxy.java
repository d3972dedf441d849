/*
 * Adapts the Raldenor host's third-party hooks to QYManager, keeping init and login state on the
 * instance between calls. checkSDKInit starts QYManager.init at most once at a time and registers
 * JS event names, and the SDKListener built in doInitSDK receives every init, login, logout, pay
 * and exit result. Login is asynchronous: callSDKLogin starts a one-second checkLoginState poll,
 * then calls login, and the poll hands the stored user, or null, to the controller. methodInvoke
 * routes JS command names to role reports, exit and privacy handling, and lifecycle events of the
 * main activity are forwarded to QYManager.
 */
package com.raldenor.fr01.qysh4;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obmebex.sdkall.QYManager;
import com.obmebex.sdkall.entity.CallbackInfo;
import com.obmebex.sdkall.entity.QYPayInfo;
import com.obmebex.sdkall.entity.RoleInfos;
import com.obmebex.sdkall.entity.SdkInitInfo;
import com.obmebex.sdkall.listener.PrivacyCallback;
import com.obmebex.sdkall.listener.SDKListener;
import com.raldenor.txsdk.InitConfig;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.controller.IThirdProxy;
import com.raldenor.txsdk.controller.ThirdSDKController;
import com.raldenor.txsdk.controller.WebGameController;
import com.raldenor.txsdk.frags.FragmentManager;
import com.raldenor.txsdk.manager.TxSoundManager;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.RaldeNorCallBackListener;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the Raldenor host's third-party hooks to QYManager. loginState is 0 while no user is held,
 * 1 after a successful SDK login and -1 after a failed or cancelled one, which checkLoginState reports.
 */
class QYsh4Proxy implements IThirdProxy {
    /**
     * Guards callSDKLogin so only one login and poll chain runs at a time; each ending of the poll
     * (success, failure, timeout) clears it.
     */
    private Boolean isLoginRunning = false;
    /**
     * Set true only by onInit with code 0; once true, checkSDKInit answers at once without
     * touching QYManager.
     */
    private Boolean isSDKInit = false;
    /**
     * Set by doInitSDK before QYManager.init, so a checkSDKInit arriving while init is pending
     * does not start a second one.
     */
    private Boolean isInitRunning = false;
    private int loginState = 0;
    /**
     * Filled in onLogin and handed to the controller; while non-null, preSDKLogin returns it
     * without a new SDK login. onLogout and clearLoginState set it back to null.
     */
    private Bundle loginUser;
    /**
     * Read once when the proxy is built, so it is the controller instance current at that moment.
     */
    private ThirdSDKController controller = RaldenorSDK.ins().third;
    /**
     * Poll budget for checkLoginState, one tick per 1000 ms: 1800 ticks is about 30 minutes. The
     * counter lives on the instance, so every poll shares and decrements the same value; each new
     * login resets it.
     */
    private int loginTimeout = 1800;
    /**
     * Kept across calls so the asynchronous onInit can notify whoever asked for init.
     */
    private RaldeNorCallBackListener<Void> initCallback;

    private String[] mmSharePlatforms = new String[] { "分享到Facebook" };

    @Override
    public void checkSDKInit(RaldeNorCallBackListener<Void> callback) {
        // A null argument keeps the callback stored by an earlier call, so that caller is still
        // notified when init completes.
        if (callback != null) {
            initCallback = callback;
        }

        RaldenorSDK.ins().useThirdExit = true;

        // Shown on every call; nothing in this method hides it, the login poll's hideWaitDialog
        // does.
        RaldenorSDK.ins().base.showWaitDialog(R.string.apk_login_tips_1);

        // Already initialised: the callback fires synchronously and the JS events below are not
        // registered again.
        if (isSDKInit) {
            MyLogger.i("已经初始化第三方SDK----");
            if (initCallback != null) {
                initCallback.onCallback(null);
            }
        } else {
            MyLogger.i("开始初始化第三方SDK----");
            MyLogger.i("isInitRunning----" + isInitRunning);
            // While an init is pending, only the stored callback is refreshed; onInit will call
            // it.
            if (!isInitRunning) {
                doInitSDK();
            }

            // Runs on every call made before init succeeds, so registrations may repeat. The names
            // match the commands methodInvoke dispatches; 1001 and 10000 both lead to reportData.
            WebGameController gameCtrl = RaldenorSDK.ins().gameController;
            gameCtrl.registJSEvent(1001,
                    "reportData");
            gameCtrl.registJSEvent(1002,
                    "js_enterGame");
            gameCtrl.registJSEvent(1003,
                    "js_createRole");
            gameCtrl.registJSEvent(1004,
                    "js_levelUp");
            gameCtrl.registJSEvent(1007,
                    "js_chapterUp");
            gameCtrl.registJSEvent(10000,
                    "reportData");

        }
    }


    /**
     * Builds the single listener through which QYManager reports all later results, then starts
     * init with the host activity as context.
     */
    private void doInitSDK() {
        isInitRunning = true;

        SDKListener initListener = new SDKListener() {
            @Override
            public void onInit(int code) {
                // Only code 0 counts as success; the callback is fired only here, never on
                // failure.
                if (code == 0) {
                    isSDKInit = true;
                    MyLogger.i("初始化成功");
                    if (initCallback == null) return;
                    initCallback.onCallback(null);
                } else {
                    // On failure isInitRunning is cleared below, so the next checkSDKInit starts a
                    // fresh init.
                    isSDKInit = false;
                    MyLogger.i("初始化失败");
                }
                isInitRunning = false;
            }

            @Override
            public void onLogin(Object o, int code) {
                // A successful login is not pushed straight to the host. It is stored in loginUser
                // and picked up by the checkLoginState poll within about a second; other codes set
                // -1, which the poll reports as a failure.
                if (code == 0) {
                    // 登录成功
                    CallbackInfo callbackInfo = (CallbackInfo) o;
                    MyLogger.i("callbackInfo==>>" + callbackInfo.toString());
                    // A fresh Bundle per successful login, so fields from an earlier login never
                    // leak into this one.
                    loginUser = new Bundle();
                    loginUser.putString("userId", callbackInfo.userId);
                    loginUser.putString("platformUserId",
                            callbackInfo.platformUserId);
                    loginUser.putString("platformId", callbackInfo.platformId);
                    loginUser.putString("timestamp", callbackInfo.timestamp);
                    loginUser.putString("sign", callbackInfo.sign);
                    loginUser.putString("desc", callbackInfo.desc);
                    loginUser.putInt("statusCode", callbackInfo.statusCode);
                    Activity activity = RaldenorSDK.ins().getActivity();
                    Application application = activity.getApplication();
                    // getAppMetaString may return null, in which case qySubChannel is stored as
                    // null.
                    String qianyou_sub_channel = getAppMetaString(application, "qianyou_sub_channel");
                    loginUser.putString("qySubChannel", qianyou_sub_channel);
                    // Set only after the Bundle is complete, so the poll that tests loginState ==
                    // 1 hands the controller a filled user.
                    loginState = 1;
                } else {
                    // Any non-zero code, including cancel, becomes -1, which the poll reports as a
                    // failed login.
                    loginState = -1;
                }

            }

            @Override
            public void onLogout(int code) {
                // Only code 0 resets state and returns the game to its login screen; other codes
                // are ignored.
                if (code == 0) {
                    MyLogger.i("注销成功");
                    loginUser = null;
                    loginState = 0;
                    RaldenorSDK.ins().base.showLoginBtn();
                    RaldenorSDK.ins().gameController.backToLogin(true);
                }
            }

            @Override
            public void onPay(int code) {
                // Results are only logged; nothing is passed back to the game here.
                if (code == 0) {
                    MyLogger.i("支付流程完成");
                } else {
                    MyLogger.i("支付失败或者退出支付页面");
                }
            }

            @Override
            public void onExit(int code) {
                MyLogger.i("exitcode:" + code);
                // Code 0 destroys the SDK and kills the process; any other code leaves the app
                // running.
                if (code == 0) {
                    QYManager.getInstace().sdkDestroy();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        };

        SdkInitInfo initInfo = new SdkInitInfo();
        initInfo.setmCtx(RaldenorSDK.ins().getActivity());
        QYManager.getInstace().init(initInfo, initListener);
    }

    @Override
    public void preSDKLogin() {
        MyLogger.i("开始第三方SDK登录----");

        // 登录成功可以直接传回结果
        if (loginUser != null) {
            MyLogger.i("游戏已经登录帐号..." + loginUser.getString("account"));
            controller.thirdSDKLoginResult(loginUser);
        } else {
            callSDKLogin();
        }
    }

    private void callSDKLogin() {
        MyLogger.i("正在登录第三方SDK----");

        // A second call while a login is pending returns quietly; the running poll will answer.
        if (isLoginRunning) {
            return;
        }
        isLoginRunning = true;
        // Reset before polling so a 1 or -1 left from an earlier login cannot end the new poll at
        // once.
        loginState = 0;
        loginTimeout = 1800;

        // The poll is scheduled before login() so even an immediate onLogin result is picked up on
        // the first tick.
        checkLoginState();

        QYManager.getInstace().login();
    }

    // 登录接口要自己检测登录状态，超时的话要做处理
    private void checkLoginState() {
        // Each tick schedules the next one only from the pending branch, so the chain stops after
        // exactly one of success, failure or timeout.
        RaldenorSDK.ins().delayCall(new RaldeNorCallBackListener() {
            @Override
            public void onCallback(Object data) {
                MyLogger.i("等待登录结果......" + loginTimeout);
                if (loginState == 1) {
                    // 登录成功
                    FragmentManager.getIns().clearFragment();
                    controller.thirdSDKLoginResult(loginUser);
                    RaldenorSDK.ins().base.hideWaitDialog();
                    isLoginRunning = false;
                    // LOG_SDKLOGIN matches none of methodInvoke's branches, so this call only
                    // produces its log line.
                    methodInvoke("LOG_SDKLOGIN", "");
                    return;
                } else if (loginState == -1) {
                    MyLogger.i("登录失败......");
                    String error = RaldenorSDK.ins().getActivity().getString(R.string.apk_login_failed);
                    RaldenorSDK.ins().showTipsLong(error);
                    // Failure and timeout both hand the controller null instead of a user Bundle.
                    controller.thirdSDKLoginResult(null);
                    RaldenorSDK.ins().base.hideWaitDialog();
                    // loginState stays -1 here; the next callSDKLogin resets it to 0.
                    isLoginRunning = false;
                } else {
                    // 中间状态：未启动，登录中
                    loginTimeout--;
                    if (loginTimeout <= 0) {
                        MyLogger.i("登录超时......");
                        controller.thirdSDKLoginResult(null);

                        RaldenorSDK.ins().base.hideWaitDialog();
                        isLoginRunning = false;
                        return;
                    } else {
                        checkLoginState();
                    }
                }
            }
        }, 1000);
    }

    @Override

    public void startPay(String jsonData) {

        int serverId;
        String roleId;
        String roleName;
        int roleLevel;
        String itemKey;
        String itemName;
        String orderNo;
        int itemPrice;

        String coinNum;
        String callbackInfo;

        // Every key must be present and of a parsable type; one missing key throws a
        // RuntimeException and no payment starts.
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            // server_id and role_level are not copied into payInfo but must still parse, or the
            // whole payment throws.
            serverId = jsonObj.getInt("server_id");
            // role_id must parse as an int and is then turned into text, for example 42 becomes
            // "42".
            roleId = jsonObj.getInt("role_id") + "";
            roleName = jsonObj.getString("role_name");
            roleLevel = jsonObj.getInt("role_level");
            itemKey = jsonObj.getString("product");
            itemName = jsonObj.getString("product_name");
            orderNo = jsonObj.getString("order_id");
            // amount is passed to setMoney unchanged.
            itemPrice = jsonObj.getInt("amount");
            coinNum = jsonObj.getString("coin_num");
            callbackInfo = jsonObj.getString("extra");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        QYPayInfo payInfo = new QYPayInfo();
        payInfo.setCpOrderId(orderNo);
        payInfo.setRoleId(roleId);
        payInfo.setRoleName(roleName);
        payInfo.setCallBackStr(callbackInfo);
        payInfo.setProductId(itemKey);
        payInfo.setMoney(itemPrice);
        payInfo.setPayType(1);
        payInfo.setMoreCharge(0);
        payInfo.setProductName(itemName);
        payInfo.setRate(100);
        payInfo.setGameGold(coinNum);

        MyLogger.i("支付参数......" + payInfo);

        QYManager.getInstace().pay(payInfo);
    }

    @Override
    public String getEnterLink() {
        // The review flag wins over the test flag: with both true, GAME_DOOR_URL_TS is chosen.
        Boolean ts = RaldenorConfig.isTSTag;
        Boolean test = RaldenorConfig.isDebugSvrLink;
        if (ts) {
            MyLogger.i("------连提审服------");
        } else if (test) {
            MyLogger.i("------连测试服------");
        } else {
            MyLogger.i("------连正式服------");
        }
        String gameDoorUrlKey = "GAME_DOOR_URL";
        if (ts) gameDoorUrlKey = "GAME_DOOR_URL_TS";
        else if (test) gameDoorUrlKey = "GAME_DOOR_URL_TEST";
        String doorUrl = InitConfig.getSetting(gameDoorUrlKey);

        String qy_game_id = "118";
        String qysh_game_id = "34016125";

        // Appends the two fixed ids as a fragment, giving doorUrl + "#118_34016125".
        return doorUrl + String.format("#%s_%s", qy_game_id, qysh_game_id);
    }

    @Override
    public String getPayFlag() {
        // The host package name serves as the pay flag.
        return RaldenorSDK.ins().getPackageName();
    }

    /**
     * Returns the named application meta-data string, or null when the key is absent or the
     * package lookup fails.
     */
    public String getAppMetaString(Context context, String name) {
        // 读取application节点下的meta-data
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void methodInvoke(String cmd, String params) {
        MyLogger.i("收到数据: type=" + cmd + " param=" + params);
        // The first five checks are independent ifs; the else-if chain hangs off the js_chapterUp
        // test, which only matters when cmd is js_chapterUp, since one name can match one branch.
        if (cmd.equals("reportData")) {// 上报数据
            // The type string only goes into reportData's log; the infoType sent to the SDK comes
            // from the JSON dataType field.
            reportData(params, "0");
        }
        if (cmd.equals("js_enterGame")) {// 进入游戏
            reportData(params, "2");
        }
        if (cmd.equals("js_createRole")) {// 创建角色
            reportData(params, "1");
        }
        if (cmd.equals("js_levelUp")) {// 角色升级
            reportData(params, "3");
        }
        if (cmd.equals("js_chapterUp")) {// 章节升级
            reportData(params, "4");
        }

        else if (cmd.equals("exitApp")) {// 退出游戏
            exitApp();

        } else if (cmd.equals("txPlayerShare") || cmd.equals("playerShare")) {// 玩家分享
            txPlayerShare(params);
        }else if (cmd.equals("showThirdAgreement")) {// 展示隐私协议
            showThirdAgreement(params);
        }
    }

    /**
     * Every field is read before any setter runs, so one missing or mistyped key leaves the
     * returned RoleInfos with none of these values set.
     */
    private RoleInfos buildGameData(String jsonData) {
        RoleInfos data = new RoleInfos();
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            int dataType = jsonObj.getInt("dataType");
            int serverId = jsonObj.getInt("server_id");
            String serverName = jsonObj.getString("server_name");
            String roleId = jsonObj.getString("role_id");
            String roleName = jsonObj.getString("role_name");
            int roleLevel = jsonObj.getInt("role_level");
            String partyName = jsonObj.getString("party_name");
            String balance = jsonObj.getString("role_balence");
            String createRoleTime = jsonObj.getString("time");
            // Not read from the JSON: the level-up time is always the current time in
            // milliseconds, as text.
            String levelupTime = new Date().getTime() + "";
            String vipLevel = jsonObj.getString("role_vip");
            String fightPower = jsonObj.getString("role_power");

            data.setInfoType(dataType);
            data.setRoleId(roleId);
            data.setRoleLevel(roleLevel + "");
            data.setServerId(serverId + "");
            data.setRoleName(roleName);
            data.setServerName(serverName);
            data.setCreateRoleTime(createRoleTime);
            data.setBalance(balance);
            data.setPartyName(partyName);
            data.setRoleUpLevelTime(levelupTime);
            data.setFightPower(fightPower);
            data.setVip(vipLevel);
        } catch (Exception e) {
            MyLogger.e("上报的参数解析失败："+e.getCause()+"|"+e.getMessage()+"|"+e.getStackTrace());
        }
        return data;
    }

    public void deleteAccount(String param1, String param2) {
    }
    public void reportData(String jsonText, String reportType) {
        MyLogger.i("reportdata: type = " + reportType + " params = " + jsonText);
        RoleInfos info = buildGameData(jsonText);
        // Forwarded even when parsing failed, so the SDK can receive an empty RoleInfos.
        QYManager.getInstace().sdkRoleInfo(info);
    }

    @Override
    public void loginOut(String type) {
        MyLogger.i("========= call sdk login out ===========");
        // The type argument is ignored; local login state is cleared later, in onLogout, only when
        // logout reports code 0.
        QYManager.getInstace().logout();
    }

    /**
     * Clears both the host controller's user and this proxy's copy, so preSDKLogin will start a
     * new SDK login; isLoginRunning is left as it is.
     */
    public void clearLoginState() {
        RaldenorSDK.ins().third.loginUser = null;
        loginUser = null;
        loginState = 0;
    }

    private void shareCallBack(Boolean succ) {
        // For succ true this builds "JavaScript:TxGame.SDK_shareCallBack(1)", for false the same
        // with 0.
        String str = "JavaScript:TxGame.SDK_shareCallBack" + "("
                + (succ ? "1" : "0") + ")";
        MyLogger.e(str);

        Activity activity = RaldenorSDK.ins().getActivity();
        // Posted with runOnUiThread so the JavaScript runs on the activity's UI thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                RaldenorSDK.ins().gameController.executeJavaScript(str);

            }
        });

    }

    public void txPlayerShare(String jsonText) {

    }

    public void exitApp() {
        // The process ends only if the SDK then reports onExit with code 0.
        QYManager.getInstace().sdkExit();
    }


    private void showThirdAgreement(String jsonText){
        Activity activity = RaldenorSDK.ins().getActivity();
        // The jsonText argument is not used; the dialog is always shown on the host activity.
        QYManager.getInstace().showPrivace(activity, new PrivacyCallback() {
            @Override
            public void Agree(int statu, String device, String phone) {
                MyLogger.i("同意初始化第三方SDK" + statu + "/1" + device + "/2" + phone);
                // Agreeing passes control to the host's agreement handler, which continues its
                // startup.
                RaldenorSDK.ins().agreement.userAgreeHandler();
            }

            @Override
            public void disAgree() {
                // Disagreeing finishes the activity and ends the process.
                activity.finish();
                System.exit(0);
            }
        });
    }

    @Override
    public void storeReview(String jsonText) {

    }

    public void showNoticeDialog(){

    }

    @Override
    public void queryPurchases(){
    }
    @Override
    public void consumeItem(String param){
    }
    @Override
    public void onMainActivityCreate(Bundle savedInstanceState){
        Activity activity = RaldenorSDK.ins().getActivity();
        // Each call adds another listener to the Application, so it is meant to run once per main
        // activity.
        registerActivityLifecycleCallbacks(activity);
    }
    private void registerActivityLifecycleCallbacks(final Activity main) {
        // Events from every activity arrive here; only those of the captured main activity are
        // forwarded to QYManager.
        main.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                MyLogger.i("------------onActivityCreated------------");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                MyLogger.i("------------onActivityStarted------------");
                if(activity==main){
                    QYManager.getInstace().onStart(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                MyLogger.i("------------onActivityResumed------------");
                // Unlike the other callbacks, this one compares against the host's current
                // activity rather than the captured main.
                Activity main = RaldenorSDK.ins().getActivity();
                if(activity==main){

                    // Background music resumes with the main activity and pauses in
                    // onActivityStopped, so it follows foreground state.
                    TxSoundManager.getInstance().resumeBackgroundMusic();
                    QYManager.getInstace().onResume(activity);

                    RaldenorSDK.ins().gameController.onActivityResumed(activity);
                    RaldenorSDK.ins().step.doStep();
                }


            }

            @Override
            public void onActivityPaused(Activity activity) {
                if(activity==main){
                    QYManager.getInstace().onPause(activity);
                }
                MyLogger.i("------------onActivityPaused------------");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                MyLogger.i("------------onActivityStopped------------");
                if(activity==main){
                    QYManager.getInstace().onStop(activity);
                    TxSoundManager.getInstance().pauseBackgroundMusic();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                MyLogger.i("------------onActivitySaveInstanceState------------");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // QYManager is destroyed only when the main activity itself is destroyed.
                if(activity==main){
                    MyLogger.i("------------onActivityDestroyed------------");
                    QYManager.getInstace().sdkDestroy();
                }
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }
    @Override
    public void onActivityNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyLogger.i("------------onActivityResult------------");
        Activity main = RaldenorSDK.ins().getActivity();
        // Always forwarded with the host's main activity, whichever activity received the result.
        QYManager.getInstace().onActivityResult(main, requestCode, resultCode, data);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //檢查權限回調
        MyLogger.i("------------onActivityPermissionsResult------------");
        QYManager.getInstace().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
    @Override
    public void onActivityBackPress() {
        // Back press asks the SDK to exit; whether the app ends is decided in onExit.
        exitApp();
    }
    @Override
    public void onActivityRestart(){

    }
    @Override
    public Boolean onKeyDown(int keyCode, KeyEvent event){
        return null;
    }
    @Override
    public void reportCrash(Throwable ex){

    }
}
