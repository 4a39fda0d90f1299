/*
 * Shows IP entries as checkable rows whose ticks live in each entry's selected field, so the host
 * reads choices straight from the list it passed in. Row taps toggle the mark and copy it to the
 * entry, and select ticks or inverts every row at once.
 */
package album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.jd.onekey.R;

import java.util.List;

public class IpAdapter extends BaseAdapter {

    /**
     * One IP row: the address text and whether it is ticked.
     */
    public static class IpEntry {
        public String ip;
        public boolean selected;
    }

	private List<IpEntry> ips;
	
	public IpAdapter(Context context, List<IpEntry> ips)
	{
		inflater = LayoutInflater.from(context);
		this.ips = ips;
	}
	
	/** Ticks every row, or inverts each row's tick. */
	public void select(boolean reverse) {
		// With entries true and false, reverse gives false and true, while no reverse gives true
		// and true.
		for (IpEntry entry : ips)
			entry.selected = reverse ? !entry.selected : true;
		// Redraws the rows so the visible ticks match the changed entries.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return ips.size();
	}

	@Override
	public Object getItem(int position) {
		return ips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		View row = convertView;
		IpHolder holder;
		if(row != null){
			holder = (IpHolder) row.getTag();
		}
		else{
			row = inflater.inflate(R.layout.ip_item, null);
			holder = new IpHolder();
			holder.textView = (CheckedTextView) row.findViewById(R.id.chkIp);
			row.setTag(holder);
		}
		holder.textView.setText(ips.get(position).ip);
		// The tick comes from the entry on every bind, so a recycled row never keeps another
		// entry's state.
		holder.textView.setChecked(ips.get(position).selected);
		
		final IpHolder currentHolder = holder;
		holder.textView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// toggle flips the mark first, then the new state is written to the entry for this
				// position.
				currentHolder.textView.toggle();
				ips.get(position).selected = currentHolder.textView.isChecked();
			}
		});
		return row;
	}
	
	private LayoutInflater inflater;
	
	private class IpHolder{	
		public CheckedTextView textView;
	}
}
