/*
 * Shows the launch splash screen, prepares global state, and then opens the main activity.
 * onCreate copies the launch extras into the static fields, initializes SystemInfo (passing the
 * extras only when firstStart is true), unpacks bundled resources on a first start, saves the
 * shelf books, and schedules a GuGuAuthFlashTask four seconds out. If an interstitial ad loads
 * first, GuGuAuthAdListener clears flashFlag so that task does nothing, and a one-second countdown
 * on the close button decides when to leave. The timer task, the countdown and the close button
 * all post through toMainActivity to the GuGuAuthHandler built in onCreate, while closing the ad
 * starts the main activity directly.
 */
package com.iflytek.ggread.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.mvp.model.BookShelfModel;
import com.iflytek.ggread.xszssq.R;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.log.EventLog;
import com.iflytek.util.setting.IflySetting;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;

import unnamed.ImageScaler;
import unnamed.ReadingDimens;

/**
 * The entry activity of the application
 */
public class GuGuAuthActivity extends GuGuBaseActivity implements View.OnClickListener {
    /**
     * These are filled from the launch Intent extras in onCreate; being static, they keep the last
     * launch's values after this activity is gone, stay "" when no extras arrive, and become null
     * for any key missing from a non-null bundle.
     */
    static String contentname = "";
    static String bookid = "";
    static String buyflag = "";
    static String chapterid = "";
    static String contenturl = ""; // page load param
    static String contenttype = "";
    static String feeChapterid = "";
    /**
     * Delay in milliseconds before GuGuAuthFlashTask runs: 4000 ms, so 4 seconds.
     */
    private static final int SPLASH_DURATION = 4000;
    /**
     * Created and loaded only when IflytekConfigs.showAds() is true, so it stays null otherwise;
     * GuGuAuthAdListener shows it once loading completes.
     */
    InterstitialAd interstitialAd;

    // whether to enter main page
    boolean flashFlag = true;
    private Button btnCloseAd;
    /**
     * Static, so one instance is shared by every splash; GuGuAuthAdListener creates it and removes
     * its pending ticks when the ad closes.
     */
    static CountDownHandler countDownHandler;
    /**
     * Each message is one countdown tick; the activity is held weakly so a queued delayed tick
     * does not keep a finished splash reachable, and ticks are dropped once it is collected or
     * destroyed.
     */
    static class CountDownHandler extends Handler {
        WeakReference<GuGuAuthActivity> weakReference;
        // remaining seconds shown on the close button
        private int num = 4;

        public CountDownHandler(GuGuAuthActivity activity) {
            weakReference = new WeakReference<GuGuAuthActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GuGuAuthActivity activity = weakReference.get();
            if(activity != null && !activity.isDestroyed()){
                // The current value is shown before the decrement, so starting from 4 the ticks
                // show 4, 3, 2, 1, 0, and at 0 countDown stops rescheduling and leaves.
                activity.countDown(num);//更新剩余秒数
                num--;
            }
        }
    }
    /**
     * A first start takes the same timed path as any later start.
     */
    private void doFirstFlash() {
        doNormalFlash();
    }

    /**
     * The task runs once on the Timer's own background thread, which is why it only posts a
     * message instead of touching views.
     */
    private void doNormalFlash() {
        GuGuAuthFlashTask task = new GuGuAuthFlashTask(this);
        Timer timer = new Timer();

        timer.schedule(task, SPLASH_DURATION);
    }

    /**
     * GuGuAuthHandler calls this for arg1 6; it queues the network usage dialog (arg1 5) 500 ms
     * later only when the resource flag is "1" and no choice has been stored, and otherwise does
     * nothing.
     */
    final void doStart(){
        // display the network usage dialog, if allowed to show
        if (getString(R.string.showUseNetworkDialog).equals("1")){
            SharedPreferences settings = getSharedPreferences("LLRead", MODE_PRIVATE);
            String boolStr = settings.getString("showUseNetworkDialog", null);
            // A stored value exists only after GuGuAuthHandler writes "0" for a dialog result of
            // 1, so null means the dialog should still be shown.
            if (boolStr == null){
                Message msg = handler.obtainMessage();
                msg.arg1 = 5;
                handler.sendMessageDelayed(msg, 500);
                return;
            }
        }
    }

