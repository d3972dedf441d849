/*
 * Singleton hub that owns the channel controller, the UI, the privacy-agreement step, the step
 * runner and the game controller. init wires these together and creates a main-thread Handler;
 * message 1 on that handler advances the StepController. Later calls such as getActivity,
 * delayCall and sendEmptyMessage2SDK need init to have run, because they use base and uiHandler.
 * The class also holds app-wide helpers for tips, exit, video overlay and log upload.
 */
package com.raldenor.txsdk;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.raldenor.txsdk.controller.AgreementController;
import com.raldenor.txsdk.controller.BaseController;
import com.raldenor.txsdk.controller.IThirdProxy;
import com.raldenor.txsdk.controller.StepController;
import com.raldenor.txsdk.controller.ThirdSDKController;
import com.raldenor.txsdk.controller.WebGameController;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.RaldeNorCallBackListener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Currency;
import java.util.Locale;

/**
 * 主控制器：持有各个控制器，按步骤启动游戏
 */
public class RaldenorSDK {
    /**
     * Eager static instance, so every caller shares one hub; ins() never returns null.
     */
    private static final RaldenorSDK ins = new RaldenorSDK();

    //第三方代理创建前就要存在
    public final ThirdSDKController third = new ThirdSDKController();
    /**
     * Receives the lifecycle callbacks of every activity in the application, registered in init.
     */
    public WebGameController gameController;
    public BaseController base;
    public AgreementController agreement;
    public StepController step;
    /**
     * Bound to the main looper, so the posted runnables and step messages always run on the UI
     * thread.
     */
    public Handler uiHandler;
    /**
     * Starts false on each init; when true, reqExit goes through the channel's own exit flow.
     */
    public boolean useThirdExit = false;
    public boolean isWebViewInit = false;
    public boolean isDebug = false;
    public String curLangTag = "";

    public static RaldenorSDK ins() {
        return ins;
    }

    public void init(Activity activity, IThirdProxy proxy) {
        //消息1：一个步骤完成了，开始下一步
        uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Any other what value is consumed (true is returned) and otherwise ignored.
                if (msg.what == 1) step.doStep();
                return true;
            }
        });
        // These fields are reset on every init, so a recreated activity does not inherit the
        // previous login or exit mode.
        third.proxy = proxy;
        third.loginUser = null;
        useThirdExit = false;
        curLangTag = Locale.getDefault().toLanguageTag();
        // BaseController sets the content view. It must exist before anything that calls
        // getActivity, including InitConfig.
        base = new BaseController(activity);
        gameController = new WebGameController();
        agreement = new AgreementController();
        // The steps run in this order: the agreement must reach state 2 before the game
        // controller's step starts.
        step = new StepController(agreement, gameController);
        activity.getApplication().registerActivityLifecycleCallbacks(gameController);
        isWebViewInit = true;
    }

    public Activity getActivity() {
        // Throws NullPointerException if called before init, because base is still null.
        return base.main;
    }

    public String getPackageName() {
        return getActivity().getPackageName();
    }

    public void delayCall(final RaldeNorCallBackListener<?> callback, long delayMillis) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The callback always gets null, run on the main thread after delayMillis.
                callback.onCallback(null);
            }
        }, delayMillis);
    }

    public void sendEmptyMessage2SDK(int what) {
        uiHandler.sendEmptyMessage(what);
    }

    public void showTipsLong(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    public String getCurrencyCode() {
        // The currency comes from the default locale's country; for example, en-US gives "USD". A
        // locale without a supported country makes Currency.getInstance throw
        // IllegalArgumentException.
        return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
    }

    public void loginOut() {
        // The cached user is dropped before the proxy is told, so nothing can reuse it while the
        // logout is in progress.
        third.loginUser = null;
        third.proxy.loginOut("");
    }

    //直接退出
    public void exit() {
        getActivity().finish();
        // Killing the process ends everything, so no code after this point runs.
        Process.killProcess(Process.myPid());
    }

    //请求退出：使用第三方退出流程或直接退出
    public void reqExit() {
        if (useThirdExit) {
            // The channel receives the "exitApp" command through methodInvoke and runs its own
            // exit flow.
            third.thirdMethodCall("exitApp", "");
        } else {
            exit();
        }
    }

    //在游戏上面播放视频，播完移除
    public void showCDNVideo(URL url) {
        // A null URL is ignored.
        if (url == null) return;
        final VideoView video = new VideoView(getActivity());
        // The view is added last with full-size params, so it is drawn above the game view until
        // playback completes.
        base.relativeLayout.addView(video, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                base.relativeLayout.removeView(video);
            }
        });
        video.setVideoURI(Uri.parse(url.toString()));
        video.start();
    }

    //把保存的日志POST到配置的地址
    public void postAppLog() {
        // If the setting is missing, url is "". new URL then throws MalformedURLException, an
        // IOException, which the catch below logs.
        final String url = InitConfig.getSetting("LOG_UPLOAD_URL");
        // The log lines are taken now, on the calling thread, so lines logged after this call are
        // not part of the upload.
        final byte[] body = MyLogger.getLines().getBytes(StandardCharsets.UTF_8);
        // The network request runs on its own thread, keeping it off the UI thread. A result or
        // failure is only logged and never reported back to the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body);
                    }
                    MyLogger.i("上传日志完成:" + conn.getResponseCode());
                    conn.disconnect();
                } catch (IOException e) {
                    MyLogger.e("上传日志失败:" + e.getMessage());
                }
            }
        }).start();
    }
}
