/*
 * Lets the user build or edit an album: a folder on storage holding a description and up to nine
 * images or one video, shown as a three-by-three grid of thumbnails. The grid rows and imagePaths
 * always move together, so the entry at index row*3 + position is the path behind that thumbnail,
 * and the add button sits in the slot right after the last one. onCreate reads the album path,
 * then initViews sizes the grid and loadAlbum fills it. Picking, drag-to-swap and drag-to-delete
 * change the grid and list, and saveAlbum copies outside files into the album folder and writes
 * the description and picture list.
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

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.jd.onekey.R;
import com.jd.pub.BaseActivity;
import com.jd.util.FileUtil;
import com.jd.util.LogUtil;
import album.AlbumItem;
import app.forward.ExportUtils;
import app.forward.ForwardHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddAlbum extends BaseActivity implements View.OnClickListener, View.OnDragListener {
    private TextView funLabel, saveLabel, closeLabel, deleteLabel,publishLabel;
    private ImageView addButton;
    private EditText descriptionEdit;
    private LinearLayout row1, row2, row3;
    /**
     * Stays null or empty for a new album until saveAlbum gives it a timestamped folder; paths
     * starting with it count as already stored in the album.
     */
    private String albumPath;
    /**
     * The record loaded from albumPath, or null for a new album, in which case saving writes the
     * published flag as false.
     */
    private AlbumItem album;
    /**
     * Paths in the same order as the thumbnails across row1, row2 and row3, with at most nine
     * entries.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Holds the most recent picker result; it is replaced on every handled result.
     */
    ArrayList<Media> selectedMedia = new ArrayList<>();
    /**
     * Album files dropped by removeFirstImage, kept here and deleted only when saveAlbum next runs
     * without an exception.
     */
    ArrayList<File> removedFiles = new ArrayList<>();


    private void showHelp()
    {
        // HTML-style text using bold and line-break tags, explaining drag-to-delete, the add
        // button and the rule that photos and videos can't be mixed.
        String message = "<b>操作说明</b>" + "<br/>" +
                "1：拖动图片到底部工具栏删除图片" + "<br/>" +
                "2：点击\"+\"添加图片" + "<br/>" +
                "<b>内容选择说明</b>" + "<br/>" +
                "1：空白动态可以选择相片或者视频，但不能同时选择相片和视频" + "<br/>" +
                "2：非空白动态，根据已有内容，只能选择相片或者视频" + "<br/>"+
                "3：如果是视频动态，则只能选择一个视频。如果您选择了多个视频，则自动使用您选择的第一个视频，丢弃其它的视频";
        ForwardHelper.showTitledAlert(this, "使用说明", message);
    }

    /**
     * Must run before pic is appended, because imagePaths.size() is read as the count already
     * shown. The add button is taken out of its current row, the thumbnail goes into row size/3,
     * and the button is put back after it.
     */
    private void addImage(String pic) {
        // With 0 to 2 items the button is in row1, 3 to 5 in row2, 6 to 8 in row3.
        if (imagePaths.size() <= 2)
            row1.removeView(addButton);
        else if (imagePaths.size() <= 5)
            row2.removeView(addButton);
        else if (imagePaths.size() <= 8)
            row3.removeView(addButton);

        ImageView imageView = createImageView(pic);
        imageView.setLayoutParams(addButton.getLayoutParams());
        imageView.setOnDragListener(this);

        // For example, with 4 items the new thumbnail becomes the fifth and goes to row index 1.
        int rowIndex = imagePaths.size() / 3; //row index
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // A press starts a drag carrying the thumbnail itself as local state, which onDrag reads
        // back, and swaps the toolbar for the delete label until the drag ends.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                    v.startDrag(ClipData.newPlainText("", ""), shadowBuilder, v, 0);
                    Log.i("DebugInfo", "启动拖动");

                    closeLabel.setVisibility(View.GONE);
                    funLabel.setVisibility(View.GONE);
                    publishLabel.setVisibility(View.GONE);
                    saveLabel.setVisibility(View.GONE);
                    deleteLabel.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        if (rowIndex == 0) { //row1
            row1.addView(imageView);

            // With two items this third thumbnail fills row1, so the button moves down to row2.
            if (imagePaths.size() == 2) //row1 becomes full
                row2.addView(addButton);
            else
                row1.addView(addButton);

        } else if (rowIndex == 1) { //row2
            row2.addView(imageView);

            if (imagePaths.size() == 5)
                row3.addView(addButton);
            else
                row2.addView(addButton);
        } else { //row3
            row3.addView(imageView);
            // With eight items this ninth thumbnail fills the grid, so the button is not put back.
            if (imagePaths.size() < 8)
                row3.addView(addButton);
        }

        imagePaths.add(pic);
    }

    //show image thumbnail
    private ImageView createImageView(String path) {
        // The bitmap is scaled toward 133 by 120 dp, and the view reuses the add button's layout
        // params so each thumbnail matches the slot size set in initViews.
        Bitmap bmp = AlbumUtil.adjustImage(path, ForwardHelper.dpToPx(133.0F), ForwardHelper.dpToPx(120.0F));

        ViewGroup.LayoutParams pl = addButton.getLayoutParams();
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(bmp);
        iv.setLayoutParams(pl);
        return iv;
    }

    /**
     * Removes the thumbnail in the grid's first slot and its path, then pulls the first child of
     * each following row up one row to keep the grid packed. Used when a picked video replaces the
     * current first item.
     */
    private void removeFirstImage() {
        if (imagePaths.size() == 0)
            return;
        // The view is taken from row1, so row is row1 and index is the position in row1, which is
        // 0.
        View deleteView = row1.getChildAt(0);
        LinearLayout row = (LinearLayout) deleteView.getParent();
        int index = -1;
        if (row == row1)
            index = row.indexOfChild(deleteView);
        else if (row == row2)
            index = 3 + row.indexOfChild(deleteView);
        else
            index = 6 + row.indexOfChild(deleteView);

        row.removeView(deleteView);

        // Only the first child of each later row moves up; that child may be the add button
        // itself.
        if(row == row1 && row2.getChildCount() > 0){
            deleteView = row2.getChildAt(0);
            row2.removeView(deleteView);
            row1.addView(deleteView);

            if(row3.getChildCount() > 0){
                deleteView = row3.getChildAt(0);
                row3.removeView(deleteView);
                row2.addView(deleteView);
            }

        } else if(row == row2 && row3.getChildCount() > 0){
            deleteView = row3.getChildAt(0);
            row3.removeView(deleteView);
            row2.addView(deleteView);
        }

        // Checked before the path is removed: nine entries means the grid was full and the button
        // was absent, so it goes back into row3.
        if (imagePaths.size() == 9)
            row3.addView(addButton);

        //delete image from storage when the album is saved
        if(!TextUtils.isEmpty(albumPath) && imagePaths.get(index).startsWith(albumPath)){
            File file =  new File(imagePaths.get(index));
            if(file.exists())
                removedFiles.add(file);
        }
        // The list is updated last, because the check above reads the path at index.
        imagePaths.remove(index);
    }

    /**
     * Rebuilds the grid from a stored album; a missing folder or record leaves a new empty album
     * with just the add button.
     */
    private void loadAlbum(){
        if(albumPath == null)
            return;
        if(new File(albumPath).exists())
            album = ExportUtils.loadRecord(new File(albumPath));
        if(album != null){
            descriptionEdit.setText(album.getContent());
            List<String> paths = AlbumUtil.getAlbumItemPics(albumPath);
            boolean textChanged = false;
            // Files that no longer exist are skipped and trigger one warning after the loop, so
            // the grid shows only readable items.
            for(String path : paths){
                if(new File(path).exists()){
                    addImage(path);
                } else {
                    textChanged = true;
                }
            }
            // If no path reaches addImage, the button has to be put back by hand.
            // initViews detached it earlier.
            if(imagePaths.size() == 0)
                row1.addView(addButton);
            if(textChanged){
                String message = "此相册包含的部分 图片/视频 已丢失，建议您删除此相册并重新下载或创建！";
                ForwardHelper.showTitledAlert(this,"提示",message);
            }
        } else
            row1.addView(addButton);
    }

    /**
     * Must run after albumPath is set, since an existing album detaches the add button here and
     * loadAlbum re-adds it after the thumbnails.
     */
    private void initViews() {
        descriptionEdit = (EditText) findViewById(R.id.txtDescription);
        funLabel = (TextView) findViewById(R.id.lblFun);
        publishLabel = (TextView) findViewById(R.id.lblPublish);
        saveLabel = (TextView) findViewById(R.id.lblSave);
        closeLabel = (TextView) findViewById(R.id.lblClose);
        // Hidden at start; the drag handlers never make it visible again.
        closeLabel.setVisibility(View.GONE);

        funLabel.setOnClickListener(this);
        saveLabel.setOnClickListener(this);
        closeLabel.setOnClickListener(this);
        publishLabel.setOnClickListener(this);

        addButton = (ImageView) findViewById(R.id.imgPic);
        // Three slots share the screen width less 30 dp, and each slot is 20 px shorter than it is
        // wide. For a 1080 px screen where 30 dp is 90 px, slots are 330 by 310 px, and the rows
        // take that height.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) (addButton.getLayoutParams());

        //calculate size;
        lp.width = (ForwardHelper.screenWidth - ForwardHelper.dpToPx(30.0F)) / 3;
        lp.height = lp.width - 20;
        lp.leftMargin = ForwardHelper.dpToPx(4.0F);

        row1 = (LinearLayout) findViewById(R.id.ll1);
        row2 = (LinearLayout) findViewById(R.id.ll2);
        row3 = (LinearLayout) findViewById(R.id.ll3);

        row1.getLayoutParams().height = lp.height;
        row2.getLayoutParams().height = lp.height;
        row3.getLayoutParams().height = lp.height;

        deleteLabel = (TextView) findViewById(R.id.lblDel);
        // The delete label takes drops so that onDrag can tell a delete from a swap by the id of
        // the view dropped on.
        deleteLabel.setOnDragListener(this);
        addButton.setOnClickListener(this);

        if(!TextUtils.isEmpty(albumPath))
            row1.removeView(addButton);
        loadAlbum();
    }

    /**
     * Saves first, ignoring the result, and then only checks that the accessibility service is
     * running. If not, a dialog that can't be dismissed by tapping outside sends the user to the
     * system accessibility settings.
     */
    private void publishAlbum(){
        saveAlbum();
        if(!ForwardHelper.isServiceRunning()){
            AlertDialog dlg = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("请开启辅助功能（或者无障碍）【朋友圈转发器】！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent iten = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                            startActivity(iten);
                        }
                    }).create();
            dlg.setCancelable(false);
            dlg.show();
        }
    }

    //save album
    private boolean saveAlbum() {
        // Returns true when all steps finished; any exception is logged and leaves the activity
        // open with false.
        try {
            // A new album gets a folder under the archive directory named by the current time in
            // milliseconds.
            if (TextUtils.isEmpty(albumPath))
                albumPath = FileUtil.getFolder("archive") + "/" + (new Date()).getTime();

            File albumDir = new File(albumPath);

            if(!albumDir.exists())
                albumDir.mkdirs();

            String unixstamp = albumPath;
            for (int i = 0; i < imagePaths.size(); i++){
                String path = imagePaths.get(i);
                // Only paths outside the album folder are copied; each copy is named by the
                // current milliseconds plus the source extension.
                if(!path.startsWith(unixstamp)){
                    String target = unixstamp + "/" + (new Date()).getTime() + FileUtil.getExtension(path);
                    FileUtil.copyFile(path,target);
                    // Removing and inserting at i keeps the order, so thumbnails still line up
                    // with paths.
                    imagePaths.remove(i);
                    imagePaths.add(i,target);
                    // The 100 ms pause makes the next copy get a later timestamp, so two copies
                    // can't share a name.
                    ForwardHelper.sleepMillis(100L);
                }
            }
            // An existing album keeps its published flag; a new one is written as not published.
            if(album == null)
                AlbumUtil.writeDis(albumPath, false, descriptionEdit.getText().toString());
            else
                AlbumUtil.writeDis(albumPath, album.isPublished(), descriptionEdit.getText().toString());
            AlbumUtil.writePics(albumPath, imagePaths);
            // Queued files are deleted only after the new picture list is written.
            for (File file : removedFiles)
                file.delete();
            removedFiles.clear();
            return true;
        } catch (Exception e){
            LogUtil.err(e);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles the request started by openPicker (code 200) when it returns that exact
        // result code.
        if (requestCode == 200 && resultCode == 19901026) {
            selectedMedia = data.getParcelableArrayListExtra("select_result");
            if(selectedMedia.size() == 0)
                return;
            int countImage = 0, countVideo = 0;
            for(Media item : selectedMedia){
                if(FileUtil.isImage(item.path))
                    countImage++;
                else
                    countVideo++;
            }
            // Mixing photos and videos is refused only for an empty album; for a non-empty one the
            // picker mode set in openPicker limits the choice.
            if(imagePaths.size() == 0 && (countImage > 0 && countVideo > 0)){
                ForwardHelper.showTitledAlert(this,"提示","您可以选择相片或者视频，但不能同时选择相片和视频！");
                return;
            }

            String notExists = "", exists = "";
            int addedVideoCount = 0;
            // Missing and duplicate paths are skipped and gathered into one message each, shown
            // after the loop.
            for(Media item : selectedMedia){
                if(!new File(item.path).exists()){
                    notExists += "\n" + item.path;
                    continue;
                }
                if(imagePaths.contains(item.path)){
                    exists += "\n" + item.path;
                    continue;
                }
                if(FileUtil.isVideo(item.path)) addedVideoCount++;
                // The first accepted video removes the current first item before being added, so
                // an album that held one video gets it replaced.
                if(addedVideoCount == 1){
                    removeFirstImage();
                }
                else if(addedVideoCount == 2){
                    // A second video stops the loop, so every later item in the selection is
                    // dropped and only the first video is used.
                    break;
                }
                addImage(item.path);
            }
            if(!TextUtils.isEmpty(notExists))
                ForwardHelper.showTitledAlert(this,"提示","以下图片/视频不存在" + notExists);
            if(!TextUtils.isEmpty(exists))
                ForwardHelper.showTitledAlert(this,"提示","以下图片/视频重复" + exists);

            if(addedVideoCount > 1)
                ForwardHelper.showTitledAlert(this,"提示","视频只能选择一个\n自动使用您所选择的第一个视频并且丢弃其它视频");
        }
    }

    @Override
    public void onClick(View v) {
        // Publish and Help leave the activity open; Save closes only when saving succeeded.
        if (v.getId() == R.id.lblPublish) {
            publishAlbum();
        } else if (v.getId() == R.id.lblSave){
            // On success the caller gets RESULT_OK (-1); on failure the screen stays open so
            // nothing is lost.
            if(saveAlbum())
                setResult(-1);
            else
                return;
            //close directly
            finish();
        } else if (v.getId() == R.id.lblClose) {
            // RESULT_CANCELED (0) tells the caller nothing was saved.
            setResult(0);
            finish();
            return;
        } else if(v.getId() == R.id.lblFun){
            showHelp();
        } else if(v.getId() == R.id.imgPic){
            openPicker();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_album);
        // Read before initViews, which decides from this path whether to load an existing album.
        albumPath = getIntent().getStringExtra("Path");
        initViews();
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        // Each thumbnail and the delete label receive these events. Returning true for every other
        // event, including ACTION_DRAG_STARTED, keeps them registered, so ACTION_DRAG_ENDED still
        // restores the toolbar when the drop lands elsewhere.
        int dragEvenetAction = dragEvent.getAction();
        if(dragEvenetAction == DragEvent.ACTION_DROP){
            Log.i("DebugInfo","ACTION_DROP");
            //拖动时释放，则删除移动的图片
            if(view.getId() == R.id.lblDel){
                // The local state is the thumbnail passed to startDrag in addImage. Its flat index
                // is row offset (0, 3 or 6) plus position.
                View deleteView = (View) dragEvent.getLocalState();
                LinearLayout row = (LinearLayout) deleteView.getParent();
                int index = -1;
                if (row == row1)
                    index = row.indexOfChild(deleteView);
                else if (row == row2)
                    index = 3 + row.indexOfChild(deleteView);
                else
                    index = 6 + row.indexOfChild(deleteView);

                // The grid is packed by the same one-child shift as removeFirstImage. For a, b, c
                // / d, e, f / g, +, dropping b gives a, c, d / e, f, g / +.
                row.removeView(deleteView);

                //补位
                if(row == row1 && row2.getChildCount() > 0){
                    deleteView = row2.getChildAt(0);
                    row2.removeView(deleteView);
                    row1.addView(deleteView);

                    if(row3.getChildCount() > 0){
                        deleteView = row3.getChildAt(0);
                        row3.removeView(deleteView);
                        row2.addView(deleteView);
                    }

                } else if(row == row2 && row3.getChildCount() > 0){
                    deleteView = row3.getChildAt(0);
                    row3.removeView(deleteView);
                    row2.addView(deleteView);
                }

                // Must come before the path is removed: a full list of nine means the button was
                // absent and now fits in row3.
                if (imagePaths.size() == 9)
                    row3.addView(addButton);

                //delete image from storage
                if(!TextUtils.isEmpty(albumPath) && imagePaths.get(index).startsWith(albumPath)){
                    // Unlike removeFirstImage, the album's copy is deleted at once and the list is
                    // saved right away so the stored list doesn't name a deleted file.
                    File file =  new File(imagePaths.get(index));
                    if(file.exists())
                        file.delete();
                }
                imagePaths.remove(index);
                saveAlbum();
            } else {
                //ACTION_DROP
                View viewMoved = (View)dragEvent.getLocalState();
                // Dropping on another thumbnail swaps the two views and their paths; the new order
                // is stored only at the next save.
                ViewGroup srcParent = (ViewGroup)viewMoved.getParent();

                int moveViewIndex = srcParent.indexOfChild(viewMoved);
                ViewGroup targetParent = (ViewGroup)view.getParent();

                // Dropping a thumbnail on itself changes nothing.
                if(viewMoved.equals(view)||viewMoved.equals(addButton))
                    return true;

                int targetViewIndex = targetParent.indexOfChild(view);

                // Taking out and inserting in this order swaps even within one row. In row a, b,
                // c, dropping a on c gives b, c, a, then c, b, a.
                srcParent.removeView(viewMoved);
                targetParent.addView(viewMoved,targetViewIndex);

                targetParent.removeView(view);
                srcParent.addView(view,moveViewIndex);

                // Positions in a row become flat indexes by adding 3 for row2 or 6 for row3,
                // matching imagePaths.
                if(srcParent == row2)
                    moveViewIndex += 3;
                else if (srcParent == row3)
                    moveViewIndex += 6;
                if(targetParent == row2)
                    targetViewIndex += 3;
                else if(targetParent == row3)
                    targetViewIndex += 6;

                String path = imagePaths.get(moveViewIndex);
                imagePaths.set(moveViewIndex,imagePaths.get(targetViewIndex));
                imagePaths.set(targetViewIndex,path);
            }
        }
        else if (dragEvenetAction == DragEvent.ACTION_DRAG_ENDED) {
            //some view was released
            Log.i("DebugInfo", "ACTION_DRAG_ENDED");
        }
        else
            return true;
        // Reached on a drop or when a drag ends: the delete label is hidden and the normal toolbar
        // shown again.
        deleteLabel.setVisibility(View.GONE);
        funLabel.setVisibility(View.VISIBLE);
        saveLabel.setVisibility(View.VISIBLE);
        publishLabel.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes without saving or setting a result, so the caller sees RESULT_CANCELED.
        // Other keys get the default behaviour.
        if(keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * The picker mode and limit come from what the album already holds, and the picked list
     * returns through onActivityResult with request code 200.
     */
    void openPicker() {
        FileUtil.setHandler((Handler) null);
        Intent intent = new Intent(this, PickerActivity.class);

        int imageCount = imagePaths.size();
        // Any image in the album means an image album, which may take only as many items as leave
        // nine in total; for example, 4 images allow 5 more.
        if(imageCount != 0){
            boolean hasImage = false;
            for(String path : imagePaths){
                if(FileUtil.isImage(path)){
                    hasImage = true;
                    break;
                }
            }
            if(hasImage){
                intent.putExtra("select_mode", 100);
                int maxSelectNum = 9 - imageCount;
                intent.putExtra("max_select_count", maxSelectNum);
            } else {
                // An album with items but no image is treated as a video album and allows one
                // pick, which onActivityResult uses to replace the current one.
                intent.putExtra("select_mode", 102);
                intent.putExtra("max_select_count", 1);
            }
        } else {
            // An empty album allows up to nine picks of either kind; mixing is refused later in
            // onActivityResult.
            intent.putExtra("select_mode", 101);
            intent.putExtra("max_select_count", 9);
        }
        intent.putExtra("max_select_size", 188743680L);  //180 MB
        startActivityForResult(intent, 200);
    }
}
