/*
 * Binds a caller-owned list of IP entries to rows of checkable text, each showing the entry's ip
 * and reflecting its state flag. A row click toggles the row's view and copies the new checked
 * value back into that same list entry. selectAll and reverseSelect rewrite the state of every
 * entry but do not refresh the list, so the caller must notify the adapter afterwards.
 */
package com.jd.onekey.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.jd.onekey.R;

import java.util.Iterator;
import java.util.List;

public class IpAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
	
	/**
	 * The caller's list is stored by reference, so clicks and bulk selection change the caller's
	 * entries directly.
	 */
	private List<IpItem> items;
	
	public IpAdapter(Context context, List<IpItem> list)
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
		// Every position reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	public View getView(final int pos, View converView,ViewGroup parent)
	{
		IpHolder holder = null;
		// A recycled row already carries its IpHolder as its tag, set when it was first inflated.
		if (converView != null) 
		{
		    holder = (IpHolder)converView.getTag();
		} 
		else 
		{
			converView = mInflater.inflate(R.layout.ip_item, null);	
			
			holder = new IpHolder();
			holder.chkIp = (CheckedTextView)converView.findViewById(R.id.chkIp);
			converView.setTag(holder);
		}

		holder.chkIp.setText(items.get(pos).ip);
		holder.chkIp.setChecked(items.get(pos).state);
		final IpHolder holder2 = holder;
		
		// The listener is set again on every bind, so a recycled row writes to the entry at the
		// current pos and not the one it was first built for.
		holder.chkIp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The view is toggled here, and its resulting checked value is then stored, so the
				// view and the entry stay equal.
				holder2.chkIp.toggle();
				items.get(pos).state = holder2.chkIp.isChecked();
			}			
		});
		
		return converView;
	}
	
	public void selectAll(boolean state)
	{
		Iterator<IpItem> it = items.iterator();
		while (it.hasNext())
		{
			it.next().state = state;
		}
	}
	
	/**
	 * Flips each entry independently; for example, states [true, false] become [false, true].
	 */
	public void reverseSelect()
	{
		Iterator<IpItem> it = items.iterator();
		while (it.hasNext())
		{
			IpItem item = it.next();
			item.state = !item.state;
		}
	}
	
    private class IpHolder
    {
		public CheckedTextView chkIp;
    }
    
    /**
     * ip is the row label and state is the checked flag that is read on bind and written on click.
     */
    public static class IpItem
    {
    	public String ip;
    	public boolean state;
    }
}
