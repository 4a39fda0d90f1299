/*
 * Shows a caller-owned list of OssCustomerItem rows, each with the sale's OssMark text and a
 * checkbox that mirrors the item's checked flag. A checkbox click writes the box's new value back
 * into the item at that position, so the list itself holds the selection.
 */
package com.jd.onekey.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jd.onekey.R;

import java.util.List;

public class OssCheckedAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
	
	/**
	 * The caller's list is kept by reference, so the checked flags written by clicks are visible
	 * to the caller.
	 */
	private List<OssCustomerItem> items;
	
	public OssCheckedAdapter(Context context, List<OssCustomerItem> list)
	{
		mInflater=LayoutInflater.from(context);
		this.items=list;
		this.context = context;
	}

	public int getCount()
	{
		return items.size();
	}

	public Object getItem(int arg0)
	{
		return items.get(arg0);
	}

	public long getItemId(int arg0)
	{
		return 0;
	}
	
	public View getView(final int pos, View converView,ViewGroup parent)
	{
		OssHolder holder = null;
		if (converView != null) 
		{
		    holder = (OssHolder)converView.getTag();
		} 
		else 
		{
			converView = mInflater.inflate(R.layout.oss_to_check_item, null);
			
			holder = new OssHolder();
			holder.lblInfo = (TextView)converView.findViewById(R.id.txtInfo);
			holder.chkSel = (CheckBox)converView.findViewById(R.id.chkSel);
			
			converView.setTag(holder);
		}
		// An effectively final copy is needed so the anonymous listener can reach the holder.
		final OssHolder holder2 = holder;
		
		// 每次绑定时重设监听，保证回收的视图对应当前位置
		holder.chkSel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A CheckBox toggles itself before its click listener runs, so isChecked here is
				// already the value after the click.
				items.get(pos).checked = holder2.chkSel.isChecked();
			}
		});

		holder.lblInfo.setText(items.get(pos).sale.OssMark);
		// setChecked does not fire the OnClickListener, so binding the stored value does not write
		// back into the item.
		holder.chkSel.setChecked(items.get(pos).checked);	
		
		return converView;
	}
	
    private class OssHolder
    {
		public TextView lblInfo;
    	public CheckBox chkSel;
    }
}
