/*
 * Collects user feedback: a required contact field, five optional checkboxes and a free-text box
 * are read when the send label is clicked. The labels of ticked boxes and the free text are joined
 * into one message, prefixed with the contact, and handed to LogUtil.sendSuggest. The close label
 * finishes the activity without sending. The view fields are bound in onCreate, which must run
 * before any click reaches onClick.
 */
package com.jd.onekey.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.forward.ForwardHelper;

import com.jd.onekey.R;
import com.jd.util.LogUtil;

/**
 * 一键转发器反馈窗口
 */
public class Suggest extends AppCompatActivity implements View.OnClickListener {
    TextView sendButton;
    TextView closeButton;

    EditText infoEdit;
    EditText commuEdit;

    CheckBox extraCheck1;
    CheckBox extraCheck2;
    CheckBox extraCheck3;
    CheckBox extraCheck4;
    CheckBox extraCheck5;

    @Override
    public void onClick(View v) {
        // Both labels share this listener, so any view other than the close label is treated as
        // send.
        if (v.getId() != R.id.lblClose) {
            // Returning here skips finish(), so the screen stays open for the user to correct the
            // input.
            if (TextUtils.isEmpty(commuEdit.getText())) {
                ForwardHelper.showTitledAlert(this, "提示", "请填写您的联系方式！");
                return;
            }

            // Each ticked box adds its label on a new line, and the free text follows after a
            // blank line; e.g. boxes 1 and 3 ticked with no text gives "\n<label1>\n<label3>".
            String message = "";
            if (extraCheck1.isChecked()) {
                message += "\n" + extraCheck1.getText().toString();
            }
            if (extraCheck2.isChecked()) {
                message += "\n" + extraCheck2.getText().toString();
            }
            if (extraCheck3.isChecked()) {
                message += "\n" + extraCheck3.getText().toString();
            }
            if (extraCheck4.isChecked()) {
                message += "\n" + extraCheck4.getText().toString();
            }
            if (extraCheck5.isChecked()) {
                message += "\n" + extraCheck5.getText().toString();
            }
            if (!TextUtils.isEmpty(infoEdit.getText())) {
                message += "\n\n" + infoEdit.getText().toString();
            }

            // The message is empty only when no box is ticked and the free text is empty; a
            // contact alone is not enough to send.
            if (message.equals("")) {
                ForwardHelper.showAlert(this, "请填写反馈意见！");
                return;
            }

            // Because the message starts with a newline, the contact line is followed by at least
            // one blank line.
            LogUtil.sendSuggest("联系方式：" + commuEdit.getText().toString() + "\n" + message);

            ForwardHelper.showAlert(this, "邮件已发送，感谢您的反馈！");
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_suggest);

        sendButton = (TextView) findViewById(R.id.lblSend);
        closeButton = (TextView) findViewById(R.id.lblClose);

        infoEdit = (EditText) findViewById(R.id.txtInfo);
        commuEdit = (EditText) findViewById(R.id.txtCommu);

        sendButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        extraCheck1 = (CheckBox) findViewById(R.id.chk1);
        extraCheck2 = (CheckBox) findViewById(R.id.chk2);
        extraCheck3 = (CheckBox) findViewById(R.id.chk3);
        extraCheck4 = (CheckBox) findViewById(R.id.chk4);
        extraCheck5 = (CheckBox) findViewById(R.id.chk5);
    }
}
