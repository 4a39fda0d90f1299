/*
 * Screen where a registered member enters another member's account and a display name, then asks
 * to link that account as a friend so its shared material can be downloaded. The confirm button
 * runs submitShareRequest. It checks the input on the UI thread, shows a modal progress dialog and
 * looks the account up on a worker thread. Depending on the friend already stored, it then shows
 * an alert, asks to replace that friend, or calls addFriend, which sends the request on a second
 * worker thread. Worker threads reach the UI only through the main-thread handler, and both steps
 * share the progress dialog field.
 */
package com.jd.onekey.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;
import com.jd.util.LogUtil;

import app.forward.ForwardHelper;
import app.remote.LicenseInfo;
import app.remote.SaleService;

public class ShareSet
		extends AppCompatActivity
		implements View.OnClickListener {
	private EditText friendIdInput;

	private EditText markInput;

	private Button hideButton;

	private Button cancelButton;

	/**
	 * Created in onCreate on the main thread, so runnables posted from worker threads run on the
	 * UI thread, where dialogs and views may be used.
	 */
	private Handler handler;

	/**
	 * Stays null until the first submit; submitShareRequest creates and shows it, and the posted
	 * runnables of both steps dismiss it.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Initializes the view elements and assigns click listeners to the buttons.
	 */
	private void initViews() {
		friendIdInput = (EditText) findViewById(R.id.txtId);
		markInput = (EditText) findViewById(R.id.txtMark);
		hideButton = (Button) findViewById(R.id.btnHide);
		hideButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);
		// getTaskSettings can be null at this point, so the name field is prefilled only when
		// settings exist.
		if (ForwardHelper.getTaskSettings() != null) {
			markInput.setText(ForwardHelper.getTaskSettings().appId);
		}
	}

	/**
	 * Sends the friend request in the background. On success the refreshed settings are saved
	 * with {@link ForwardHelper#saveAppConfig saveAppConfig}; the result is shown in an alert
	 * and the progress dialog is closed.
	 */
	private void addFriend() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// On true the member's own record is fetched again and saved, so the altAppId
					// and ossEnabled checked by later submits reflect the new request.
					if (SaleService.applyOss(ForwardHelper.getTaskSettings().appId,
							friendIdInput.getText().toString(), markInput.getText().toString())) {
						ForwardHelper.saveAppConfig(SaleService.getSaleById(ForwardHelper.getTaskSettings().appId));
						// The friend's record decides the message: with ossCheck set, the friend
						// must approve first; otherwise the link is already active.
						final LicenseInfo info = SaleService.getSaleById(friendIdInput.getText().toString());
						handler.postDelayed(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								if (info.ossCheck) {
									ForwardHelper.showTitledAlert(ShareSet.this, "提示", "已发送申请，请等待对方审核！");
								} else {
									ForwardHelper.showTitledAlert(ShareSet.this, "提示", "已加好友，您可在发圈素材中下载并转发！");
								}
							}
						}, 100);
					} else {
						handler.postDelayed(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								ForwardHelper.showTitledAlert(ShareSet.this, "提示", "添加好友失败！");
							}
						}, 100);
					}
					// Posted after the result runnable with the same delay, so it runs after the
					// result alert and re-enables both buttons.
					handler.postDelayed(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							hideButton.setEnabled(true);
							cancelButton.setEnabled(true);
						}
					}, 100);
				} catch (Exception e) {
					LogUtil.err(e);
					handler.post(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							ForwardHelper.showTitledAlert(ShareSet.this, "提示", "添加好友失败！");
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Checks the current user and the input, then looks up the friend account in the background.
	 * Asks for confirmation before replacing a different friend that is already set.
	 * <p/>
	 * Generates an alert if friend id does not exist.
	 */
	private void submitShareRequest() {
		LicenseInfo currentSettings = ForwardHelper.getTaskSettings();
		// prompts for users registration.
		if (currentSettings.appId.equals(currentSettings.deviceId)) {
			ForwardHelper.showTitledAlert(ShareSet.this, "请先注册会员", "匿名用户不能进行此操作！");
			return;
		}
		if (TextUtils.isEmpty(friendIdInput.getText())) {
			ForwardHelper.showTitledAlert(ShareSet.this, "提示", "请输入对方会员账号！");
			return;
		}
		if (TextUtils.isEmpty(markInput.getText())) {
			ForwardHelper.showTitledAlert(ShareSet.this, "提示", "请输入您的姓名以让对方识别您！");
			return;
		}
		// Not cancelable, so the back key cannot close it while the lookup runs; only a posted
		// runnable dismisses it.
		progressDialog = new ProgressDialog(ShareSet.this);
		progressDialog.setCancelable(false);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("正在执行，请稍候...");
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A null record means the entered account does not exist.
					if (SaleService.getSaleById(friendIdInput.getText().toString()) == null) {
						handler.postDelayed(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								ForwardHelper.showTitledAlert(ShareSet.this, "提示", "好友账号不存在！");
							}
						}, 100);
					} else {
						// Three cases: stored friend equals the entered id with ossEnabled, so
						// already linked; a different stored friend with ossEnabled, so confirm
						// replacement; otherwise send at once. Example: altAppId "A", input "B",
						// ossEnabled true gives the confirm dialog.
						final LicenseInfo currentSettings = ForwardHelper
								.getTaskSettings();
						if (!TextUtils.isEmpty(currentSettings.altAppId)
								&& currentSettings.altAppId.equals(friendIdInput.getText()
								.toString())
								&& (currentSettings.ossEnabled)) {
							handler.postDelayed(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									ForwardHelper.showTitledAlert(ShareSet.this, "提示",
											"您已经加【"
													+ friendIdInput.getText().toString()
													+ "】为好友！");
								}
							}, 100);
						} else if (!TextUtils.isEmpty(currentSettings.altAppId)
								&& !currentSettings.altAppId.equals(friendIdInput.getText()
								.toString()) && currentSettings.ossEnabled) {
							handler.postDelayed(new Runnable() {
								public void run() {
									String alertMsg = ForwardHelper.wrapBold("您已经设置下载发圈素材的好友。<br/><br/>如果继续，将清除以前的设置。<br/><br/>是否继续？");
									AlertDialog.Builder builder;
									builder = new AlertDialog.Builder(ShareSet.this,
											android.R.style.Theme_DeviceDefault_Light_Dialog);
									builder.setIcon(R.drawable.jd);
									builder.setTitle("提示");
									builder.setMessage(ForwardHelper.fromHtml(alertMsg));
									// Cancel closes both dialogs and sends nothing.
									builder.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int id) {
													progressDialog.dismiss();
													dialog.dismiss();
												}
											});
									// The progress dialog stays up while addFriend runs and is
									// dismissed by its posted runnables.
									builder.setPositiveButton("继续设置",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int id) {
													dialog.dismiss();
													addFriend();
												}
											});
									AlertDialog alertDialog = builder.create();
									alertDialog.show();
								}
							}, 100);
						} else {
							// Called from this worker thread; addFriend starts its own thread.
							addFriend();
						}
					}
				} catch (Exception e) {
					LogUtil.err(e);
					handler.post(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							ForwardHelper.showTitledAlert(ShareSet.this, "提示", "添加好友失败！");
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// Any other registered view, which here is only the cancel button, closes the screen.
		if (v.getId() == R.id.btnHide) {
			submitShareRequest();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_set);
		handler = new Handler();
		initViews();
	}
}
