/*
 * Rewrites the text of a batch of album records whose file paths arrive in the "Paths" intent
 * extra. In normal mode, each non-empty line typed in originalTextField is replaced by the
 * replacement text, both in the album description and in the text read by AlbumUtil.getAlbumSet
 * with index 1. With the replace-all box checked, the description is overwritten outright, and the
 * second text is written back without changes.
 */
package com.jd.onekey.ui;

import android.os.Bundle;
import com.jd.onekey.util.AlbumUtil;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;

import album.AlbumItem;
import app.forward.ExportUtils;
import app.forward.ForwardHelper;

import java.io.File;
import java.util.List;

/**
 * 批量更换文字
 */
public class Replace extends AppCompatActivity implements View.OnClickListener {

    /**
     * The replace and close controls are TextViews used as buttons.
     */
    TextView replaceButton, closeButton;
    TextView fromLabel;
    EditText originalTextField, replacementTextField;
    CheckBox replaceAllCheckBox;
    /**
     * Filled from the "Paths" extra in onCreate, then walked in order by replaceInFiles.
     */
    List<String> filePaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace);
        this.filePaths = this.getIntent().getStringArrayListExtra("Paths");
        this.originalTextField = (EditText) this.findViewById(R.id.txtOri);
        this.replacementTextField = (EditText) this.findViewById(R.id.txtRep);
        this.replaceButton = (TextView) this.findViewById(R.id.lblReplace);
        this.closeButton = (TextView) this.findViewById(R.id.lblClose);
        this.fromLabel = (TextView) this.findViewById(R.id.lblFrom);

        this.replaceAllCheckBox = this.findViewById(R.id.chkAll);
        // Checking the box hides the original-text label and field and shows an explanatory alert;
        // unchecking shows them again.
        this.replaceAllCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int visibility = View.VISIBLE;
                if (replaceAllCheckBox.isChecked()) {
                    visibility = View.GONE;
                    ForwardHelper.showTitledAlert(Replace.this, "提示",
                            "本选项将所选择相册的文案整体替换成指定的内容，不区分相册原文案的具体内容");
                }
                fromLabel.setVisibility(visibility);
                originalTextField.setVisibility(visibility);
            }
        });
        this.replaceButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the replace and close controls use this listener, so any click other than close
        // runs the replacement.
        if (v.getId() == R.id.lblClose) {
            setResult(RESULT_CANCELED);
            finish();
        } else
            replaceInFiles();
    }

    /**
     * 替换文件内容
     */
    private void replaceInFiles() {
        // Original text is required only when not replacing everything, while replacement text is
        // always required.
        if (!this.replaceAllCheckBox.isChecked() && TextUtils.isEmpty(this.originalTextField.getText())) {
            ForwardHelper.showAlert(this, "请输入要替换的文字！");
            return;
        }
        if (TextUtils.isEmpty(this.replacementTextField.getText())) {
            ForwardHelper.showAlert(this, "请输入替换后的文字！");
            return;
        }
        for (String filePath : this.filePaths) {
            // A file whose record cannot be loaded is skipped entirely, and neither of its texts
            // is written.
            AlbumItem album = ExportUtils.loadRecord(new File(filePath));
            if (album == null)
                continue;
            String text = AlbumUtil.getAlbumDes(filePath);
            // Each line is a separate search term. Originals "a\nb" with replacement "x" turn
            // "a-b" into "x-x".
            String[] lines = this.originalTextField.getText().toString().split("\n");
            if (!this.replaceAllCheckBox.isChecked()) {
                for (String line : lines) {
                    // Empty lines are skipped because replacing "" would insert the replacement
                    // between every character, e.g. "ab" becomes "xaxbx".
                    if (line.isEmpty())
                        continue;
                    // Terms are applied one after another, so a later term can match text produced
                    // by an earlier replacement.
                    text = text.replace(line, this.replacementTextField.getText().toString());
                }
            } else
                text = this.replacementTextField.getText().toString();
            // The description is written back together with the album's current published flag.
            AlbumUtil.writeDis(filePath, album.isPublished(), text);
            text = AlbumUtil.getAlbumSet(filePath, 1);
            // A null result means this record has no such text, so the step below is skipped and
            // the loop moves to the next file.
            if (text == null) {//有部分记录没有文案
                continue;
            }
            if (!this.replaceAllCheckBox.isChecked()) {
                for (String line : lines) {
                    if (line.isEmpty())
                        continue;
                    text = text.replace(line, this.replacementTextField.getText().toString());
                }
            }
            // In replace-all mode this writes back the text exactly as it was read.
            AlbumUtil.writeLbl(filePath, text);
        }
        // RESULT_OK is returned once the loop ends, even if some files were skipped.
        this.setResult(RESULT_OK);
        finish();
    }
}
