/*
 * Shows a three-button dialog that reports its choice through ForwardHelper's static fields rather
 * than an activity result. Each click sets resultReady, then sets publishEnabled to true for the
 * manual and auto buttons and to false for any other view, and closes the dialog.
 */
package com.jd.onekey.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jd.onekey.R;
import com.jd.pub.BaseActivity;

import app.forward.ForwardHelper;

public class DlgPublish extends BaseActivity implements View.OnClickListener {
	Button manualButton, autoButton, cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dlg_publish);
		manualButton = (Button) findViewById(R.id.btnManual);
		autoButton = (Button) findViewById(R.id.btnAuto);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		manualButton.setOnClickListener(this);
		autoButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		ForwardHelper.resultReady = true;
		
		if (v.getId() == R.id.btnManual) {
			ForwardHelper.publishEnabled = true;
		} else if (v.getId() == R.id.btnAuto) {
			ForwardHelper.publishEnabled = true;
		} else {
			ForwardHelper.publishEnabled = false;
		}
		finish(); // Finish the Dialog
	}

}
