package com.jd.onekey.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;
import com.jd.util.FileUtil;

import album.AlbumAdapter;
import album.AlbumItem;
import app.forward.ExportUtils;
import app.forward.ForwardHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 从指定文件夹中选择相册，结果放在"Albums"中返回
 */
public class PickAlbum extends AppCompatActivity implements View.OnClickListener
{
    String folderPath;
    int opType;
    TextView titleLabel, countLabel;
    ListView albumList;
    Button selAllButton, selNoneButton, okButton, closeButton;
    List<AlbumItem> albums = new ArrayList<AlbumItem>();
    AlbumAdapter adapter;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_album);
        folderPath = getIntent().getStringExtra("FolderPath");
        opType = getIntent().getIntExtra("OpType", 2);
        titleLabel = (TextView) findViewById(R.id.lblTitle);
        countLabel = (TextView) findViewById(R.id.lblCnt);
        albumList = (ListView) findViewById(R.id.lstAlbum);
        selAllButton = (Button) findViewById(R.id.btnSelAll);
        selNoneButton = (Button) findViewById(R.id.btnSelNone);
        okButton = (Button) findViewById(R.id.btnOk);
        closeButton = (Button) findViewById(R.id.btnClose);
        selAllButton.setOnClickListener(this);
        selNoneButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        if (opType == 1)
            titleLabel.setText("添加到计划");
        else if (opType == 3)
            titleLabel.setText("添加到定时发圈");
        else
            titleLabel.setText("选择要上传的相册");
        refreshCount();
        loadAlbums();
    }

    private void loadAlbums()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                final List<AlbumItem> items = ExportUtils.getAllRecords(folderPath);
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        albums = items;
                        adapter = new AlbumAdapter(PickAlbum.this, 2, PickAlbum.this, false);
                        adapter.setItems(albums);
                        albumList.setAdapter(adapter);
                        refreshCount();
                    }
                });
            }
        }).start();
    }

    /**
     * 更新已选数量，勾选相册后由AlbumAdapter通过反射调用
     */
    public void refreshCount()
    {
        countLabel.setText("已选：" + getSelectedPaths().size() + "/" + albums.size());
    }

    private ArrayList<String> getSelectedPaths()
    {
        ArrayList<String> paths = new ArrayList<String>();
        if (adapter == null)
            return paths;
        HashMap<Integer, Boolean> cs = adapter.getCheckedStates();
        for (int i = 0; i < albums.size(); i++)
            if (Boolean.TRUE.equals(cs.get(i)))
                paths.add(albums.get(i).getPath());
        return paths;
    }

    private void setAllChecked(boolean chk)
    {
        if (adapter == null)
            return;
        HashMap<Integer, Boolean> cs = adapter.getCheckedStates();
        for (int i = 0; i < albums.size(); i++)
            cs.put(i, chk);
        adapter.notifyDataSetChanged();
        refreshCount();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btnSelAll)
            setAllChecked(true);
        else if (v.getId() == R.id.btnSelNone)
            setAllChecked(false);
        else if (v.getId() == R.id.btnOk)
        {
            ArrayList<String> paths = getSelectedPaths();
            if (paths.isEmpty())
            {
                ForwardHelper.showTitledAlert(this, "提示", "请选择相册！");
                return;
            }
            // A plan's albums are kept in albums.txt in its folder ("Path"): the chosen ones are added there.
            if (opType == 1)
            {
                String albumsFile = getIntent().getStringExtra("Path") + "albums.txt";
                ArrayList<String> albums = new ArrayList<String>(FileUtil.readLines(albumsFile));
                for (String path : paths)
                    if (!albums.contains(path)) albums.add(path);
                ForwardHelper.saveListToFile(albumsFile, albums);
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("Albums", paths));
            finish();
        }
        else if (v.getId() == R.id.btnClose)
        {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
