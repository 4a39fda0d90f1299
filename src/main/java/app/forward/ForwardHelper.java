package app.forward;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.accessibility.selecttospeak.SelectToSpeakService;
import com.jd.cls.FollowFriend;
import com.jd.cls.MyTeam;
import com.jd.onekey.R;
import com.jd.pub.Constant;
import com.jd.cls.Oss;
import com.jd.cls.PlanDef;
import com.jd.cls.Product;
import com.jd.cls.Sale;
import com.jd.cls.SysParm;
import com.jd.cls.Version;
import com.jd.onekey.util.AlbumUtil;
import com.jd.util.FileUtil;
import com.jd.util.LogUtil;
import com.jd.util.UpdateUtil;

import org.ksoap2.serialization.SoapObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import app.remote.CardStats;
import app.remote.DatedItem;
import app.remote.LicenseInfo;
import app.remote.OssInfo;
import app.remote.SaleService;
import app.remote.SaleBundle;
import app.remote.UserBundle;

/**
 * The app's global state and helpers.
 */
public class ForwardHelper {
    public static Context appContext;
    /** Debug build: connection errors are logged too. */
    public static boolean debugBuild;
    /** Version of the installed WeChat. */
    public static String currentVersion;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    /** The running accessibility service, null while it is off. */
    public static SelectToSpeakService accessService;
    /** The current operation, Constant.OpType. */
    public static int actionCode = Constant.OpType.OPNONE;
    /** A cloud download is running. */
    public static boolean syncRunning;
    /** Set to stop a forward run. */
    public static boolean stopRequested;
    /** App flavour; 1 is the phone app. */
    public static int appType = 1;
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    /** Large-font mode. */
    public static boolean largeFont;
    /** Label of the current operation, shown on the floating control. */
    public static String floatingLabel = "";
    /** The current WeChat account; prefix of its list files. */
    public static String currentAccount = "";
    /** Album paths queued for half-automatic forwarding. */
    public static List<String> halfAutoAlbums = new ArrayList<String>();
    /** Which WeChat a forward goes to: 0 WeChat, 1 its clone, 2 both. */
    public static int shareMode;
    public static boolean autoClearEnabled;
    public static boolean autoFollowBlocked;
    /** A timed post or auto-follow is running. */
    public static boolean autoForwardEnabled;
    /** An upload finished. */
    public static boolean uploadDone;
    private static View floatingView;
    /** The overlay dialog of a single or batch forward, and the option views createOptionsView keeps. */
    public static AlertDialog dialog;
    public static RadioButton editModeRadio, downRadio;
    public static RadioGroup doubleWxGroup, groupSecondary;
    public static CheckBox doubleWxCheck;
    /** 0 the member is on this device; 1 logged in on another device; 2 the user chose not to move it here; 3 the licence date has passed. */
    public static int expireStatus;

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

    public static void saveMyTeams(List<UserBundle> teams) {
        writeCache("MyTeams", new ArrayList<UserBundle>(teams));
    }

    /** Clears the stop request before a forward run. */
    public static void setStopState() {
        stopRequested = false;
    }

    public static Sale getLocalSale() {
        return (Sale) readCache("Sale");
    }

    /** Keeps the old clients' member record and reads the same member's licence record with it. */
    public static void writeLocalSale(Sale sale) {
        writeCache("Sale", sale);
        LicenseInfo info = SaleService.getSaleById(sale.Code);
        if (info != null) saveAppConfig(info);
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
        writeLocalProduct(parm.Product);
        writeUpOss(parm.UpOss);
        writeDownOss(parm.DownOss);
    }

    /** The member's teams (the one list loadMyTeams keeps) under the old clients' names. */
    public static List<MyTeam> getTeams() {
        List<MyTeam> teams = new ArrayList<MyTeam>();
        for (UserBundle bundle : loadMyTeams()) {
            MyTeam team = new MyTeam();
            team.team = new com.jd.cls.Team();
            team.team.Id = bundle.team.id;
            team.team.Title = bundle.team.title;
            team.team.Master = bundle.team.master;
            team.team.Oss = bundle.team.oss;
            team.team.AllowUp = bundle.team.allowUp;
            team.members = new ArrayList<com.jd.cls.TeamMember>();
            for (app.remote.TeamMember m : bundle.members) {
                com.jd.cls.TeamMember member = new com.jd.cls.TeamMember();
                member.Id = m.id;
                member.TeamId = m.teamId;
                member.Member = m.member;
                member.Nick = m.nick;
                team.members.add(member);
            }
            teams.add(team);
        }
        return teams;
    }

