/*
 * Lets the user build or edit an album of up to 30 photos, or a single video, shown as a grid of
 * ten rows of three, along with a title and description. imagePaths holds the order of the items:
 * drag reordering, drag deletion and picker results change that list, and refreshGrid then
 * rebuilds every row from it. Saving copies outside files into the album folder, writes the
 * description and picture list, and then deletes the album files queued in removedAlbumFiles.
 * onCreate must read the "Path" extra into albumPath before initViews runs, because loadAlbum
 * depends on it.
 */
package com.jd.onekey.ui;

import android.app.AlertDialog;
import com.jd.onekey.util.AlbumUtil;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import album.AlbumItem;
import app.forward.ExportUtils;
import app.forward.ForwardHelper;
import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.jd.onekey.R;
import com.jd.pub.BaseActivity;
import com.jd.util.FileUtil;
import com.jd.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddAlbumNew extends BaseActivity implements View.OnClickListener, View.OnDragListener {
    private String albumPath;
    /**
     * Stays null for a new album or when no record loads; saveAlbum then writes the published flag
     * as false.
     */
    private AlbumItem albumInfo;
    private ImageView addPicButton;
    private EditText titleEdit;
    private EditText descriptionEdit;
    private TextView saveButton;
    private TextView closeButton;
    private TextView funButton;
    private TextView publishButton;
    private TextView deleteButton;
    private LinearLayout row1, row2, row3, row4, row5, row6, row7, row8, row9, row10;
    /**
     * Filled in initViews in fixed order, so the item at list index i sits in row i / 3, column i
     * % 3; every index calculation below relies on this.
     */
    private List<LinearLayout> rows = new ArrayList<>();
    /**
     * Ordered item paths; the grid and the saved picture list both follow this order.
     */
    List<String> imagePaths = new ArrayList<>();
    ArrayList<Media> selectedItems = new ArrayList<>();
    /**
     * Album-folder files dropped from the grid, held until saveAlbum succeeds so that closing
     * without saving leaves them on disk.
     */
    private List<String> removedAlbumFiles = new ArrayList<>();


    /**
     * Returns false and logs on any exception, which keeps the screen open because onClick only
     * finishes on true.
     */
    private boolean saveAlbum() {
        try {
            // A new album gets a folder named by the current time in milliseconds under the
            // archive folder.
            if (TextUtils.isEmpty(albumPath))
                albumPath = FileUtil.getFolder("archive") + "/" + (new Date().getTime());
            File folder = new File(albumPath);
            if (!folder.exists())
                folder.mkdirs();

            for (int i = 0; i < imagePaths.size(); i++) {
                String sourcePath = imagePaths.get(i);
                // Only files not already under the album folder are copied; the copy replaces the
                // entry at the same index, so the order is kept.
                if (!sourcePath.startsWith(albumPath)) {
                    String newPath = albumPath + "/" + (new Date().getTime()) + FileUtil.getExtension(sourcePath);
                    FileUtil.copyFile(sourcePath, newPath);
                    imagePaths.remove(i);
                    imagePaths.add(i, newPath);
                    // Copy names come from the millisecond clock, so the pause keeps two copies
                    // made in a row from getting the same name.
                    ForwardHelper.sleepMillis(100L);
                }
            }

            if (albumInfo == null)
                AlbumUtil.writeDis(albumPath, false, descriptionEdit.getText().toString());
            else
                AlbumUtil.writeDis(albumPath, albumInfo.isPublished(), descriptionEdit.getText().toString());

            // The picture list is written after the copies, so it only names files inside the
            // album folder.
            AlbumUtil.writePics(albumPath, imagePaths);

            // Deletion happens after the new list is written, so a removed file is no longer
            // referenced when it disappears.
            for (String removedPath : removedAlbumFiles) {
                File file = new File(removedPath);
                if (file.exists())
                    file.delete();
            }
            removedAlbumFiles.clear();

            return true;
        } catch (Exception ex) {
            LogUtil.err(ex);
            return false;
        }
    }

    private void showUsageHelp() {
        // The help text, in basic HTML, explains that dragging deletes or reorders, "+" adds
        // items, and photos and videos can't be mixed, with only the first of several chosen
        // videos kept.
        String s = "<b>操作说明</b><br/>" +
                "1：按住拖动图片，可以删除图片，或者调整图片显示顺序<br/>" +
                "2：点击\"+\"添加图片<br/>" +
                "3：在图片区域的屏幕两侧滑动，可以显示被隐藏的图片<br/>" +
                "<br/><b>内容选择说明</b><br/>" +
                "1：可以选择相片或者视频，但不能同时选择相片和视频<br/>" +
                "2：如果是视频，则只能选择一个视频。如果您选择了多个视频，则自动使用您选择的第一个视频，丢弃其它的视频";

        ForwardHelper.showTitledAlert(this, "使用说明", s);
    }

    /**
     * Each thumbnail is also a drop target, so dropping one item on another swaps them in onDrag.
     */
    private void addPhotoView(String path) {
        ImageView imageView = createThumbnail(path);
        imageView.setLayoutParams(addPicButton.getLayoutParams());
        imageView.setOnDragListener(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The dragged view itself is passed as local state; onDrag reads it back to find
                // the source index.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ClipData data = ClipData.newPlainText("", "");
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                    view.startDrag(data, shadowBuilder, view, 0);
                    Log.i("DebugInfo", "启动拖动");

                    // While dragging, the normal buttons are hidden and the delete label is shown
                    // as a drop target; onDrag restores them on drop or drag end.
                    closeButton.setVisibility(View.GONE);
                    funButton.setVisibility(View.GONE);
                    publishButton.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        // The view goes into the first row with fewer than three children; if all ten rows are
        // full, it is not added.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getChildCount() < 3) {
                rows.get(i).addView(imageView);
                break;
            }
        }
    }

    private ImageView createThumbnail(String path) {
        // The image is scaled to 133 by 120 dp, and the view reuses the add button's layout params
        // so the cells match.
        Bitmap bitmap = AlbumUtil.adjustImage(path, ForwardHelper.dpToPx(133.0F), ForwardHelper.dpToPx(120.0F));
        ViewGroup.LayoutParams params = addPicButton.getLayoutParams();

        ImageView img = new ImageView(this);
        img.setImageBitmap(bitmap);
        img.setLayoutParams(params);
        return img;
    }

    /**
     * Takes the first view in row1, shifts the head of row2 into row1 and the head of row3 into
     * row2, and drops the matching path; it does nothing on an empty list.
     */
    private void removeFirstItem() {
        if (imagePaths.size() == 0) return;

        View child = row1.getChildAt(0);
        LinearLayout parent = (LinearLayout) child.getParent();
        int deletingIndex;

        // The row offsets follow the three-per-row layout, for example the first child of row2
        // gives index 3.
        if (parent == row1) {
            deletingIndex = parent.indexOfChild(child);
        } else if (parent == row2) {
            deletingIndex = parent.indexOfChild(child) + 3;
        } else {
            deletingIndex = parent.indexOfChild(child) + 6;
        }

        parent.removeView(child);

        if (parent == row1 && row2.getChildCount() > 0) {
            //就是第一张，第二张放到第一行
            View next = row2.getChildAt(0);
            row2.removeView(next);
            row1.addView(next);

            if (row3.getChildCount() > 0) {
                //第三张放到第二行
                next = row3.getChildAt(0);
                row3.removeView(next);
                row2.addView(next);
            }
        } else if (parent == row2 && row3.getChildCount() > 0) {
            //第三张放到第二行
            View next = row3.getChildAt(0);
            row3.removeView(next);
            row2.addView(next);
        }

        // With nine items, the three rows are full and hold no add button; after one is removed it
        // goes back into row3.
        if (imagePaths.size() == 9) {
            row3.addView(addPicButton);
        }

        // Only files inside the album folder are deleted, once the album is saved; picked
        // originals elsewhere are left alone.
        if (!TextUtils.isEmpty(albumPath) && imagePaths.get(deletingIndex).startsWith(albumPath)) {
            removedAlbumFiles.add(imagePaths.get(deletingIndex));
        }
        imagePaths.remove(deletingIndex);
    }

    private void loadAlbum() {
        // With no path, this returns before the add button is put back.
        if (albumPath == null) return;

        File recordFile = new File(albumPath);
        // The record is loaded from the album folder, and only if that folder exists.
        if (recordFile.exists())
            albumInfo = ExportUtils.loadRecord(recordFile);

        if (albumInfo != null) {
            descriptionEdit.setText(albumInfo.getContent());
            titleEdit.setText(albumInfo.getName());
            imagePaths = AlbumUtil.getAlbumItemPics(albumPath);
            refreshGrid();
        } else {
            // No record loaded, so the grid starts empty with only the add button.
            row1.addView(addPicButton);
        }
    }

    private void initViews() {
        titleEdit = findViewById(R.id.txtTitle);
        descriptionEdit = findViewById(R.id.txtDescription);
        funButton = findViewById(R.id.lblFun);
        publishButton = findViewById(R.id.lblPublish);
        saveButton = findViewById(R.id.lblSave);
        closeButton = findViewById(R.id.lblClose);

        closeButton.setVisibility(View.GONE);

        funButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);

        addPicButton = findViewById(R.id.imgPic);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addPicButton.getLayoutParams();
        // Three cells fill the screen less 30 dp; for example, if dpToPx(30) is 90 on a 1080-pixel
        // screen, the width is 990 / 3 = 330 and the height 310.
        params.width = (ForwardHelper.screenWidth - ForwardHelper.dpToPx(30.0F)) / 3;
        params.height = params.width - 20;
        params.leftMargin = ForwardHelper.dpToPx(4.0F);

        row1 = findViewById(R.id.ll1);
        row2 = findViewById(R.id.ll2);
        row3 = findViewById(R.id.ll3);

        row4 = findViewById(R.id.ll4);
        row5 = findViewById(R.id.ll5);
        row6 = findViewById(R.id.ll6);
        row7 = findViewById(R.id.ll7);
        row8 = findViewById(R.id.ll8);
        row9 = findViewById(R.id.ll9);
        row10 = findViewById(R.id.ll10);

        rows.add(row1);
        rows.add(row2);
        rows.add(row3);

        rows.add(row4);
        rows.add(row5);
        rows.add(row6);
        rows.add(row7);
        rows.add(row8);
        rows.add(row9);
        rows.add(row10);

        deleteButton = findViewById(R.id.lblDel);
        deleteButton.setOnDragListener(this);

        addPicButton.setOnClickListener(this);

        // The button is taken out of the layout so that loadAlbum or refreshGrid can place it
        // after the thumbnails.
        row1.removeView(addPicButton);
        loadAlbum();
    }

    private void publish() {
        // The save result is not checked here.
        saveAlbum();
        // The dialog is non-cancelable and leads to the accessibility settings screen; if the
        // service is already running, nothing else happens here.
        if (!ForwardHelper.isServiceRunning()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("请开启辅助功能（或者无障碍）【朋友圈转发器】！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            startActivity(intent);
                        }
                    }).create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Rebuilds every row from imagePaths; for example, four items fill row1 and put one thumbnail
     * plus the add button in row2.
     */
    private void refreshGrid() {
        for (int i = 0; i < rows.size(); i++)
            rows.get(i).removeAllViews();

        for (String path : imagePaths) {
            addPhotoView(path);
        }

        // At 30 items all ten rows are full, so the add button is left out.
        if (imagePaths.size() >= 30) return;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getChildCount() < 3) {
                rows.get(i).addView(addPicButton);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only requests started by openPicker with code 200 that return result code 19901026 are
        // handled.
        if (requestCode != 200 || resultCode != 19901026) return;

        selectedItems = data.getParcelableArrayListExtra("select_result");
        if (selectedItems.size() == 0) return;

        int pictureCount = 0;
        int videoCount = 0;
        for (Media item : selectedItems) {
            if (FileUtil.isImage(item.path))
                pictureCount++;
            else
                videoCount++;
        }

        // Mixed picks are refused only for an empty album; otherwise openPicker's mode already
        // limits the choice to one kind.
        if (imagePaths.size() == 0 && pictureCount > 0 && videoCount > 0) {
            ForwardHelper.showTitledAlert(this, "提示", "您可以选择相片或者视频，但不能同时选择相片和视频！");
            return;
        }

        String notFoundFileList = "";
        String duplicateList = "";
        int videoTouchedCount = 0;
        // Missing and duplicate paths are skipped and gathered into one alert each after the loop.
        for (Media item : selectedItems) {
            if (!new File(item.path).exists()) {
                notFoundFileList += "\n" + item.path;
                continue;
            }

            if (imagePaths.contains(item.path)) {
                duplicateList += "\n" + item.path;
                continue;
            }

            if (FileUtil.isVideo(item.path))
                videoTouchedCount++;

            // While exactly one video has been seen, each accepted item first drops the first
            // entry; a second video ends the loop. For example, picking videos A, B and C into an
            // empty album keeps only A and shows the alert below.
            if (videoTouchedCount == 1)
                removeFirstItem();
            else if (videoTouchedCount >= 2)
                break;

            imagePaths.add(item.path);
            refreshGrid();
        }

        if (!TextUtils.isEmpty(notFoundFileList)) {
            ForwardHelper.showTitledAlert(this, "提示", "以下图片/视频不存在" + notFoundFileList);
        }
        if (!TextUtils.isEmpty(duplicateList)) {
            ForwardHelper.showTitledAlert(this, "提示", "以下图片/视频重复" + duplicateList);
        }
        if (videoTouchedCount > 1) {
            ForwardHelper.showTitledAlert(this, "提示", "视频只能选择一个\n自动使用您所选择的第一个视频并且丢弃其它视频");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lblPublish) {
            publish();
        } else if (view.getId() == R.id.lblSave) {
            boolean ok = saveAlbum();
            if (!ok) return;

            // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED, telling the caller whether
            // anything was saved.
            setResult(-1);
            finish();
        } else if (view.getId() == R.id.lblClose) {
            setResult(0);
            finish();
        } else if (view.getId() == R.id.lblFun) {
            showUsageHelp();
        } else if (view.getId() == R.id.imgPic) {
            openPicker();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_album_new);

        ForwardHelper.applyFullScreen(this);

        ForwardHelper.applyToView(this, R.id.csRoot);
        // Null for a new album, in which case saveAlbum creates the folder later.
        albumPath = getIntent().getStringExtra("Path");
        initViews();
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        // Both a drop and the end of a drag fall through to restore the normal buttons; any other
        // drag event is accepted and nothing changes.
        if (dragEvent.getAction() == DragEvent.ACTION_DROP) {
            if (view.getId() == R.id.lblDel) {
                View sel = (View) dragEvent.getLocalState();
                LinearLayout src = (LinearLayout) sel.getParent();

                int srcIndex = -1;
                for (int i = 0; i < rows.size(); i++) {
                    if (rows.get(i).equals(src)) {
                        // Row and child position give the list index; for example, the third child
                        // of row2 gives 1 * 3 + 2 = 5.
                        srcIndex = i * 3 + src.indexOfChild(sel);
                        break;
                    }
                }

                imagePaths.remove(srcIndex);
            } else {
                View sel = (View) dragEvent.getLocalState();
                ViewGroup src = (ViewGroup) sel.getParent();
                int srcIndex = 0;
                for (int i = 0; i < rows.size(); i++) {
                    if (rows.get(i).equals(src)) {
                        srcIndex = i * 3 + src.indexOfChild(sel);
                        break;
                    }
                }

                //目标对象的父对象
                ViewGroup target = (ViewGroup) view.getParent();
                // Dropping an item on itself, or dragging the add button, changes nothing.
                if (sel.equals(view) || sel.equals(addPicButton)) return true;

                int targetIndex = 0;
                for (int i = 0; i < rows.size(); i++) {
                    if (rows.get(i).equals(target)) {
                        targetIndex = i * 3 + target.indexOfChild(view);
                        break;
                    }
                }

                // swap the dragged item with the drop target
                String srcImg = imagePaths.get(srcIndex);
                imagePaths.set(srcIndex, imagePaths.get(targetIndex));
                imagePaths.set(targetIndex, srcImg);
            }

            refreshGrid();
        } else if (dragEvent.getAction() != DragEvent.ACTION_DRAG_ENDED) {
            return true;
        }
        deleteButton.setVisibility(View.GONE);
        funButton.setVisibility(View.VISIBLE);
        publishButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes without saving; other keys get the default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    void openPicker() {
        FileUtil.setHandler((Handler) null);

        Intent intent = new Intent(this, PickerActivity.class);
        // With an empty album, either kind may be picked, up to 30 items.
        if (imagePaths.size() == 0) {
            //可以选择图片或者视频
            intent.putExtra("select_mode", 101);
            intent.putExtra("max_select_count", 30);
        } else {
            boolean filesAreAllVideo = true;
            // One image in the list is enough to switch to images-only mode.
            for (String path : imagePaths) {
                if (FileUtil.isImage(path)) {
                    filesAreAllVideo = false;
                    break;
                }
            }

            if (filesAreAllVideo) {
                //编辑视频，只能选择一个视频
                intent.putExtra("select_mode", 102);
                intent.putExtra("max_select_count", 1);
            } else {
                //只能选择图片
                intent.putExtra("select_mode", 100);
                // The limit is the space left, for example 18 more when 12 items are present.
                intent.putExtra("max_select_count", 30 - imagePaths.size());
            }
        }
        intent.putExtra("max_select_size", 188743680L); //180 MB
        startActivityForResult(intent, 200);
    }
}
