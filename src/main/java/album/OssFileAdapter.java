/*
 * Lists OssCheckItem entries as rows of text and check box, keeping each tick in the item's
 * selected field. Tapping the box writes its new state to the item, and each bind sets the box
 * from the item so recycled rows show the right tick.
 */
package album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jd.onekey.R;

import java.util.List;

public class OssFileAdapter extends BaseAdapter {

	private List<OssCheckItem> items;
	public OssFileAdapter(Context context, List<OssCheckItem> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		View row = convertView;
		OssCheckHolder holder;
		if(row != null){
			holder = (OssCheckHolder) row.getTag();
		}
		else{
			row = inflater.inflate(R.layout.oss_to_check_item, null);
			holder = new OssCheckHolder();
			holder.infoView = (TextView)row.findViewById(R.id.txtInfo);
			holder.checkBox = (CheckBox) row.findViewById(R.id.chkSel);
			row.setTag(holder);
		}
		// The listener is replaced on every bind so it writes to the item now shown, not to one
		// from an earlier use of the row.
		final OssCheckHolder checkHolder = holder;
		holder.checkBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				items.get(position).selected = checkHolder.checkBox.isChecked();
				
			}
		});
		holder.infoView.setText(items.get(position).member.displayText);
		// setChecked does not fire the click listener, so restoring the tick does not write back
		// to the item.
		holder.checkBox.setChecked(items.get(position).selected);
		return row;
	}
	
	private LayoutInflater inflater;

	private class OssCheckHolder{	
		public TextView infoView;
		public CheckBox checkBox;
	}
}
