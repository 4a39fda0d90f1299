/*
 * Lists auto-follow records, one row each, with a check box and a delete icon. Ticks are kept in
 * the selected list as row positions. The check box listener edits that list, and getView reads it
 * back so recycled rows show the right tick. The host can read or reset the set through
 * getSelected, clearSelection and selectAll. Delete taps reach the ResultListener as the icon's
 * view id and the record's WxId.
 */
package album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.forward.ForwardHelper;
import com.jd.cls.FollowFriend;
import com.jd.onekey.R;
import com.jd.pub.ResultListener;

import java.util.ArrayList;
import java.util.List;

public class AutoFollowAdapter extends BaseAdapter implements
		OnClickListener {
	
	/**
	 * Must be non-null before getCount, getView or selectAll run, since each reads it directly.
	 */
	List<FollowFriend> records = null;
	/**
	 * Holds positions into records, not record objects, each at most once because the listener
	 * checks contains before adding.
	 */
	List<Integer> selected = new ArrayList<Integer>();
	
	public void clearSelection() {
		selected.clear();
	}
	public List<Integer> getSelected() {
		return selected;
	}
	/**
	 * Replaces any ticks with every position; for three records the list becomes 0, 1, 2.
	 */
	public void selectAll() {
		selected.clear();
		for(int i=0; i<records.size(); i++) {
			selected.add(new Integer(i));
		}
	}
	ResultListener listener = null;
	public AutoFollowAdapter(Context context, List<FollowFriend> records, ResultListener listener)
	{
		inflater = LayoutInflater.from(context);
		this.records = records;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		final FollowHolder holder;
		if (convertView == null) {
			holder = new FollowHolder();
			convertView = inflater.inflate(R.layout.auto_follow_item, null);
			holder.infoView = (TextView) convertView.findViewById(R.id.lblInfo);
			ForwardHelper.applyLargeFont(holder.infoView);
			holder.deleteButton = (ImageView)convertView.findViewById(R.id.imgDel);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.chk);
			convertView.setTag(holder);
			
		} else {
			holder = (FollowHolder) convertView.getTag();
		}
		
		String type = "";
		// ToWx picks the suffix: 0, 1, or any other value.
		switch(records.get(position).ToWx) {
		case 0:
			type = "";
			break;
		case 1:
			type = "";
			break;
		default:
			type = "";
		}
		String nick = records.get(position).Nick;
		String fromLabel = (records.get(position).FromWx == 0) ? "" : "";
		String text = nick + fromLabel + type;
		holder.infoView.setText(text);
		// The listener and tag are reset on every bind because a recycled row may have shown
		// another record.
		holder.deleteButton.setOnClickListener(this);
		holder.deleteButton.setTag(records.get(position).WxId);
		// A new listener per bind captures this row's final position.
		holder.checkBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox)v;
				if(cb.isChecked() == true) {
					if(selected.contains(new Integer(position)) == false)
						selected.add(new Integer(position));
				}
				else {
					// Passing an Integer makes remove drop the matching value rather than the
					// element at that index, so removing position 2 from [0, 2] leaves [0].
					if(selected.contains(new Integer(position)) == true)
						selected.remove(new Integer(position));
				}
			}
		});
		// Ticks are restored after the listener is set; setChecked does not fire an
		// OnClickListener, so restoring does not edit the list.
		if(selected.contains(new Integer(position))) {
			holder.checkBox.setChecked(true);
		}
		else {
			holder.checkBox.setChecked(false);
		}
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		// The tag holds the WxId set in getView, and the view id tells the listener which control
		// was tapped.
		String message = v.getTag().toString();
		int id = v.getId();
		listener.onResult(id, message);
	}

	
	private LayoutInflater inflater;
	public final class FollowHolder{	
		public TextView infoView;
		public ImageView deleteButton;
		public CheckBox checkBox;
	}

}