    private void loadBooks() {
        BookShelfModel.getInstance().loadShelfBooks(new GuGuAuthBookListener(this));
    }

    /**
     * FIRST_START 0 marks a launch where the setting was never written; it is set to 1 at once so
     * later launches take the else branch. IflySetting must already be initialized, which onCreate
     * does before calling this.
     */
    private void newStart(){
        int fs = IflySetting.getInstance().getSetting("FIRST_START");
        if (fs == 0){
            IflySetting.getInstance().setSetting("FIRST_START", 1);
            doFirstFlash();
        }else{
            doNormalFlash();
        }
    }

    /**
     * Assigned in onCreate before loadBooks and newStart; toMainActivity and doStart dereference
     * it, so neither may run before onCreate reaches that assignment.
     */
    private Handler handler;

    /**
     * Runs on the main thread via GuGuAuthHandler. The SMS confirmation is requested only when
     * onCreate set showSendSMSDialog to 1, the fee type is 0 and the user is authenticated;
     * setting it to 2 first stops a second request, then the main activity starts with clear-top
     * and the splash finishes.
     */
    final void showMainActivity() {

        if (SystemInfo.showSendSMSDialog==1){
            if (SystemInfo.pluginSupportFeeType==0 && SystemInfo.isAuthenticated){
                SystemInfo.showSendSMSDialog = 2;
                SystemInfo.ConfirmSendSMSMessage(context, null, null, true, true);//调用新的发送短信应答的方法
            }
        }

        GuGuMainActivity.startClearTop(this);
        finish();
    }

    /**
     * Posts instead of calling showMainActivity directly, so callers on the Timer thread still
     * reach it on the handler's main thread.
     */
    final void toMainActivity(){
        Message msg = handler.obtainMessage();
        msg.arg1 = 4;
        handler.sendMessage(msg);
    }

