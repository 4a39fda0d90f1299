/*
 * Lets the user pick one image and splits it into a 3 x 3 grid of pieces. It shows the pieces in a
 * grid and saves them as JPEG files in the image's folder. pickImage starts the media picker, and
 * onActivityResult stores the path, splits the bitmap into the shared pieces list and attaches an
 * ImageAdapter that reads that list. The OK button then runs saveImages over the same list, and
 * Cancel closes the screen.
 */
package com.jd.onekey.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.jd.onekey.R;
import com.jd.util.FileUtil;

import app.forward.ForwardHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SplitImage extends AppCompatActivity implements View.OnClickListener {
    GridView gridView;

    Button selectButton, okButton, cancelButton;

    /**
     * Path of the picked image; null until a pick succeeds, which saveImages uses as its check
     * that pieces is set.
     */
    String imagePath;

    /**
     * Filled by ForwardHelper.splitBitmap together with imagePath; both the adapter and saveImages
     * read it.
     */
    List<Bitmap> pieces = null;

    private void saveImages() {
        if (imagePath == null) {
            ForwardHelper.showTitledAlert(SplitImage.this, "提示", "请指定要分割的图片！");
            return;
        }
        // Pieces are named by list index, so nine pieces become 0.jpg to 8.jpg beside the source
        // image. FileOutputStream overwrites files of the same name.
        String folder = new File(imagePath).getParent();
        int index = 0;
        boolean saved = true;
        for (Bitmap piece : pieces) {
            // saveBitmap comes first in the && so every piece is still attempted after a failure;
            // saved ends false if any piece failed.
            saved = saveBitmap(folder + "/" + index++ + ".jpg", piece) && saved;
        }
        if (!saved) {
            ForwardHelper.showAlert(SplitImage.this, "图片保存失败！");
            return;
        }
        ForwardHelper.showAlert(SplitImage.this, "图片已保存！");
    }

    private void setupTitle() {
        // The 18sp title size applies only when ForwardHelper.largeFont is set. applyToViewById runs
        // in both cases.
        if (ForwardHelper.largeFont) {
            ForwardHelper.applyToView(SplitImage.this, R.id.csRoot);
            TextView title = findViewById(R.id.txtTitle);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        ForwardHelper.applyToViewById(SplitImage.this, R.id.csRoot);
    }

    /**
     * Writes the bitmap as JPEG at quality 100. It returns true once the stream is flushed and
     * closed, and an exception from the later media scan does not change that result.
     */
    public boolean saveBitmap(String strPath, Bitmap mBitmap) {
        File fPath = new File(strPath);
        boolean result = false;
        try {
            try (FileOutputStream mFileOutStream = new FileOutputStream(fPath)) {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, mFileOutStream);
                mFileOutStream.flush();
            }
            result = true;
            FileUtil.scanFile(strPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker started by pickImage (request 200) with its result code 19901026 is
        // handled; any other result is ignored.
        if (requestCode == 200 && resultCode == 19901026) {
            ArrayList<Media> result = data.getParcelableArrayListExtra("select_result");
            // An empty selection keeps the earlier image and pieces.
            if (result.size() > 0) {
                imagePath = result.get(0).path;
                Bitmap image = BitmapFactory.decodeFile(result.get(0).path);
                // split into a 3 x 3 grid
                pieces = ForwardHelper.splitBitmap(image, 3, 3);
                // A new adapter per pick makes the grid redraw with the new pieces.
                gridView.setAdapter(new ImageAdapter(SplitImage.this));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel) {
            finish();
        } else if (v.getId() == R.id.btnOk) {
            saveImages();
        } else {
            pickImage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_image);
        ForwardHelper.applyFullScreen(SplitImage.this);
        setupTitle();
        gridView = findViewById(R.id.grid);
        cancelButton = findViewById(R.id.btnCancel);
        okButton = findViewById(R.id.btnOk);
        selectButton = findViewById(R.id.btnSelPic);
        cancelButton.setOnClickListener(SplitImage.this);
        okButton.setOnClickListener(SplitImage.this);
        selectButton.setOnClickListener(SplitImage.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ForwardHelper.updateFloatingView(false);
    }

    void pickImage() {
        // If the storage permission check fails, the picker is not started.
        if (!ForwardHelper.checkStoragePermission(SplitImage.this))
            return;
        Intent intent = new Intent(this, PickerActivity.class);
        intent.putExtra("select_mode", 100);
        // One image at most; only the first entry of the result is used anyway.
        intent.putExtra("max_select_count", 1);
        intent.putExtra("max_select_size", 188743680L);
        startActivityForResult(intent, 200);
    }

    /**
     * Reads the outer pieces list directly, so it is only attached after pieces has been set.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context localContext) {
            context = localContext;
        }

        @Override
        public int getCount() {
            return pieces.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView picturesView;
            int h;
            // Size is computed only for new views; a recycled view keeps the size it was given
            // first.
            if (convertView == null) {
                picturesView = new ImageView(context);
                // cell height keeps the piece's aspect ratio at a third of the grid width
                h = (int) (pieces.get(position).getHeight() * 1.0 / pieces
                        .get(position).getWidth() * gridView.getWidth() / 3);
                picturesView.setLayoutParams(new GridView.LayoutParams(
                        gridView.getWidth() / 3, h));
                picturesView.setScaleType(ImageView.ScaleType.FIT_XY);
                picturesView.setPadding(1, 1, 1, 1);
            } else {
                picturesView = (ImageView) convertView;
            }
            // Set on new and recycled views alike, so a reused cell shows the piece at its own
            // position.
            picturesView.setImageBitmap(pieces.get(position));
            return picturesView;
        }
    }
}
