/*
 * Renders PlanDef rows: a formatted info block plus four action labels (use, edit, delete, album).
 * Each action label is tagged with the plan's Path and uses this adapter as its click listener.
 * onClick forwards the clicked view's id and that Path to the Event.OnClickListener given at
 * construction, so the receiver knows the action from the id and the plan from the path. The info
 * text is built as an HTML-like string with <br/> breaks. When ForwardHelper.autoFollowBlocked is
 * set, the text is shortened to the target and the album count.
 */
package com.jd.onekey.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.forward.ForwardHelper;
import com.jd.cls.PlanDef;
import com.jd.onekey.R;
import com.jd.pub.Event;

import java.text.SimpleDateFormat;
import java.util.List;

public class PlanAdapter extends BaseAdapter implements View.OnClickListener
{
	/**
	 * The caller's plan list is used by reference; getCount and getView read it directly.
	 */
	List<PlanDef> plans = null;
	/**
	 * Receives every action-label click as (view id, plan Path).
	 */
	Event.OnClickListener clickListener = null;
	
	public PlanAdapter(Context context, List<PlanDef> plans, Event.OnClickListener onClick)
	{
		mInflater=LayoutInflater.from(context);
		this.plans = plans;
		this.clickListener = onClick;
	}

	private LayoutInflater mInflater; 
	
	@Override
	public int getCount()
	{
		return plans.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return plans.get(arg0);
	}

	@Override
	public long getItemId(int arg0)
	{
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2)
	{
		ViewHolder holder;
		View rowView;
		// A fresh row is inflated and its five labels are cached in a ViewHolder stored as the
		// row's tag; recycled rows reuse that holder.
		if (arg1 == null)
		{
			holder = new ViewHolder();
			rowView = mInflater.inflate(R.layout.plan_item, null);
			holder.lblInfo = (TextView) rowView.findViewById(R.id.lblInfo);
			holder.lblAlbum = (TextView) rowView.findViewById(R.id.lblAlbum);
			holder.lblDel = (TextView) rowView.findViewById(R.id.lblDel);
			holder.lblEdit = (TextView) rowView.findViewById(R.id.lblEdit);
			holder.lblUse = (TextView) rowView.findViewById(R.id.lblUse);
			rowView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) arg1.getTag();
			rowView = arg1;
		}

		// The formatters are created on each bind: a date becomes year/month/day with slashes and
		// a time becomes 24-hour hours:minutes.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

		//设置方案信息
		String desText = "";
		// Des selects the target label: 0 gives the first single target, 1 the second, and any
		// other value gives the combined label.
		if (plans.get(arg0).Des == 0)
			desText = "微信";
		else if (plans.get(arg0).Des == 1)
			desText = "分身";
		else
			desText = "微信和分身";
		// With ForwardHelper.autoFollowBlocked set, only the target and album count are shown. Otherwise the date
		// range, start time and the interval in minutes are added.
		if(ForwardHelper.autoFollowBlocked)
		{
			// The album count comes from calling ForwardHelper.loadAlbums on the plan's Path each
			// time the row is bound.
			String info = "发送到：" + desText + "<br/>朋友圈数量：" + ForwardHelper.loadAlbums(plans.get(arg0).Path).size();
			// A non-empty Mark is wrapped in bold and placed on its own line above the rest of the
			// info.
			if (!TextUtils.isEmpty(plans.get(arg0).Mark))
				info = ForwardHelper.wrapBold(plans.get(arg0).Mark + "<br/>") + info;
			// info uses <br/> line breaks and goes through ForwardHelper.fromHtml before display.
			holder.lblInfo.setText(ForwardHelper.fromHtml(info));
		}
		else
		{
			// For example, Begin and End are joined as two slash dates, BeginTime is shown as
			// HH:mm, and an Interval of 30 is shown followed by the minute unit.
			String info = "发送到：" + desText + "<br/>朋友圈数量：" + ForwardHelper.loadAlbums(plans.get(arg0).Path).size() + "<br/>起止日期：" + dateFormat.format(plans.get(arg0).Begin) + "——" + dateFormat.format(plans.get(arg0).End)
					+ "<br/>开始时间：" + timeFormat.format(plans.get(arg0).BeginTime)	+ "<br/>发圈间隔（自动发圈）：" + plans.get(arg0).Interval + "分钟";
			if (!TextUtils.isEmpty(plans.get(arg0).Mark))
				info = ForwardHelper.wrapBold(plans.get(arg0).Mark + "<br/>") + info;
			holder.lblInfo.setText(ForwardHelper.fromHtml(info));
		}
		//按钮信息
		holder.lblUse.setOnClickListener(this);
		// The tags are rewritten on each bind, so a recycled row carries the Path of the plan it
		// currently shows.
		holder.lblUse.setTag(plans.get(arg0).Path);
		holder.lblEdit.setOnClickListener(this);
		holder.lblEdit.setTag(plans.get(arg0).Path);
		holder.lblDel.setOnClickListener(this);
		holder.lblDel.setTag(plans.get(arg0).Path);		
		holder.lblAlbum.setOnClickListener(this);
		holder.lblAlbum.setTag(plans.get(arg0).Path);
		return rowView;
	}

	public final class ViewHolder
	{
		public TextView lblInfo;
		public TextView lblAlbum;
		public TextView lblDel;
		public TextView lblEdit;
		public TextView lblUse;
	}

	@Override
	public void onClick(View arg0)
	{
        // The tag is the plan Path set in getView, and the view id identifies which of the four
        // labels was pressed.
        String tag = arg0.getTag().toString();
		clickListener.click(arg0.getId(), tag);
	}
}
