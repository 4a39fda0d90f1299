/*
 * Feeds a ListView with album rows. Each row shows a checkbox, an HTML summary and up to four
 * thumbnails. setData stores the items and marks every position unchecked in itemStatus, which the
 * hosting activity reads back through getItemStatus. getView rebuilds the summary from status,
 * label, reminder and visibility settings plus a time taken from the album's file name. It then
 * starts one LoadImgTask per visible thumbnail. Each task scales the image off the UI thread,
 * keeps it in a URL-keyed cache shared by all tasks, and on completion sets the bitmap and a click
 * handler that opens the image or video.
 */
package com.jd.onekey.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.onekey.R;
import com.jd.onekey.ui.FriendAlbum;
import com.jd.onekey.ui.PhotoBrowser;
import com.jd.onekey.ui.PickAlbum;
import com.jd.onekey.ui.PlanAlbum;
import com.jd.onekey.util.AlbumUtil;
import app.forward.ForwardHelper;
import com.jd.util.FileUtil;
import com.jd.util.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Must be set through setData before the list asks for getCount, since no method here guards
	 * against it being null.
	 */
	List<AlbumItem> items;
	Activity activity;
	/**
	 * Selects which activity class the checkbox callback reflects on: 1 for FriendAlbum, 2 for
	 * PickAlbum, any other value for PlanAlbum.
	 */
	int tag;
	private ListView mListView;
	/**
	 * Checked state per list position. It is kept apart from the views because rows are recycled
	 * and a CheckBox would otherwise carry another position's state.
	 */
	private HashMap<Integer, Boolean> itemStatus = new HashMap<Integer, Boolean>();
	private Date lastOp = null;

	public AlbumAdapter(Context context, int tag, Activity activity) {
		this.context = context;
		this.activity = activity;
		mInflater = LayoutInflater.from(context);
		this.tag = tag;
	}

	/**
	 * Every index of the new list is reset to unchecked; keys beyond the new size from an earlier,
	 * longer list stay in the map.
	 */
	public void setData(List<AlbumItem> items) {
		this.items = items;
		for (int i = 0; i < items.size(); i++) {
			itemStatus.put(i, false);
		}
	}

	public HashMap<Integer, Boolean> getItemStatus() {
		return itemStatus;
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
	public View getView(final int index, View convertView, ViewGroup parent) {
		if (mListView == null) {
			mListView = (ListView) parent;
		}
		ViewHolder holder;

		// A recycled row already holds its views in the tag, so findViewById runs only when a row
		// is first inflated.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.album_item, null);
			holder.lblDescription = (TextView) convertView
					.findViewById(R.id.lblDescription);
			holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
			holder.img4 = (ImageView) convertView.findViewById(R.id.img4);
			holder.chk = (CheckBox) convertView.findViewById(R.id.chk);
			convertView.setTag(holder);
		}

		// The reminder setting (key 2), visibility setting (key 3) and media paths are fetched
		// again from the album path every time the row is drawn. The row therefore shows what
		// AlbumUtil returns now, not values set on the item earlier.
		items.get(index).setPrompt(AlbumUtil.getAlbumSet(items.get(index).getPath(), 2));
		items.get(index).setSee(AlbumUtil.getAlbumSet(items.get(index).getPath(), 3));
		items.get(index).setPicPaths(AlbumUtil.getAlbumItemPics(items.get(index).getPath()));
		
		final ViewHolder holderCopy = holder;
		// The click toggles this position's flag and mirrors it onto the box. It then calls the
		// activity's public no-argument setCnt by reflection; an activity of the wrong class makes
		// invoke throw, and the exception is only logged.
		holder.chk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				itemStatus.put(index, !itemStatus.get(index));
				holderCopy.chk.setChecked(itemStatus.get(index));
				try {
					if (tag == 1) {
						FriendAlbum.class.getMethod("setCnt").invoke(activity);
					} else if (tag == 2) {
						PickAlbum.class.getMethod("setCnt").invoke(activity);
					} else {
						PlanAlbum.class.getMethod("setCnt").invoke(activity);
					}
				} catch (Exception ex) {
					LogUtil.err(ex);
				}
			}

		});

		// Tapping the description text does exactly what tapping the checkbox does.
		holder.lblDescription.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				itemStatus.put(index, !itemStatus.get(index));
				holderCopy.chk.setChecked(itemStatus.get(index));
				try {
					if (tag == 1) {
						FriendAlbum.class.getMethod("setCnt").invoke(activity);
					} else if (tag == 2) {
						PickAlbum.class.getMethod("setCnt").invoke(activity);
					} else {
						PlanAlbum.class.getMethod("setCnt").invoke(activity);
					}
				} catch (Exception ex) {
					LogUtil.err(ex);
				}
			}

		});

		// Listeners are set before the checked state is restored, so every row, new or recycled,
		// shows its own position's flag.
		holder.chk.setChecked(itemStatus.get(index));

		String description = items.get(index).getDescription();
		if (description == null) {
			description = "";
		}

		// A 60-character description becomes its first 50 characters plus "...", 53 in all.
		if (description.length() > 50) {
			description = description.substring(0, 50) + "...";
		}

		// Status (only when not yet forwarded), category, reminder and visibility are appended in
		// that order. Each one after the first is preceded by a black two-space separator, so the
		// line never starts with a separator.
		String prop = "";
		if (!items.get(index).isTransed()) {
			prop = ForwardHelper.colorRed("状态:") + "未转发";
		}
		if (!TextUtils.isEmpty(items.get(index).getLabel())) {
			if (!prop.equals("")) {
				prop = prop + "<font color='#000000'>&nbsp;&nbsp</font>"
						+ ForwardHelper.colorRed("分类:") + items.get(index).getLabel();
			} else {
				prop = ForwardHelper.colorRed("分类:") + items.get(index).getLabel();
			}
		}
		if (!TextUtils.isEmpty(items.get(index).getPrompt())) {
			if (!prop.equals("")) {
				prop = prop + "<font color='#000000'>&nbsp;&nbsp</font>" + ForwardHelper.colorRed("提醒谁看:")
						+ items.get(index).getPrompt();
			} else {
				prop = ForwardHelper.colorRed("提醒谁看:") + items.get(index).getPrompt();
			}
		}
		if (!TextUtils.isEmpty(items.get(index).getSee())) {
			String pro = items.get(index).getSee();
			if (!prop.equals("")) {
				// A value starting with "See" is shown under "who can see" with every "See,"
				// removed, so "See,A,B" shows "A,B"; any other value is shown under "not shown to"
				// with "NotSee," removed.
				if (pro.startsWith("See")) {
					pro = pro.replace("See," , "");
					prop = prop + "<font color='#000000'>&nbsp;&nbsp</font>" + ForwardHelper.colorRed("谁可以看:")
							+ pro;
				} else {
					pro = pro.replace("NotSee," , "");
					prop = prop + "<font color='#000000'>&nbsp;&nbsp</font>" + ForwardHelper.colorRed("不给谁看:")
							+ pro;
				}
			} else {
				if (items.get(index).getSee().startsWith("See")) {
					pro = pro.replace("See," , "");
					prop = ForwardHelper.colorRed("谁可以看:") + pro;
				} else {
					pro = pro.replace("NotSee," , "");
					prop = ForwardHelper.colorRed("不给谁看:") + pro;
				}
			}
		}
		if (!prop.equals("")) {
			description = prop + "<br/>" + description;
		}
		SimpleDateFormat crtDf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		// The album's file name must start with a millisecond timestamp, cut at the first dash
		// when the dash is not the first character; for example, "1500000000000-x" yields
		// "1500000000000". A name that is not numeric up to that point makes parseLong throw out
		// of getView.
		String crtTime = FileUtil.getFileName(items.get(index).getPath());
		int crtPg = crtTime.indexOf("-");
		if (crtPg > 0) {
			crtTime = crtTime.substring(0, crtPg);
		}
		Date crtDt = new Date(Long.parseLong(crtTime));
		if (items.get(index).getPicPaths().size() > 0) {
			String fl = items.get(index).getPicPaths().get(0);
			// Only the first path decides whether the count is labelled as pictures or videos, and
			// the count is the full number of paths even when more than four exist.
			if (FileUtil.isImage(fl)) {
				description += ("<br/><br/>图片：" + items.get(index).getPicPaths().size() + "，" + crtDf
						.format(crtDt));
			} else {
				description += ("<br/><br/>视频：" + items.get(index).getPicPaths().size() + "，" + crtDf
						.format(crtDt));
			}
		} else {
			description += ("<br/><br/>" + crtDf.format(crtDt));
		}
		holder.lblDescription.setText(ForwardHelper.fromHtml(description));

		// Each branch sets all four slots, so a recycled row never keeps the previous row's
		// layout. Unused slots are INVISIBLE to keep their space when there are one to three
		// images, and GONE to collapse the strip when there are none.
		if (items.get(index).getPicPaths().size() == 1) {
			new LoadImgTask(holder.img1).execute(items.get(index)
					.getPicPaths().get(0));
			holder.img1.setVisibility(View.VISIBLE);
			holder.img2.setVisibility(View.INVISIBLE);
			holder.img3.setVisibility(View.INVISIBLE);
			holder.img4.setVisibility(View.INVISIBLE);
		} else if (items.get(index).getPicPaths().size() == 2) {
			new LoadImgTask(holder.img1).execute(items.get(index)
					.getPicPaths().get(0));
			new LoadImgTask(holder.img2).execute(items.get(index)
					.getPicPaths().get(1));
			holder.img1.setVisibility(View.VISIBLE);
			holder.img2.setVisibility(View.VISIBLE);
			holder.img3.setVisibility(View.INVISIBLE);
			holder.img4.setVisibility(View.INVISIBLE);
		} else if (items.get(index).getPicPaths().size() == 3) {
			new LoadImgTask(holder.img1).execute(items.get(index)
					.getPicPaths().get(0));
			new LoadImgTask(holder.img2).execute(items.get(index)
					.getPicPaths().get(1));
			new LoadImgTask(holder.img3).execute(items.get(index)
					.getPicPaths().get(2));
			holder.img1.setVisibility(View.VISIBLE);
			holder.img2.setVisibility(View.VISIBLE);
			holder.img3.setVisibility(View.VISIBLE);
			holder.img4.setVisibility(View.INVISIBLE);
		} else if (items.get(index).getPicPaths().size() >= 4) {
			new LoadImgTask(holder.img1).execute(items.get(index)
					.getPicPaths().get(0));
			new LoadImgTask(holder.img2).execute(items.get(index)
					.getPicPaths().get(1));
			new LoadImgTask(holder.img3).execute(items.get(index)
					.getPicPaths().get(2));
			new LoadImgTask(holder.img4).execute(items.get(index)
					.getPicPaths().get(3));
			holder.img1.setVisibility(View.VISIBLE);
			holder.img2.setVisibility(View.VISIBLE);
			holder.img3.setVisibility(View.VISIBLE);
			holder.img4.setVisibility(View.VISIBLE);
		} else if (items.get(index).getPicPaths().size() == 0) {
			holder.img1.setVisibility(View.GONE);
			holder.img2.setVisibility(View.GONE);
			holder.img3.setVisibility(View.GONE);
			holder.img4.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * keys records cached URLs in insertion order so the oldest can be evicted from the front;
	 * imgs holds the bitmaps. Both are shared by every LoadImgTask of this adapter.
	 */
	private ArrayList<String> keys = new ArrayList<String>();
	LinkedHashMap<String, Bitmap> imgs = new LinkedHashMap<String, Bitmap>();

	class LoadImgTask extends AsyncTask<String, Void, Bitmap> {

		ImageView iv;
		String img_url;

		public LoadImgTask(ImageView iv) {
			this.iv = iv;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			img_url = params[0];
			if (imgs.containsKey(img_url)) {
				return imgs.get(img_url);
			}
			Bitmap bm = AlbumUtil.adjustImage(img_url, ForwardHelper.dpToPx(100),
					ForwardHelper.dpToPx(100));
			// keep at most 500 cached thumbnails, dropping the oldest first
			if (keys.size() > 500) {
				for (int i = 0; i < keys.size() - 500; i++) {
					if (imgs.containsKey(keys.get(i))) {
						imgs.remove(keys.get(i));
					}
				}
				for (int i = 0; i < keys.size() - 500; i++) {
					keys.remove(0);
				}
			}
			// A null bitmap from adjustImage is cached too, so later requests for that path return
			// null without decoding again.
			imgs.put(img_url, bm);
			keys.add(img_url);
			return bm;
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			super.onPostExecute(result);

			try {
				if (iv == null) {
					return;
				}
				if (result == null) {
					return;
				}

				iv.setImageBitmap(result);

				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The path is read from the task when clicked, so each thumbnail opens the
						// file it was loaded from.
						String url = img_url;
						if (FileUtil.isImage(url)) {
							SharedPreferences setting = context
									.getSharedPreferences(ForwardHelper.getAppPackage(),
											Context.MODE_PRIVATE);
							// BrowserWay defaults to true, so images open in the in-app
							// PhotoBrowser unless that preference was set to false, in which case
							// the system image viewer handles a file Uri.
							boolean br = Boolean.parseBoolean(setting.getBoolean(
									"BrowserWay", true) + "");
							if (br) {
								Intent it = new Intent(context,
										PhotoBrowser.class);
								it.putExtra("PhotoPath", url);
								context.startActivity(it);
							} else {
								Intent intent = new Intent();

								intent.setAction(android.content.Intent.ACTION_VIEW);
								File file = new File(url);

								intent.setDataAndType(Uri.fromFile(file),
										"image/*");
								context.startActivity(intent);
							}
						} else {
							// Any path not recognised as an image is handed to the system as
							// video.
							Intent intent = new Intent(
									android.content.Intent.ACTION_VIEW);
							File file = new File(url);
							intent.setDataAndType(Uri.fromFile(file),
									"video/*");
							context.startActivity(intent);
						}
					}
				});
			} catch (Exception e) {
				LogUtil.err(e);
			}
		}
	};

	/**
	 * Holds the six views of one inflated row so they are looked up only once per row.
	 */
	public final class ViewHolder {
		public TextView lblDescription;
		public ImageView img1;
		public ImageView img2;
		public ImageView img3;
		public ImageView img4;
		public CheckBox chk;
	}
}
