package com.jd.util;

import android.os.Build;
import android.util.Log;

import com.jd.cls.MailAuthenticator;
import com.jd.cls.Product;
import com.jd.cls.Sale;
import app.forward.ForwardHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class LogUtil {

    // True when an error log from an earlier day is waiting to be sent
    private static boolean hasOldErrLog() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        String date = format.format(calendar.getTime());
        final File logFolder = new File(FileUtil.getFolder("log"));
        // listFiles returns null when the folder is missing, which is treated as having nothing to
        // send.
        if (logFolder.listFiles() == null) return false;
        for (File file : logFolder.listFiles()) {
            // Log names begin with yyyyMMdd, so comparing strings orders them by day. Today's
            // files begin with today's date and are longer, so they compare greater. Names
            // starting with "sended" or "optHistory" begin with a letter, which sorts after every
            // digit, so they never count.
            if (file.getName().compareTo(date) < 0 &&
                    file.getName().contains("-err")) return true;
        }
        return false;
    }

    public static void err(String errMessage) {
        try {
            // This mail is sent before the canSend check, so it goes out even when logging is
            // switched off. sendFirst still checks the install day and the product itself.
            if (!ForwardHelper.debugBuild) sendFirst(errMessage);
            if (ForwardHelper.debugBuild) Log.i("DebugInfo", errMessage);
            if (!canSend()) return;
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            String date = format.format(new Date());
            final File logFile = new File(FileUtil.getFolder("log") + "/" + date + "-err.txt");
            if (logFile.exists()) logFile.createNewFile();
            SimpleDateFormat formatTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
            raf.seek(logFile.length());
            raf.write(("\r\n\r\n" + formatTime.format(new Date())).getBytes());
            raf.write(("\r\n" + errMessage).getBytes("UTF-8"));
            raf.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public static void opt(String optMessage) {
        // Each call starts its own thread, so the caller never waits on file writes or mail.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                    String date = format.format(new Date());
                    String logDate = ForwardHelper.getLogDate();
                    // The stored log date is updated before the canSend check, so it changes even
                    // when logging is off.
                    if (!date.equals(logDate)) ForwardHelper.setLogDate(date);
                    if (!canSend()) return;
                    // The history line is written before today's opt entry, so a version change
                    // shows up in the history the same day.
                    optHistory();
                    final File logFile = new File(FileUtil.getFolder("log") + "/" + format.format(new Date()) + "-opt.txt");
                    boolean ifexit = true;
                    if (!logFile.exists()) {
                        ifexit = false;
                        logFile.createNewFile();
                    }
                    RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
                    raf.seek(logFile.length());
                    // The version and install-date header is written only when today's opt file is
                    // newly created, so it appears once at the top of each day's file.
                    if (!ifexit) {
                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd");
                        raf.write(("版本：" + ForwardHelper.getAppVer() + "    安装日期：" + format1.format(ForwardHelper.getRegDate())).getBytes("UTF-8"));
                    }
                    SimpleDateFormat formatTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    if (ForwardHelper.getLocalProduct() == null) raf.write("\r\n产品信息为空".getBytes());
                    raf.write(("\r\n" + formatTime.format(new Date())).getBytes());
                    raf.write(("\r\n" + optMessage).getBytes("UTF-8"));
                    raf.close();
                    // This runs after every opt write, but it returns at once unless an old err
                    // log is waiting.
                    send();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    // Appends "date<TAB>version" unless it equals the last recorded line
    private static void optHistory() {
        try {
            File logFile = new File(FileUtil.getFolder("log") + "/optHistory.txt");
            boolean ifexit = true;
            if (!logFile.exists()) {
                ifexit = false;
                logFile.createNewFile();
            }
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd");
            String appver = format1.format(new Date()) + "\t" + ForwardHelper.getAppVer();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(logFile)));
            String line, data = null;
            while ((line = reader.readLine()) != null) data = line;
            reader.close();
            // The history gets one line per day and version. The same day with the same version
            // adds nothing. A new version on the same day adds a second line.
            if (data != null && data.equals(appver)) return;
            RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
            raf.seek(logFile.length());
            // The line break is added only when the file already existed, so a new file does not
            // start with a blank line.
            if (ifexit) appver = "\r\n" + appver;
            raf.write(appver.getBytes("UTF-8"));
            raf.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public static void err(Throwable throwable) {
        try {
            if (!canSend()) return;
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            String date = format.format(new Date());
            final File logFile = new File(FileUtil.getFolder("log") + "/" + date + "-err.txt");
            if (!logFile.exists()) logFile.createNewFile();
            else if (logFile.length() >= 1024 * 1024) {
                logFile.delete();
                logFile.createNewFile();
            }
            SimpleDateFormat formatTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
            raf.seek(logFile.length());
            raf.write(("\r\n\r\n" + formatTime.format(new Date())).getBytes());
            raf.write(("\r\n##########\r\n").getBytes("UTF-8"));
            StringWriter errors = new StringWriter();
            PrintWriter pw = new PrintWriter(errors);
            // The trace is printed into a string first, so the mailed text and the written text
            // are the same. The finally block closes the PrintWriter even if the write throws.
            try {
                throwable.printStackTrace(pw);
                if (ForwardHelper.debugBuild) throwable.printStackTrace();
                else sendFirst(errors.toString());
                raf.write(errors.toString().getBytes("UTF-8"));
            } finally {
                pw.close();
            }
            raf.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * A null product turns logging off. When IfSend is false, the whole log folder is deleted, so
     * switching sending off also removes logs already recorded.
     */
    private static boolean canSend() {
        Product product = ForwardHelper.getLocalProduct();
        if (product == null) return false;
        if (!product.IfSend) {
            FileUtil.deleteDir(new File(FileUtil.getFolder("log")));
            return false;
        }
        return true;
    }

    public static void send() {
        // A mail goes out only when an err log from an earlier day exists. Old opt logs on their
        // own never start a send.
        if (!hasOldErrLog()) return;
        if (ForwardHelper.getLocalProduct() == null) return;
        try {
            File folder = new File(FileUtil.getFolder("log"));
            if (folder.listFiles() != null) {
                for (File file : folder.listFiles()) {
                    if (file.getName().startsWith("sended")) file.delete();
                }
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            Properties props = new Properties();
            MailAuthenticator authenticator = new MailAuthenticator(
                    ForwardHelper.getLocalProduct().SendMail, ForwardHelper.getLocalProduct().SendPwd);

            props.put("mail.smtp.host", ForwardHelper.getMailHost());
            props.put("mail.smtp.port", "25");
            props.put("mail.smtp.auth", true);//设置验证为true
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.starttls.required", "true");

            Session session = Session.getDefaultInstance(props, authenticator);//创建邮件会话
            Message msg = new MimeMessage(session);//创建实例msg
            msg.setFrom(new InternetAddress(ForwardHelper.getLocalProduct().SendMail));//设置发件人邮箱地址

            InternetAddress[] address = {new InternetAddress(ForwardHelper.getLocalProduct().ReceiveMail)};
            msg.setRecipient(Message.RecipientType.TO, address[0]);//设置收件人
            String versionName = ForwardHelper.getAppVer() + "-" + ForwardHelper.currentVersion;

            Sale sale = ForwardHelper.getLocalSale();
            String saleCode = sale == null ? "" : sale.Code;
            // The subject is appVer-wxVersion-model-brand-sdk-imei-saleCode. On HarmonyOS the SDK
            // part reads "鸿蒙30" for SDK 30. A null sale leaves the subject ending in "-".
            versionName = versionName + "-" + Build.MODEL + "-" + Build.BRAND + "-" +
                    (ForwardHelper.isHarmonyOS() ? "鸿蒙" + Build.VERSION.SDK_INT : Build.VERSION.SDK_INT) + "-" + ForwardHelper.getDeviceId() + "-" + saleCode;
            msg.setSubject(versionName);
            msg.setSentDate(new Date());

            MimeBodyPart text = new MimeBodyPart();
            text.setContent(versionName, "text/html;charset=utf-8");

            MimeMultipart mp = new MimeMultipart();
            mp.addBodyPart(text);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            String date = format.format(calendar.getTime());

            // Attach the history file and every log from earlier days, marking those as sent
            File logFolder = new File(FileUtil.getFolder("log"));
            for (File file : logFolder.listFiles()) {
                if (file.getName().equals("optHistory.txt")) {
                    MimeBodyPart attach = new MimeBodyPart();
                    attach.attachFile(file);
                    mp.addBodyPart(attach);
                    continue;
                }
                // Today's logs compare greater than the date and stay in place until a later day.
                // optHistory.txt has already been handled above, and "sended" files were deleted
                // at the start of this method.
                if (file.getName().compareTo(date) < 0) {
                    // The file is renamed before it is attached, so the attachment reads the new
                    // path. The next send deletes every "sended" file, so each old log goes out at
                    // most once.
                    String filepath = file.getParent() + "/sended" + file.getName();
                    file.renameTo(new File(filepath));
                    MimeBodyPart attach = new MimeBodyPart();
                    attach.attachFile(filepath);
                    mp.addBodyPart(attach);
                }
            }
            msg.setContent(mp);
            Transport.send(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void sendNow() {
        if (ForwardHelper.getLocalProduct() == null) return;
        try {
            File folder = new File(FileUtil.getFolder("log"));
            if (folder.listFiles() != null) {
                for (File file : folder.listFiles()) {
                    if (file.getName().startsWith("sended")) file.delete();
                }
                ForwardHelper.sleepMillis(1000);
            }
            Properties props = new Properties();
            MailAuthenticator authenticator = new MailAuthenticator("sender@mail.example", "MAIL_PASSWORD");

            props.put("mail.smtp.host", ForwardHelper.getMailHost());
            props.put("mail.smtp.port", "25");
            props.put("mail.smtp.auth", true);//设置验证为true
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.starttls.required", "true");

            Session session = Session.getDefaultInstance(props, authenticator);//创建邮件会话
            Message msg = new MimeMessage(session);//创建实例msg
            msg.setFrom(new InternetAddress("sender@mail.example"));//设置发件人邮箱地址

            InternetAddress[] address = {new InternetAddress("logs@mail.example")};
            msg.setRecipient(Message.RecipientType.TO, address[0]);//设置收件人
            String versionName = ForwardHelper.getAppVer() + "-" + ForwardHelper.currentVersion;

            Sale sale = ForwardHelper.getLocalSale();
            String saleCode = sale == null ? "" : sale.Code;
            versionName = versionName + "-" + Build.MODEL + "-" + Build.BRAND + "-" +
                    (ForwardHelper.isHarmonyOS() ? "鸿蒙" + Build.VERSION.SDK_INT : Build.VERSION.SDK_INT) + "-" + ForwardHelper.getDeviceId() + "-" + saleCode;
            msg.setSubject(versionName);
            msg.setSentDate(new Date());

            MimeBodyPart text = new MimeBodyPart();
            text.setContent(versionName, "text/html;charset=utf-8");

            MimeMultipart mp = new MimeMultipart();
            mp.addBodyPart(text);

            boolean isChange = false;
            // The old "sended" files are deleted first because their names still contain "-err" or
            // "-opt" and would match here again. Today's files are renamed too, so the next log
            // call starts a fresh file.
            for (File file : folder.listFiles()) {
                if (file.getName().contains("-err") || file.getName().contains("-opt")) {
                    isChange = true;
                    String filepath = file.getParent() + "/sended" + file.getName();
                    file.renameTo(new File(filepath));
                    MimeBodyPart attach = new MimeBodyPart();
                    attach.attachFile(new File(filepath));
                    mp.addBodyPart(attach);
                }
            }
            msg.setContent(mp);
            // Nothing is mailed unless at least one err or opt file was found.
            if (isChange) Transport.send(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Mails the error right away, but only on the day the app was installed
    private static void sendFirst(final String error) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
                    // The dates are compared as yyyyMMdd strings, so the mail goes out only on the
                    // calendar day of install, not within 24 hours of it.
                    if (!format1.format(ForwardHelper.getRegDate()).equals(format1.format(new Date())))
                        return;
                    if (ForwardHelper.getLocalProduct() == null) return;
                    Properties props = new Properties();
                    MailAuthenticator authenticator =
                            new MailAuthenticator("logs@mail.example", ForwardHelper.getLocalProduct().SendPwd);
                    props.put("mail.smtp.host", ForwardHelper.getMailHost());
                    props.put("mail.smtp.port", "25");
                    props.put("mail.smtp.auth", true);//设置验证为true
                    props.put("mail.smtp.starttls.enable", "true");
                    props.put("mail.smtp.starttls.required", "true");
                    // getDefaultInstance returns one session shared by the whole process. If
                    // another send in this process created it first, that session's host and
                    // authenticator are the ones used here.
                    Session session = Session.getDefaultInstance(props, authenticator);
                    Message msg = new MimeMessage(session);//创建实例msg
                    msg.setFrom(new InternetAddress("logs@mail.example"));//设置发件人邮箱地址
                    InternetAddress[] address = {new InternetAddress("errors@mail.example")};
                    msg.setRecipient(Message.RecipientType.TO, address[0]);//设置收件人
                    String versionName = ForwardHelper.getDeviceId()
                            + "-" + Build.MODEL + "-" + Build.BRAND + "-" +
                            (ForwardHelper.isHarmonyOS() ? "鸿蒙" + Build.VERSION.SDK_INT : Build.VERSION.SDK_INT)
                            + "---" + ForwardHelper.getAppVer();
                    versionName += "——" + ForwardHelper.currentVersion;
                    msg.setSubject(versionName);
                    msg.setSentDate(new Date());
                    msg.setText(error);
                    Transport.send(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void sendSuggest(final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no product, the feedback is dropped silently. The content is sent as plain
                // text with the device model, brand and SDK in the subject.
                if (ForwardHelper.getLocalProduct() == null) return;
                Properties props = new Properties();
                MailAuthenticator authenticator = new MailAuthenticator(
                        ForwardHelper.getLocalProduct().SendMail, ForwardHelper.getLocalProduct().SendPwd);

                props.put("mail.smtp.host", ForwardHelper.getMailHost());
                props.put("mail.smtp.port", "25");
                props.put("mail.smtp.auth", true);//设置验证为true
                props.put("mail.smtp.starttls.enable", "true");
                props.put("mail.smtp.starttls.required", "true");
                Session session = Session.getDefaultInstance(props, authenticator);
                try {
                    Message msg = new MimeMessage(session);//创建实例msg
                    msg.setFrom(new InternetAddress(ForwardHelper.getLocalProduct().SendMail));//设置发件人邮箱地址
                    InternetAddress[] address = {new InternetAddress(ForwardHelper.getLocalProduct().ReceiveMail)};
                    msg.setRecipient(Message.RecipientType.TO, address[0]);//设置收件人
                    msg.setSubject("来自" + Build.MODEL + "-" + Build.BRAND + "-" +
                            Build.VERSION.SDK_INT + "的反馈意见");
                    msg.setSentDate(new Date());
                    msg.setText(content);
                    Transport.send(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