    /** Runs a form's save off the main thread: the screen closes with RESULT_OK when it took, else shows the failure. */
    public static void saveThenFinish(final Activity screen, final Callable<Boolean> save, final String failure) {
        new Thread(new Runnable() {
            public void run() {
                boolean saved = false;
                try {
                    saved = save.call();
                } catch (Exception e) {
                    LogUtil.err(e);
                }
                final boolean done = saved;
                screen.runOnUiThread(new Runnable() {
                    public void run() {
                        if (!done) {
                            showTitledAlert(screen, "提示", failure);
                            return;
                        }
                        screen.setResult(Activity.RESULT_OK);
                        screen.finish();
                    }
                });
            }
        }).start();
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

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getAppPackage() {
        return appContext.getPackageName();
    }

    /** The name the app has in the phone's accessibility settings. */
    public static String getAppDisplayName() {
        return appContext.getString(appContext.getApplicationInfo().labelRes);
    }

    public static int getTranMode() {
        return getPreferences().getInt("TranMode", 1);
    }

    /** 1 forward, 2 edit, 3 download only. */
    public static void setTranMode(int mode) {
        getPreferences().edit().putInt("TranMode", mode).apply();
    }

    public static int getTransDestination() {
        return getPreferences().getInt("TransDestination", 1);
    }

    /** 1 Moments, 2 Channels video. */
    public static void setTransDestination(int destination) {
        getPreferences().edit().putInt("TransDestination", destination).apply();
    }

    /** Music for Channels videos: 0 none, 1 automatic, 2 chosen by hand. */
    public static void setVideoMusic(int music) {
        getPreferences().edit().putInt("VedioMusic", music).apply();
    }

    /** Which WeChat accounts are forwarded to; 1 = both. */
    public static int getSavedIndex() {
        return getPreferences().getInt("SavedIndex", 0);
    }

    public static boolean isBcSelected() {
        return getPreferences().getBoolean("BcSel", false);
    }

    public static void setBcSelected(boolean selected) {
        getPreferences().edit().putBoolean("BcSel", selected).apply();
    }

    public static boolean isReUse() {
        return getPreferences().getBoolean("ReUse", false);
    }

    public static void setReUse(boolean reUse) {
        getPreferences().edit().putBoolean("ReUse", reUse).apply();
    }

    /** Seconds between the albums of a batch. */
    public static int getBatchInterval() {
        return getPreferences().getInt("BatchInterval", 5);
    }

    /** 2 = share-server mode. */
    public static int getRunMode() {
        return getPreferences().getInt("RunMode", 1);
    }

    public static boolean isLegacyMode() {
        return getPreferences().getBoolean("LegacyMode", false);
    }

    public static boolean isDoubleWxEnabled() {
        return getPreferences().getBoolean("DoubleWx", false);
    }

    /** Time of the last cloud download. */
    public static long getLastDownTime() {
        return getPreferences().getLong("LastDown", 0);
    }

    /** Time of the last licence check. */
    public static long getGrantCheckTime() {
        return getPreferences().getLong("GrantCheckTime", 0);
    }

    /** Checks the member's licence again and notes the time; a member logged in on another device is asked to move here. */
    public static void checkRegistration(final Activity activity, boolean showResult) {
        setGrantCheckTime();
        updateExpireStatus();
        if (expireStatus == 1) new Handler(Looper.getMainLooper()).post(new ShowMigrateDialog(showResult, activity));
        final String notice = getMemberNotice();
        if (showResult && !notice.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    showAlert(activity, notice);
                }
            });
        }
    }

    /** The licence date has passed. */
    private static boolean isLicenceOver() {
        Date expireDate = getTaskSettings().expireDate;
        return expireDate == null || expireDate.before(truncateToDay(new Date()));
    }

    /** Why forwarding is refused ("" when the licence is in force). */
    public static String getMemberNotice() {
        if (expireStatus == 1 || expireStatus == 2) return "您的会员已在其它设备（手机）登录，不能在本设备转发！";
        if (isLicenceOver()) return "您的一键转发授权已到期，请在【会员中心】续期后使用！";
        return "";
    }

    /** The phone's other profile that has WeChat: the clone the phone's dual apps keep; null when there is none. */
    public static UserHandle getCloneProfile() {
        LauncherApps launcher = (LauncherApps) appContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        for (UserHandle user : launcher.getProfiles()) {
            if (!user.equals(Process.myUserHandle()) && launcher.isPackageEnabled(SelectToSpeakService.WECHAT, user)) return user;
        }
        return null;
    }

    /** The clone WeChat is installed. */
    public static boolean hasCloneApp() {
        return isDoubleWxEnabled();
    }

    public static boolean isServiceRunning() {
        return accessService != null;
    }

    /** The service is switched on in the phone's accessibility settings. */
    public static boolean isAccessibilityOn() {
        String enabled = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return enabled != null && enabled.contains(appContext.getPackageName() + "/" + SelectToSpeakService.class.getName());
    }

    public static boolean hasStoragePermission() {
        return appContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the storage permission when it is missing. */
    public static boolean checkStoragePermission(Activity activity) {
        if (hasStoragePermission()) return true;
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        return false;
    }

    /** How to switch the service on. */
    public static String getServiceHint() {
        return "请在【设置》无障碍】中找到" + wrapBold("【" + getAppDisplayName() + "】") + "，并打开它。";
    }

    public static void showOpenServiceDialog(final Activity activity) {
        new AlertDialog.Builder(activity).setTitle("提示").setMessage(fromHtml(getServiceHint()))
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    }
                }).setNegativeButton("取消", null).show();
    }

    public static void showOverlayPermissionDialog(final Activity activity) {
        new AlertDialog.Builder(activity).setTitle("提示").setMessage("请允许" + getAppDisplayName() + "显示在其他应用的上层！")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
                    }
                }).setNegativeButton("取消", null).show();
    }

    /** Puts an album's pictures newest in the phone's gallery (so WeChat's picker lists them first) and returns them. */
    public static List<String> copyToGallery(String album) {
        List<String> pictures = AlbumUtil.getAlbumItemPics(album);
        List<String> copies = new ArrayList<String>();
        String gallery = FileUtil.getFolder("send");
        for (int i = pictures.size() - 1; i >= 0; i--) {
            String copy = gallery + "/" + System.currentTimeMillis() + "-" + i + FileUtil.getExtension(pictures.get(i));
            FileUtil.copyFile(pictures.get(i), copy);
            FileUtil.scanFile(copy);
            copies.add(0, copy);
        }
        return copies;
    }

    /** Half-automatic posting: each press readies the next album (pictures in the gallery, text on the clipboard) for the user to post. */
    static void postNextHalfAuto() {
        if (halfAutoAlbums.isEmpty()) {
            showToast("相册已全部发完！");
            updateFloatingView(false);
            return;
        }
        String album = halfAutoAlbums.remove(0);
        copyToGallery(album);
        copyAlbumText(album);
        showToast("文案和图片已准备好，请在微信中发表");
        floatingLabel = "剩余" + halfAutoAlbums.size();
        updateFloatingView(true);
    }

    /** Puts the album's text on the clipboard. */
    public static void copyAlbumText(String album) {
        ClipboardManager clipboard = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", AlbumUtil.getAlbumDes(album)));
    }

    /**
     * The floating control: the next half-automatic album, a stop of the mass send or of adding friends, the automatic
     * selection on one of WeChat's pickers (MassSelectDialog, then the service ticks the people), or the one-key
     * mode on the WeChat screen in front: a single forward of the post level with the control (also after the local
     * albums' forward), a batch forward of the posts shown, a follow or a clone of the friend's album. An expired
     * member is refused.
     */
    static void onFloatingClick() {
        if (actionCode == 56) {
            postNextHalfAuto();
            return;
        }
        if (accessService != null && accessService.isMassRunning()) {
            stopRequested = true;
            return;
        }
        final int slot = accessService == null ? 0 : Arrays.asList(Constant.SpCode.UI_MASSASSITANT, Constant.SpCode.UI_NEWMASS,
                Constant.SpCode.UI_NEWLABEL).indexOf(accessService.activityName) + 1;
        if (slot > 0) {
            MassSelectDialog.show(appContext, String.valueOf(slot), new Runnable() {
                public void run() {
                    accessService.autoSelect(slot);
                }
            });
            return;
        }
        if (actionCode < Constant.OpType.OPCLONE || actionCode > Constant.OpType.OPJDSINGLE || accessService == null) return;
        if (!getMemberNotice().isEmpty()) {
            showMessage(getMemberNotice());
            return;
        }
        boolean single = actionCode >= Constant.OpType.OPSINGLE;
        if (single ? getUiType() == 0 : getUiType() != 2) {
            showMessage(single ? "请在微信的朋友圈、好友个人相册或朋友圈详情中转发！" : "请在好友的个人相册（点击好友头像>点击朋友圈）中使用【" + floatingLabel + "】！");
            return;
        }
        accessService.readPostType();
        if (actionCode == Constant.OpType.OPCLONE) {
            accessService.clonePosts(getFromDate(), getToDate());
        } else if (actionCode == Constant.OpType.OPFOLLOW) {
            accessService.followPosts();
        } else if (actionCode == Constant.OpType.OPBATCH) {
            new Handler(Looper.getMainLooper()).post(new TransferHintTask());
        } else {
            int[] place = new int[2];
            floatingView.getLocationOnScreen(place);
            int post = getUiType() >= 3 ? 0 : accessService.postAt(place[1] + floatingView.getHeight() / 2);
            if (post < 0) showMessage("请使转发按钮与要转发的朋友圈水平对齐！");
            else new Handler(Looper.getMainLooper()).post(new ShowSingleForwardDialog(post, 1));
        }
    }

    /** The WeChat screen the service is on: 1 Moments, 2 a friend's album, 3 a post's details, 4 Channels; 0 none of these. */
    public static int getUiType() {
        String name = accessService == null ? "" : accessService.activityName;
        if (name.isEmpty()) return 0;
        if (Constant.SpCode.UI_MYTIMELINE.contains(name)) return 1;
        if (name.equals(Constant.SpCode.UI_TIMELINE)) return 2;
        if (name.equals(Constant.SpCode.UI_DETAIL)) return 3;
        if (name.equals(Constant.SpCode.UI_VEDIO) || name.equals(Constant.SpCode.UI_VEDIOPROFILE) || name.equals(Constant.SpCode.UI_VEDIOPROFILELINE)) return 4;
        return 0;
    }

    /** The options of a forward (mode, destination, dual WeChat) as a view for an overlay dialog. */
    public static View createOptionsView(String html, int layoutId, boolean batch) {
        View view = LayoutInflater.from(new ContextThemeWrapper(appContext, android.R.style.Theme_DeviceDefault_Light_Dialog)).inflate(layoutId, null);
        ((TextView) view.findViewById(R.id.lblInfo)).setText(fromHtml(html));
        editModeRadio = view.findViewById(R.id.rdoTran);
        downRadio = view.findViewById(R.id.rdoDown);
        int mode = getTranMode();
        ((RadioButton) view.findViewById(mode == 2 ? R.id.rdoEdit : mode == 3 ? R.id.rdoDown : R.id.rdoTran)).setChecked(true);
        ((RadioGroup) view.findViewById(R.id.grpTranMode)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int id) {
                setTranMode(id == R.id.rdoEdit ? 2 : id == R.id.rdoDown ? 3 : 1);
            }
        });
        groupSecondary = view.findViewById(R.id.grpTo);
        ((RadioButton) view.findViewById(getTransDestination() == 2 ? R.id.rdoVedio : R.id.rdoPyq)).setChecked(true);
        groupSecondary.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int id) {
                setTransDestination(id == R.id.rdoVedio ? 2 : 1);
            }
        });
        doubleWxCheck = view.findViewById(R.id.chkDoubleWx);
        doubleWxGroup = view.findViewById(R.id.grpDoubleWx);
        doubleWxCheck.setChecked(isDoubleWxEnabled());
        doubleWxGroup.setVisibility(isDoubleWxEnabled() ? View.VISIBLE : View.GONE);
        doubleWxCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean on) {
                setDoubleWx(on);
                doubleWxGroup.setVisibility(on ? View.VISIBLE : View.GONE);
            }
        });
        ((RadioButton) view.findViewById(getSavedIndex() == 1 ? R.id.rdoWx2 : R.id.rdoWx1)).setChecked(true);
        doubleWxGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int id) {
                setSavedIndex(id == R.id.rdoWx2 ? 1 : 0);
            }
        });
        return view;
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The forwarding licence has run out. */
    public static boolean isExpired() {
        return !isLicensed();
    }

    /** Asks the web service to move the membership to this device, then reads it again. */
    public static void checkInBackground() {
        new Thread(new Runnable() {
            public void run() {
                LicenseInfo member = getTaskSettings();
                SaleService.login(member.appId, member.appId, getDeviceId());
                LicenseInfo fresh = SaleService.getSaleById(member.appId);
                if (fresh != null) saveAppConfig(fresh);
                expireStatus = getDeviceId().equals(getTaskSettings().deviceId) ? 0 : 1;
            }
        }).start();
    }

    /** Shows again why forwarding is refused, when it is. */
    public static void refreshDialogs(Context context) {
        if (!getMemberNotice().isEmpty()) showMessage(getMemberNotice());
    }

    /** Shows (true) or hides the floating control with the current operation over other apps. */
    public static void updateFloatingView(final boolean show) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    updateFloatingView(show);
                }
            });
            return;
        }
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        if (!show || !Settings.canDrawOverlays(appContext)) {
            if (floatingView != null) wm.removeView(floatingView);
            floatingView = null;
            return;
        }
        if (floatingView == null) {
            TextView label = new TextView(appContext);
            label.setBackgroundColor(0xCC1565C0);
            label.setTextColor(Color.WHITE);
            label.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            label.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onFloatingClick();
                }
            });
            wm.addView(label, params);
            floatingView = label;
        }
        ((TextView) floatingView).setText(floatingLabel);
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html);
    }

    public static String wrapBold(String text) {
        return "<b>" + text + "</b>";
    }

    public static String colorRed(String text) {
        return "<font color='#D32F2F'>" + text + "</font>";
    }

    public static String wrapValue(String text) {
        return wrapBold(colorRed(text));
    }

    public static String wrapHighlight(String text) {
        return "<font color='#1565C0'>" + text + "</font>";
    }

    public static String formatMessage(String text) {
        return wrapHighlight(wrapBold(text));
    }

    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static Date truncateToDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Cuts a picture into rows x cols pieces, row by row. */
    public static List<Bitmap> splitBitmap(Bitmap bitmap, int rows, int cols) {
        List<Bitmap> pieces = new ArrayList<Bitmap>();
        int width = bitmap.getWidth() / cols, height = bitmap.getHeight() / rows;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                pieces.add(Bitmap.createBitmap(bitmap, c * width, r * height, width, height));
            }
        }
        return pieces;
    }

    /** An alert with the usual title. */
    public static void showAlert(Context context, String html) {
        showTitledAlert(context, "提示", html);
    }

    /** Message text a little larger and spaced, after show(). */
    public static void applyDialogTextStyle(AlertDialog dialog) {
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            message.setLineSpacing(0, 1.2f);
        }
    }

    /** Screen set-up in onCreate: the keyboard does not cover the fields. */
    public static void applyFullScreen(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** Large-font mode: text of a row is drawn larger. */
    public static void applyLargeFont(View view) {
        if (!largeFont) return;
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) applyLargeFont(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Large-font mode for a screen's views. */
    public static void applyToView(Activity activity, int rootId) {
        applyLargeFont(activity.findViewById(rootId));
    }

    /** Keeps a screen's content clear of the status bar. */
    public static void applyToViewById(Activity activity, int rootId) {
        View root = activity.findViewById(rootId);
        if (root != null) root.setFitsSystemWindows(true);
    }

    /** The licence is in force. */
    public static boolean isLicensed() {
        return getMemberNotice().isEmpty();
    }

    /** Clears the stop request before half-automatic posting. */
    public static void prepareHalfAuto() {
        setStopState();
    }

    /** How half-automatic posting works. */
    public static void sendDefaultMessage(Activity activity) {
        showAlert(activity, "半自动转发：选择相册后点【半自动】，再打开微信朋友圈的发表页面，"
                + "每点一次悬浮按钮就转发一个相册，按钮上显示" + wrapBold("剩余n") + "个。");
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<String> readList(String name) {
        ArrayList<String> list = (ArrayList<String>) readCache(name);
        return list == null ? new ArrayList<String>() : list;
    }

    private static String groupFile(String account, boolean groups) {
        return account + (groups ? "Groups" : "Labels");
    }

    /** The group (or label) names read from WeChat for an account. */
    public static ArrayList<String> getGroups(String account, boolean groups) {
        return readList(groupFile(account, groups));
    }

    public static void saveGroups(String account, ArrayList<String> names, boolean groups) {
        writeCache(groupFile(account, groups), new ArrayList<String>(names));
    }

    public static void removeGroups(String account, boolean groups) {
        writeCache(groupFile(account, groups), null);
    }

    /** Forgets the members read for one group (or label) of an account. */
    public static void removeMembers(String account, String group, boolean groups) {
        writeCache(groupFile(account, groups) + "-" + group, null);
    }

    /** Groups chosen for mass sending. */
    public static ArrayList<String> loadGgGroups() {
        return readList("GgGroups");
    }

    /** Members of each label of the current WeChat account (currentAccount). */
    @SuppressWarnings("unchecked")
    public static Hashtable<String, List<String>> loadLabelMembers() {
        Hashtable<String, List<String>> table = (Hashtable<String, List<String>>) readCache(currentAccount + "LabelMembers");
        return table == null ? new Hashtable<String, List<String>>() : table;
    }

    public static void saveLabelMembers(Hashtable<String, List<String>> table) {
        writeCache(currentAccount + "LabelMembers", new Hashtable<String, List<String>>(table));
    }

    @SuppressWarnings("unchecked")
    public static List<DatedItem> loadTimers() {
        List<DatedItem> timers = (List<DatedItem>) readCache("Timers");
        return timers == null ? new ArrayList<DatedItem>() : timers;
    }

    public static void saveTimers(List<DatedItem> timers) {
        writeCache("Timers", new ArrayList<DatedItem>(timers));
    }

    /** A plan's settings, kept in its file. */
    public static PlanDef loadConfig(String planPath) {
        try (ObjectInputStream is = new ObjectInputStream(new FileInputStream(planPath))) {
            return (PlanDef) is.readObject();
        } catch (Exception e) {
            LogUtil.err(e);
            return new PlanDef();
        }
    }

    /** A plan's albums, in albums.txt beside its file. */
    public static ArrayList<String> loadAlbums(String planPath) {
        return new ArrayList<String>(FileUtil.readLines(FileUtil.getParentPath(planPath) + "/albums.txt"));
    }

    public static void saveListToFile(String file, ArrayList<String> lines) {
        FileUtil.writeLines(lines, file);
    }

    public static boolean isAutoFollow() {
        return getPreferences().getBoolean(Constant.SpCode.AUTOFOLLOW, false);
    }

    public static void setAutoFollow(boolean on) {
        getPreferences().edit().putBoolean(Constant.SpCode.AUTOFOLLOW, on).apply();
    }

    /** The friends whose Moments are followed. */
    @SuppressWarnings("unchecked")
    public static List<FollowFriend> loadAutoFollowList() {
        List<FollowFriend> friends = (List<FollowFriend>) readCache("AutoFollowList");
        return friends == null ? new ArrayList<FollowFriend>() : friends;
    }

    public static void saveAutoFollowList(List<FollowFriend> friends) {
        writeCache("AutoFollowList", new ArrayList<FollowFriend>(friends));
    }

    /** Exact alarms, which auto-follow needs, are allowed. */
    public static boolean canScheduleExactAlarms(Activity activity) {
        return Build.VERSION.SDK_INT < 31 || ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms();
    }

    public static void openExactAlarmSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + activity.getPackageName())));
    }

    /** How auto-follow works. */
    public static void showAutoFollowHelp(Activity activity) {
        showAlert(activity, wrapBold("自动跟圈：") + "添加要跟圈的好友（微信号和昵称），选择从哪个微信跟、转发到哪个微信。<br/><br/>"
                + "点【开始跟圈】立即跟一次；打开【自动跟圈】后，服务开启时每半小时自动跟圈一次。<br/><br/>"
                + colorRed("自动跟圈时手机不能用作其它用途！"));
    }

    public static void setStopRequested(boolean requested) {
        stopRequested = requested;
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

    // ---- mode choosers ----
    /** Set by the forward-mode chooser: the run waits (paused) or goes on (running). */
    public static boolean paused;
    public static boolean running;
    /** The custom-window chooser (TransSet) is showing. */
    public static boolean isShowSet;
    /** A chooser was closed (isChoosen); choosenResult is false when it was cancelled. */
    public static boolean choosenResult;
    public static boolean isChoosen;
    /** The time window of a friend's Moments to forward or download. */
    public static Date exportFrom;
    public static Date exportTo;
    /** Mode picked in DlgSelMode: 1 forward, 2 edit, 3 cancel, 4 manage; savedMode is the one picked before. */
    public static int savedMode;
    public static int selectedMode;
    /** A chooser dialog has given its answer. */
    public static boolean resultReady;
    /** DlgPublish: publish (manually or automatically) or not. */
    public static boolean publishEnabled;
    /** PreDownDlg: go on with the download, and the dialog was closed. */
    public static boolean preDownContinue;
    public static boolean preDownDlgClosed;

    /** Which WeChat accounts are forwarded to (see getSavedIndex). */
    public static void setSavedIndex(int index) {
        getPreferences().edit().putInt("SavedIndex", index).apply();
    }

    /** Posts copy the "who can see" setting of the last post. */
    public static boolean isUseLastTitle() {
        return getPreferences().getBoolean(Constant.SpCode.USELASTTITLE, false);
    }

    public static void setUseLastTitle(boolean use) {
        getPreferences().edit().putBoolean(Constant.SpCode.USELASTTITLE, use).apply();
    }

    /** Compares dotted version numbers part by part; an unknown (null) version is the lowest. */
    public static int compareVersion(String version1, String version2) {
        if (version1 == null || version2 == null) return (version1 == null ? 0 : 1) - (version2 == null ? 0 : 1);
        String[] a = version1.split("\\."), b = version2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i].replaceAll("\\D", "") : "", y = i < b.length ? b[i].replaceAll("\\D", "") : "";
            int diff = (x.isEmpty() ? 0 : Integer.parseInt(x)) - (y.isEmpty() ? 0 : Integer.parseInt(y));
            if (diff != 0) return diff;
        }
        return 0;
    }

    public static boolean isHuaweiOrHonor() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    // ---- one-key screens ----
    /** More than one WeChat folder was found on the phone (a dual WeChat). */
    public static boolean dualWeChatFound;

    public static void setDoubleWx(boolean on) {
        getPreferences().edit().putBoolean(Constant.SpCode.DOUBLEWX, on).apply();
    }

    /** The user has answered whether WeChat runs twice on the phone. */
    public static void setDoubleWxSeted(boolean seted) {
        getPreferences().edit().putBoolean(Constant.SpCode.DOUBLEWXSETED, seted).apply();
    }

    /** How the WeChat of a dual WeChat is chosen: 0 automatically, 1 at each forward. */
    public static int getSelWxMode() {
        return getPreferences().getInt(Constant.SpCode.SELWXMODE, 0);
    }

    public static void setSelWxMode(int mode) {
        getPreferences().edit().putInt(Constant.SpCode.SELWXMODE, mode).apply();
    }

    public static int getVideoMusicSetting() {
        return getPreferences().getInt(Constant.SpCode.VEDIOMUSIC, 0);
    }

    /** Follow range: true all of the day's posts, false those added since the last follow. */
    public static boolean isTranRange() {
        return getPreferences().getBoolean("TranRange", false);
    }

    public static void setTranRange(boolean today) {
        getPreferences().edit().putBoolean("TranRange", today).apply();
    }

    /** Clone range, start of the first day. */
    public static long getFromDate() {
        return getPreferences().getLong("FromDate", truncateToDay(new Date()).getTime());
    }

    public static void saveFromDate(long time) {
        getPreferences().edit().putLong("FromDate", time).apply();
    }

    /** Clone range, end of the last day. */
    public static long getToDate() {
        return getPreferences().getLong("ToDate", System.currentTimeMillis());
    }

    public static void setToDate(long time) {
        getPreferences().edit().putLong("ToDate", time).apply();
    }

    /** The forward options are shown in the settings screen instead of the one-key screen. */
    public static boolean isShowMode() {
        return getPreferences().getBoolean("ShowMode", false);
    }

    public static void setShowMode(boolean on) {
        getPreferences().edit().putBoolean("ShowMode", on).apply();
    }

    /** Downloaded posts all go to one folder instead of one per friend. */
    public static boolean isAllInDown() {
        return getPreferences().getBoolean("AllInDown", false);
    }

    public static void setAllInDown(boolean on) {
        getPreferences().edit().putBoolean("AllInDown", on).apply();
    }

    /** Labels reminded of each post. */
    public static List<String> loadPromptList() {
        return readList("PromptList");
    }

    public static void savePromptSeen(ArrayList<String> labels) {
        writeCache("PromptList", new ArrayList<String>(labels));
    }

    /** "See" or "NotSee" followed by the labels; empty when everyone may see the posts. */
    public static List<String> loadWhoSeeList() {
        return readList("WhoSeeList");
    }

    public static void saveWhoSeeList(ArrayList<String> labels) {
        writeCache("WhoSeeList", new ArrayList<String>(labels));
    }

    /** Pictures and videos downloaded from WeChat, deleted on clean-up. */
    public static List<String> loadDownedPics() {
        return readList("DownedPics");
    }

    public static void saveDownedPics(List<String> paths) {
        writeCache("DownedPics", new ArrayList<String>(paths));
    }

    /** How to forward, over any screen. */
    public static void showForwardHelpDialog() {
        showMessage("怎么转发", "1、选择转发方式（单个转发、批量转发、跟圈、克隆），点击【开始转发】<br/><br/>"
                + "2、打开微信，进入朋友圈或好友的个人相册<br/><br/>"
                + "3、点击屏幕右侧的转发按钮，按提示转发");
    }

    /** How to clean the phone when forwarding fails. */
    public static String getCleanupHelp() {
        return "1、微信>我>设置>通用>存储空间>清理缓存<br/><br/>"
                + "2、手机的【设置>应用>微信>存储】中，清除缓存（不要清除数据）<br/><br/>"
                + "3、关闭所有后台应用，重启手机<br/><br/>"
                + "4、重新开启【" + getAppDisplayName() + "】的服务";
    }

    /** Picture download: 1 fast (in the friend's album), 2 normal (in each post's details). */
    public static int getDownMode() {
        return getPreferences().getInt(Constant.SpCode.DOWNMODE, 1);
    }

    public static void setDownMode(int mode) {
        getPreferences().edit().putInt(Constant.SpCode.DOWNMODE, mode).apply();
    }

    /** Order in which pictures are picked: 1 forwards, 2 backwards. */
    public static int getPicSelMode() {
        return getPreferences().getInt(Constant.SpCode.PICSELMODE, 1);
    }

    public static void setPicSelMode(int mode) {
        getPreferences().edit().putInt(Constant.SpCode.PICSELMODE, mode).apply();
    }

    public static boolean shouldShowRetryButton() {
        return getPreferences().getBoolean(Constant.SpCode.SHOWRETBTN, false);
    }

    public static void setShowRetBtn(boolean show) {
        getPreferences().edit().putBoolean(Constant.SpCode.SHOWRETBTN, show).apply();
    }

    /** Picking pictures from WeChat's album: true mode 1, false mode 2. */
    public static boolean isFromAlbumMode() {
        return getPreferences().getBoolean(Constant.SpCode.FROMALBUMMODE, true);
    }

    public static void setFromAlbumMode(boolean mode1) {
        getPreferences().edit().putBoolean(Constant.SpCode.FROMALBUMMODE, mode1).apply();
    }

    /** A sound is played when a forward is done. */
    public static boolean isPlayMusic() {
        return getPreferences().getBoolean(Constant.SpCode.PLAYMUSIC, false);
    }

    public static void setPlayMusic(boolean play) {
        getPreferences().edit().putBoolean(Constant.SpCode.PLAYMUSIC, play).apply();
    }

    public static void setMusicPath(String path) {
        getPreferences().edit().putString(Constant.SpCode.MUSICPATH, path).apply();
    }

    /** Plays the chosen sound once. */
    public static void playBeep() {
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setDataSource(getPreferences().getString(Constant.SpCode.MUSICPATH, ""));
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            LogUtil.err(e);
            if (player != null) player.release();
        }
    }

    /** The "NotZd" option (Huawei, Honor). */
    public static boolean isNotZd() {
        return getPreferences().getBoolean(Constant.SpCode.NOTZD, false);
    }

    public static void setNotZd(boolean on) {
        getPreferences().edit().putBoolean(Constant.SpCode.NOTZD, on).apply();
    }

    /** Pictures and videos are deleted after they were forwarded. */
    public static boolean isSavePic() {
        return getPreferences().getBoolean(Constant.SpCode.DELETEPIC, false);
    }

    public static void setSavePic(boolean delete) {
        getPreferences().edit().putBoolean(Constant.SpCode.DELETEPIC, delete).apply();
    }

    /** The exported pictures and videos show in the phone's gallery. */
    public static boolean isShowInLib() {
        return getPreferences().getBoolean(Constant.SpCode.SHOWINLIB, false);
    }

    public static void setShowInLib(boolean show) {
        getPreferences().edit().putBoolean(Constant.SpCode.SHOWINLIB, show).apply();
    }

    /** Adds (or drops) every file under a folder to the phone's media library. */
    public static void scanMediaFile(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) scanMediaFile(file.getPath());
            else FileUtil.scanFile(file.getPath());
        }
    }

    // ---- help screens ----
    /** The member has a paid licence in force. */
    public static boolean isPremium() {
        return isLicensed();
    }

    // ---- accounts and mass sending ----
    /** The start-up parameters were read from the web service. */
    public static boolean sysInited;
    /** Text size (sp) of list rows in large-font mode. */
    public static float largeFontSize = 20;

    /** The one file of the user's WeChat accounts, one a line; every screen reads and writes it here. */
    public static String getWeiXinsPath() {
        return FileUtil.getConfigFolder() + "/WeiXins.txt";
    }

    public static List<String> loadWeiXins() {
        return FileUtil.readLines(getWeiXinsPath());
    }

    public static void saveWeiXins(List<String> accounts) {
        FileUtil.writeLines(accounts, getWeiXinsPath());
    }

    /** The WeChat groups (or labels) the user put in one of an account's groupings. */
    public static ArrayList<String> getMembers(String account, String group, boolean groups) {
        return readList(groupFile(account, groups) + "-" + group);
    }

    public static void saveMembers(String account, String group, List<String> members, boolean groups) {
        writeCache(groupFile(account, groups) + "-" + group, new ArrayList<String>(members));
    }

    /** The groups (or labels) of the grouping "folder" of an account, for mass sending. */
    public static ArrayList<String> loadMassGroupList(String account, String folder, boolean groups) {
        return getMembers(account, folder, groups);
    }

    public static void setRunning(boolean on) {
        running = on;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showDialog(Context context, String title, String html) {
        showTitledAlert(context, title, html);
    }

    /** A message box over other apps (the service's dialogs). */
    public static void showDialog(String title, String html) {
        showMessage(title, html);
    }

    public static String formatKey(String text) {
        return wrapValue(text);
    }

    public static String formatTip(String text) {
        return text;
    }

    public static String formatNote(String text) {
        return colorRed(text);
    }

    /** Reads the installed WeChat's version into currentVersion (null when WeChat is missing). */
    public static void checkMmVersion() {
        try {
            currentVersion = appContext.getPackageManager().getPackageInfo(SelectToSpeakService.WECHAT, 0).versionName;
            mmSupport = compareVersion(currentVersion, minWxVer) < 0 ? -1 : 1;
        } catch (Exception e) {
            currentVersion = null;
            mmSupport = 0;
        }
    }

    /**
     * The most contacts selected on one WeChat picker screen, by slot: 1 the mass-send assistant
     * (MassSendSelectContactUI, at most 200), 2 a group's picker (MvvmSelectContactUI, at most 500),
     * 3 the contact picker (SelectContactUI).
     */
    private static int getSelPersonMax(int slot) {
        return getPreferences().getInt(Constant.SpCode.SELPERSONMAX + slot, slot == 2 ? 500 : 200);
    }

    public static void saveSelPersonMax(int slot, int max) {
        getPreferences().edit().putInt(Constant.SpCode.SELPERSONMAX + slot, max).apply();
    }

    /** The stored maximum of a slot given as text ("1".."3"); 200 when the text names no slot. */
    public static int maxForSlot(String slot) {
        try {
            return getSelPersonMax(Integer.parseInt(slot.trim()));
        } catch (Exception e) {
            return 200;
        }
    }

    // ---- member screens ----
    /** The card counts CardGov read last. */
    public static CardStats lastCardStats;

    /** Customer-service contacts, comma-separated ("" until the product is read). */
    public static String getKefu() {
        Product product = getLocalProduct();
        return product == null || product.Kefu == null ? "" : product.Kefu;
    }

    /** After the member record changed: 0 when the member is on this device and its licence in force, 3 when the licence date has passed, else 1 (2 stays). */
    public static void updateExpireStatus() {
        String deviceId = getTaskSettings().deviceId;
        if (deviceId == null || deviceId.isEmpty() || deviceId.equals(getDeviceId())) expireStatus = isLicenceOver() ? 3 : 0;
        else if (expireStatus != 2) expireStatus = 1;
    }

    public static void setGrantCheckTime() {
        getPreferences().edit().putLong(Constant.SpCode.GRANTCHECKTIME, System.currentTimeMillis()).apply();
    }

    /** Login remembers the password. */
    public static boolean isRememberPwd() {
        return getPreferences().getBoolean("RememberPwd", false);
    }

    public static void setRememberPwd(boolean remember) {
        getPreferences().edit().putBoolean("RememberPwd", remember).apply();
    }

    public static String getPassword() {
        return getPreferences().getString("Password", "");
    }

    public static void setPassword(String password) {
        getPreferences().edit().putString("Password", password).apply();
    }

    public static String buildAgreementText() {
        String app = getAppDisplayName();
        return wrapBold("1、服务内容") + "<br/>" + app + "把您手机上的相册（文字、图片、视频）通过本软件的无障碍服务转发到微信朋友圈、群和好友，"
                + "会员、团队和云相册通过本软件的服务器提供。<br/><br/>"
                + wrapBold("2、会员与授权") + "<br/>会员账号和密码由您自己保管；一个会员同一时间只能在一台手机上使用，"
                + "会员登录一台手机后，3天以后才能登录其它的手机。授权期限以服务器记录为准。<br/><br/>"
                + wrapBold("3、使用规范") + "<br/>请遵守国家法律法规和微信的使用规则，不得用本软件发布违法、侵权或骚扰他人的内容，"
                + "由此产生的后果由您自己承担。<br/><br/>"
                + wrapBold("4、免责声明") + "<br/>软件作者不对您因为使用本软件而可能导致的任何意外的、可能的和潜在的损失承担任何责任。";
    }

    public static String getPrivacyPolicy() {
        return wrapBold("本软件使用的信息") + "<br/>1、设备号：识别匿名会员和会员所在的手机；<br/>"
                + "2、会员账号、密码、密码找回问题和答案：注册和登录会员，保存在本软件的服务器上；<br/>"
                + "3、团队相册的素材：您上传后保存在云存储，供团队成员下载；<br/>"
                + "4、错误日志和意见（含手机型号、系统版本和设备号）：通过邮件发送给客服，用于解决您遇到的问题。<br/><br/>"
                + wrapBold("无障碍服务") + "<br/>转发时本软件通过无障碍服务读取和操作微信的界面，相册保存在您的手机上。";
    }

    // ---- old layer ----
    /** The app version kept as the stable fallback download (UpdateUtil.getStableApk). */
    public static String stableVer;

    /** The newest version record, as stored under "Version". */
    public static Version getLocalVersion() {
        return (Version) readCache("Version");
    }

    // ---- old main screen ----
    /** The member code the old main screen keeps in its preferences ("SaleCode"). */
    public static String SALECODE = "";
    public static float scaledDensity;
    public static int statusBarHeight;
    public static Activity mainWindow;
    /** The oldest WeChat version the service works with. */
    public static String minWxVer = "7.0.0";
    /** 0: WeChat not installed, -1: older than minWxVer, 1: supported (set by checkMmVersion). */
    public static int mmSupport = 1;
    /** The WeChat version the forwarding runs against; null until known. */
    public static String mmVer;

    public static String getLocalMmVer(String ver) {
        return ver != null ? ver : currentVersion;
    }

    public static boolean isApkInDebug(Context context) {
        return (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isAgree() {
        return getPreferences().getBoolean(Constant.SpCode.AGREE, false);
    }

    public static void setAgree(boolean agree) {
        getPreferences().edit().putBoolean(Constant.SpCode.AGREE, agree).apply();
    }

    /** Words that keep a chat out of the auto chat. */
    public static String getTalkExclude() {
        return getPreferences().getString(Constant.SpCode.TALKEXCLUDE, "");
    }

    public static void setTalkExclude(String words) {
        getPreferences().edit().putString(Constant.SpCode.TALKEXCLUDE, words).apply();
    }

    /** A member whose code is this device's id (alone or with appType appended). */
    public static boolean isAnonymous() {
        Sale sale = getLocalSale();
        return sale == null || sale.Code == null || sale.Code.equals(getDeviceId()) || sale.Code.equals(getDeviceId() + appType);
    }

    /** A customised build (no agent hierarchy). */
    public static boolean isCusVer() {
        return appType == 3;
    }

    public static void writeLocalProduct(Product product) {
        writeCache("Product", product);
    }

    public static void writeLocalVersion(Version version) {
        writeCache("Version", version);
    }

    public static void writeUpOss(Oss oss) {
        writeCache("UpOss", oss);
    }

    public static void writeDownOss(Oss oss) {
        writeCache("DownOss", oss);
    }

    /** Keeps the old clients' teams as the one list of teams (saveMyTeams). */
    public static void writeTeams(List<MyTeam> teams) {
        List<UserBundle> bundles = new ArrayList<UserBundle>();
        for (MyTeam team : teams) {
            UserBundle bundle = new UserBundle();
            bundle.team = new app.remote.Team();
            bundle.team.id = team.team.Id;
            bundle.team.title = team.team.Title;
            bundle.team.master = team.team.Master;
            bundle.team.oss = team.team.Oss;
            bundle.team.allowUp = team.team.AllowUp;
            bundle.members = new ArrayList<app.remote.TeamMember>();
            for (com.jd.cls.TeamMember m : team.members) {
                app.remote.TeamMember member = new app.remote.TeamMember();
                member.id = m.Id;
                member.teamId = m.TeamId;
                member.member = m.Member;
                member.nick = m.Nick;
                bundle.members.add(member);
            }
            bundles.add(bundle);
        }
        saveMyTeams(bundles);
    }

    public static String getNewVerPath() {
        Version version = getLocalVersion();
        return version == null ? null : version.Path;
    }

    public static String getDownUrl() {
        return UpdateUtil.WEBURL + "?app=" + getAppTag();
    }

    public static String getSoftDes() {
        Product product = getLocalProduct();
        return (product == null || product.Description == null ? getAppDisplayName() : product.Description) + "\n" + getDownUrl();
    }

    /** Copies the app's screenshots (assets soft/) into the gallery. */
    public static void getSoftPic(Context context) {
        try {
            for (String name : context.getAssets().list("soft")) {
                String target = FileUtil.getFolder("recommend") + "/" + name;
                try (InputStream is = context.getAssets().open("soft/" + name); FileOutputStream os = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = is.read(buffer)) > 0) os.write(buffer, 0, count);
                }
                FileUtil.scanFile(target);
            }
        } catch (Exception e) {
            LogUtil.err(e);
        }
    }

    public static void getSoftPic1(Context context) {
        getSoftPic(context);
    }

    /** How the local albums tab is used. */
    public static void showAlbumHelp(Activity activity) {
        showTitledAlert(activity, "本地相册", wrapValue("本地相册<br/>") + "跟圈和克隆下载的朋友圈按好友保存在本地相册中，点击好友打开其相册，可以管理和转发<br/><br/>"
                + wrapValue("新建<br/>") + "点击“添加”新建一个相册文件夹<br/><br/>"
                + wrapValue("删除<br/>") + "点击好友右侧的删除按钮删除其相册，“全部删除”删除收藏以外的所有相册");
    }
}
