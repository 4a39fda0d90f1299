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
    public static final String WEBURL = "http://updates.example/OneKey/OneKey.aspx";

    public static boolean getOneKeyApk(Handler context){
        try {
            if (ForwardHelper.getLocalProduct() == null || ForwardHelper.getLocalVersion() == null)
                return false;
            String ver = ForwardHelper.getAppVer();
            if (ForwardHelper.compareVersion(ForwardHelper.getLocalVersion().Ver, ver) > 0) {
                String targetFielName = getOnekeyApkPath();
                if (new File(targetFielName).exists())
                    return true;
                return downloadFile(context, WEBURL + "?app=" + ForwardHelper.getAppTag(), targetFielName);
            }
            else
                return false;
        }
        catch (Exception ex) {
            LogUtil.err(ex);
            return false;
        }
    }

    public static boolean getStableApk(Handler context){
        try {
            String targetFielName = FileUtil.getFolder("download") + "/onekey" + ForwardHelper.stableVer + ".apk";
            if (new File(targetFielName).exists())
                return true;
            return downloadFile(context, WEBURL + "?app=" + ForwardHelper.getAppTag() + "&ver=" + ForwardHelper.stableVer, targetFielName);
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
        String targetFielName = FileUtil.getFolder("download") + "/temp.apk";
        File f = new File(targetFielName);
        if (f.exists())
            f.delete();
    }

    public static boolean isDowning(){
        String targetFielName = FileUtil.getFolder("download") + "/temp.apk";
        File f = new File(targetFielName);
        if (f.exists()){
            f.delete();
            ForwardHelper.sleepMillis(1000);
        }
        return false;
    }

    public static boolean downloadFile(Handler context, String weburl, String targetFielName){
        try{
            if (context != null){
                // download started
                Message msg = new Message();
                msg.arg1 = Constant.Message.APKDOWNING;
                context.sendMessage(msg);
            }
            String targetFielName1 = FileUtil.getFolder("download") + "/temp.apk";
            File downFile = new File(targetFielName1);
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
                downFile.renameTo(new File(targetFielName));
                if (context != null){
                    // download completed
                    Message msg = new Message();
                    msg.arg1 = Constant.Message.APKDODOWNSUCCESS;
                    context.sendMessage(msg);
                }
            }
            else{
                downFile.delete();
                if (context != null){
                    // download failed
                    Message msg = new Message();
                    msg.arg1 = Constant.Message.APKDOWNFAILURE;
                    context.sendMessage(msg);
                }
                return false;
            }
            return true;
        } catch (Exception e){
            e.printStackTrace();
            if (context != null){
                Message msg = new Message();
                msg.arg1 = Constant.Message.APKDOWNFAILURE;
                context.sendMessage(msg);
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
