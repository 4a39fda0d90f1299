/*
 * Lists album sources, each a StringHolder whose first value is a kind key, second a display name
 * and third an id. Each bind sets the id as tag and the adapter as listener on the nickname,
 * delete and album-manage labels, and picks the nickname text from the kind key. It then starts a
 * thread that loads counts through AlbumUtil and posts the result through mHandler, which writes
 * them into the album label only if the view still shows that position. Clicks pass the view id
 * and the id tag to the Event listener, and long clicks on delete or album labels show help text.
 * setData must run before the list uses the adapter, since getCount reads items.
 */
package com.jd.onekey.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jd.cls.FriendData;
import com.jd.onekey.R;
import app.model.StringHolder;

import com.jd.onekey.util.AlbumUtil;
import app.forward.ForwardHelper;
import com.jd.pub.Event;

import java.util.Date;
import java.util.List;

public class FriendAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
	
	/**
	 * Carries the loaded counts together with the row view and the position it was loaded for,
	 * from the worker thread to the posted UI update.
	 */
	public class LoadedCounts {
		FriendData friendData;
		View convertView;
		int pos;
	}
	
	List<StringHolder> items;
	
	private LayoutInflater mInflater;
	private Event.OnClickListener clickListener;
	
	private Handler mHandler = null;
	private Context mContext = null;
	
	String help1 = "一键转发中保存了所有已转发的图片和视频。 您可以点击进入对图片和视频进行管理。";
	String help2 = "已转发的图片、视频，默认是不会显示在手机的【图库/相册】中的。<br/>" + 
			"【更新到图库】操作将一键转发中的\"图片、视频\"更新到【图库/相册】中。";
	String help3 = "将指定好友的图片/视频复制到手机的【JdExport】文件夹下。" + 
	"<br/>该文件夹下每个子文件夹代表一个相册，名称相同带不同后缀的相册表明是在同一时间（精确到分钟）发表的相册。" + 
	"<br/>  每个相册下，description.txt 文件是该相册的描述，images.txt 文件记录了相册中图片的顺序，label.txt文件是该相册的标签分类！" + 
	"<br/><br/>" + ForwardHelper.wrapBold("您可以将导出的图片、视频复制到其它位置或者电脑中！");
	String help4 = "删除保存在一键转发朋友圈中的指定好友及其图片、视频。<br/>不会影响微信朋友圈中的好友及其图片、视频。";

	public FriendAdapter(Context context, Event.OnClickListener listener) {
		// 根据context上下文加载布局
		this.mInflater = LayoutInflater.from(context);
		this.clickListener = listener;
		this.mContext = context;
		// Handler() binds to the looper of the constructing thread, so the adapter must be built
		// on the UI thread for the posted updates to touch views.
		mHandler = new Handler();
	}
	
	/**
	 * Only swaps the list reference; the list view still has to be told to refresh.
	 */
	public void setData(List<StringHolder> contents) {
		this.items = contents;
	}

	public int getCount() {
		return items.size();
	}
	
	public Object getItem(int position) {
		return items.get(position);
	}
	
	public long getItemId(int position) {
		return 0;
	}
		     
	public View getView(final int pos, View convertView, ViewGroup parent) {
		 
		ViewHolder holder;
		 
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.friend_item, null);
			holder.lblNick = (TextView) convertView.findViewById(R.id.lblNick);
			convertView.setTag(holder);
		}
		 
		// The delete label is made visible on every bind because an earlier archive row may have
		// hidden it in this recycled view.
		View delView = convertView.findViewById(R.id.lblDel);
		delView.setOnClickListener(this);
		delView.setOnLongClickListener(this);
		delView.setVisibility(View.VISIBLE);
		delView.setTag(items.get(pos).getThird());
		 
		View albumsView = convertView.findViewById(R.id.lblAlbums);
		albumsView.setOnClickListener(this);
		albumsView.setTag(items.get(pos).getThird());
		
		View nickView = convertView.findViewById(R.id.lblNick);
		nickView.setOnClickListener(this);
		nickView.setTag(items.get(pos).getThird());
		
		// The kind keys archive, receive and send get fixed labels; archive also hides delete, and
		// every other key shows the display name.
		if(items.get(pos).getFirst().equals("archive")){
			holder.lblNick.setText("收藏的相册");
			convertView.findViewById(R.id.lblDel).setVisibility(View.GONE);
		}else if(items.get(pos).getFirst().equals("receive")){
			holder.lblNick.setText("团队相册");
		}else if(items.get(pos).getFirst().equals("send")){
			holder.lblNick.setText("待上传动态");
		}else if(items.get(pos).getFirst().equals("JdNotFriend")){
			holder.lblNick.setText(items.get(pos).getSecond());
		}else{
			holder.lblNick.setText(items.get(pos).getSecond());
		}
		
		if(items.get(pos).getFirst().equals("JdLastetAlbums")||
			items.get(pos).getFirst().equals("JdTodayAlbums")){
		}
		
		holder.lblNick.setOnClickListener(this);
		holder.lblNick.setTag(items.get(pos).getThird());
		// Records which position this view now shows; the posted update compares against it.
		holder.pos = pos;
		
		final View convertView2 = convertView;

		// Counts load off the UI thread on every bind. While ForwardHelper.isAccessEnabled() is set
		// nothing loads, and the label keeps its text.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(ForwardHelper.isAccessEnabled()) return;
				//加载耗时的操作。
				FriendData data;
				// JdLastetAlbums counts from ForwardHelper.getLastDownTime(); JdTodayAlbums counts from
				// ForwardHelper.truncateToDay applied to now.
				if(items.get(pos).getFirst().equals("JdLastetAlbums")){
					  data = AlbumUtil.getLatestData(ForwardHelper.getLastDownTime());
				 }else if(items.get(pos).getFirst().equals("JdTodayAlbums")){
					  data = AlbumUtil.getLatestData(ForwardHelper.truncateToDay(new Date()).getTime());
				}else {
					// Kinds other than the two date-based ones use the third value as the friend
					// id.
					data = AlbumUtil.getFriendData(items.get(pos).getThird());
				}
						
				//更新UI显示。
				final LoadedCounts result = new LoadedCounts();
				result.friendData = data;
				result.convertView = convertView2;
				result.pos = pos;
					  
				mHandler.post(new Runnable() {
				 	 @Override
				 	 public void run() {
						// Drops stale results. If a view bound to position 3 is rebound to 10
						// before the load for 3 finishes, holder.pos is 10, not 3, so the counts
						// for 3 are never written into it.
						if (((ViewHolder) result.convertView.getTag()).pos != result.pos) return;
						View albumsView = result.convertView.findViewById(R.id.lblAlbums);
						albumsView.setOnClickListener(FriendAdapter.this);
						albumsView.setOnLongClickListener(FriendAdapter.this);
						albumsView.setTag(items.get(result.pos).getThird());
							 
						// When no data was found, the label keeps whatever text it had.
						if(result.friendData != null){	
							TextView lblDesc = (TextView)albumsView;
							lblDesc.setText("管理相册(相册:" + result.friendData.batchExportCnt + "，图片:" + result.friendData.photoCnt + "，视频:" + result.friendData.vedioCnt + ")");
						}
				 	}
				  });
			}
		  }).start();
		  
		  return convertView;
	}
	
	@Override
	public void onClick(View v) {
		// Taps on llBtn are ignored, so no tag is read from it.
		if (v.getId() == R.id.llBtn) return;
		String tag = v.getTag().toString();
		clickListener.click(v.getId(), tag);
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Long press on delete shows the delete help and returns true, which consumes the press.
		if (v.getId() == R.id.lblDel) {
			showHelp(help4);
			return true;
		} else if (v.getId() == R.id.lblAlbums) {
			showHelp(help1);
		}
		return false;
	}
	
	private void showHelp(String help) {
		ForwardHelper.showTitledAlert(mContext, "帮助", help);
	}

	public final class ViewHolder{
		public TextView lblNick;
		public int pos;
	}
}
