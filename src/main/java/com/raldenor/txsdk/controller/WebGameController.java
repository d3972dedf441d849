/*
 * Drives the game stage of the SDK by embedding a web view in the main layout, loading the game
 * URL into it, and acting as the bridge between the page's script and native code. doing() sets
 * state 1 and polls every 1.5 seconds until the SDK reports its web engine ready, then creates the
 * view once and calls enterGame(), which loads the link on the UI thread. Script events come in
 * through handlerJSEvent(), which runs built-in actions by numeric code and may also forward them
 * to a third-party method name. Native results go back by loading "JavaScript:" URLs through
 * executeJavaScript(). Activity lifecycle callbacks for the SDK's main activity pause, resume and
 * destroy the shared view.
 */
package com.raldenor.txsdk.controller;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.TxJSInterface;
import com.raldenor.txsdk.manager.WebCacheManager;
import com.raldenor.txsdk.utils.FileUtils;
import com.raldenor.txsdk.utils.JSONUtils;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.RaldeNorCallBackListener;
import com.raldenor.txsdk.webView.RaldenorWebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏网页登录控制内部控制器
 */
public class WebGameController implements IStepHandler, Application.ActivityLifecycleCallbacks {

    /**
     * Step state reported to the caller: 0 until doing() runs, then 1 while the stage is being set
     * up.
     */
    private int _state = 0;
    /**
     * Created at most once by addWebViewToStage() and set to null in onActivityDestroyed(), so
     * every use checks for null first.
     */
    private RaldenorWebView mWebView;//引用webview
    public String       mediaUrl;
    /**
     * Number of polls made so far while waiting for the engine; reset to 0 once it is ready.
     */
    private int         waitTime = 0;
    private boolean     isEnableLocalCacheChecked = false;
    private Boolean     isFirstLogin = true;//是否首次登录；
    /**
     * Last URL given to showWebView(); onBackPressed() treats an empty value as "no game page
     * loaded".
     */
    private String        webUrl = "";
    /**
     * Maps a script action code to a third-party method name; handlerJSEvent() forwards matching
     * events there as well.
     */
    public  HashMap<Integer,String> methodMap =new HashMap<>(); //map 映射 txcodes=>method

    @Override
    public int getState(){
        return _state;
    }

    @Override
    public void setState(int state) {
        this._state = state;
    }

    @Override
    public void doing(){
        // The state is set before setup starts, so a caller that checks getState() sees 1 even
        // while polling is still running.
        setState(1);
        addWebViewToStage();
    }


    private void stepOver(){
        setState(2);
        //进入游戏啦。
        MyLogger.i("-----------------完成游戏登录----------------");
        MyLogger.i("                               ");//空一行输出
        //通知主控制器sdk可用啦
        RaldenorSDK.ins().sendEmptyMessage2SDK(1);
    }