    /**
     * Labels the button with the remaining seconds, then either leaves at 0 or schedules the next
     * tick 1000 ms later, so a countdown started at 4 leaves about 4 seconds after the ad loads.
     */
    public void countDown(int num){
        btnCloseAd.setText(getString(R.string.close_splash_ad,num));
        if(num==0){
            toMainActivity();
        }else{
            countDownHandler.sendEmptyMessageDelayed(0,1000);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                toMainActivity();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate because the base onCreate reads this flag to decide
        // whether to run its own SystemInfo initialization with null.
        initGlobalParams = false; // SystemInfo.initGlobalParams is called below with the launch extras
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gugu_activity_auth);

        // The ads SDK is initialized on every launch, even when IflytekConfigs.showAds() turns the
        // interstitial off.
        MobileAds.initialize(getApplicationContext(),getString(R.string.ads_app_id));
        if(IflytekConfigs.showAds()){
            interstitialAd=new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.ads_full_screen_home));
            interstitialAd.setAdListener(new GuGuAuthAdListener(this));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }

        // Bound before any countdown tick can arrive, since countDown writes this button's text.
        btnCloseAd= (Button) findViewById(R.id.btn_close);
        btnCloseAd.setOnClickListener(this);
        // fetch the online configuration
        FlowerCollector.updateOnlineConfig(this,new GuGuAuthConfigListener(this));

        EventLog.getInstance().onEventBegin("EVENT_LOGIN_VIEW");

        Dispatch.getInstance();
        // initialize the settings storage class
        IflySetting.getInstance().init(getApplicationContext());

        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        boolean firstStart = false;
        // Without extras, the static fields keep their previous values and firstStart stays false,
        // so SystemInfo.firstStart is left unchanged.
        if (bundle != null) {
            contentname = bundle.getString("contentname");
            bookid = bundle.getString("bookid");
            buyflag = bundle.getString("buyflag");
            chapterid = bundle.getString("chapterid");
            contenturl = bundle.getString("contenturl");
            contenttype = bundle.getString("contenttype");
            feeChapterid = bundle.getString("feeChapterid");
            firstStart = bundle.getBoolean("firstStart");
            SystemInfo.firstStart = firstStart;
        }

        // initialize the SystemInfo
        if (firstStart) {
            SystemInfo.initGlobalParams(this, bundle);
        } else {
            SystemInfo.initGlobalParams(this, null);
        }

        // on first start, unpack the bundled resource data
        if (firstStart) {
            // Any exception in the unpack steps is printed and swallowed so the splash still goes
            // on to load books and schedule the exit.
            try {
                String filesPath = getFilesDir().getAbsolutePath();
                String resPath = filesPath + "/resources";

                boolean unpackFlag = false;
                File dirRes = new File(resPath);
                SharedPreferences pref = getSharedPreferences("ResourceState", MODE_PRIVATE);
                // Unpacking happens when the resources directory is missing, or when it exists but
                // the "initialized" preference is false; a present directory with the flag true
                // skips every copy below.
                if (!dirRes.exists()) {
                    unpackFlag = true;
                    dirRes.mkdir();
                    pref.edit().putBoolean("initialized", true).apply();
                } else if (dirRes.exists()) {
                    boolean initialized = pref.getBoolean("initialized", false);
                    if (!initialized){
                        unpackFlag = true;
                        pref.edit().putBoolean("initialized", true).apply();
                    }
                }

                // Copies the four raw resources into the resources directory, then records
                // resourceVersion and saves the user info.
                if (unpackFlag) {
                    String adPath = resPath + "/nd_banner.jpg";
                    SystemInfo.ProcessResourceData(this, adPath, R.raw.nd_banner, false, null, true);

                    adPath = resPath + "/nd_book.jpg";
                    SystemInfo.ProcessResourceData(this, adPath, R.raw.nd_book, false, null, true);

                    adPath = resPath + "/nd_double.jpg";
                    SystemInfo.ProcessResourceData(this, adPath, R.raw.nd_double, false, null, true);

                    adPath = resPath + "/initpage.htm";
                    SystemInfo.ProcessResourceData(this, adPath, R.raw.initpage, false, null, true);

                    SystemInfo.resourceVersion = getString(R.string.resourceVersion);
                    SystemInfo.saveUserInfo(this);
                }
                // The router address version is stored only once; the first value is the current
                // plugin client version, and this block never overwrites it.
                SharedPreferences serSettings = getSharedPreferences("ServerAddress", MODE_PRIVATE);
                String savedVersion = serSettings.getString("routerServerAddressVersion", null);
                if (savedVersion == null) {
                    savedVersion = VersionInfo.PLUGIN_CLIENT_VERSION;
                    serSettings.edit().putString("routerServerAddressVersion", savedVersion).apply();
                }
                
                // Target size is 160 scaled by ReadingDimens.density, e.g. density 2.0 gives 320
                // px; the start image is scaled only if that file already exists.
                int size = (int) (160 * ReadingDimens.density);
                String imageFilePath = filesPath + "/llreadStartImage.png";
                File imageFile = new File(imageFilePath);
                if (imageFile.exists()) {
                    ImageScaler.scaleDown(this, 0, imageFilePath, size);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        handler = new GuGuAuthHandler(this);
        // save the shelf books to the database once
        loadBooks();
            // When the resource flag is "1" and no choice is stored under showSendSMSDialog, marks
            // the SMS dialog as pending for showMainActivity to act on.
            if (getString(R.string.showSendSMSDialog).equals("1")){
                SharedPreferences settings = getSharedPreferences("LLRead", MODE_PRIVATE);
                String boolStr = settings.getString("showSendSMSDialog", null);
                if (boolStr == null){
                    // whether to display free orders through SMS
                    SystemInfo.showSendSMSDialog = 1;
                }
            }
            // Scheduled last, after handler exists, since the timer task posts to it.
            newStart();

    }
}
