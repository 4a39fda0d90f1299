package com.jd.onekey.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.onekey.R;
import com.jd.onekey.ui.PhotoBrowser;
import com.jd.onekey.util.AlbumUtil;
import com.jd.util.LogUtil;

import java.io.File;
import java.util.List;

import app.forward.ForwardHelper;

/**
 * Grid cells of a friend's photos or videos (BrowPhoto). A photo opens in PhotoBrowser (or the
 * phone's viewer when "BrowserWay" is off); a video opens in the phone's player.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaHolder> {
    private Context context;
    private List<String> paths;
    private String mediaType;

    public MediaAdapter(Context context, List<String> paths, String mediaType) {
        this.context = context;
        this.paths = paths;
        this.mediaType = mediaType;
    }

    public static class MediaHolder extends RecyclerView.ViewHolder {
        ImageView imgMedia;
        ImageView imgPlay;

        MediaHolder(View view) {
            super(view);
            imgMedia = (ImageView) view.findViewById(R.id.imgMedia);
            imgPlay = (ImageView) view.findViewById(R.id.imgPlay);
        }
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.media_item, parent, false);
        return new MediaHolder(view);
    }

    @Override
    public void onBindViewHolder(final MediaHolder holder, int position) {
        final String path = paths.get(position);
        holder.imgMedia.setTag(path);
        holder.imgMedia.setImageResource(R.drawable.ic_default_image);
        holder.imgPlay.setVisibility(mediaType.equals("photo") ? View.GONE : View.VISIBLE);
        new ThumbTask(holder.imgMedia, path).execute();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaType.equals("photo"))
                    openPhoto(path);
                else
                    openFile(path, "video/*");
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    private void openPhoto(String path) {
        SharedPreferences sp = context.getSharedPreferences(ForwardHelper.getAppPackage(), 0);
        if (sp.getBoolean("BrowserWay", true)) {
            Intent intent = new Intent(context, PhotoBrowser.class);
            intent.putExtra("PhotoPath", path);
            context.startActivity(intent);
        } else {
            openFile(path, "image/*");
        }
    }

    private void openFile(String path, String type) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        try {
            Uri uri = FileProvider.getUriForFile(context, "com.jd.onekey.provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.err(e);
        }
    }

    /** Decodes a small thumbnail off the main thread; a recycled cell ignores an old result. */
    private static class ThumbTask extends AsyncTask<Void, Void, Bitmap> {
        private ImageView imageView;
        private String path;

        ThumbTask(ImageView imageView, String path) {
            this.imageView = imageView;
            this.path = path;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return AlbumUtil.adjustImage(path, 200, 200);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null && path.equals(imageView.getTag()))
                imageView.setImageBitmap(result);
        }
    }
}
