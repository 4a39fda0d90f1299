/*
 * Binds a list of AlbumItem folders to rows that show an HTML summary, a checkbox and up to four
 * thumbnails, and reports each checkbox toggle to the hosting screen. On every bind, getView
 * refreshes the item's remind, visibility and picture list from AlbumUtil by path. It then builds
 * the summary from status fields, content, row number and a timestamp taken from the folder name,
 * and starts one BitmapLoadTask per thumbnail slot. Selection lives in checkedStates, keyed by row
 * position and seeded by setItems, which must run before the list is drawn. All tasks share one
 * bitmap cache, and a loaded thumbnail opens its file when tapped.
 */
package album;

import android.app.Activity;
import com.jd.onekey.util.AlbumUtil;
import android.content.ActivityNotFoundException;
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

import androidx.core.content.FileProvider;

import com.jd.onekey.R;
import com.jd.onekey.ui.AddTimer;
import com.jd.onekey.ui.FriendAlbum;
import com.jd.onekey.ui.FriendAlbumNew;
import com.jd.onekey.ui.PhotoBrowser;
import com.jd.onekey.ui.PickAlbum;
import com.jd.onekey.ui.PlanAlbum;
import com.jd.util.FileUtil;
import com.jd.util.LogUtil;
import app.forward.ExportUtils;
import app.forward.ForwardHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {
	private ListView listView;
	private Context context;
	private LayoutInflater inflater;
	Activity activity;
	/**
	 * Selection flag per row position, set to false for every index by setItems and read back by
	 * the host through getCheckedStates.
	 */
	private HashMap<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();
	List<AlbumItem> items;
	/**
	 * Picks which host method the toggle handlers call: 3 calls AddTimer.updateSelectionCount, 4
	 * calls FriendAlbumNew.getSelectedPaths, and any value outside 1 to 4 calls
	 * PlanAlbum.refreshCount.
	 */
	int albumType;
	// albumType等于1为FriendAlbum，2为PickAlbum
	public HashMap<Integer, Boolean> getCheckedStates() {
		return checkedStates;
	}

	/**
	 * Paths in the order they were added to bitmapCache, used to find the oldest entries to evict
	 * once more than 500 are recorded.
	 */
	private ArrayList<String> cacheKeys = new ArrayList<String>();
	/**
	 * When true, getView inflates album_item_1 instead of album_item for new rows.
	 */
	boolean altLayout = false;

	public AlbumAdapter(Context context, int albumType, Activity activity, boolean altLayout) {
		this.context = context;
		this.activity = activity;
		inflater = LayoutInflater.from(context);
		this.albumType = albumType;
		this.altLayout = altLayout;
	}

	/**
	 * Keeps the list by reference and marks each index 0 to size-1 unselected; entries left over
	 * from an earlier, longer list are not removed from checkedStates.
	 */
	public void setItems(List<AlbumItem> items) {
		this.items = items;
		for (int i = 0; i < items.size(); i++) {
			checkedStates.put(i, false);
		}
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		return this.items.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Thumbnail cache keyed by image path, shared by all BitmapLoadTask instances; the lookup uses
	 * containsKey, so a null bitmap stored for a path is returned as-is.
	 */
	LinkedHashMap<String, Bitmap> bitmapCache = new LinkedHashMap<>();

	/**
	 * Inflates or reuses a row, then rebuilds all of its content from the item, because a recycled
	 * row still holds the previous position's text, check state and images.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (listView == null)
			listView = (ListView) parent;
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			if (altLayout)
				convertView = inflater.inflate(R.layout.album_item_1, null);
			else
				convertView = inflater.inflate(R.layout.album_item, null);
			holder.description = (TextView) convertView.findViewById(R.id.lblDescription);
			// Large-font styling is applied once at inflation, and reused rows keep it.
			ForwardHelper.applyLargeFont(holder.description);
			holder.image1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.img2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.img3);
			holder.image4 = (ImageView) convertView.findViewById(R.id.img4);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.chk);
			convertView.setTag(holder);
		}
		// Re-read from disk on every bind, keyed by path, so a row reflects the info file and
		// image folder as they are when it is drawn, not when setItems ran.
		items.get(position).setRemindWho(AlbumUtil.getAlbumSet(items.get(position).getPath(), 2));
		items.get(position).setVisibility(AlbumUtil.getAlbumSet(items.get(position).getPath(), 3));

		items.get(position).setImages(AlbumUtil.getAlbumItemPics(items.get(position).getPath()));
		// Final copy of the holder so the anonymous listeners can reach this row's checkbox.
		final ViewHolder tagCopy = holder;
		// Listeners are replaced on each bind so that they capture the current position. A toggle
		// flips checkedStates first, mirrors the new flag onto the box, then calls the host method
		// by reflection. If activity is not an instance of the class chosen by albumType, or the
		// public method is missing, the reflective call throws and the error is only logged.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkedStates.put(position, !checkedStates.get(position));
				tagCopy.checkBox.setChecked(checkedStates.get(position));
				try {
					if (albumType == 1)
						FriendAlbum.class.getMethod("refreshList").invoke(activity);
					else if (albumType == 2)
						PickAlbum.class.getMethod("refreshCount").invoke(activity);
					else if (albumType == 3)
						AddTimer.class.getMethod("updateSelectionCount").invoke(activity);
					else if (albumType == 4)
						FriendAlbumNew.class.getMethod("getSelectedPaths").invoke(activity);

					else
						PlanAlbum.class.getMethod("refreshCount").invoke(activity);

				} catch (Exception e) {
					LogUtil.err(e);
				}
			}
		});
		// Tapping the description toggles the row exactly as the checkbox does, so the two
		// handlers must be changed together.
		holder.description.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkedStates.put(position, !checkedStates.get(position));
				tagCopy.checkBox.setChecked(checkedStates.get(position));
				try {
					if (albumType == 1)
						FriendAlbum.class.getMethod("refreshList").invoke(activity);
					else if (albumType == 2)
						PickAlbum.class.getMethod("refreshCount").invoke(activity);
					else if (albumType == 3)
						AddTimer.class.getMethod("updateSelectionCount").invoke(activity);
					else if (albumType == 4)
						FriendAlbumNew.class.getMethod("getSelectedPaths").invoke(activity);
					else
						PlanAlbum.class.getMethod("refreshCount").invoke(activity);

				} catch (Exception e) {
					LogUtil.err(e);
				}
			}
		});

		// Restores the stored flag, since a recycled checkbox may still show another row's state.
		holder.checkBox.setChecked(checkedStates.get(position));
		String strExt = items.get(position).getContent();
		if (strExt == null)
			strExt = "";

		// Content longer than 50 characters is cut to its first 50 plus an ellipsis, so 60
		// characters display as 53.
		if (strExt.length() > 50)
			strExt = strExt.substring(0, 50) + "...";
		// status gathers optional HTML parts for unpublished state, category, remind-who and
		// visibility, joined by a black non-breaking-space separator. It goes above the content,
		// after two line breaks, only if at least one part was added.
		String status = "";
		if (!items.get(position).isPublished())
			status = ForwardHelper.colorRed("状态:") + "未发圈";
		if (!TextUtils.isEmpty(items.get(position).getCategory()))
			if (!status.equals(""))
				status += "<font color='#000000'>&nbsp;&nbsp</font>" + ForwardHelper.colorRed("分类:") + items.get(position).getCategory();
			else
				status = ForwardHelper.colorRed("分类:") + items.get(position).getCategory();
		if (!TextUtils.isEmpty(items.get(position).getRemindWho()))
			if (!status.equals(""))
				status += "<font color='#000000'>&nbsp;&nbsp</font>" + ForwardHelper.colorRed("提醒谁看:") + items.get(position).getRemindWho();
			else
				status = ForwardHelper.colorRed("提醒谁看:") + items.get(position).getRemindWho();
		// A visibility value starting with "See" is shown under 谁可以看 with "See," removed, and any
		// other value under 不给谁看 with "NotSee," removed, so "See,A,B" displays A,B.
		if (!TextUtils.isEmpty(items.get(position).getVisibility())) {
			String visitValue = items.get(position).getVisibility();
			if (status.equals(""))
				if (!items.get(position).getVisibility().startsWith("See"))
					status = ForwardHelper.colorRed("不给谁看:") + visitValue.replace("NotSee,", "");
				else
					status = ForwardHelper.colorRed("谁可以看:") + visitValue.replace("See,", "");
			else if (!visitValue.startsWith("See"))
				status += "<font color='#000000'>&nbsp;&nbsp</font>" + ForwardHelper.colorRed("不给谁看:") + visitValue.replace("NotSee,", "");
			else
				status += "<font color='#000000'>&nbsp;&nbsp</font>" + ForwardHelper.colorRed("谁可以看:") + visitValue.replace("See,", "");
		}

		if (!status.equals(""))
			strExt = status + "<br/><br/>" + strExt;
		// Built on each bind with the device's default locale and time zone.
		SimpleDateFormat sdf;
		sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		// The timestamp comes from the file name of the item path, cut at the first "-" when that
		// sign sits past index 0, so "12345-abc" gives "12345". The rest is parsed as epoch
		// milliseconds, so it must be all digits for Long.parseLong to succeed.
		String strTime = FileUtil.getFileName(items.get(position).getPath());
		int plusIndex = strTime.indexOf("-");
		if (plusIndex > 0)
			strTime = strTime.substring(0, plusIndex);
		// The row number is position + 1; appType 3 labels it 相册序号 and every other type 素材序号.
		if (ForwardHelper.appType == 3)
			strExt += ForwardHelper.colorRed("<br/><br/>相册序号：" + (position + 1)) + " ，";
		else
			strExt += ForwardHelper.colorRed("<br/><br/>素材序号：" + (position + 1)) + " ，";
		Date date = new Date(Long.parseLong(strTime));
		// The media label depends only on the first picture: if FileUtil.isImage accepts it, the
		// whole count is labelled 图片, otherwise 视频. With no pictures, only the time is shown, on
		// its own line.
		if (items.get(position).getImages().size() > 0) {
			if (FileUtil.isImage(items.get(position).getImages().get(0)))
				strExt += "  图片：" + items.get(position).getImages().size() + "，" + sdf.format(date);
			else
				strExt += "  视频：" + items.get(position).getImages().size() + "，" + sdf.format(date);
		} else
			strExt += "<br/><br/>" + sdf.format(date);
		holder.description.setText(ForwardHelper.fromHtml(strExt));
		// Each filled slot gets its own load task. Its visibility is set at once, while the bitmap
		// arrives later. Counts of 1 to 3 continue past these branches to hide image4. Four or
		// more fill all slots and return early, and 0 marks all four GONE so they take no space.
		if (items.get(position).getImages().size() == 1) {
			new BitmapLoadTask(holder.image1).execute(items.get(position).getImages().get(0));

			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.INVISIBLE);
			holder.image3.setVisibility(View.INVISIBLE);

		} else if (items.get(position).getImages().size() == 2) {
			new BitmapLoadTask(holder.image1).execute(items.get(position).getImages().get(0));
			new BitmapLoadTask(holder.image2).execute(items.get(position).getImages().get(1));

			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.VISIBLE);
			holder.image3.setVisibility(View.INVISIBLE);

		} else if (items.get(position).getImages().size() == 3) {
			new BitmapLoadTask(holder.image1).execute(items.get(position).getImages().get(0));
			new BitmapLoadTask(holder.image2).execute(items.get(position).getImages().get(1));
			new BitmapLoadTask(holder.image3).execute(items.get(position).getImages().get(2));

			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.VISIBLE);
			holder.image3.setVisibility(View.VISIBLE);

		} else if (items.get(position).getImages().size() >= 4) {
			new BitmapLoadTask(holder.image1).execute(items.get(position).getImages().get(0));
			new BitmapLoadTask(holder.image2).execute(items.get(position).getImages().get(1));
			new BitmapLoadTask(holder.image3).execute(items.get(position).getImages().get(2));
			new BitmapLoadTask(holder.image4).execute(items.get(position).getImages().get(3));

			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.VISIBLE);
			holder.image3.setVisibility(View.VISIBLE);
			holder.image4.setVisibility(View.VISIBLE);
			return convertView;

		} else {
			if (items.get(position).getImages().size() == 0) {
				holder.image1.setVisibility(View.GONE);
				holder.image2.setVisibility(View.GONE);
				holder.image3.setVisibility(View.GONE);
				holder.image4.setVisibility(View.GONE);
			}
			return convertView;
		}

		// Reached only for 1 to 3 pictures, where the fourth slot keeps its space but shows
		// nothing.
		holder.image4.setVisibility(View.INVISIBLE);
		return convertView;
	}

	/**
	 * Views of one row, stored as the row's tag so that reuse skips findViewById.
	 */
	public final class ViewHolder {
		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
		public ImageView image4;
		public TextView description;
		public CheckBox checkBox;
	}

	/**
	 * Decodes one thumbnail off the UI thread for one slot. The constructor tags the ImageView
	 * with the task, so if the slot is rebound before this task finishes, the newer task owns the
	 * tag and this result is dropped.
	 */
	class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
		String path;
		ImageView imageView;

		public BitmapLoadTask(ImageView imageView) {
			this.imageView = imageView;
			imageView.setTag(this);
		}

		/**
		 * Opens a non-image file in an external app through the com.jd.onekey.provider
		 * FileProvider with read permission granted. A missing file does nothing, and a missing
		 * handler app or any other failure is only printed.
		 */
		private void openFile(String defaultPath) {
			try {
				File file = new File(defaultPath);
				if (!file.exists()) {
					return;
				}
				Uri uri = FileProvider.getUriForFile(ForwardHelper.appContext, "com.jd.onekey.provider", file);
				/* 设置intent的file与MimeType */
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, FileUtil.getMimeType(defaultPath));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// The path is kept so that the click handler set in onPostExecute opens the file that
			// was loaded.
			path = params[0];
			if (bitmapCache.containsKey(path))
				return bitmapCache.get(path);
			// Scales the image to about 100dp square; the result is cached under path even when it
			// is null.
			Bitmap btp = AlbumUtil.adjustImage(path, ForwardHelper.dpToPx(100.0F), ForwardHelper.dpToPx(100.0F));
			// Once more than 500 paths are recorded, bitmaps for the oldest recorded paths beyond
			// 500 are removed from the cache, and keys are then trimmed from the head of cacheKeys
			// before the new path is appended.
			if (cacheKeys.size() > 500) {
				for (int i = 0; i < cacheKeys.size() - 500; i++)
					if (bitmapCache.containsKey(cacheKeys.get(i)))
						bitmapCache.remove(cacheKeys.get(i));
				for (int i = 0; i < cacheKeys.size() - 500; i++)
					cacheKeys.remove(0);

			}

			bitmapCache.put(path, btp);
			cacheKeys.add(path);
			return btp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			try {
				// Only the latest task bound to the view applies its result. A null result clears
				// the view's bitmap and click handler.
				if (imageView != null && imageView.getTag() == this)
					if (result != null) {
						imageView.setImageBitmap(result);
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String imgPath = path;
								Intent intent;
								if (FileUtil.isImage(imgPath)) {
									SharedPreferences sp = context.getSharedPreferences(ForwardHelper.getAppPackage(), Context.MODE_PRIVATE);
									boolean browserWay = sp.getBoolean("BrowserWay", true);
									if (browserWay) {
										intent = new Intent(context, PhotoBrowser.class);
										intent.putExtra("PhotoPath", imgPath);
									} else {
										intent = new Intent();
										intent.setAction(android.content.Intent.ACTION_VIEW);
										File file = new File(imgPath);
										intent.setDataAndType(FileProvider.getUriForFile(ForwardHelper.appContext, "com.jd.onekey.provider", file), "image/*");
										intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									}
									context.startActivity(intent);
								} else
									openFile(imgPath);
							}
						});
					} else {
						imageView.setImageBitmap(null);
						imageView.setOnClickListener(null);
					}

			} catch (Exception ex) {
				LogUtil.err(ex);
			}

		}
	}

}
