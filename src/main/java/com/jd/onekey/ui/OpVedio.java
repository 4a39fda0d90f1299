/*
 * Full-screen activity that plays a tutorial video and shows HTML-formatted, step-by-step
 * instructions chosen by the integer "OpType" intent extra. onCreate stores the extra in opType
 * before the text is built. It then sets the VideoView to start playing once prepared, wires a
 * replay label that restarts playback and a close label that finishes the activity, and renders
 * buildInstructions() through ForwardHelper.fromHtml into the info label.
 */
package com.jd.onekey.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.forward.ForwardHelper;
import com.jd.onekey.R;

public class OpVedio extends AppCompatActivity {

    private VideoView videoView;
    private TextView replayView,closeView,infoView;
    /**
     * Set once in onCreate from the intent; any value outside 1 to 10 leaves the info text empty.
     */
    private int opType = 0; //1-往微信朋友圈单个转发朋友圈;2-转发好友朋友圈;3-单个转发微信搜索朋友圈;4-批量转发微信朋友圈;5-自动选择图片;6-转发自己的视频到朋友圈;7-转发他人视频到朋友圈;8-单个或者批量转发相册到微信朋友圈或者视频号;9-单个或者批量上传发圈素材到云相册;10-从云相册下载发圈素材，并分发到朋友圈
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_op_vedio);
        ForwardHelper.applyFullScreen(this);
        // A missing extra defaults to 1, the single-forward-from-moments instructions; this must
        // run before buildInstructions is called below.
        opType = this.getIntent().getIntExtra("OpType", 1);
        videoView = (VideoView)this.findViewById(R.id.videoview);
        Uri uri = Uri.parse(this.getVideoUrl());
        videoView.setVideoURI(uri);
        videoView.setMediaController(new MediaController(this));
        // Playback begins by itself as soon as the player reports it is prepared, so the user does
        // not have to press play on the media controller.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        this.replayView = (TextView)this.findViewById(R.id.lblReplay);
        // Pausing and seeking to 0 before start restarts the video from the beginning whether it
        // is still playing or has already finished.
        this.replayView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                videoView.pause();
                videoView.seekTo(0);
                videoView.start();
            }
        });
        this.closeView = (TextView)this.findViewById(R.id.lblClose);
        this.closeView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                OpVedio.this.finish();
            }
        });
        this.infoView = (TextView)this.findViewById(R.id.txtInfo);
        // The instructions contain <br/> tags and colored spans, so they are converted with
        // fromHtml instead of being set as raw text.
        this.infoView.setText(ForwardHelper.fromHtml(this.buildInstructions()));
    }

    private String getVideoUrl() {
        if(!ForwardHelper.isPremium())
            return "";
        return "";
    }

    /**
     * Picks one HTML string through an if/else chain on opType. Types 1 to 5 are assembled with a
     * StringBuilder, where ForwardHelper.colorRed highlights warnings and steps; types 6 to 10 are
     * literal strings; any other value returns an empty string. For example, opType 5 yields the
     * intro line, four numbered steps, a "注意" heading passed through wrapValue, and two notes.
     */
    private String buildInstructions(){
        String str = "";
        if(opType==1)
            str=new StringBuilder().append("单个转发 微信>发现>朋友圈 中的朋友圈到指定微信号的朋友圈或者视频号中")
                    .append("<br/><br/>")
                    .append("1、打开微信朋友圈<br/>")
                    .append(ForwardHelper.colorRed("2、移动要转发的朋友圈或者转发按钮，使二者水平对齐<br/>"))
                    .append("3、点击转发按钮，开始转发<br/><br/>")
                    .append(ForwardHelper.colorRed("转发过程中不要操作微信，等待转发完成"))
                    .toString();
        else if(opType==2)
            str=new StringBuilder().append("单个转发好友个人相册中的朋友圈到指定微信号的朋友圈或者视频号中")
                    .append("<br/><br/>")
                    .append("1、打开微信<br/>")
                    .append("2、选择要转发的好友，打开好友的朋友圈<br/>")
                    .append(ForwardHelper.colorRed("3、移动要转发的朋友圈或者转发按钮，使二者水平对齐<br/>"))
                    .append("4、点击转发按钮，开始转发<br/><br/>")
                    .append(ForwardHelper.colorRed("转发过程中不要操作微信，等待转发完成"))
                    .toString();
        else if(opType==3)
            str=new StringBuilder().append("在朋友圈详情界面执行单个转发，转发到指定微信号的朋友圈或视频号中")
                    .append("<br/><br/>")
                    .append("1、打开微信<br/>")
                    .append("2、搜索朋友圈，点击搜索结果<br/>")
                    .append("3、点击转发按钮，开始转发<br/><br/>")
                    .append(ForwardHelper.colorRed("转发过程中不要操作微信，等待转发完成"))
                    .toString();
        else if(opType==4)
            str=new StringBuilder().append("批量转发好友个人相册中的朋友圈到指定微信号的朋友圈或者视频号中")
                    .append("<br/><br/>")
                    .append("1、打开微信<br/>")
                    .append("2、选择要转发的好友，打开好友的朋友圈<br/>")
                    .append("3、点击批量转发按钮，选择要转发的朋友圈<br/>")
                    .append("4、点击转发按钮，开始转发<br/><br/>")
                    .append(ForwardHelper.colorRed("转发过程中不要操作微信，等待转发完成"))
                    .toString();
        else if(opType==5)
        {
            str=new StringBuilder().append("本功能用于在手动发圈时，自动选择图片")
                    .append("<br/><br/>")
                    .append("1、打开微信>发现>朋友圈<br/>")
                    .append("2、创建朋友圈，选择【从相册选择】<br/>")
                    .append("3、打开包含发圈图片的文件夹<br/>")
                    .append("4、点击【自动选择】按钮，完成选择<br/><br/>")
                    .append(ForwardHelper.wrapValue("注意<br/>"))
                    .append("1、如果图片多于9张，只选择前9张图片<br/>")
                    .append("2、可以在一键转发>转发设置>图片选择顺序中，设置正向还是反向选择图片")
                    .toString();
        }
        else if(opType==6)
            str="转发自己的视频号中的视频到当前微信的朋友圈<br/><br/>1、打开 微信>我>视频号<br/>2、移动转发按钮到要转发的视频上<br/>3、点击【单个转发】按钮，等待转发完成<br/>";
        else if(opType==7)
            str="转发其他人视频号中的视频到当前微信的朋友圈<br/><br/>1、打开 微信>发现>视频号<br/>2、选择（浏览）要转发的视频<br/>3、点击【单个转发】按钮，等待转发完成<br/>";
        else if(opType==8)
            str="单个或者批量转发相册到指定微信的朋友圈或者视频号<br/><br/>1、打开青禾图库<br/>2、选择要转发的好友，进入相册管理<br/>3、选择一个或多个要上传的相册（可搜索过滤等）<br/>4、点击【转发朋友圈】或【转发视频号】，等待转发完成";
        else if(opType==9)
            str="单个或者批量上传发圈素材到云相册，以供其他人直接从您的云相册下载转发<br/><br/>1、打开青禾图库<br/>2、选择要转发的好友，进入相册管理<br/>3、选择一个或多个要转发的相册（可搜索过滤等）<br/>4、点击【上传云相册】，等待上传完成<br/>";
        else if(opType==10)
            str="从指定好友的云相册下载发圈素材并转发到朋友圈中<br/><br/>1、打开云相册管理<br/>2、点击【下载云相册】<br/>3、选择【只下载】或【转发】，等待操作完成<br/>";
        else return "";

        // Reached only when one of the ten branches has assigned str.
        return str;
    }
}
