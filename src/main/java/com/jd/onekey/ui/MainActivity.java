/*
 * Main screen listing the local albums returned by FriendUtil.getAllFriends, reloaded on every
 * resume and whenever a child activity returns RESULT_OK. Deleting one album or all of them runs
 * on a worker thread behind a non-cancelable progress dialog, then hands UI work back through
 * messageHandler, which also shows alerts for messages keyed by arg1. Taps from list rows
 * (onResult) and from header views (onClick) share one clickLocked flag, so a tap in either place
 * ignores further taps in both for one second. messageHandler must exist before any of these paths
 * run, which onCreate ensures by building it before the views.
 */
package com.jd.onekey.ui;

import android.app.AlertDialog;
import com.jd.onekey.util.AlbumUtil;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.onekey.R;
import com.jd.pub.BaseActivity;
import com.jd.pub.Constant;
import com.jd.pub.ResultListener;
import com.jd.util.FileUtil;
import com.jd.util.UriPathUtils;

import album.AlbumItem;
import album.FriendAdapter;
import app.forward.ExportUtils;
import com.jd.onekey.util.FriendUtil;
import app.forward.ForwardHelper;
import app.model.StringHolder;

import java.io.File;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity implements ResultListener, View.OnClickListener
{
	private ListView							friendList;
	private FriendAdapter albumAdapter;
	private TextView							deleteAllView, deleteAllLabel, addView;
	private ImageView							clearImage;
	private ProgressDialog					progressDialog;
	private Handler							messageHandler;
	/**
	 * Shared by onClick and onResult; set true on a tap and cleared by a Runnable posted 1000 ms
	 * later on messageHandler.
	 */
	boolean	clickLocked=false;
	private void showExportHelp()
	{
		ForwardHelper.showAlert(this, ForwardHelper.wrapBold("相册已复制到手机的【JdExport】文件夹下。<br/>")
			+ "该文件夹下每个子文件夹代表一个相册，名称相同带不同后缀的相册表明是在同一时间（精确到分钟）发表的相册。"
			+ "<br/>  每个相册下，description.txt 文件是该相册的描述，images.txt 文件记录了相册中图片的顺序，"
				+ "label.txt文件是该相册的标签分类！" + "<br/>" + "<br/>"
					+ ForwardHelper.wrapBold("您可以将导出的图片、视频复制到其它位置或者电脑中！"));
	}
	/**
	 * Deletes every record since the given time, using each record's getPath() value as the
	 * path.
	 */
	private void deleteAlbumsByTime(long time)
	{
		List<AlbumItem> subAlbums = ExportUtils.listRecordsSince(time);
		for(AlbumItem s:subAlbums)
		{
			FileUtil.deleteDir(new File(s.getPath()));
		}		
	}
	private void deleteAlbumDir(String name)
	{
		// Removes the album folder plus the two extract folders that AlbumUtil derives from the
		// same name for "photo" and "vedio".
		FileUtil.deleteDir(new File(name));
		String tmp =AlbumUtil.getExtractPath(name, "photo");
		FileUtil.deleteDir(new File(tmp));
		tmp =AlbumUtil.getExtractPath(name, "vedio");
		FileUtil.deleteDir(new File(tmp));
	}
	private void deleteAlbum(final String name)
	{
		final ProgressDialog dlg = new ProgressDialog(this);
		dlg.setCancelable(false);
		dlg.setTitle("正在删除");
		dlg.setMessage("正在删除，请稍候...");
		dlg.show();
		new Thread(new Runnable()
		{
			public void run()
			{
				// Two reserved tags delete by time instead of by folder: JdLastetAlbums uses the
				// last download time, and JdTodayAlbums uses the time ForwardHelper.truncateToDay
				// gives for the current date; any other tag is treated as a folder path.
				if(name.equals("JdLastetAlbums"))
					deleteAlbumsByTime(ForwardHelper.getLastDownTime());
				else if(name.equals("JdTodayAlbums"))
					deleteAlbumsByTime(ForwardHelper.truncateToDay(new Date())
						.getTime());
				else
				{
					deleteAlbumDir(name);
				}
				if (dlg != null)
					dlg.dismiss();		
				// The result dialog is built on the UI thread through messageHandler, and the list
				// reloads only when the user closes it.
				messageHandler.post(new Runnable(){

					@Override
					public void run()
					{
						new AlertDialog.Builder(MainActivity.this
							, android.R.style.Theme_DeviceDefault_Light_Dialog)
								.setIcon(R.drawable.jd)
								.setTitle("提示")
								.setMessage(ForwardHelper.fromHtml("相册已删除！"))
								.setPositiveButton("关闭",
									new DialogInterface.OnClickListener()
									{
										public void onClick(
											DialogInterface dialog, int id) {
											dialog.dismiss();
											reloadAlbums();
										}
									})
								.create()
								.show();
					}		
				});
			}
		}).start();
	}
	private void deleteAllAlbums()
	{
		final ProgressDialog dlg = new ProgressDialog(this);
		dlg.setIcon(R.drawable.jd);
		dlg.setCancelable(false);
		dlg.setTitle("正在删除");
		dlg.setMessage("正在删除，请稍候...");
		dlg.show();
		new Thread(new Runnable()
		{
			public void run()
			{
				List<StringHolder> albums = FriendUtil.getAllFriends();
				for(StringHolder sh:albums)
				{
					// Entries whose first value is "archive", or that have no third value, are
					// skipped; the third value is used as the folder path.
					if(!sh.getFirst().equals("archive")
						&& sh.getThird()!=null)
						deleteAlbumDir(sh.getThird());
				}
				if (dlg != null)
					dlg.dismiss();		
				// The reload is posted 100 ms later with no confirmation dialog, unlike
				// deleteAlbum.
				messageHandler.postDelayed(new Runnable(){

					@Override
					public void run()
					{
						reloadAlbums();
					}		
				},100);
			}
		}).start();
	}
	private void reloadAlbums()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				// Albums are read on the worker thread; the adapter is built and bound on the UI
				// thread through messageHandler about 1 ms later.
				final List<StringHolder> albums = FriendUtil.getAllFriends();
				messageHandler.postDelayed(new Runnable(){

					@Override
					public void run()
					{
						albumAdapter = new FriendAdapter(
								getApplicationContext(), MainActivity.this);
						albumAdapter.setFriends(albums);
						friendList.setAdapter(albumAdapter);
						// The flag is cleared once the new list is bound; nothing in this class
						// sets it true.
						refreshing = false;
					}		
				},1);
			}
		}).start();
	
	}
	private void initViews()
	{
		deleteAllView = (TextView) findViewById(R.id.lblDelAll);
		deleteAllView.setOnClickListener(this);
		clearImage = (ImageView) findViewById(R.id.imgClear);
		clearImage.setOnClickListener(this);
		// lblDelAll is looked up a second time here, so deleteAllView and deleteAllLabel refer to
		// the same view.
		deleteAllLabel = (TextView) findViewById(R.id.lblDelAll);
		deleteAllLabel.setOnClickListener(this);
		addView = (TextView) findViewById(R.id.lblAdd);
		addView.setOnClickListener(this);
		findViewById(R.id.lblHelp).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				// The help link opens a settings screen through UriPathUtils rather than showing
				// text.
				UriPathUtils.openServiceSettings(MainActivity.this);			
			}		
		});
		friendList = (ListView) findViewById(R.id.lstFriend);
	}
	private void initDefaults()
	{
		
	}
	private void initMessageHandler()
	{
		// Created on the UI thread in onCreate, so both posted Runnables and messages run there.
		messageHandler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				// Messages are told apart only by arg1; the 10000, SHOWMESSAGE and 24 branches
				// call msg.obj.toString(), so those messages need a non-null obj.
				if (msg.arg1 == 10000)
				{
					// Both branches show the same alert, so text with or without markup is handled
					// alike.
					if (msg.obj.toString().contains("<"))
						ForwardHelper.showAlert(MainActivity.this, msg.obj.toString());
					else
						ForwardHelper.showAlert(MainActivity.this, msg.obj.toString());
				}
				else if(msg.arg1 ==Constant.Message.NETNOTAVAILABLE)
				{
					new AlertDialog.Builder(MainActivity.this
						, android.R.style.Theme_DeviceDefault_Light_Dialog)
							.setIcon(R.drawable.warning)
							.setTitle("提示")
							.setMessage("当前无网络连接，请打开网络连接再开启本应用！")
							.setPositiveButton("确定",
								new DialogInterface.OnClickListener()
								{
									public void onClick(
										DialogInterface dialog, int id) {
										dialog.dismiss();	
										// NETNOTAVAILABLE closes this activity once the user confirms.
										finish();	
									}
								})
							.create()
							.show();					
				}
				else if(msg.arg1 ==Constant.Message.EXITEXTRACTPROGRESS)
				{
					if (progressDialog != null)
					{						
						progressDialog.dismiss();
						// EXITEXTRACTPROGRESS also clears the field, while ADDTOLIB only dismisses the dialog.
						progressDialog=null;
					}
				}
				else if(msg.arg1 ==Constant.Message.UPDATEMEDIA)
				{
					Toast.makeText(MainActivity.this, "已更新媒体库！",Toast.LENGTH_LONG).show();;
				
				}
				else if (msg.arg1 ==Constant.Message.SHOWMESSAGE
						||msg.arg1 ==24)
				{
		    		ForwardHelper.showAlert(MainActivity.this, msg.obj.toString());
				}
				else if (msg.arg1 ==Constant.Message.EXPORTEND)
				{
					showExportHelp();					
				}
				else if (msg.arg1 ==3)
				{
		    		ForwardHelper.showAlert(MainActivity.this, "没选择微信，转发终止！");
				}
				else if (msg.arg1 ==Constant.Message.ADDTOLIB)
				{
		    		ForwardHelper.showAlert(MainActivity.this, "相册/图库已更新！");
					if (progressDialog != null)
						progressDialog.dismiss();
				}
				// Returning false lets the Handler's own handleMessage run after this callback as
				// well.
				return false;
			}
		});
	}
	private void confirmDeleteAll()
	{
		new AlertDialog.Builder(MainActivity.this
			, android.R.style.Theme_DeviceDefault_Light_Dialog)
				.setTitle("提示")
				.setIcon(R.drawable.warning)
				.setMessage("将删除所有本地相册，不能恢复！\n\n是否删除？")
				.setPositiveButton("删除",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							deleteAllAlbums();
						}
					})
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).create().show();
	}
	@Override
	public void onResult(int id, final String tag)
	{
		// Ignore repeated taps within one second
		if(clickLocked)
			return;
		clickLocked=true;
		messageHandler.postDelayed(new Runnable(){
				@Override
				public void run()
				{
					clickLocked=false;
				}
			},1000);
		// Album and nickname rows open FriendAlbum with AlbumType 1 and the row tag as Path; a
		// delete row asks for confirmation first and then passes the tag to deleteAlbum.
		if ((id == R.id.lblAlbums)||(id == R.id.lblNick))
		{
			Intent intent = new Intent(this, FriendAlbum.class);
			intent.putExtra("AlbumType", 1);
			intent.putExtra("Path", tag);
			startActivity(intent);
		}
		else if (id == R.id.lblDel)
		{
			new AlertDialog.Builder(MainActivity.this
				, android.R.style.Theme_DeviceDefault_Light_Dialog)
					.setTitle("提示")
					.setIcon(R.drawable.warning)
					.setMessage("将删除您指定的相册，不能恢复！\n是否删除？")
					.setPositiveButton("删除",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();
								deleteAlbum(tag);
							}
						})
					.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).create().show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code triggers a reload on RESULT_OK, which covers the CreateFolder request
		// started with code 100.
		if (resultCode == RESULT_OK)
			reloadAlbums();
	}
	@Override
	public void onClick(View v)
	{
		// Ignore repeated taps within one second
		if(clickLocked)
			return;
		clickLocked=true;
		messageHandler.postDelayed(new Runnable(){
				@Override
				public void run()
				{
					clickLocked=false;
				}
			},1000);
		// The clear icon and the delete-all label both lead to the same confirmation.
		if (v.getId() == R.id.imgClear || v.getId() == R.id.lblDelAll)
		{
			confirmDeleteAll();
		}
		else if (v.getId() == R.id.lblAdd)
		{
			Intent	intent	= new Intent(this, CreateFolder.class);
			startActivityForResult(intent, 100);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ForwardHelper.applyFullScreen(this);
		// messageHandler is built before initViews wires the click listeners that post to it; the
		// first album load happens in onResume.
		initDefaults();
		initMessageHandler();
		initViews();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Passes true on destroy, the opposite of the false passed on each resume.
		ForwardHelper.updateFloatingView(true);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		// Consumes only back; other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		ForwardHelper.updateFloatingView(false);
		// Reloading on every resume means albums changed from other screens show when this screen
		// returns to the front.
		reloadAlbums();
	}
	/**
	 * Static, so the flag is shared by every instance; this class only clears it.
	 */
	public static boolean	refreshing	= false;
}