    private void addWebViewToStage(){

        BaseController base = RaldenorSDK.ins().base;

        // Re-schedules itself every 1500 ms until the engine is ready; the dots only change the
        // status text, e.g. polls 3 and 6 show "......" and the others show "...".
        if( !RaldenorSDK.ins().isWebViewInit ){
            //等待webview初始化
            if((++this.waitTime) % 3 == 0){
                base.setTxUpdateText("Waiting engine init......");
            }else{
                base.setTxUpdateText("Waiting engine init...");
            }

            RaldenorSDK.ins().delayCall(new RaldeNorCallBackListener() {
                @Override
                public void onCallback(Object data) {
                    addWebViewToStage();
                }
            },1500);
            return;
        }

        this.waitTime = 0;
        base.setTxUpdateText(RaldenorSDK.ins().getActivity().getString(R.string.enter_game_step_7));

        // The view is built only on the first ready pass, or again after onActivityDestroyed() has
        // cleared it; later calls go straight to enterGame().
        if( this.mWebView == null){
            /**
             * **********************************
             * 为当前activity 加入webview
             * **********************************
             */
            mWebView = new RaldenorWebView(RaldenorSDK.ins().getActivity(),null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            // Index 0 places the view beneath the layout's other children, so the background image
            // and dialogs that base shows stay on top of the game.
            RaldenorSDK.ins().base.relativeLayout.addView(mWebView,0,params);
            RaldenorWebView.setWebContentsDebuggingEnabled( RaldenorSDK.ins().isDebug );

            //禁止滚动条
            mWebView.setVerticalScrollBarEnabled(false);
            this.mWebView.setHorizontalScrollBarEnabled(false);

            //加入js的bridge
            TxJSInterface jsInterface = new TxJSInterface();
            // Exposed to the page as window.txApp; the script injected by forceReport() calls
            // window.txApp.enterLogin through it.
            this.mWebView.addJavascriptInterface(jsInterface,"txApp");

            MyLogger.i("addXWalkView2Stage finished");
        }

        this.enterGame();
    }



    //进入游戏,获取URL并且改变状态
    public void enterGame(){

        String url = RaldenorSDK.ins().third.getEnterLink();
        // An empty link means the third-party login has not supplied one yet; the view stays blank
        // until enterGame() is called again.
        if( url.isEmpty()){
            MyLogger.i("------> webview初始化成功,等待完成登录.");
            return;
        }

        // The load is posted to the UI handler because this method may be reached from a delayed
        // callback off the UI thread.
        RaldenorSDK.ins().uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if( mWebView == null )return;
                showWebView(url);
            }
        });
    }

    public void showWebView(String webUrl){
        // The URL is stored even when the view is null, so getWebUrl() then reports a page that
        // never loaded.
        this.webUrl =webUrl;
        //显示webview
        if( this.mWebView!=null) {
            MyLogger.i("showWebView:" +webUrl);
            this.mWebView.loadUrl(webUrl);
            // Resuming timers here undoes an earlier pauseTimers() from onActivityPaused(), which
            // pauses timers for all web views.
            this.mWebView.onResume();
            this.mWebView.resumeTimers();
        }
        if (isFirstLogin){
            isFirstLogin=false;
        }
    }

    public RaldenorWebView getWebView(){
        return this.mWebView;
    }

    public String getWebUrl(){
        return this.webUrl;
    }

    /**
     * Handles the built-in action codes sent by the page. Unknown codes do nothing here but can
     * still reach a third-party method through methodMap in handlerJSEvent().
     */
    private void apkMethodCall(int action, String param) {
        BaseController base = RaldenorSDK.ins().base;
        switch (action) {
            case 101://检查SDK初始化
                MyLogger.i("--------检查SDK初始化-------");
                callPubSDKInit();
                break;
            case 102://玩家试图登陆了
                MyLogger.i("--------调用SDK登录-------");
                callPubSDKLogin();
                break;
            // The order matters: the account and CDN are stored first, then device info is pushed
            // to the page, and only then is the page told it may enter login.
            case 1000://进入游戏登录
                initGameAccount(param);//记录账号接口
                setGameDevice();//给游戏传递设备参数
                sendEnterLoginBack();//进入游戏
                break;
            case 1://显示等待框
                // A param of "login" shows the login wait text; any other value, null included,
                // shows the payment wait text.
                base.showWaitDialog("login".equals(param) ? R.string.apk_login_tips_2 : R.string.apk_pay_wait);
                break;
            case 2://隐藏等待框
                base.hideWaitDialog();
                break;
            case 3://长提示
                RaldenorSDK.ins().showTipsLong(param);
                break;
            case 4://退出
                // "true" exits at once; any other value goes through reqExit() instead.
                if ("true".equals(param)) {
                    RaldenorSDK.ins().exit();
                } else {
                    RaldenorSDK.ins().reqExit();
                }
                break;
            case 5://打开外部连接
                txLinkToBrowserURL(param);
                break;
            case 6://保存文件
                txSaveFile(param);
                break;
            case 7://返回登陆界面了
                MyLogger.i(" --- -- - backtologin called --- -- -");
                backToLogin("true".equals(param));
                break;
            case 8://执行登出
                loginout();
                break;
            case 9://切换账号
                backToLogin(false);
                break;
            case 10://启动支付
                startPay(param);
                break;
            case 11://清除缓存
                try {
                    WebCacheManager.ins().clearCacheHandler();
                }catch (Exception e){
                    MyLogger.e("清除缓存报错了。"+e.getMessage());
                }
                break;
            case 12://上传日志
                MyLogger.i("-------准备上传日志 -----------");
                RaldenorSDK.ins().postAppLog();
                break;
            case 13://播放视频
                MyLogger.i("------------播放视频------------");
                tryPlayVideo(param);
                break;
            default:
                break;
        }
    }

    /**
     * Accepts either a bare URL or a JSON object with a "url" key; the JSON form is tried only
     * when the bare parse fails.
     */
    private void tryPlayVideo (String param ){
        //播放视频
        URL url = null;
        try {
            url = new URL(param);
        } catch (MalformedURLException e) {
            MyLogger.i("传入的不是一个地址");
        }

        if( url == null) {
            try {
                JSONObject obj = new JSONObject(param);
                url = new URL(obj.getString("url"));
            }catch ( Exception e){
                MyLogger.e("播放视频报错了。" + e.getMessage() );
            }
        }
        // If both parses fail, url is still null at this point and is passed on as it is.
        RaldenorSDK.ins().showCDNVideo(url);
    }

    /**
     * 保存游戏账号数据
     * @param params 数据内容
     */
    private void initGameAccount(String params){
        MyLogger.i("玩家登录了游戏------");
        try {
            // "account", "agent" and "cdn" are required, so if any is missing the JSONException is
            // thrown before any write and nothing is stored. "channel_id" is optional and defaults
            // to 0.
            JSONObject obj = new JSONObject(params);
            String account = obj.getString("account");
            int    agent   = obj.getInt("agent");//推广员
            String cdn     = obj.getString("cdn");//访问地址
            int channel = obj.has("channel_id") ? obj.getInt("channel_id") : 0;//子渠道信息
            //保存起来
            Bundle bundle =TxGameData.getIns().account;
            bundle.putString("account",account);
            bundle.putInt("agent",agent);
            bundle.putString("cdn",cdn);
            bundle.putInt("channel",channel);
            // This replaces the global CDN address for the whole SDK with the one the game
            // reported.
            RaldenorConfig.cdnUrl = cdn;//转换掉CDN地址
            MyLogger.w("-------------------->重要<--------------------");
            MyLogger.w("修改了cdn:"+cdn );
            MyLogger.w("-------------------->重要<--------------------");
        } catch (JSONException e) {
            MyLogger.e("帐号数据解析失败");
        }

    }

    /**
     * 执行原生js事件传递
     * @param method 方法名字符
     * @param params 方法数据JSON
     */
    public void executeJavaScriptByParam(String method, String params) {
        // Calls the function only if it is defined. For example, method "foo" with params
        // "{\"a\":1}" yields "JavaScript:if(foo)foo({\"a\":1})"; params are inserted raw, so they
        // must already be valid script.
        String script = String.format("JavaScript:if(%s)%s(%s)", method,method,params);
        MyLogger.i(script);
        try {
            executeJavaScript(script);
        }catch (Exception e){
            MyLogger.e("执行JS失败:" + e.getCause());
        }
    }

    /*游戏如果在加载基础功能后，再调用该方法
     * 游戏内可以在window.TXSDK.on('initCallback', function () { SDK_setDeviceInfo coll })
     * @desc:该方法需要在游戏登录完成后回调里使用，或者把代码放到登录完成回调里使用
     */
    public void setGameDevice() {
        JsonObject obj = new JsonObject();
        obj.addProperty("brand",Build.BRAND);//品牌
        obj.addProperty("model",Build.MODEL);//型号
        obj.addProperty("device",Build.DEVICE);//设备号
        obj.addProperty("language",RaldenorSDK.ins().curLangTag);//语言
        obj.addProperty("location",Locale.getDefault().getDisplayCountry());//区域
        String param = obj.toString();

        // Defines a fallback SDK_SetDeviceInfo when the game has none, which only merges brand and
        // model into TxGame.tparams. Either way, it is then called with the full JSON object.
        String codeTpl = "if(!TxGame.SDK_SetDeviceInfo)TxGame.SDK_SetDeviceInfo=function(){var t=TxGame.tparams||{};t.brand='%s',t.model='%s';TxGame.tparams=t};";
        codeTpl += "TxGame.SDK_SetDeviceInfo(%s)";

        // The three placeholders are filled in order: brand and model go into the quoted fallback
        // body, and the JSON object becomes the call argument.
        codeTpl = String.format(codeTpl,Build.BRAND,Build.MODEL,param);
        String script = "JavaScript:"+codeTpl;
        MyLogger.i(script);
        try{
            executeJavaScript(script);
        }catch (Exception e){
            MyLogger.e("设备信息赋值失败");
        }
    }

    //给游戏传递进入登录需要的事件参数
    public void sendEnterLoginBack(){
        JsonObject obj = new JsonObject();
        //币种
        obj.addProperty("currencyCode", RaldenorSDK.ins().getCurrencyCode());
        //可追加其他参数:
        //拼凑代码模板
        String codeTpl = "if(TxGame.sendEnterLoginBack)TxGame.sendEnterLoginBack(%s)";
        codeTpl = String.format(codeTpl,obj.toString());
        String script = "JavaScript:"+codeTpl;
        MyLogger.i(script);
        try{
            executeJavaScript(script);
        }catch (Exception e){
            MyLogger.e("给游戏传递参数报错");
        }
    }

    public void showGameLock() {
        MyLogger.e("JavaScript:TxGame.SDK_showLockView()");
        try{
            executeJavaScript("JavaScript:TxGame.SDK_showLockView()");
        }catch ( Exception e ){
            MyLogger.e("游戏内未定义SDK_showLockView方法");
        }
    }

    public void hideGameLock() {
        MyLogger.e("JavaScript:TxGame.SDK_hideLockView()");
        try{
            executeJavaScript("JavaScript:TxGame.SDK_hideLockView()");
        }catch ( Exception e ){
            MyLogger.e("游戏内未定义SDK_hideLockView方法");
        }
    }

    public void forceReport(){
        // Defines SDK_gameLogin if the game lacks it. The function takes cdn from TxGame.tparams
        // or else window.config, then reports it through the txApp bridge's enterLogin. It is then
        // called right away.
        String jsStrTpl = "JavaScript:if(!TxGame.SDK_gameLogin)TxGame.SDK_gameLogin=function(){var send={cdn:(TxGame.tparams " +
                "&& TxGame.tparams.cdn) || (window.config && window.config.cdn)}; " +
                " var cfgStr = JSON.stringify(send); if(window.txApp && window.txApp.enterLogin)window.txApp.enterLogin(cfgStr);};TxGame.SDK_gameLogin()";

        MyLogger.i(jsStrTpl);
        try{
            executeJavaScript(jsStrTpl);
        }catch (Exception e){
            MyLogger.e("强制调用webview,enterLogin失败:"+e.getMessage());
        }
    }


    public void startPay(String params){
        MyLogger.i("调用第三方支付");
        RaldenorSDK.ins().third.thirdStartPay(params);
    }

    public void loginout(){
        MyLogger.i("========= start login out ===========");
        //通知登出啦
        RaldenorSDK.ins().loginOut();
        //切换回登录界面
        backToLogin(false);
    }

    //刷新当前界面
    public void refreshWebview(){
        RaldenorSDK.ins().uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if( mWebView == null )return;
                mWebView.clearCache(true);
                mWebView.reload();
            }
        });
    }

    /**
     * The flag r is not read. Refreshing and showing the background image both happen on the UI
     * thread, but the reload itself is posted again by refreshWebview(), so it runs on a later
     * message.
     */
    public void backToLogin(Boolean r){
        RaldenorSDK.ins().uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if( mWebView == null )return;
                refreshWebview();
                RaldenorSDK.ins().base.showBgImage();

            }
        });
    }


    //主动调用第三方原生分享接口
    public void txPlayerShare(String params){
        RaldenorSDK.ins().third.thirdMethodCall("playerShare",params);
    }

    //分享回调事件cb(1) 成功 。cb(0) 失败
    public void playerShareCallBack(int result){
        // For example, result 1 produces "JavaScript:TxGame.SDK_shareCallBack(1)". Unlike the
        // other senders, there is no try block here.
        String codeTpl="(%s)";
        codeTpl = String.format(codeTpl,result);
        String jsString = "JavaScript:TxGame.SDK_shareCallBack"+codeTpl;
        MyLogger.e(jsString);
        executeJavaScript(jsString);
    }
    //打开外部连接
    public void txLinkToBrowserURL(String url){
        // Opens the URL in whichever app handles ACTION_VIEW; if no app can, only a log line is
        // written.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            RaldenorSDK.ins().getActivity().startActivity(intent);
        }catch (ActivityNotFoundException e){
            MyLogger.e("没有可打开链接的应用");
        }
    }

    //js 存储文件的host/path
    public void txSaveFile(String params){

        try{
            // Both "path" and "data" are required; if either is missing, only the error is logged
            // and no file is written.
            JSONObject obj = new JSONObject(params);
            String basePath = obj.getString("path");
            String data = obj.getString("data");
            FileUtils.writeFileByString(basePath,data);

        }catch (JSONException e){
            MyLogger.e("写入BASE64文件报错");
        }
    }

    //执行原生js代码
    public void executeJavaScript(final String jsCode){
        // A null view makes every script send a silent no-op. This holds after destruction and
        // before the first ready pass.
        if( this.mWebView == null )return;

        this.mWebView.post(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the posted task because onActivityDestroyed() may null the
                // view between posting and running.
                if( mWebView == null )return;
                mWebView.loadUrl(jsCode);
            }
        });
    }

    //获取支付标志
    public String getPayFlag() {
        return RaldenorSDK.ins().third.proxy.getPayFlag();
    }

    //默认后退方法
    public void onBackPressed() {

        // With a loaded game page, the page decides how to handle the back press through its
        // 'appBackPressed' event. Without one, the SDK's exit request is used.
        if (getWebView()!=null&&!getWebUrl().equals("")){
                MyLogger.i(" --------- backpress ---------------");
                executeJavaScript("JavaScript:window.TXSDK && window.TXSDK.emit('appBackPressed','',null)");
        }else {
            MyLogger.i("直接退出");
            RaldenorSDK.ins().reqExit();
        }
    }
    public void destroy() {
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the SDK's main activity affects the view; the view is shown again and its timers
        // restart on resume.
        if( activity == RaldenorSDK.ins().base.main && mWebView !=null) {
            mWebView.resumeTimers();
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Hiding the view and pausing timers stops game scripts from running while the main
        // activity is in the background.
        if( activity == RaldenorSDK.ins().base.main && mWebView !=null) {
            mWebView.pauseTimers();
            mWebView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // After this, the view is null, so script calls do nothing, and a later
        // addWebViewToStage() would build a new view.
        if( activity == RaldenorSDK.ins().base.main && mWebView !=null) {
            mWebView.destroy();
            mWebView = null;
        }
    }


    /**
     * A second registration for the same code replaces the earlier method name.
     */
    public void registJSEvent(int TxCode, String methodName) {
        methodMap.put(TxCode,methodName);
    }

    //处理传入的JS字符参数
    public void handlerJSEvent(int action,String params){
        // Built-in handling always runs first. A registered third-party method for the same code
        // then also receives the same params.
        apkMethodCall(action,params);
        MyLogger.i("收到JS事件，类型："+action);
        if( methodMap != null ){
            String methodName = methodMap.get(action);
            if( methodName!=null && !methodName.isEmpty()){
                RaldenorSDK.ins().third.thirdMethodCall(methodName,params);
            }
        }

    }

    public void callPubSDKInit() {
        // Once the third-party SDK reports it is initialized, the page receives 'appInitCallback'
        // and the login wait dialog is shown.
        RaldenorSDK.ins().third.proxy.checkSDKInit(new RaldeNorCallBackListener<Void>() {
            @Override
            public void onCallback(Void result) {
                callPubSDKInitCallBack();
                RaldenorSDK.ins().base.showWaitDialog(R.string.apk_login_tips_1);
            }
        });
    }

    public void callPubSDKInitCallBack() {
        MyLogger.i(" --------- initcallback ---------------");
        executeJavaScript("JavaScript:window.TXSDK && window.TXSDK.emit('appInitCallback','',null)");
    }

    public void callPubSDKLogin() {
        RaldenorSDK.ins().third.thirdSDKLogin(new RaldeNorCallBackListener<Bundle>() {
            @Override
            public void onCallback(Bundle data) {
                // The login Bundle is turned into JSON and sent to the page; two seconds later,
                // the background image is hidden only if a login user is set by then.
                JSONObject obj = JSONUtils.bundleToJson(data);
                callPubSDKLoginCallBack(obj.toString());

                RaldenorSDK.ins().delayCall(new RaldeNorCallBackListener() {
                    @Override
                    public void onCallback(Object data) {
                        if( RaldenorSDK.ins().third.loginUser == null)return;
                        RaldenorSDK.ins().base.hideBgImage();
                    }
                },2000);
            }
        });
    }

    public void callPubSDKLoginCallBack(String userStr) {
        MyLogger.i(" --------- loginCallback ---------------");
        MyLogger.i("userStr:" + userStr);
        // userStr is placed raw as the event argument, so it must be a valid object literal, such
        // as the JSON built in callPubSDKLogin().
        executeJavaScript("JavaScript:window.TXSDK && window.TXSDK.emit('appLoginCallback'," + userStr + ",null)");
    }

    public void audioRecord(int _action) {
    }
}
