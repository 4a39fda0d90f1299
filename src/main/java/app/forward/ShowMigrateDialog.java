/*
 * Builds and shows a modal migration prompt as a system overlay, and it can be posted as a
 * Runnable. Accepting dismisses the prompt and runs checkInBackground. Declining goes to
 * MigrateCancelListener, which reads the refresh and activity fields kept here.
 */
package app.forward;

import static app.forward.ForwardHelper.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.WindowManager;

import com.jd.onekey.R;

// Confirmation dialog asking whether to migrate the membership to this device
final class ShowMigrateDialog implements Runnable {
    // 外部参数
    final boolean refresh;
    /**
     * Within this dialog, the context is used only by the decline path, which hands it to
     * refreshDialogs; the dialog itself is built on appContext.
     */
    final Context activity;

    // 构造函数
    ShowMigrateDialog(boolean refresh,Context activity) {
        this.refresh = refresh;
        this.activity = activity;
    }

	@Override
	public void run() {
		AlertDialog.Builder builder=new AlertDialog.Builder(appContext,android.R.style.Theme_DeviceDefault_Light_Dialog)
		.setIcon(R.drawable.jd)
		.setTitle("提示")
		.setMessage(fromHtml("检测到您的会员在其它设备（手机）登录，是否将会员迁移到当前设备（手机）？"))
		.setPositiveButton("迁移", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The check starts after the prompt is gone, so the prompt never overlaps
					// later output.
					checkInBackground();
				}
			})
		.setNegativeButton("不迁移", new MigrateCancelListener(ShowMigrateDialog.this))
		.setCancelable(false);
		AlertDialog dialog = builder.create();
		// Because the builder uses an application context, the window needs an overlay type to
		// appear. API 26 and later require TYPE_APPLICATION_OVERLAY, and older releases use
		// TYPE_SYSTEM_ALERT.
		if(Build.VERSION.SDK_INT>=26) dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		else dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		// The text styling is applied after show(), once the dialog's views exist.
		applyDialogTextStyle(dialog);
	}
}
