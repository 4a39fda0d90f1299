/*
 * Shows a right-aligned menu that passes the chosen forwarding mode back through ForwardHelper's
 * static fields rather than an activity result. Each pair of labels maps to one mode value. A
 * click stores selectedMode, sets resultReady and closes the menu, while the help labels only open
 * an explanation dialog and leave the menu open. Closing with Back sets neither field.
 */
package com.jd.onekey.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jd.onekey.R;
import com.jd.pub.BaseActivity;

import java.lang.reflect.Field;

import app.forward.ForwardHelper;

public class DlgSelMode extends BaseActivity implements View.OnClickListener {
	TextView transmitLabel1, transmitLabel2, editLabel1, editLabel2,
			helpLabel1, helpLabel2, cancelLabel1, cancelLabel2, manageLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dlg_sel_mode);
		// Places the dialog window against the right edge of the screen.
		getWindow().getAttributes().gravity = Gravity.RIGHT;

		transmitLabel1 = (TextView) findViewById(R.id.lblTran1);
		transmitLabel2 = (TextView) findViewById(R.id.lblTran2);
		editLabel1 = (TextView) findViewById(R.id.lblEdit1);
		editLabel2 = (TextView) findViewById(R.id.lblEdit2);
		helpLabel1 = (TextView) findViewById(R.id.lblHelp1);
		helpLabel2 = (TextView) findViewById(R.id.lblHelp2);
		cancelLabel1 = (TextView) findViewById(R.id.lblCancel1);
		cancelLabel2 = (TextView) findViewById(R.id.lblCancel2);
		manageLabel = (TextView) findViewById(R.id.lblManage);
		transmitLabel1.setOnClickListener(this);
		transmitLabel2.setOnClickListener(this);
		editLabel1.setOnClickListener(this);
		editLabel2.setOnClickListener(this);
		helpLabel1.setOnClickListener(this);
		helpLabel2.setOnClickListener(this);
		cancelLabel1.setOnClickListener(this);
		cancelLabel2.setOnClickListener(this);
		manageLabel.setOnClickListener(this);
		if (ForwardHelper.savedMode == 4) {
		} else if (ForwardHelper.savedMode == 3) {

		} else {

		}
	}

	/**
	 * Back closes without setting resultReady or selectedMode. Other keys get the default behaviour.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}

		// Back is reported as handled after finishing; other keys go to the base class.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Mode values are 1 for the transmit labels, 2 for edit and 4 for manage. The final else
		// gives 3 to every other registered view, which here are the two cancel labels.
		if (v.getId() == R.id.lblTran1 || v.getId() == R.id.lblTran2) {
			ForwardHelper.selectedMode = 1;
			ForwardHelper.resultReady = true;
			finish();
		} else if (v.getId() == R.id.lblEdit1 || v.getId() == R.id.lblEdit2) {
			ForwardHelper.selectedMode = 2;
			ForwardHelper.resultReady = true;
			finish();
		} else if (v.getId() == R.id.lblHelp1 || v.getId() == R.id.lblHelp2) {

			AlertDialog dialog = new AlertDialog.Builder(this,
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					.setIcon(R.drawable.help)
					.setTitle("帮助...")
					.setMessage(
							"转发：一键转发到朋友圈，不编辑相册内容以及设置查看权限等。\n\n"
									+ "编辑：在转发到朋友圈前可以编辑描述和图片，以及设置查看权限等。\n\n"
									+ "【注1】在转发 网页/音频/视频 时，因需要等待 网页/音频/视频 加载完成，请耐心等待\n\n"
									+ "【注2】相册、视频转发后会存档并可重复转发，音频/网页 转发后不会存档")

					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			// The dialog is shown first, and then its message view is looked up from the dialog's
			// controller and resized.
			dialog.show();
			// Shrink the message text through the dialog's private message view
			try {
				// Reads the private mAlert controller and its mMessageView by reflection. If
				// either field is absent, the NoSuchFieldException is printed and the message
				// keeps its default size.
				Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
				mAlert.setAccessible(true);
				Object mAlertController = mAlert.get(dialog);
				Field mMessage = mAlertController.getClass().getDeclaredField(
						"mMessageView");
				mMessage.setAccessible(true);
				TextView mMessageView = (TextView) mMessage.get(mAlertController);
				// setTextSize(float) takes scaled pixels, so this is 14sp.
				mMessageView.setTextSize(14);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.lblManage) {
			ForwardHelper.selectedMode = 4;
			ForwardHelper.resultReady = true;
			finish();
		} else {
			ForwardHelper.selectedMode = 3;
			ForwardHelper.resultReady = true;
			finish();
		}
	}
}
