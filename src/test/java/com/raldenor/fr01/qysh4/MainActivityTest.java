/*
 * Robolectric tests that drive the real activity through the agreement dialog, the JavaScript
 * bridge and lifecycle events, while a fake channel SDK (QYManager) records the last request it
 * received. Most tests first accept the agreement with agree(), then call bridge actions and check
 * what the page, the views, the logs or the fake recorded. Posted work runs only when the paused
 * main looper is advanced, so each call is followed by idle, idleFor or scriptsSent before any
 * check.
 */
package com.raldenor.fr01.qysh4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.obmebex.sdkall.QYManager;
import com.obmebex.sdkall.entity.QYPayInfo;
import com.obmebex.sdkall.entity.RoleInfos;
import com.obmebex.sdkall.entity.SdkInitInfo;
import com.raldenor.txsdk.InitConfig;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.TxJSInterface;
import com.raldenor.txsdk.controller.TxGameData;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private TxJSInterface bridge;

    @Before
    public void start() {
        // setup takes the activity through create, start and resume; the idle then runs the queued
        // step messages, so the agreement dialog is up when each test starts.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * These values are static and outlive a test, so they are reset to keep one test's settings
     * from changing the next.
     */
    @After
    public void resetFlags() {
        RaldenorConfig.isTSTag = false;
        RaldenorConfig.isDebugSvrLink = false;
        QYManager.getInstace().loginCode = 0;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the looper clock forward, firing delayed tasks such as login results and timeouts.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Clicking agree completes the first step. Idling lets the next step create the game WebView,
     * and the bridge is then taken from it under the name txApp.
     */
    private void agree() {
        ShadowDialog.getLatestDialog().findViewById(com.tencent.tmgp.p2y9y.qianyouyx.R.id.pgame_pri_agree).performClick();
        idle();
        bridge = (TxJSInterface) web().getJavascriptInterface("txApp");
    }

    private static WebView webView() {
        return RaldenorSDK.ins().gameController.getWebView();
    }

    private static ShadowWebView web() {
        return shadowOf(webView());
    }

    private void call(int action, String params) {
        // callApp only posts to the UI handler, so idle is needed before anything it causes can be
        // checked.
        bridge.callApp(action, params);
        idle();
    }

    /** Runs the queued tasks one by one and returns each script the page was sent. */
    private static List<String> scriptsSent() {
        List<String> scripts = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // getLastLoadedUrl keeps only the latest script, so tasks run one at a time to catch each
        // one. Two identical scripts in a row are counted once.
        String last = web().getLastLoadedUrl();
        while (!looper.isIdle()) {
            looper.runOneTask();
            String now = web().getLastLoadedUrl();
            if (!now.equals(last)) scripts.add(now);
            last = now;
        }
        return scripts;
    }

    private static long timesLogged(String text) {
        // Counts log entries under MyLogger's tag whose message contains the text.
        return ShadowLog.getLogsForTag("RaldenorSDK").stream().filter(l -> l.msg.contains(text)).count();
    }

    private static boolean logged(String text) {
        return timesLogged(text) > 0;
    }

    private static JSONObject loginSentToPage() throws Exception {
        String script = web().getLastLoadedUrl();
        String head = "emit('appLoginCallback',";
        assertTrue(script, script.contains(head));
        // Takes the JSON between "emit('appLoginCallback'," and the last ",null)". For example,
        // "...emit('appLoginCallback',{\"a\":1},null)" yields {"a":1}.
        return new JSONObject(script.substring(script.indexOf(head) + head.length(), script.lastIndexOf(",null)")));
    }

    /**
     * 101 initializes the SDK, 102 starts the login, and one second lets the fake's delayed result
     * arrive.
     */
    private void login() {
        call(101, "");
        call(102, "");
        idleFor(1);
    }

    @Test
    public void startShowsTheAgreementFirstAndAResumeStartsNothingTwice() {
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(webView());
        // A pause and resume must not show a second dialog or create the game view, because the
        // agreement step is still in progress.
        controller.pause().resume();
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNull(webView());
    }

    @Test
    public void agreeingLoadsTheGamePageUnderTheLayout() {
        agree();
        RelativeLayout layout = RaldenorSDK.ins().base.relativeLayout;
        // The game view is child 0, so anything added later is drawn above it.
        assertEquals(webView(), layout.getChildAt(0));
        assertEquals(InitConfig.getSetting("GAME_DOOR_URL") + "#118_34016125", web().getLastLoadedUrl());
        assertEquals(activity.getString(R.string.enter_game_step_7),
                ((android.widget.TextView) activity.findViewById(R.id.tx_update_text)).getText().toString());
        controller.pause().resume();
        idle();
        // Four children after a pause and resume show that the game view was not added a second
        // time.
        assertEquals(4, layout.getChildCount());
    }

    @Test
    public void reviewAndTestServersUseTheirOwnKeys() {
        RaldenorConfig.isTSTag = true;
        // Each flag on its own selects its own config key; the same fragment is appended to the
        // URL in both cases.
        assertEquals(InitConfig.getSetting("GAME_DOOR_URL_TS") + "#118_34016125", RaldenorSDK.ins().third.getEnterLink());
        RaldenorConfig.isTSTag = false;
        RaldenorConfig.isDebugSvrLink = true;
        assertEquals(InitConfig.getSetting("GAME_DOOR_URL_TEST") + "#118_34016125", RaldenorSDK.ins().third.getEnterLink());
    }

    @Test
    public void sdkInitEmitsInitCallbackAndRegistersReportsOnce() {
        agree();
        call(101, "");
        // Action 101 sends an SdkInitInfo to the SDK, emits appInitCallback, shows login tip 1,
        // enables the SDK's exit flow and maps code 10000 to reportData.
        assertTrue(QYManager.getInstace().lastRequest instanceof SdkInitInfo);
        assertTrue(web().getLastLoadedUrl().contains("emit('appInitCallback'"));
        assertEquals(activity.getString(R.string.apk_login_tips_1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(RaldenorSDK.ins().useThirdExit);
        assertEquals("reportData", RaldenorSDK.ins().gameController.methodMap.get(10000));
        QYManager.getInstace().lastRequest = null;
        // Loading about:blank first makes sure the second appInitCallback check sees a new emit
        // and not the old one.
        webView().loadUrl("about:blank");
        call(101, "");
        // A second 101 sends no new init request to the SDK.
        assertNull(QYManager.getInstace().lastRequest);
        assertTrue(web().getLastLoadedUrl().contains("emit('appInitCallback'"));
    }

    @Test
    public void sdkLoginSendsTheUserAndASecondLoginUsesTheCachedOne() throws Exception {
        agree();
        login();
        JSONObject user = loginSentToPage();
        assertEquals("000255", user.getString("platformId"));
        assertEquals("qysh4", user.getString("qySubChannel"));
        // The login wait dialog is closed once the user arrives. The background stays visible and
        // is hidden two seconds later.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        View bg = activity.findViewById(R.id.tx_bg_image);
        assertEquals(View.VISIBLE, bg.getVisibility());
        idleFor(2);
        assertEquals(View.GONE, bg.getVisibility());

        QYManager.getInstace().lastRequest = null;
        call(102, "");
        // A second 102 reuses the cached user without a new SDK request.
        assertNull(QYManager.getInstace().lastRequest);
        assertEquals(user.getString("userId"), loginSentToPage().getString("userId"));

        // The stored login callback still receives a later null result, which reaches the page as
        // {}.
        RaldenorSDK.ins().third.thirdSDKLoginResult(null);
        idle();
        assertEquals(0, loginSentToPage().length());
    }

    @Test
    public void aCancelledOrTimedOutLoginIsReportedOnceAndTheNextStartsAfresh() throws Exception {
        agree();
        call(101, "");
        // loginCode 1 makes the fake answer with a failure, which reaches the page as {} and
        // closes the wait dialog.
        QYManager.getInstace().loginCode = 1;
        login();
        assertEquals(0, loginSentToPage().length());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // With loginCode null the fake never answers. Two 102 calls in a row must log the timeout
        // only once, 1800 seconds after they were made.
        QYManager.getInstace().loginCode = null;
        call(102, "");
        call(102, "");
        idleFor(1799);
        assertEquals(0, timesLogged("登录超时"));
        idleFor(1);
        assertEquals(1, timesLogged("登录超时"));
        // A new login after the timeout starts a new wait, so five seconds later no further
        // timeout is logged.
        call(102, "");
        idleFor(5);
        assertEquals(1, timesLogged("登录超时"));
    }

    @Test
    public void enterGameKeepsTheAccountAndSendsTheDeviceAndLoginScripts() {
        agree();
        // enterLogin stores the account, stores channel_id under the key "channel" and stores cdn
        // in RaldenorConfig.cdnUrl, then sends two scripts: device parameters including
        // Build.MODEL, and sendEnterLoginBack with the default locale's currency code.
        bridge.enterLogin("{\"account\":\"acc1\",\"agent\":7,\"cdn\":\"http://localhost/cdn/\",\"channel_id\":3}");
        List<String> scripts = scriptsSent();
        assertEquals("acc1", TxGameData.getIns().account.getString("account"));
        assertEquals(3, TxGameData.getIns().account.getInt("channel"));
        assertEquals("http://localhost/cdn/", RaldenorConfig.cdnUrl);
        assertEquals(2, scripts.size());
        assertTrue(scripts.get(0), scripts.get(0).contains("t.model='" + Build.MODEL + "';TxGame.tparams=t}"));
        assertTrue(scripts.get(1), scripts.get(1).contains("sendEnterLoginBack({\"currencyCode\":\"USD\"})"));
    }

    @Test
    public void badJsonIsLoggedAndNothingIsDone() {
        agree();
        // Malformed input to actions 6, 13 and 1000 is only logged. No video view is added, and a
        // bad account still gets both scripts.
        call(6, "not json");
        assertTrue(logged("写入BASE64文件报错"));
        call(13, "not a url");
        assertTrue(logged("播放视频报错了"));
        assertEquals(4, RaldenorSDK.ins().base.relativeLayout.getChildCount());
        bridge.enterLogin("{bad");
        assertEquals(2, scriptsSent().size());
        assertTrue(logged("帐号数据解析失败"));
    }

    @Test
    public void roleReportsReachTheSdk() {
        agree();
        call(101, "");
        // Each report code becomes RoleInfos.infoType, with numeric fields turned into strings
        // such as 5 becoming "5". An empty object leaves roleId null.
        int[] codes = {1001, 1002, 1003, 1004, 1007, 10000};
        for (int code : codes) {
            call(code, "{\"dataType\":" + code + ",\"server_id\":5,\"server_name\":\"s5\",\"role_id\":\"r1\","
                    + "\"role_name\":\"hero\",\"role_level\":9,\"party_name\":\"p\",\"role_balence\":\"100\","
                    + "\"time\":\"1700000000\",\"role_vip\":\"2\",\"role_power\":\"999\"}");
            RoleInfos info = (RoleInfos) QYManager.getInstace().lastRequest;
            assertEquals(code, info.infoType);
            assertEquals("5", info.serverId);
            assertEquals("9", info.roleLevel);
            assertEquals("hero", info.roleName);
        }
        call(1002, "{}");
        assertNull(((RoleInfos) QYManager.getInstace().lastRequest).roleId);
    }

    @Test
    public void payHandsTheOrderToTheSdkWhichAnswersUnpaid() {
        agree();
        call(101, "");
        // Action 10 builds a QYPayInfo: role_id 1024 becomes "1024" and amount 6 becomes money 6.
        // The fake then reports the payment as not completed, which is logged.
        call(10, "{\"server_id\":5,\"role_id\":1024,\"role_name\":\"hero\",\"role_level\":9,\"product\":\"gem6\","
                + "\"product_name\":\"60 gems\",\"order_id\":\"o-1\",\"amount\":6,\"coin_num\":\"60\",\"extra\":\"x\"}");
        QYPayInfo pay = (QYPayInfo) QYManager.getInstace().lastRequest;
        assertEquals("o-1", pay.cpOrderId);
        assertEquals("1024", pay.roleId);
        assertEquals(6, pay.money);
        assertEquals("gem6", pay.productId);
        assertTrue(logged("支付失败或者退出支付页面"));
    }

    @Test
    public void logoutDropsTheUserAndTheLoginButtonLogsInAgain() throws Exception {
        agree();
        login();
        // Action 8 logs out of the SDK, drops the cached user, reloads the page and shows the
        // background image and the login button.
        call(8, "");
        assertEquals("logout", QYManager.getInstace().lastRequest);
        assertNull(RaldenorSDK.ins().third.loginUser);
        assertTrue(web().getReloadInvocations() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tx_bg_image).getVisibility());
        View loginBtn = activity.findViewById(R.id.tx_login_btn);
        assertEquals(View.VISIBLE, loginBtn.getVisibility());
        // Clicking the button sends a new SDK login, and the user reaches the page one second
        // later.
        loginBtn.performClick();
        assertEquals("login", QYManager.getInstace().lastRequest);
        idleFor(1);
        assertEquals("000255", loginSentToPage().getString("platformId"));
    }

    @Test
    public void backToLoginAndSwitchAccountReloadThePage() {
        agree();
        RaldenorSDK.ins().base.hideBgImage();
        // Action 7 with "true" clears the cache, reloads the page and shows the background image.
        // Action 9 reloads the page again.
        call(7, "true");
        assertTrue(web().wasClearCacheCalled());
        assertEquals(1, web().getReloadInvocations());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tx_bg_image).getVisibility());
        call(9, "");
        assertEquals(2, web().getReloadInvocations());
    }

    @Test
    public void waitDialogAndTips() {
        agree();
        // The text passed to action 1 picks the wait message ("login" or "pay"); action 2 closes
        // the dialog; action 3 shows a long toast.
        call(1, "login");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.apk_login_tips_2), shadowOf(dialog).getMessage());
        call(2, "");
        assertFalse(dialog.isShowing());
        call(1, "pay");
        assertEquals(activity.getString(R.string.apk_pay_wait), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        call(3, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void exitAtOnceOrThroughTheSdk() {
        agree();
        // Action 4 with "true" finishes the activity and kills the process at once. After SDK
        // init, action 4 with "" goes through the SDK's exit, which ends in sdkDestroy and a
        // killed process.
        call(4, "true");
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();
        call(101, "");
        call(4, "");
        assertEquals("sdkDestroy", QYManager.getInstace().lastRequest);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backKeyTellsTheLoadedPageElseExits() {
        // Before the page exists, back exits the process; afterwards, appBackPressed is emitted to
        // the page instead.
        activity.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        agree();
        activity.onBackPressed();
        idle();
        assertTrue(web().getLastLoadedUrl().contains("emit('appBackPressed'"));
    }

    @Test
    public void openLinkStartsAViewIntent() {
        agree();
        // Action 5 opens the given link with an ACTION_VIEW intent.
        call(5, "http://localhost/help");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost/help", intent.getDataString());
    }

    @Test
    public void saveFileDecodesBase64UnderTheFilesFolder() throws Exception {
        agree();
        // Action 6 decodes the data into a nested path under the files folder, creating the
        // missing saves folder.
        call(6, "{\"path\":\"saves/slot1.txt\",\"data\":\"aGVsbG8=\"}");
        File file = new File(activity.getFilesDir(), "saves/slot1.txt");
        assertEquals("hello", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void clearCacheClearsTheGameWebView() {
        agree();
        // Action 11 clears the game view's cache, including its disk files.
        call(11, "");
        assertTrue(web().wasClearCacheCalled());
        assertTrue(web().didClearCacheIncludeDiskFiles());
    }

    @Test
    public void uploadLogPostsTheKeptLines() throws Exception {
        agree();
        // A local server listens on the port and path of the configured upload URL. Action 12
        // posts the kept log lines, and the body must contain the line logged before uploading.
        URI uri = URI.create(InitConfig.getSetting("LOG_UPLOAD_URL"));
        BlockingQueue<String> bodies = new ArrayBlockingQueue<>(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            call(12, "");
            // The upload runs on its own thread, so the test waits up to ten seconds for the body.
            String body = bodies.poll(10, TimeUnit.SECONDS);
            assertTrue(body, body.contains("准备上传日志"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void videoPlaysOverTheGameFromAUrlOrJson() {
        agree();
        RelativeLayout layout = RaldenorSDK.ins().base.relativeLayout;
        // Action 13 accepts either a plain URL or JSON with a url field. Each call adds a new
        // VideoView as the last child and starts it.
        call(13, "http://localhost/v1.mp4");
        ShadowVideoView video = shadowOf((VideoView) layout.getChildAt(layout.getChildCount() - 1));
        assertEquals("http://localhost/v1.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        call(13, "{\"url\":\"http://localhost/v2.mp4\"}");
        video = shadowOf((VideoView) layout.getChildAt(layout.getChildCount() - 1));
        assertEquals("http://localhost/v2.mp4", video.getVideoURIString());
    }

    @Test
    public void lifecycleReachesTheSdkAndTheGameView() {
        agree();
        // Each lifecycle event reaches the fake SDK by name. Pause hides the game view, stop
        // pauses it, and resume shows it again.
        controller.pause();
        assertEquals("onPause", QYManager.getInstace().lastRequest);
        assertEquals(View.GONE, webView().getVisibility());
        controller.stop();
        assertEquals("onStop", QYManager.getInstace().lastRequest);
        assertTrue(web().wasOnPauseCalled());
        controller.start();
        assertEquals("onStart", QYManager.getInstace().lastRequest);
        controller.resume();
        assertEquals("onResume", QYManager.getInstace().lastRequest);
        assertEquals(View.VISIBLE, webView().getVisibility());
        activity.onActivityResult(5, 0, null);
        assertEquals("onActivityResult:5", QYManager.getInstace().lastRequest);
        activity.onRequestPermissionsResult(7, new String[0], new int[0]);
        assertEquals("onRequestPermissionsResult:7", QYManager.getInstace().lastRequest);
        // The shadow is taken before destroy, so the destroy check runs on the view that existed
        // during the test.
        ShadowWebView web = web();
        controller.pause().stop().destroy();
        assertEquals("sdkDestroy", QYManager.getInstace().lastRequest);
        assertTrue(web.wasDestroyCalled());
    }

    @Test
    public void pageCallsSendTheirScripts() {
        agree();
        // executeJavaScriptByParam wraps the call in an if that checks the function exists on the
        // page; the other helpers send fixed scripts. getPayFlag equals the package name.
        RaldenorSDK.ins().gameController.executeJavaScriptByParam("TxGame.f", "{}");
        assertEquals("JavaScript:if(TxGame.f)TxGame.f({})", scriptsSent().get(0));
        RaldenorSDK.ins().gameController.showGameLock();
        assertEquals("JavaScript:TxGame.SDK_showLockView()", scriptsSent().get(0));
        RaldenorSDK.ins().gameController.hideGameLock();
        assertEquals("JavaScript:TxGame.SDK_hideLockView()", scriptsSent().get(0));
        RaldenorSDK.ins().gameController.forceReport();
        assertTrue(scriptsSent().get(0).contains("window.txApp.enterLogin(cfgStr)"));
        RaldenorSDK.ins().gameController.playerShareCallBack(1);
        assertEquals("JavaScript:TxGame.SDK_shareCallBack(1)", scriptsSent().get(0));
        assertEquals("com.raldenor.fr01.qysh4", RaldenorSDK.ins().gameController.getPayFlag());
    }
}
