/*
 * Builds the options dialog for forwarding one post, then shows it as a non-cancelable overlay.
 * Controls are hidden or defaulted by postType, appType and UI type, and the first extra button
 * becomes a help screen. Start hands this object to ForwardStartListener, which starts ForwardTask
 * and reads startIndex and count from it; the negative button calls cancelForward.
 */
package app.forward;

import static app.forward.ForwardHelper.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.jd.onekey.R;

// Options dialog for a single forward
final class ShowSingleForwardDialog implements Runnable {
    // 参数
    final int startIndex;
    /**
     * startIndex and count are passed unchanged to accessService.forwardRange when the user starts.
     */
    final int count;

    ShowSingleForwardDialog(int startIndex, int count) {
        this.startIndex = startIndex;
        this.count = count;
    }
	@Override
	public void run() {
		String buf;
		// Only when postType is 6, a red warning heads the options text; otherwise it is empty.
		if(accessService.postType==6) {
			buf = colorRed("\n网页链接只能转发到当前朋友圈（不能跨微信转发）<br/>");
		} else {
			buf = "";
		}
		View layout=createOptionsView(buf,R.layout.dlg_single,false);

		// postType 4 and 6 hide the dual-WeChat controls, the download option and both extra buttons; 6
		// also hides groupSecondary.
		if (accessService.postType == 4 || accessService.postType == 6) {
			if (accessService.postType == 6) {
				groupSecondary.setVisibility(View.GONE);
			}
			doubleWxGroup.setVisibility(View.GONE);
			doubleWxCheck.setVisibility(View.GONE);
			downRadio.setVisibility(View.GONE);
			layout.findViewById(R.id.btnCancel).setVisibility(View.GONE);
			layout.findViewById(R.id.btnQuestion).setVisibility(View.GONE);
			// Mode 3 is not kept for these post types: the edit radio is checked and the mode
			// switches to 1.
			if(getTranMode()==3) {
				editModeRadio.setChecked(true);
				setTranMode(1);
			}
		}
		// The button is found again even if it is hidden above, so the label and help listener are
		// set in every case.
		Button btnCancel = layout.findViewById(R.id.btnCancel);
		btnCancel.setText("单个转发说明");
		// When appType is 2 on an Oppo device that is expired, both extra buttons, the mode group
		// and the dual-WeChat check are hidden as well.
		if (appType == 2) {
			if (isOppo() && isExpired()) {
				layout.findViewById(R.id.btnCancel).setVisibility(View.GONE);
				layout.findViewById(R.id.btnQuestion).setVisibility(View.GONE);
				layout.findViewById(R.id.grpTranMode).setVisibility(View.GONE);
				layout.findViewById(R.id.chkDoubleWx).setVisibility(View.GONE);
			}
		}
		// This click builds an HTML help text in sections 1 through 7 and shows it through
		// showMessage.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String buf ;
				buf=wrapValue("1、可以怎么转发？<br/>");
				buf+="1、朋友圈转发到->朋友圈<br/>2、朋友圈转发到->视频号<br/>3、视频号转发到->朋友圈<br/>";
				buf+= colorRed("视频号只能转发到当前微信的朋友圈，不能跨微信转发<br/><br/>");
				buf+=wrapValue("2、哪些界面可以转发？<br/>");
				buf+="1、微信->发现->朋友圈<br/>2、好友个人相册（点击好友头像->点击朋友圈）<br/>3、朋友圈详情（搜索朋友圈->打开搜索结果）<br/>4、微信->我->视频号<br/>5、微信->发现->视频号<br/><br/>";
				buf+=wrapValue("3、转发模式：<br/>");
				buf+=wrapBold("转发：")+"自动转发，不可编辑内容<br/>";
				buf+=wrapBold("编辑：")+"自动转发，可编辑内容<br/>";
				buf+=wrapBold("只下载：")+"只下载，不转发，可在本地相册中转发<br/><br/>";
				buf+=wrapValue("4、转发时自动设置【谁可以看】：<br/>");
				buf+="在发朋友圈时，自动使用先前的【谁可以看】的设置，你可以先手动发一个设置有【谁可以看】的朋友圈。<br/>此设置适应所有的朋友圈的设置都相同的情况。<br/>如果您需要针对不同的朋友圈，有不同的设置，可以先批量下载，然后在本地相册中根据不同的相册进行不同的设置，然后批量发圈<br/><br/>";
				buf+=wrapValue("5、自动清理【图库/相册】中下载的图片：<br/>");
				buf+="一键转发默认情况下会自动删除下载到图库/相册中的图片和视频。<br/>如果您需要使用这些图片和视频（如抖音或者小红书等），可以取消勾选“自动清理...”的选项<br/><br/>";
				buf+=wrapValue("6、音乐（适应转发到视频号）：<br/>");			
				buf+="在朋友圈转发到视频号时，怎么选择音乐<br/>1、无，不给视频配音乐<br/>2、自动选择，使用视频号自动推荐的音乐<br/>3、手动选择，转发到选择音乐环节，自动转发过程将停止，需手动选择音乐并完成后续粘贴文案和发表等步骤<br/><br/>";
				// For UI type 3, a red note is placed in front of everything built so far, before
				// section 7 is appended.
				if(getUiType()==3) {
					buf = colorRed("如果您不是转发朋友圈搜索的结果，")+ wrapBold("您可以直接在好友的朋友圈列表中转发")+ colorRed("，无需打开朋友圈详情再转发！<br/><br/>") + buf;
				}
				buf+=wrapValue("7、连续转发多个朋友圈，建议<br/>");
				buf+="1> 建议选择【只下载】，等全部下载完了，再在【本地相册】中转发";
				// Only UI type 2 gets the second suggestion, which points to batch forwarding or
				// cloning.
				if (getUiType() == 2) {
					buf += "<br/>2> 使用【批量转发】或【克隆】";
				}
				showMessage("单个转发说明",buf);
			}
		});
		AlertDialog.Builder builder=new AlertDialog.Builder(appContext,android.R.style.Theme_DeviceDefault_Light_Dialog)
		.setIcon(R.drawable.jd)
		.setTitle("单个")
		.setView(layout)
		.setPositiveButton("开始", new ForwardStartListener(this))
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					accessService.cancelForward();
				}
			});
		// Any UI type above 3 hides the download radio too, whatever the postType.
		if(getUiType()>3) {
			downRadio.setVisibility(View.GONE);
		}
		// The back key and outside touches do nothing, so the dialog can only close through start,
		// which begins forwarding, or cancel, which calls cancelForward.
		builder.setCancelable(false);
		dialog = builder.create();
		// This uses the same overlay window type choice as the migration prompt, because the
		// dialog is built on appContext.
		if(Build.VERSION.SDK_INT>=26) dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		else dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		// The styling comes after show(), and the result goes into the dialog field instead of a
		// local variable.
		applyDialogTextStyle(dialog);
	}
}
