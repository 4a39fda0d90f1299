/*
 * Replacement for the dmcbig MediaPicker library (not served by any registry here): only what the
 * app calls, written from its callers. Lists the phone's pictures and/or videos from MediaStore in
 * a grid, lets the user tick some and returns them as Media entries.
 */
package com.dmcbig.mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dmcbig.mediapicker.entity.Media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PickerActivity extends Activity {
    private static final int MODE_PICTURE = 100;
    private static final int MODE_ALL = 101;
    private static final int MODE_VIDEO = 102;
    private static final int RESULT_CODE = 19901026;
    private static final int IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final int VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    private static final int GREEN = 0xFF1AAD19;

    private final ArrayList<Media> media = new ArrayList<>();
    private final ArrayList<Media> selected = new ArrayList<>();
    private final Set<String> pending = new HashSet<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private ExecutorService loader;
    private LruCache<String, Bitmap> cache;
    private int maxCount;
    private long maxSize;
    private int cellSize;
    private float dp;
    private Button done;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent in = getIntent();
        int mode = in.getIntExtra("select_mode", MODE_ALL);
        maxCount = in.getIntExtra("max_select_count", 9);
        maxSize = in.getLongExtra("max_select_size", Long.MAX_VALUE);
        if (mode != MODE_VIDEO) {
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE);
        }
        if (mode != MODE_PICTURE) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO);
        }
        Collections.sort(media, (a, b) -> Long.compare(b.time, a.time));

        dp = getResources().getDisplayMetrics().density;
        cellSize = getResources().getDisplayMetrics().widthPixels / 4;
        loader = Executors.newFixedThreadPool(2);
        int cacheBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        cache = new LruCache<String, Bitmap>(cacheBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF333333);
        int pad = (int) (8 * dp);
        bar.setPadding(2 * pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(mode == MODE_PICTURE ? "选择图片" : mode == MODE_VIDEO ? "选择视频" : "选择图片或视频");
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(18);
        bar.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        done = new Button(this);
        done.setAllCaps(false);
        done.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("select_result", selected);
            setResult(RESULT_CODE, data);
            finish();
        });
        bar.addView(done);
        root.addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        FrameLayout body = new FrameLayout(this);
        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setHorizontalSpacing((int) (2 * dp));
        grid.setVerticalSpacing((int) (2 * dp));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return media.size();
            }

            @Override
            public Object getItem(int position) {
                return media.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Cell cell = convertView instanceof Cell ? (Cell) convertView : new Cell();
                cell.bind(media.get(position));
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(media.get(position)));
        TextView empty = new TextView(this);
        empty.setText("没有找到图片或视频");
        empty.setGravity(Gravity.CENTER);
        body.addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        body.addView(empty, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        grid.setEmptyView(empty);
        root.addView(body, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateButton();
    }

    @Override
    protected void onDestroy() {
        loader.shutdownNow();
        super.onDestroy();
    }

    private void query(Uri uri, int type) {
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED};
        String order = MediaStore.MediaColumns.DATE_ADDED + " DESC";
        try (Cursor c = getContentResolver().query(uri, columns, null, null, order)) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                if (path != null && !path.isEmpty()) {
                    media.add(new Media(path, c.getString(1), type, c.getLong(2), c.getLong(3) * 1000));
                }
            }
        } catch (RuntimeException e) {
            Log.w("PickerActivity", "media query failed: " + uri, e);
        }
    }

    private void toggle(Media m) {
        if (!selected.remove(m)) {
            long total = m.size;
            for (Media s : selected) {
                total += s.size;
            }
            if (selected.size() >= maxCount) {
                Toast.makeText(this, "最多只能选择" + maxCount + "个", Toast.LENGTH_SHORT).show();
                return;
            }
            if (total > maxSize) {
                Toast.makeText(this, "所选文件总大小不能超过" + maxSize / 1048576 + "MB", Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(m);
        }
        updateButton();
        adapter.notifyDataSetChanged();
    }

    private void updateButton() {
        done.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    private Bitmap thumbnail(Media m) {
        try {
            if (m.mediaType == VIDEO) {
                Bitmap b = ThumbnailUtils.createVideoThumbnail(m.path, MediaStore.Video.Thumbnails.MINI_KIND);
                return b == null ? null
                        : ThumbnailUtils.extractThumbnail(b, cellSize, cellSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(m.path, o);
            if (o.outWidth <= 0 || o.outHeight <= 0) {
                return null;
            }
            o.inSampleSize = 1;
            while (Math.min(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= cellSize) {
                o.inSampleSize *= 2;
            }
            o.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(m.path, o);
        } catch (RuntimeException | OutOfMemoryError e) {
            return null;
        }
    }

    private class Cell extends FrameLayout {
        private final ImageView image;
        private final TextView tick;
        private final TextView video;

        Cell() {
            super(PickerActivity.this);
            image = new ImageView(PickerActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(0xFFCCCCCC);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            tick = label("✓", Gravity.TOP | Gravity.RIGHT);
            tick.setBackgroundColor(GREEN);
            video = label("▶", Gravity.BOTTOM | Gravity.LEFT);
        }

        private TextView label(String text, int gravity) {
            TextView t = new TextView(getContext());
            t.setText(text);
            t.setTextColor(0xFFFFFFFF);
            t.setPadding((int) (6 * dp), 0, (int) (6 * dp), 0);
            addView(t, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
            return t;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }

        void bind(Media m) {
            boolean on = selected.contains(m);
            int border = on ? (int) (3 * dp) : 0;
            setPadding(border, border, border, border);
            setBackgroundColor(on ? GREEN : 0);
            tick.setVisibility(on ? VISIBLE : GONE);
            video.setVisibility(m.mediaType == VIDEO ? VISIBLE : GONE);
            image.setTag(m.path);
            Bitmap cached = cache.get(m.path);
            image.setImageBitmap(cached);
            if (cached != null || loader.isShutdown() || !pending.add(m.path)) {
                return;
            }
            loader.execute(() -> {
                Bitmap b = m.path.equals(image.getTag()) ? thumbnail(m) : null;
                main.post(() -> {
                    pending.remove(m.path);
                    if (b != null) {
                        cache.put(m.path, b);
                        if (m.path.equals(image.getTag())) {
                            image.setImageBitmap(b);
                        }
                    }
                });
            });
        }
    }
}
