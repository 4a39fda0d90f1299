package com.jd.onekey.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;
import com.jd.onekey.util.FriendUtil;
import com.jd.util.FileUtil;

import app.forward.ForwardHelper;

import java.io.File;

/**
 * 新建相册文件夹
 */
public class CreateFolder extends AppCompatActivity
{
    EditText nameField;
    Button okButton, cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_folder);
        nameField = (EditText) findViewById(R.id.txtName);
        okButton = (Button) findViewById(R.id.btnOk);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                createFolder();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void createFolder()
    {
        String name = nameField.getText().toString().trim();
        if (name.length() == 0)
        {
            ForwardHelper.showTitledAlert(this, "提示", "请输入相册名称！");
            return;
        }
        if (name.contains("/"))
        {
            ForwardHelper.showTitledAlert(this, "提示", "相册名称不能包含/");
            return;
        }
        if (new File(FileUtil.getFolder("albums") + "/" + name).exists())
        {
            ForwardHelper.showTitledAlert(this, "提示", "该相册已存在！");
            return;
        }
        if (!FriendUtil.createAlbum(name))
        {
            ForwardHelper.showTitledAlert(this, "提示", "创建相册失败！");
            return;
        }
        setResult(RESULT_OK);
        finish();
    }
}
