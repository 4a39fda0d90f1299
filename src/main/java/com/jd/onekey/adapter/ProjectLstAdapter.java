/*
 * Lists saved projects. Each row shows up to 30 characters of the project's content, followed by a
 * new line with its creation time formatted as year/month/day hours:minutes. The text and delete
 * views are tagged with the project's path and share this adapter as click listener. onClick
 * passes (view id, path) to the Event.OnClickListener given at construction, so the receiver tells
 * opening from deleting by id and picks the project by path. setData must provide the list before
 * rows are requested, since getCount reads items directly.
 */
package com.jd.onekey.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.onekey.R;
import com.jd.pub.Event;

import java.text.SimpleDateFormat;
import java.util.List;

public class ProjectLstAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private LayoutInflater mInflater;
	private ListView mListView;
	private Event.OnClickListener clickListener;

	List<ProjectLstItem> items = null;

	/**
	 * Only replaces the reference; the caller must notify the adapter afterwards.
	 */
	public void setData(List<ProjectLstItem> data) {
		items = data;
	}

	public ProjectLstAdapter(Context context, Event.OnClickListener onClick) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.clickListener = onClick;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int pos, View converView, ViewGroup parent) {
		// The parent is cast to ListView, so the adapter must be attached to a ListView.
		if (mListView == null) {
			mListView = (ListView) parent;
		}
		ViewHolder holder;
		View v;
		if (converView != null) {
			holder = (ViewHolder) converView.getTag();
			v = converView;
		} else {
			holder = new ViewHolder();
			v = mInflater.inflate(R.layout.project_list_item, null);
			holder.txt = (TextView) v.findViewById(R.id.txt);
			holder.imgDel = (ImageView) v.findViewById(R.id.imgDel);
			v.setTag(holder);
		}
		// 设置样式
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		String msg = items.get(pos).content;
		// Content of 30 characters or more is cut to its first 30; for example, a 40-character
		// note shows 30 and a 12-character note shows all 12.
		if (msg.length() >= 30)
			msg = msg.substring(0, 30);
		// The creation time always follows on its own line, whether or not the content was cut.
		msg = msg + "\n创建时间：" + dateFormat.format(items.get(pos).createDate);
		holder.txt.setText(msg);
		// 设置监听
		View txt = v.findViewById(R.id.txt);
		txt.setOnClickListener(this);
		// Rows carry the project path, not the position, so the receiver identifies a project even
		// if the list order changes.
		txt.setTag(items.get(pos).path);
		View imgDel = v.findViewById(R.id.imgDel);
		imgDel.setOnClickListener(this);
		imgDel.setTag(items.get(pos).path);
		return v;
	}

	public final class ViewHolder {
		public TextView txt;
		public ImageView imgDel;
	}

	@Override
	public void onClick(View arg0) {
		// For rows built here the tag is the project path.
		String tag = arg0.getTag().toString();
		clickListener.click(arg0.getId(), tag);
	}
}
