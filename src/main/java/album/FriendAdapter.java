/*
 * Shows one row per friend entry, with a name label, a delete label and an albums label, all
 * tagged with the entry's third field. Each bind starts a worker thread that loads album counts
 * for the entry. The result is posted back through a Handler to fill the albums label, and it is
 * dropped if the row has since been rebound to another position. Taps go to the ResultListener as
 * view id and tag, and long presses on the delete or albums label show a titled alert. setFriends
 * must be called before the list first asks for a count.
 */
package album;

import android.content.Context;
import com.jd.onekey.util.AlbumUtil;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.forward.ExportUtils;
import app.forward.ForwardHelper;
import app.model.StringHolder;
import com.jd.cls.FriendData;
import com.jd.onekey.R;
import com.jd.pub.ResultListener;

import java.util.Date;
import java.util.List;

public class FriendAdapter extends BaseAdapter implements
		OnClickListener, OnLongClickListener {

	/**
	 * Each entry's first field picks the row kind, the second is a display name, and the third is
	 * the id passed to the listener and to album lookups.
	 */
	List<StringHolder> friends;
	private Handler handler = null;
	private Context context = null;
	private String prefix = "";
	
	/**
	 * Carries one background load back to the UI thread: the counts, the position they were loaded
	 * for and the row view to update.
	 */
	public class AlbumLoadResult {
		FriendData summary;
		int position;
		View itemView;
	}
	
	public FriendAdapter(Context context, ResultListener listener)
	{
		inflater = LayoutInflater.from(context);
		this.listener = listener;
		this.context = context;
		// A Handler built with no arguments uses the looper of the constructing thread, so posted
		// view updates run on the thread that created the adapter.
		handler = new Handler();
		if(ForwardHelper.appType == 5)
			prefix = "";
	}
	
	public void setFriends(List<StringHolder> f) {
		friends = f;
	}
	
	/**
	 * Shown as the alert text on a long press of the albums label.
	 */
	String albumHint = "一键转发中保存了所有已转发的图片和视频。 您可以点击进入对图片和视频进行管理。";
	
	private void showTip(String tip) {
		ForwardHelper.showTitledAlert(context, "", tip);
	}
	
	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		View row = convertView;
		FriendHolder holder;
		// Recycled rows already carry their FriendHolder as tag, so only new rows are inflated.
		if (row != null) {
			holder = (FriendHolder) row.getTag();
		}
		else {
			holder = new FriendHolder();
			row = inflater.inflate(R.layout.friend_item, null);
			ForwardHelper.applyLargeFont(row);
			holder.nameView = (TextView) row.findViewById(R.id.lblNick);
			row.setTag(holder);
		}

		View lblDel = row.findViewById(R.id.lblDel);
		lblDel.setOnClickListener(this);
		lblDel.setOnLongClickListener(this);
		lblDel.setVisibility(View.VISIBLE);
		lblDel.setTag(friends.get(position).getThird());
		
		View lblAlbums = row.findViewById(R.id.lblAlbums);
		lblAlbums.setOnClickListener(this);
		lblAlbums.setTag(friends.get(position).getThird());
		
		View lblNick = row.findViewById(R.id.lblNick);
		lblNick.setOnClickListener(this);
		lblNick.setTag(friends.get(position).getThird());
		
		// The "archive" row hides its delete label; visibility is set back to VISIBLE above so a
		// recycled row does not stay hidden.
		if(friends.get(position).getFirst().equals("archive")) {
			holder.nameView.setText(""+prefix);
			row.findViewById(R.id.lblDel).setVisibility(View.GONE);
		} else if(friends.get(position).getFirst().equals("receive") && !friends.get(position).getSecond().equals(""))
			holder.nameView.setText(""+prefix);
		else if(friends.get(position).getFirst().equals("JdTodayAlbums"))
			holder.nameView.setText(""+prefix);
		else if(friends.get(position).getFirst().equals("send"))
			holder.nameView.setText(""+prefix);
		else if(friends.get(position).getFirst().equals("JdNotFriend"))
			holder.nameView.setText( friends.get(position).getSecond());
		else
			holder.nameView.setText( friends.get(position).getSecond());
		
		if(friends.get(position).getFirst().equals("JdLastetAlbums")) {

		}
		else if(friends.get(position).getFirst().equals("JdTodayAlbums")) {

		}
		
		holder.nameView.setOnClickListener(this);
		holder.nameView.setTag(friends.get(position).getThird());
		// Recording the bound position lets the posted update detect that the row has been reused.
		holder.position = position;
		
		final View rowView = row;
		final int pos = position;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// When isAccessEnabled returns true, no counts are loaded and the albums label
				// keeps whatever text it had.
				if(ForwardHelper.isAccessEnabled())
					return;
				FriendData t = null;
				// "JdLastetAlbums" counts since the last download time, "JdTodayAlbums" counts
				// since the start of today, and any other entry is looked up by its third field.
				if(friends.get(pos).getFirst().equals("JdLastetAlbums")) {
					long createDate = ForwardHelper.getLastDownTime();
					t = AlbumUtil.getLatestData(createDate);
				}
				else if(friends.get(pos).getFirst().equals("JdTodayAlbums"))
				{
					Date today = new Date();
					today = ForwardHelper.truncateToDay(today);
					long createDate = today.getTime();
					t = AlbumUtil.getLatestData(createDate);
					
				}
				else {
					t = AlbumUtil.getFriendData(friends.get(pos).getThird());
				}
				final AlbumLoadResult result = new AlbumLoadResult();
				result.summary = t;
				result.itemView = rowView;
				result.position = pos;
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Rows are recycled, so a slow load for position 3 must not write into a
						// row now showing position 7; the position stored in the holder decides.
						if(((FriendHolder) result.itemView.getTag()).position != result.position)
							return;
						View view = result.itemView.findViewById(R.id.lblAlbums);
						view.setOnClickListener(FriendAdapter.this);
						view.setOnLongClickListener(FriendAdapter.this);
						view.setTag(friends.get(result.position).getThird());
						// A null summary leaves the label text untouched.
						if(result.summary != null)
							((TextView)view).setText("" + prefix + "(" + prefix + result.summary.batchExportCnt + "" + result.summary.photoCnt + "" + result.summary.vedioCnt + ")");
					}
					
				});
			}
			
		}).start();
		
		return row;
	}
	
	@Override
	public void onClick(View v) {
		// Taps on llBtn are ignored and not reported.
		if (v.getId() == R.id.llBtn)
			return;
		String message = v.getTag().toString();
		int id = v.getId();
		listener.onResult(id, message);
	}

	String deleteHint = "";
	
	@Override
	public boolean onLongClick(View v) {
		String tip = null;
		if(v.getId() == R.id.lblDel)
			tip = deleteHint;
		else if(v.getId() == R.id.lblAlbums)
			tip = albumHint;
		else
			return false;
		
		showTip(tip);
		// Returns true only for the delete label; for the albums label the alert is shown but the
		// long press is reported as not consumed.
		return v.getId() == R.id.lblDel;
	}

	private ResultListener listener;
	private LayoutInflater inflater;
	public final class FriendHolder{	
		public TextView nameView;
		public int position;
	}
}
