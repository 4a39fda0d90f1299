/*
 * Shows the entries of one project: text entries are cut to their first 30 characters, and other
 * entries are shown as thumbnails decoded from path + '/' + content to fit 100dp. The txt, imgUp,
 * imgDown and imgDel views are tagged with the row position and share this adapter as click
 * listener. onClick passes (view id, position as a string) to the Event.OnClickListener given at
 * construction. setData must supply a list before the list view asks for rows, because getCount
 * reads items directly. The ListView parent captured in getView is what LoadImgTask searches for
 * the ImageView tagged with its image path when it finishes. LoadImgTask then installs the bitmap
 * and a click handler that opens the image or a video viewer.
 */
package com.jd.onekey.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.forward.ForwardHelper;
import com.jd.onekey.R;
import com.jd.onekey.ui.PhotoBrowser;
import com.jd.onekey.util.AlbumUtil;
import com.jd.pub.Event;
import com.jd.util.FileUtil;

import java.io.File;
import java.util.List;

public class ProjectAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Used by LoadImgTask to read preferences and to start viewer activities.
     */
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Captured from the first getView call and used later by LoadImgTask to find views by tag.
     */
    private ListView mListView;
    private Event.OnClickListener clickListener;
    /**
     * Directory prefix joined with each image entry's content name to build the file path.
     */
    private String path;
	List<ProjectItem> items = null;

	/**
	 * Only swaps the reference; the caller must notify the adapter for the list to redraw.
	 */
	public void setData(List<ProjectItem> data)
	{
		items = data;
	}

	/**
	 * items stays null until setData is called.
	 */
	public ProjectAdapter(Context context, Event.OnClickListener onClick, String path) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.clickListener = onClick;
		this.path = path;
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
			v = mInflater.inflate(R.layout.project_item, null);
			holder.txt = (TextView) v.findViewById(R.id.txt);
			holder.img = (ImageView) v.findViewById(R.id.img);
			holder.imgUp = (ImageView) v.findViewById(R.id.imgUp);
			holder.imgDown = (ImageView) v.findViewById(R.id.imgDown);
			holder.imgDel = (ImageView) v.findViewById(R.id.imgDel);
			v.setTag(holder);
		}
		// 设置显示
		if (items.get(pos).isText) {
			holder.txt.setVisibility(View.VISIBLE);
			String t = items.get(pos).content;
			// Only text longer than 30 characters is cut: a 45-character entry shows its first 30,
			// and a 30-character entry is unchanged.
			if (t.length() > 30)
				t = t.substring(0, 30);
			holder.txt.setText(t);
			holder.img.setVisibility(View.GONE);
		} else {
			holder.txt.setVisibility(View.GONE);
			// The ImageView's tag is the entry's content name.
			holder.img.setTag(items.get(pos).content);
			// The thumbnail is decoded directly during the bind, scaled to fit a 100dp by 100dp
			// box.
			Bitmap bitmap = AlbumUtil.adjustImage(this.path + '/'
					+ items.get(pos).content, ForwardHelper.dpToPx(100), ForwardHelper.dpToPx(100));
			holder.img.setImageBitmap(bitmap);
			holder.img.setVisibility(View.VISIBLE);
		}
		// 设置监听
		View txt = v.findViewById(R.id.txt);
		txt.setOnClickListener(this);
		// The tag is the Integer position, so onClick sends it as text, for example "2".
		txt.setTag(pos);

		View imgUp = v.findViewById(R.id.imgUp);
		imgUp.setOnClickListener(this);
		imgUp.setTag(pos);

		View imgDown = v.findViewById(R.id.imgDown);
		imgDown.setOnClickListener(this);
		imgDown.setTag(pos);

		View imgDel = v.findViewById(R.id.imgDel);
		imgDel.setOnClickListener(this);
		imgDel.setTag(pos);

		return v;
	}

	public final class ViewHolder {
		public TextView txt;
		public ImageView img;
		public ImageView imgUp;
		public ImageView imgDown;
		public ImageView imgDel;
	}

	@Override
	public void onClick(View arg0) {
		// For rows built here the tag is the position, so the receiver gets strings such as "0" or
		// "3" along with the view id.
		String tag = arg0.getTag().toString();
		clickListener.click(arg0.getId(), tag);
	}

    /**
     * Decodes a thumbnail in the background and then attaches it to whichever list view currently
     * carries the matching tag.
     */
    class LoadImgTask extends AsyncTask<String, Void, Bitmap>
    {
        ImageView iv;
        String img_url;


        public LoadImgTask(ImageView iv)
        {
            this.iv = iv;
        }

        @Override
        protected Bitmap doInBackground(String... params)
        {
            // The path is kept so onPostExecute can find the target view by tag.
            this.img_url = params[0];
            return AlbumUtil
                    .adjustImage(this.img_url, ForwardHelper.dpToPx(100), ForwardHelper.dpToPx(100));
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            super.onPostExecute(bitmap);
            // The view is looked up again by tag because rows may have been recycled while
            // decoding; if no view carries the tag, or decoding returned null, nothing is changed.
            this.iv = (ImageView)mListView.findViewWithTag(this.img_url);
            if(this.iv != null && bitmap != null)
            {
                this.iv.setImageBitmap(bitmap);
                this.iv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The path comes from the found view's tag.
                        String path = iv.getTag().toString();
                        if(FileUtil.isImage(path))
                        {
                            SharedPreferences prefs = context.getSharedPreferences(
                                    ForwardHelper.getAppPackage(), Context.MODE_PRIVATE);
                            if (prefs.getBoolean("BrowserWay", true)) {
                                Intent intent = new Intent(context,
                                        PhotoBrowser.class);
                                // 获取需要传递给Activity的数据
                                intent.putExtra("PhotoPath", path);
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
                                context.startActivity(intent);
                            }
                        }
                        else
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
                            context.startActivity(intent);
                        }
                    }

                });
            }

        }

    }

}
