package com.jd.cls;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.jd.onekey.R;
import com.jd.onekey.ui.MainActivity;

public class Notify {
    private Context context;
    private String TAG = "notify";
    private Notification notification;
    private Notification.Builder builder;
    private NotificationManager manager;

    // 构造方法，传递一个Context信息
    public Notify(Context context) {
        this.context = context;
    }
    public void setNotification(String title,String mes){
        manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "com.sample.channel";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Channel One", NotificationManager.IMPORTANCE_HIGH);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);

        }

        Intent intent=new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);//设置启动模式
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        builder = new Notification.Builder(context)
                .setContentTitle(title)//设置下拉列表标题
                .setContentText(mes)//设置内容
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())//设置创建时间
                .setAutoCancel(true)//设置自动删除
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setVibrate(new long[]{0,1000,1000,1000})  //所需振动模式
                .setLights(0xff00ff00,1000,2000) //控制灯光
                .setDefaults(0xffffffff)//默认铃声和灯光
                .setSmallIcon(R.drawable.jd);//设置图标
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId("com.sample.channel");
        }

        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.notify(1, builder.build());

    }
}
