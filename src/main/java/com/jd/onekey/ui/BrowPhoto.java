package com.jd.onekey.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.onekey.R;
import com.jd.onekey.adapter.MediaAdapter;
import com.jd.onekey.adapter.SpacingDecoration;
import com.jd.onekey.util.AlbumUtil;
import com.jd.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a friend's saved photos, or videos, in a grid.
 */
public class BrowPhoto extends AppCompatActivity{
	private List<String> photoPaths;
	private MediaAdapter adapter;
	private RecyclerView recyclerView;
	private int friendId;
	private String mediaType;
	/**
	 * Keeps only the files that FileUtil.isImage or isVideo accepts for the chosen type. The order is whatever
	 * listFiles returns.
	 */
	private void loadMedia() {
		photoPaths = new ArrayList<String>();
		// The friend's extracted media: extract/<id>_photo, or extract/<id>_vedio.
		String directory = AlbumUtil.getExtractPath(String.valueOf(friendId), mediaType.equals("photo") ? "photo" : "vedio");
		File[] mediaList = new File(directory).listFiles();
		// Nothing extracted yet: the folder is missing and the grid stays empty.
		if (mediaList == null)
			return;
		for (File file : mediaList) {
			// Only the exact string "photo" selects photos. Any other type lists videos.
			if (mediaType.equals("photo")) {
				if (FileUtil.isImage(file.getName()))
					photoPaths.add(file.getPath());
			} else {
				if (FileUtil.isVideo(file.getName()))
					photoPaths.add(file.getPath());
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_photo);
		
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
		}
		// -1 when no id was passed. It names the extract folders as is.
		friendId=getIntent().getIntExtra("FriendId", -1);
		// "photo" or any other type (videos); photos when no type was passed.
		mediaType=getIntent().getStringExtra("Type");
		if(mediaType==null)
			mediaType="photo";
		if(mediaType.equals("photo"))
			setTitle("所有相片");
		else
			setTitle("所有视频");
		
		// The list must exist before the adapter is created from it.
		loadMedia();
		recyclerView=(RecyclerView)findViewById(R.id.recyclerview);
		// Four columns.
		recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
		recyclerView.addItemDecoration(new SpacingDecoration(this));
		adapter = new MediaAdapter(this, photoPaths,mediaType);
		recyclerView.setAdapter(adapter);
		if(mediaType.equals("photo")){
			Toast.makeText(this, "本抽取结果包含所有（不区分）已转发或者导出的相片", Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(this, "本抽取结果包含所有（不区分）已转发或者导出的视频", Toast.LENGTH_LONG).show();
		}
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		  switch (item.getItemId()) {
	        case android.R.id.home:
	           finish();
	            break;
	           
	        }
		return false;
	}

}
