package com.jd.onekey.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Toast;

import com.jd.onekey.R;
import com.jd.onekey.adapter.MediaAdapter;
import com.jd.onekey.adapter.MediaPaths;
import com.jd.onekey.adapter.SpacingDecoration;
import com.jd.util.FileTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a friend's saved photos, or videos, in a grid.
 */
public class BrowPhoto extends android.support.v7.app.c{
	private List<String> photoPaths;
	private MediaAdapter adapter;
	private RecyclerView recyclerView;
	private int friendId;
	private String mediaType;
	/**
	 * Keeps only the files that FileTypes accepts for the chosen type. The order is whatever
	 * listFiles returns.
	 */
	private void loadMedia() {
		photoPaths = new ArrayList<String>();
		String directory = MediaPaths.getDirectory(this, friendId, mediaType);
		File[] mediaList = new File(directory).listFiles();
		for (File file : mediaList) {
			// Only the exact string "photo" selects photos. Any other type lists videos.
			if (mediaType.equals("photo")) {
				if (FileTypes.isPhoto(file.getName()))
					photoPaths.add(file.getPath());
			} else {
				if (FileTypes.isVideo(file.getName()))
					photoPaths.add(file.getPath());
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_photo);
		
		android.support.v7.app.a ab = g();
		if (ab != null) {
			ab.b(true);
			ab.a(true);
		}
		// -1 when no id was passed. It is handed to MediaPaths as is.
		friendId=getIntent().getIntExtra("FriendId", -1);
		// "Type" is required, because equals is called on it directly.
		mediaType=getIntent().getStringExtra("Type");
		if(mediaType.equals("photo"))
			setTitle("所有相片");
		else
			setTitle("所有视频");
		
		// The list must exist before the adapter is created from it.
		loadMedia();
		recyclerView=(RecyclerView)findViewById(R.id.recyclerview);
		// Four columns.
		recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
		recyclerView.a(new SpacingDecoration(this));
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
