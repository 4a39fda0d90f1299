package com.jd.util;

import android.os.Handler;
import android.os.Message;

import app.forward.ForwardHelper;

import com.jd.pub.Constant;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateUtil {
    public static final String WEBURL = "https://updates.example/OneKey/OneKey.aspx";

    public static boolean getOneKeyApk(Handler handler){
        try {
            if (ForwardHelper.getLocalProduct() == null || ForwardHelper.getLocalVersion() == null)
                return false;
            String ver = ForwardHelper.getAppVer();
            if (ForwardHelper.compareVersion(ForwardHelper.getLocalVersion().Ver, ver) > 0) {
                String targetFileName = getOnekeyApkPath();
                if (new File(targetFileName).exists())
                    return true;
                return downloadFile(handler, WEBURL + "?app=" + ForwardHelper.getAppTag(), targetFileName);
            }
            else
                return false;
        }
        catch (Exception ex) {
            LogUtil.err(ex);
            return false;
        }
    }

    public static boolean getStableApk(Handler handler){
        try {
            String targetFileName = FileUtil.getFolder("download") + "/onekey" + ForwardHelper.stableVer + ".apk";
            if (new File(targetFileName).exists())
                return true;
            return downloadFile(handler, WEBURL + "?app=" + ForwardHelper.getAppTag() + "&ver=" + ForwardHelper.stableVer, targetFileName);
        }
        catch (Exception ex) {
            LogUtil.err(ex);
            return false;
        }
    }

    public static boolean isOneKeyNeedUpdate(){
        String ver = ForwardHelper.getAppVer();
        return (ForwardHelper.getLocalVersion().Ver == null || ForwardHelper.compareVersion(ForwardHelper.getLocalVersion().Ver, ver) > 0);
    }

    public static String getOnekeyApkPath(){
        if (ForwardHelper.getLocalVersion() == null)
            return FileUtil.getFolder("download") + "/onekey" + ForwardHelper.getAppVer() + ".apk";
        else
            return FileUtil.getFolder("download") + "/onekey" + ForwardHelper.getLocalVersion().Ver + ".apk";
    }

    public static boolean isOneKeyApkExist(){
        if (new File(getOnekeyApkPath()).exists())
            return true;
        return false;
    }

    public static String getGrantApkPath(){
        return FileUtil.getFolder("download") + "/grant.apk";
    }

    public static void clearTmpApk(){
        String targetFileName = FileUtil.getFolder("download") + "/temp.apk";
        File f = new File(targetFileName);
        if (f.exists())
            f.delete();
    }

    public static boolean isDowning(){
        String targetFileName = FileUtil.getFolder("download") + "/temp.apk";
        File f = new File(targetFileName);
        if (f.exists()){
            f.delete();
            ForwardHelper.sleepMillis(1000);
        }
        return false;
    }

    public static boolean downloadFile(Handler handler, String weburl, String targetFileName){
        try{
            if (handler != null){
                // download started
                Message msg = new Message();
                msg.arg1 = Constant.Message.APKDOWNING;
                handler.sendMessage(msg);
            }
            String tempFileName = FileUtil.getFolder("download") + "/temp.apk";
            File downFile = new File(tempFileName);
            if (downFile.exists()) {
                return false;
            }

            URL url = new URL(weburl);
            HttpURLConnection huc = (HttpURLConnection) url.openConnection();
            InputStream is = null;
            FileOutputStream fos = null;
            long len;
            try {
                is = huc.getInputStream();

                String contentLength = huc.getHeaderField("Content-Length");
                len = Long.parseLong(contentLength);
                if(is != null){
                    fos = new FileOutputStream(downFile);
                    byte[] buf = new byte[10240];
                    while(true) {
                        int readCount = is.read(buf);
                        if(readCount <= 0) {
                            fos.flush();
                            fos.close();
                            is.close();
                            break;
                        }
                        fos.write(buf, 0, readCount);
                    }
                }
            } finally {
                if (fos != null) {
                    try { fos.close(); } catch (Exception ignored) { }
                }
                if (is != null) {
                    try { is.close(); } catch (Exception ignored) { }
                }
                huc.disconnect();
            }
            if (downFile.length() == len){
                downFile.renameTo(new File(targetFileName));
                if (handler != null){
                    // download completed
                    Message msg = new Message();
                    msg.arg1 = Constant.Message.APKDODOWNSUCCESS;
                    handler.sendMessage(msg);
                }
            }
            else{
                downFile.delete();
                if (handler != null){
                    // download failed
                    Message msg = new Message();
                    msg.arg1 = Constant.Message.APKDOWNFAILURE;
                    handler.sendMessage(msg);
                }
                return false;
            }
            return true;
        } catch (Exception e){
            e.printStackTrace();
            if (handler != null){
                Message msg = new Message();
                msg.arg1 = Constant.Message.APKDOWNFAILURE;
                handler.sendMessage(msg);
            }
        }
        return false;
    }

    public static String getVersionInfo(){
        try {
            if (ForwardHelper.getLocalProduct() == null || ForwardHelper.getLocalVersion() == null)
                return "无版本升级信息！";
            String info = "当前版本：" + ForwardHelper.getAppVer() + "—>新版本：" + ForwardHelper.getLocalVersion().Ver + "<br/>";
            if (ForwardHelper.getLocalVersion().Reason != null && !ForwardHelper.getLocalVersion().Reason.equals("")) {
                info = info + "<br/><b>升级内容：</b><br/>";
                info = info + ForwardHelper.getLocalVersion().Reason;
            }
            return info;
        }
        catch (Exception ex) {
            LogUtil.err(ex);
            return "";
        }
    }
}
