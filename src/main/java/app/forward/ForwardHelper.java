package app.forward;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.accessibility.selecttospeak.SelectToSpeakService;
import com.jd.cls.MyTeam;
import com.jd.cls.Oss;
import com.jd.cls.Product;
import com.jd.cls.Sale;
import com.jd.cls.SysParm;
import com.jd.util.LogUtil;

import org.ksoap2.serialization.SoapObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import app.remote.LicenseInfo;
import app.remote.OssInfo;
import app.remote.SaleBundle;
import app.remote.UserBundle;

/**
 * The app's global state and helpers.
 */
public class ForwardHelper {
    public static Context appContext;
    /** Debug build: connection errors are logged too. */
    public static boolean ready;
    /** Version of the installed WeChat. */
    public static String currentVersion;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    /** The running accessibility service, null while it is off. */
    public static SelectToSpeakService accessService;
    /** The current operation, Constant.OpType. */
    public static int actionCode;
    /** A cloud download is running. */
    public static boolean syncRunning;
    /** Set to stop a forward run. */
    public static boolean stopRequested;

    private static final Properties settings = new Properties();
    public static String namespaceUri;

    static {
        try (InputStream is = ForwardHelper.class.getResourceAsStream("service.properties")) {
            settings.load(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        namespaceUri = settings.getProperty("namespaceUri");
    }

    public static String getWebServicePath() {
        return settings.getProperty("webServicePath");
    }

    public static String getServerUrl() {
        return getWebServicePath();
    }

    public static String getAppTag() {
        return settings.getProperty("appTag");
    }

    public static String getMailHost() {
        return settings.getProperty("mailHost");
    }

    public static boolean hasSoapProperty(SoapObject object, String name) {
        try {
            object.getProperty(name);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static Object readCache(String name) {
        if (appContext == null) return null;
        File file = new File(appContext.getFilesDir(), name);
        if (!file.exists()) return null;
        try (ObjectInputStream is = new ObjectInputStream(new FileInputStream(file))) {
            return is.readObject();
        } catch (Exception e) {
            LogUtil.err(e);
            return null;
        }
    }

    private static void writeCache(String name, Serializable value) {
        File file = new File(appContext.getFilesDir(), name);
        if (value == null) {
            file.delete();
            return;
        }
        try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(file))) {
            os.writeObject(value);
        } catch (Exception e) {
            LogUtil.err(e);
        }
    }

    private static SharedPreferences getPreferences() {
        return appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The member record saved on this device. */
    public static LicenseInfo getTaskSettings() {
        LicenseInfo info = (LicenseInfo) readCache("LicenseInfo");
        return info == null ? new LicenseInfo() : info;
    }

    public static void saveAppConfig(LicenseInfo info) {
        writeCache("LicenseInfo", info);
    }

    /** Upload OSS account of the member. */
    public static OssInfo getMomentsSettings() {
        return (OssInfo) readCache("MomentsOss");
    }

    /** Download OSS account: the account of the member whose albums this member receives. */
    public static OssInfo getAccountInfo() {
        return (OssInfo) readCache("AccountOss");
    }

    /** Keeps the start-up parameters from the web service. */
    public static void saveSysParm(SaleBundle bundle) {
        if (bundle.superSale != null) saveAppConfig(bundle.superSale);
        writeCache("MomentsOss", bundle.createDate);
        writeCache("AccountOss", bundle.effectDate);
    }

    /** Member id of the share server ("" = not set). */
    public static String getShareServer() {
        return getPreferences().getString("ShareServer", "");
    }

    /** The share server's member record, kept with its OSS account. */
    public static LicenseInfo loadStoredProfile() {
        return (LicenseInfo) readCache("ShareProfile");
    }

    public static void saveUserProfile(LicenseInfo info) {
        writeCache("ShareProfile", info);
    }

    public static OssInfo loadStoredSettings() {
        return (OssInfo) readCache("ShareOss");
    }

    public static void saveUserInfo(OssInfo info) {
        writeCache("ShareOss", info);
    }

    /** The member's teams as TeamAlbum last read them. */
    @SuppressWarnings("unchecked")
    public static List<UserBundle> loadMyTeams() {
        List<UserBundle> teams = (List<UserBundle>) readCache("MyTeams");
        return teams == null ? new ArrayList<UserBundle>() : teams;
    }

    /** The service is forwarding. */
    public static boolean isAccessEnabled() {
        return accessService != null && accessService.isForwarding();
    }

    public static void saveSessionList(List<UserBundle> teams) {
        writeCache("MyTeams", new ArrayList<UserBundle>(teams));
    }

    /** Clears the stop request before a forward run. */
    public static void setStopState() {
        stopRequested = false;
    }

    public static Sale getLocalSale() {
        return (Sale) readCache("Sale");
    }

    public static void writeLocalSale(Sale sale) {
        writeCache("Sale", sale);
    }

    public static Product getLocalProduct() {
        return (Product) readCache("Product");
    }

    public static Oss getUpOss() {
        return (Oss) readCache("UpOss");
    }

    public static Oss getDownOss() {
        return (Oss) readCache("DownOss");
    }

    /** Keeps the start-up parameters under the old names. */
    public static void writeSysParm(SysParm parm) {
        if (parm.Sale != null) writeLocalSale(parm.Sale);
        writeCache("Product", parm.Product);
        writeCache("UpOss", parm.UpOss);
        writeCache("DownOss", parm.DownOss);
    }

    @SuppressWarnings("unchecked")
    public static List<MyTeam> getTeams() {
        List<MyTeam> teams = (List<MyTeam>) readCache("Teams");
        return teams == null ? new ArrayList<MyTeam>() : teams;
    }

    public static void showTitledAlert(Context context, String title, String html) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(Html.fromHtml(html)).setPositiveButton("确定", null).show();
    }

    /** A message box over other apps, from any thread. */
    public static void showMessage(final String title, final String html) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(appContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                        .setTitle(title).setMessage(Html.fromHtml(html)).setPositiveButton("确定", null).create();
                dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
                dialog.show();
            }
        });
    }

    public static void showMessage(String html) {
        showMessage("提示", html);
    }

    public static void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static PackageInfo getPackageInfo() throws Exception {
        return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
    }

    public static String getAppVer() {
        try {
            return getPackageInfo().versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The day the app was installed. */
    public static Date getRegDate() {
        try {
            return new Date(getPackageInfo().firstInstallTime);
        } catch (Exception e) {
            return new Date();
        }
    }

    public static String getLogDate() {
        return getPreferences().getString("LogDate", "");
    }

    public static void setLogDate(String date) {
        getPreferences().edit().putString("LogDate", date).apply();
    }

    public static boolean isHarmonyOS() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            return "harmony".equalsIgnoreCase(String.valueOf(buildEx.getMethod("getOsBrand").invoke(buildEx)));
        } catch (Throwable e) {
            return false;
        }
    }

    public static void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
