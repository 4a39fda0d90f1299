package com.jd.onekey.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;
import com.jd.onekey.util.FriendUtil;

import app.forward.ForwardHelper;
import app.model.StringHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择本地相册文件夹，结果放在"Folder"中返回。
 * "IsFolder" false: picks one of the current WeChat account's groupings instead (of groups when
 * "IsGroup", else of labels, as GroupMaintain keeps them); "Folder" is then the grouping's name.
 */
public class SelFolder extends AppCompatActivity
{
    ListView folderList;
    Button closeButton;
    List<String> names = new ArrayList<String>();
    List<String> paths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_folder);
        folderList = (ListView) findViewById(R.id.lstFolder);
        closeButton = (Button) findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        if (getIntent().getBooleanExtra("IsFolder", true))
            loadFolders();
        else
            loadGroupings(getIntent().getBooleanExtra("IsGroup", true));
        folderList.setAdapter(new ArrayAdapter<String>(this, R.layout.folder_item, names));
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                setResult(RESULT_OK, new Intent().putExtra("Folder", paths.get(position)));
                finish();
            }
        });
    }

    private void loadGroupings(boolean isGroup)
    {
        for (String name : ForwardHelper.getGroups(ForwardHelper.currentAccount, isGroup))
        {
            names.add(name);
            paths.add(name);
        }
    }

    private void loadFolders()
    {
        for (StringHolder sh : FriendUtil.getAllFriends())
        {
            if (sh.getThird() == null || !new File(sh.getThird()).isDirectory())
                continue;
            String name = sh.getSecond();
            if (TextUtils.isEmpty(name))
            {
                if ("archive".equals(sh.getFirst()))
                    name = "收藏的相册";
                else
                    name = new File(sh.getThird()).getName();
            }
            names.add(name);
            paths.add(sh.getThird());
        }
    }
}
