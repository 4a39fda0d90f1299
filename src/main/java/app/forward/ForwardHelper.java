package app.forward;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.provider.Settings;

import com.jd.cls.Product;
import com.jd.cls.Sale;
import com.jd.util.LogUtil;

import org.ksoap2.serialization.SoapObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Date;
import java.util.Properties;

import app.remote.LicenseInfo;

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

    /** The member record saved on this device. */
    public static LicenseInfo getTaskSettings() {
        LicenseInfo info = (LicenseInfo) readCache("LicenseInfo");
        return info == null ? new LicenseInfo() : info;
    }

    public static Sale getLocalSale() {
        return (Sale) readCache("Sale");
    }

    public static Product getLocalProduct() {
        return (Product) readCache("Product");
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
        return appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE).getString("LogDate", "");
    }

    public static void setLogDate(String date) {
        appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE).edit().putString("LogDate", date).apply();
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
