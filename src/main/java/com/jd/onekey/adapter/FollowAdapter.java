/*
 * Binds a list of FollowFriend sync rules to rows that show the nickname and sync direction, a
 * delete icon and a checkbox. The checked rows are kept as list positions in seled. selAll and
 * cancelAll rewrite that list, each row's checkbox click edits it, and getView reads it to set the
 * checkbox whenever a row is bound. Taps on the delete icon go to the Event listener with the view
 * id and the friend's WxId.
 */
package com.jd.onekey.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.cls.FollowFriend;
import com.jd.onekey.R;
import com.jd.pub.Event;

import java.util.ArrayList;
import java.util.List;

public class FollowAdapter extends BaseAdapter implements View.OnClickListener {

    
	List<FollowFriend> friends = null;
	/**
	 * Positions of checked rows, not friend objects, so an entry points at whatever friend sits at
	 * that index.
	 */
	List<Integer> seled = new ArrayList<Integer>();
	Event.OnClickListener clickListener = null;
	private LayoutInflater mInflater;
	
	public FollowAdapter(Context context, List<FollowFriend> contents, Event.OnClickListener listener) {
        // 根据context上下文加载布局
        this.mInflater = LayoutInflater.from(context);
        this.friends = contents;
        this.clickListener = listener;
    } 
	
    public int getCount() {
       // 返回的是ListView的条目总数，就是List的大小
       return friends.size();
    }  
	
	public Object getItem(int position) {
		return friends.get(position);
    }
    
    public long getItemId(int position) {
       return 0;
    } 
    
    public List<Integer> getSeled()
    {
    	return seled;
    }
    
    /**
     * Neither selAll nor cancelAll refreshes visible rows; checkboxes show the change only when
     * getView binds them again.
     */
    public void selAll() {
    	seled.clear();
		for (int i = 0; i < friends.size(); i++) {
			seled.add(new Integer(i));
		}
	}

	public void cancelAll() {
		seled.clear();
	}

    public View getView(final int position, View convertView, ViewGroup parent) {
       
       // 记录节点项
       ViewHolder holder;
       
       // convertView为null的时候初始化convertView。
       if (convertView == null) {
           holder = new ViewHolder();
           convertView = mInflater.inflate(R.layout.auto_follow_item, null);
           holder.lblInfo = (TextView) convertView.findViewById(R.id.lblInfo);
           holder.imgDel = (ImageView) convertView.findViewById(R.id.imgDel);
           holder.chk = (CheckBox) convertView.findViewById(R.id.chk);
           convertView.setTag(holder);
        }else {
           holder = (ViewHolder) convertView.getTag();
        }    
        
        String syncTo = "";
        // ToWx 0 and 1 each pick a single target label, and any other value picks the combined
        // label; FromWx 0 picks one source and any other value picks the other.
        if (friends.get(position).ToWx == 0) {
        	syncTo = "微信";
        } else if (friends.get(position).ToWx == 1) {
        	syncTo = "分身";
        } else {
        	syncTo = "微信和分身";
        }
        
        String nick = friends.get(position).Nick;
        String rule = "";
        
        if (friends.get(position).FromWx == 0) {
        	rule = nick + "，从微信->" + syncTo;
        } else {
        	rule = nick + "，从分身->" + syncTo;
        }
        
        holder.lblInfo.setText(rule);
        
        // The tag carries WxId so the shared onClick can hand it to the listener without knowing
        // the row.
        holder.imgDel.setOnClickListener(this);
        holder.imgDel.setTag(friends.get(position).WxId);  
        
        // A new listener is attached on every bind so a recycled checkbox updates seled for its
        // current position, not the one it was first inflated for.
        holder.chk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					// The contains check keeps each position in seled at most once.
					if (!seled.contains(new Integer(position))) {
						seled.add(new Integer(position));
					}
				} else {
					if (seled.contains(new Integer(position))) {
						// Passing an Integer object selects remove(Object), removing by value; an
						// int argument would remove by index instead.
						seled.remove(new Integer(position));
					}
				}
			}
		});
		
		// Recycled rows keep their old checked state, so it is set explicitly here; setChecked
		// does not fire the OnClickListener, so binding never edits seled.
		if (seled.contains(new Integer(position))) {
			holder.chk.setChecked(true);
		} else {
			holder.chk.setChecked(false);
		}
        
       return convertView;
    }
    
    @Override
	public void onClick(View v) {
		String tag = v.getTag().toString();
		clickListener.click(v.getId(), tag);
	}
    
	public final class ViewHolder{
       public TextView lblInfo; //显示同步规则
       public ImageView imgDel; //删除按钮
       public CheckBox  chk;
    }
}
