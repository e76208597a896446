/*
 * Process-wide Application that sets up logging, the xUtils library, a launcher icon file and
 * WeChat registration at start, while a static block fixes the default pull-to-refresh header and
 * footer. It keeps static handles (the app, its context, the WeChat API, the download service
 * binder) that other code reaches without a Context. User data is not cached: each user getter
 * re-reads the JSON saved under "user_info" and parses it into a LoginBean. The per-user directory
 * helpers build their paths from that user's id and create the folders on demand.
 */
package com.learn.sxzjpx;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.multidex.MultiDex;

import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.learn.sxzjpx.bean.LoginBean;
import com.learn.sxzjpx.download.DownloadService;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.GsonUtils;
import com.learn.sxzjpx.utils.LogUtils;
import com.learn.sxzjpx.utils.ManageFile;
import com.learn.sxzjpx.utils.SharedPreUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class MyApplication extends Application {
    /**
     * Assigned in onCreate; null before then.
     */
    public static MyApplication mApp;
    /**
     * Created in regToWx and kept for the life of the process.
     */
    public static IWXAPI api;
    /**
     * Sent as the "device" value in version and exception requests, as the text "2".
     */
    public static final int TYPE_DEVICES = 2;
    public static List<LivenessTypeEnum> livenessList = new ArrayList<>();
    public static boolean isLivenessRandom = true;
    public static boolean isOpenSound = true;
    public static boolean isActionLive = true;// true 动作活体
    public static int qualityLevel = 0;//0 正常  1 宽松 2严格 ;

    private Intent downloadServiceIntent;
    private ServiceConnection downloadServiceconn;
    /**
     * Static so that getDownloadServiceBinder can reach it. It is null until the service connects,
     * and null again after unDownloadService.
     */
    private static DownloadService.DownloadServiceBinder downloadSvBinder;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setDebug(isDebug);
        mApp = this;
        mContext = this.getApplicationContext();
        x.Ext.init(this);
        x.Ext.setDebug(isDebug);

        // The icon is written from the launcher drawable only once; later starts find the file and
        // skip decoding it.
        File file = getIconPath();
        if (!file.exists()) {// 初始化ICON
            ManageFile.saveBitmap(file, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        }

        regToWx();
    }

    /**
     * Read by onCreate for both LogUtils and xUtils debug mode. As a static initialiser it already
     * holds true when onCreate runs, even though it is declared below onCreate.
     */
    public static boolean isDebug = true;

    void setDebug(boolean debug) {
        LogUtils.setDebug(debug);
    }

    private static Context mContext;

    /**
     * Fails fast with a RuntimeException if called before onCreate has stored the application
     * context.
     */
    public static Context getContext() {
        if (mContext == null) {
            throw new RuntimeException("Context is null !!");
        }
        return mContext;
    }

    /**
     * 初始化 下载服务
     */
    public void initDownloadService() {
        downloadServiceIntent = new Intent(this, DownloadService.class);
        startService(downloadServiceIntent);
        downloadServiceconn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                downloadSvBinder = (DownloadService.DownloadServiceBinder) service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(downloadServiceIntent, downloadServiceconn, BIND_AUTO_CREATE);
    }

    /**
     * 获取 下载服务 的 Binder;
     */
    public static DownloadService.DownloadServiceBinder getDownloadServiceBinder() {
        // Callers must handle null, both before initDownloadService has connected and after
        // unDownloadService.
        return downloadSvBinder;
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so on real devices this cleanup is
        // not reached from here.
        unDownloadService();
        super.onTerminate();
    }

    /**
     * 退出时 清除下载服务;
     */
    public void unDownloadService() {
        // The null check makes a second call do nothing and skips cleanup if the service never
        // connected. The steps run in order: cancel tasks, drop event handlers registered for the
        // binder class, unbind, then stop. Clearing the field last makes getDownloadServiceBinder
        // report that no service is available.
        if (downloadSvBinder != null) {
            downloadSvBinder.cancelAll();
            Evs.unAllClassEvent(DownloadService.DownloadServiceBinder.class);
            unbindService(downloadServiceconn);
            stopService(downloadServiceIntent);
            downloadSvBinder = null;
        }
    }


    // **********************************************
    // *---- UserData @Parse ----*
    // **********************************************

    public static int getUserface() {
        // Returns 0 when no user bean is parsed. Each getter here calls getUserBean up to three
        // times, and every call parses the stored JSON again.
        return getUserBean() == null ? 0 : getUserBean().user.face_status;
    }

    public static String getLoginUserId() {
        // Yields "" both when no user bean exists and when its id is null, so callers never get
        // null; a user with id "42" gives "42".
        return getUserBean() == null ? "" : getUserBean().user.id == null ? "" : getUserBean().user.id;
    }

    public static String getClientId() {
        return getUserBean() == null ? "" : getUserBean().user.client_id == null ? "" : getUserBean().user.client_id;
    }

    public static File getUserDir() {
        // For user id "42" this is the app directory plus "42/". With no user the id is "", so the
        // result is the app directory itself.
        File dir = new File(ManageFile.getAppDir(), getLoginUserId() + "/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getJsonDir() {
        // Gives, for example, appDir/42/Json. File joins the child name under the parent even
        // though it starts with a slash, so it is not treated as an absolute path.
        File dir = new File(getUserDir(), "/Json/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * /sdcard/Android/data/PackageName/App_Data/userId/
     */
    public static File getUserSdcardDir() {
        // Goes up one level from the SD cache directory, then into App_Data/<userId>/.
        File dir = new File(ManageFile.getSdcardCacheDir().getParentFile(), "/App_Data/" + getLoginUserId() + "/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * /sdcard/Android/data/PackageName/App_Data/userId/Course/
     */
    public static File getUserScardCourseDir() {
        File dir = new File(getUserSdcardDir(), "/Course/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * /sdcard/Android/data/PackageName/App_Data/userId/Course/Course/course_no/
     */
    public static File getDownloadCourseDir(String course_no) {
        // Course folders sit under a second Course level, e.g. .../42/Course/Course/C01 for
        // course_no "C01".
        File dir = new File(getUserScardCourseDir(),"/Course/" + course_no);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
    /**
     * /sdcard/Android/data/PackageName/App_Data/userId/Course/Course/course_no/download/
     */
    public static File getDownloadCourseFileDir(String course_no) {
        // Built by appending "/download/" to the parent's path as a string, giving
        // .../Course/C01/download.
        File dir = new File(getDownloadCourseDir(course_no)+"/download/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
    public static File getIconPath(){
        // Shared by all users, unlike the per-user folders; onCreate fills it on first start.
        return new File(ManageFile.getAppCacheDir(),"my_icon.jpg");
    }
    // **********************************************
    // *---- Other ----*
    // **********************************************

    /**
     * 根据资源id获取颜色值
     */
    public static int getColorResid(int resid) {
        // Uses the one-argument Resources.getColor and goes through getContext, so it throws if
        // called before onCreate.
        return MyApplication.getContext().getResources().getColor(resid);
    }

    private static LoginBean userLoginBean;

    /**
     * 获取 用户信息
     */
    public synchronized static LoginBean getUserBean() {
        // Parses the stored "user_info" JSON afresh on every call, so a newly saved user shows up
        // at once. The getters above treat a null result as no user. This method and
        // setUserLoginBean are both synchronized on the class.
        String userJson = SharedPreUtil.i().get("user_info", "");
        return GsonUtils.gson().fromJson(userJson, LoginBean.class);
    }

    /**
     * 用户信息
     */
    public synchronized static void setUserLoginBean(LoginBean loginBean) {
        MyApplication.userLoginBean = loginBean;
    }


    /**
     * 需要退出的界面
     */
    private static Map<String, Activity> destroyMap = new HashMap<String, Activity>();

    /**
     * Creates the WeChat API object and registers the app id now. It registers again each time
     * WeChat sends its refresh broadcast. The receiver is registered on the Application itself and
     * never removed, so it lives as long as the process.
     */
    private void regToWx() {
        // 将应用的appId注册到微信
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //建议动态监听微信启动广播进行注册到微信
                api.registerApp("YOUR_WECHAT_APP_ID");

            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }
    static {
        // Runs once when the class loads, before onCreate and before any SmartRefreshLayout is
        // built, so every layout created later gets these defaults. The string is the date pattern
        // for the header's last-refresh label.
        ClassicsHeader.REFRESH_HEADER_LASTTIME ="上次更新 yyyy-MM-dd HH:mm";
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // Called for each new layout; it gives that layout a transparent primary colour
                // and a black accent.
                layout.setPrimaryColorsId(android.R.color.transparent, android.R.color.black);//全局设置主题颜色
                return new ClassicsHeader(context).setSpinnerStyle(SpinnerStyle.Translate);//指定为经典Header
            }
        });

        // 设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //指定为经典Footer
                return new ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate);
            }
        });

    }
    /**
     * Static and mutable, so all code that reads or writes it shares one value; it starts empty.
     */
    public static String course_id="";
}
