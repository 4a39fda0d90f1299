/*
 * Lists plan definitions, building each row's summary as HTML from the plan's fields. Four action
 * labels per row are tagged with the plan's Path. Any label tap reaches the ResultListener with
 * the label's view id and that Path, so the listener tells use, edit, delete and album actions
 * apart by id. When ForwardHelper.autoFollowBlocked is set, the summary leaves out the dates,
 * start time and interval.
 */
package album;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.forward.ForwardHelper;
import com.jd.cls.PlanDef;
import com.jd.onekey.R;
import com.jd.pub.ResultListener;

import java.text.SimpleDateFormat;
import java.util.List;

public class PlanAdapter extends BaseAdapter implements
		OnClickListener {
	
	/**
	 * Must be non-null; getCount and getView read it directly.
	 */
	List<PlanDef> records = null;
	
	ResultListener listener = null;
	public PlanAdapter(Context context, List<PlanDef> records, ResultListener listener)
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
		final PlanHolder holder;
		if (convertView == null) {
			holder = new PlanHolder();
			convertView = inflater.inflate(R.layout.plan_item, null);
			holder.infoView = (TextView) convertView.findViewById(R.id.lblInfo);
			holder.albumView = (TextView) convertView.findViewById(R.id.lblAlbum);
			holder.deleteView = (TextView) convertView.findViewById(R.id.lblDel);
			holder.editView = (TextView) convertView.findViewById(R.id.lblEdit);
			holder.useView = (TextView) convertView.findViewById(R.id.lblUse);
			ForwardHelper.applyLargeFont(holder.infoView);
			ForwardHelper.applyLargeFont(holder.albumView);
			ForwardHelper.applyLargeFont(holder.deleteView);
			ForwardHelper.applyLargeFont(holder.editView);
			ForwardHelper.applyLargeFont(holder.useView);
			convertView.setTag(holder);
			
		} else {
			holder =(PlanHolder) convertView.getTag();
		}
		// sdf formats the Begin and End dates and sdf2 the BeginTime; both are built anew on each
		// bind.
		SimpleDateFormat sdf = new SimpleDateFormat("");
		SimpleDateFormat sdf2 = new SimpleDateFormat("");
		String type = "";
		// Des picks the type label: 0, 1, or any other value.
		switch(records.get(position).Des) {
		case 0:
			type = "";
			break;
		case 1:
			type = "";
			break;
		default:
			type = "";
		}
		String text = "";
		if(ForwardHelper.autoFollowBlocked) {
			// The album count comes from loading the album list at Path each time the row is
			// bound.
			text =  "" + type + "" + ForwardHelper.loadAlbums(records.get(position).Path).size();
			// A non-empty Mark is prefixed in bold; the markup from wrapBold becomes formatting
			// once fromHtml renders the text.
			if(!TextUtils.isEmpty(records.get(position).Mark)) {
				text = ForwardHelper.wrapBold(records.get(position).Mark + "") + text;
			}
		}
		else {
			text =  "" + type + "" + ForwardHelper.loadAlbums(records.get(position).Path).size()
				+ "" + sdf.format(records.get(position).Begin)
				+ "" + sdf.format(records.get(position).End) 
				+ "" + sdf2.format(records.get(position).BeginTime)
				+ "" + records.get(position).Interval
				+ "";
			if(!TextUtils.isEmpty(records.get(position).Mark)) {
				text = ForwardHelper.wrapBold(records.get(position).Mark + "") + text;
			}
		}
		holder.infoView.setText(ForwardHelper.fromHtml(text));
		// All four labels share this adapter as listener, and their tags are reset on each bind
		// since rows are recycled.
		holder.useView.setOnClickListener(this);
		holder.useView.setTag(records.get(position).Path);
		holder.editView.setOnClickListener(this);
		holder.editView.setTag(records.get(position).Path);
		holder.deleteView.setOnClickListener(this);
		holder.deleteView.setTag(records.get(position).Path);
		holder.albumView.setOnClickListener(this);
		holder.albumView.setTag(records.get(position).Path);
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		// The tag is the plan's Path, set in getView.
		String message = v.getTag().toString();
		int id = v.getId();
		listener.onResult(id, message);
	}

	
	private LayoutInflater inflater;
	public final class PlanHolder{	
		public TextView infoView;
		public TextView albumView;
		public TextView deleteView;
		public TextView editView;
		public TextView useView;
	}

}
