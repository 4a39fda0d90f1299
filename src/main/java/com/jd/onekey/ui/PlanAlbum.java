/*
 * Activity that manages the albums of one plan folder. The user can check albums, reorder or
 * remove them, write per-album visibility and reminder files, and start forwarding through
 * ForwardHelper's accessibility service. Reorder and remove change the path list, write it to
 * albums.txt beside albumPath, then call reloadAlbums. That runs AlbumLoader on a worker thread
 * behind a progress dialog, and LoadDoneTask rebuilds the adapter. Checks live in the adapter's
 * position-keyed map and are read back through getSelectedAlbums, which also updates the count
 * label. Group pickers report back through onActivityResult using request codes 103, 104 and 105.
 */
package com.jd.onekey.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jd.onekey.R;
import com.jd.onekey.mass.GroupList;
import com.jd.pub.Constant;
import com.jd.util.FileUtil;
import com.jd.util.LogUtil;

import album.AlbumAdapter;
import album.AlbumItem;

import app.forward.ForwardHelper;
import app.remote.LicenseInfo;
import com.jd.cls.PlanDef;
import app.remote.SaleService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PlanAlbum extends AppCompatActivity implements View.OnClickListener{
    /**
     * Comes from the "Path" intent extra; whatever FileUtil.getFileName returns for it is cut out
     * to find the folder holding albums.txt.
     */
    String albumPath;
    /**
     * Schedule settings read by ForwardHelper.loadConfig, used only to build the info label in
     * onCreate.
     */
    PlanDef albumInfo;
    ListView albumList;
    TextView infoLabel,countLabel,selectAllLabel,reverseSelLabel,cancelSelLabel,topLabel,bottomLabel,upLabel,
                downLabel,addLabel,deleteLabel,pyqLabel;
    /**
     * Positions in this list match keys in the adapter's checked map, so albums.get(i) gives the
     * path for check i.
     */
    List<AlbumItem> albums;
    /**
     * Ordered paths that saveAlbumList writes out and that LoadDoneTask matches against when
     * restoring checks.
     */
    ArrayList<String> albumPaths;
    /**
     * Only assigned by LoadDoneTask, so a new adapter with fresh check state replaces it on every
     * reload.
     */
    AlbumAdapter albumAdapter;
    /**
     * Created in onCreate, so it is tied to the main thread's looper.
     */
    Handler handler=null;
    /**
     * Each reload replaces this with a new dialog; LoadDoneTask dismisses it if it is not null.
     */
    ProgressDialog loadingDialog;

    // 刷新相册。如果参数selected非空，则相册刷新完毕后选中列表中指定的相册
    private void reloadAlbums(List selected){
        // A new dialog is made on every call, and it stays up until LoadDoneTask dismisses it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setTitle("请稍候");
        loadingDialog.setMessage("正在加载...");
        loadingDialog.show();
        // Loading runs off the UI thread; selected goes to the loader so LoadDoneTask can re-check
        // those paths afterward.
        new Thread(new AlbumLoader(this,selected)).start();
    }

    private void setAllChecked(boolean chk){
        HashMap<Integer,Boolean> cs=albumAdapter.getCheckedStates();
        // Walks keys 0 to size-1, which relies on the map holding one entry per list position.
        for(int i=0;i<cs.size();i++)
            cs.put(i,chk);
        albumAdapter.notifyDataSetChanged();
        // Called after the change so the count label shows the new total.
        getSelectedAlbums();
    }
    private void reverseSelection(){
        HashMap<Integer,Boolean> cs=albumAdapter.getCheckedStates();
        for(int i=0;i<cs.size();i++)
            cs.put(i,!cs.get(i));
        albumAdapter.notifyDataSetChanged();
        getSelectedAlbums();
    }

    // 在顶部上移选中条目（实际上是将上一个移到选中项的下方）
    private void moveUp(){
        // Example: albumPaths [A,B,C,D] with C and D checked gives firstPos 2, so B is taken from
        // position 1. After removal the list is [A,C,D]; B is then inserted at 2+2-1=3, giving
        // [A,C,D,B]. The checked block moves up one place.
        List<String> selected=getSelectedAlbums();
        if(selected.isEmpty()){
            ForwardHelper.showTitledAlert(this,"提示","请选择要移动的相册");
            return;
        }
        // Stays 0 when the first selected path is not found, so that case is reported as already
        // at the top.
        int firstPos=0;
        for(int i=0;i<albumPaths.size();i++)
            if(albumPaths.get(i).equals(selected.get(0))) {
                firstPos = i;
                break;
            }
        if(firstPos==0) {
            ForwardHelper.showTitledAlert(this,"提示","已在顶部，不能再上移！");
            return;
        }
        String album=albumPaths.get(firstPos-1);
        // remove(Object) deletes the first equal entry, and the list shifts left before the
        // insert.
        albumPaths.remove(album);
        albumPaths.add(firstPos+selected.size()-1,album);
        saveAlbumList();
        // Passing selected keeps the same albums checked after the reload, so the user can move
        // again.
        reloadAlbums(selected);
    }
    // 在底部下移选中条目（实际上是将下一个移到选中项的上方）
    private void moveDown(){
        // Example: [A,B,C,D] with B and C checked gives lastPos 2, so D is taken from position 3.
        // After removal the list is [A,B,C]; D is then inserted at 2-2+1=1, giving [A,D,B,C].
        List<String> selected=getSelectedAlbums();
        if(selected.isEmpty()){
            ForwardHelper.showTitledAlert(this,"提示","请选择要移动的相册");
            return;
        }
        // Stays 0 when the last selected path is not found; the bottom check then compares 0 with
        // the last index.
        int lastPos=0;
        for(int i=0;i<albumPaths.size();i++)
            if(albumPaths.get(i).equals(selected.get(selected.size()-1))) {
                lastPos = i;
                break;
            }
        if(lastPos==albumPaths.size()-1) {
            ForwardHelper.showTitledAlert(this,"提示","已在底部，不能再下移！");
            return;
        }
        String album=albumPaths.get(lastPos+1);
        albumPaths.remove(album);
        albumPaths.add(lastPos-selected.size()+1,album);
        saveAlbumList();
        reloadAlbums(selected);
    }
    /**
     * Selected paths are moved to the front, keeping their relative order, and checks are cleared
     * by reloading with null.
     */
    private void moveToTop(){
        List<String> selected=getSelectedAlbums();
        if(selected.isEmpty()){
            ForwardHelper.showTitledAlert(this,"提示","请选择要移动的相册");
            return;
        }
        // Going backward while inserting at 0 keeps display order. Example: [A,B,C,D] with B and D
        // checked first becomes [D,A,B,C], then [B,D,A,C].
        for(int i=selected.size()-1;i>=0;i--){
            albumPaths.remove(selected.get(i));
            albumPaths.add(0,selected.get(i));
        }
        saveAlbumList();
        reloadAlbums(null);
    }
    private void moveToBottom(){
        List<String> selected=getSelectedAlbums();
        if(selected.isEmpty()){
            ForwardHelper.showTitledAlert(this,"提示","请选择要移动的相册");
            return;
        }
        if(selected.isEmpty()){
            ForwardHelper.showTitledAlert(this,"提示","请选择要移动的相册");
            return;
        }
        // Going forward while appending keeps display order. Example: [A,B,C,D] with A and C
        // checked first becomes [B,C,D,A], then [B,D,A,C].
        for(int i=0;i<selected.size();i++){
            albumPaths.remove(selected.get(i));
            albumPaths.add(selected.get(i));
        }
        saveAlbumList();
        reloadAlbums(null);
    }
    // 删除相册
    private void removeSelectedAlbums(){
        // The list to edit is read fresh through ForwardHelper.loadAlbums rather than taken from
        // albumPaths, then written back without the checked paths.
        ArrayList<String> albums=ForwardHelper.loadAlbums(albumPath);
        List<String> selected=getSelectedAlbums();
        if(selected.isEmpty()){
            ForwardHelper.showTitledAlert(this,"提示","请选择要移除的相册");
            return;
        }
        for(String it:selected)
            albums.remove(it);
        String subDir= FileUtil.getFileName(albumPath);
        // String.replace cuts every occurrence of subDir. Example: if getFileName gives plan1 for
        // /sd/x/plan1, the result is /sd/x/ plus albums.txt.
        String albumsFile=albumPath.replace(subDir,"")+"albums.txt";
        ForwardHelper.saveListToFile(albumsFile,albums);
        reloadAlbums(null);
    }
    /**
     * Returns the checked items' getPath values in display order; these are compared with
     * entries of albumPaths when moving or removing.
     */
    final ArrayList<String> getSelectedAlbums(){
        ArrayList<String> selected=new ArrayList<>();
        // Each key is a list position; entries whose Boolean is true contribute the path of
        // albums.get(i).
        for(int i=0;i<albumAdapter.getCheckedStates().size();i++)
            if (albumAdapter.getCheckedStates().get(i))
                selected.add(albums.get(i).getPath());
        // Shows checked over total, for example 已选：2/5. Callers use this side effect to keep the
        // label current.
        countLabel.setText("已选："+selected.size()+"/"+albums.size());
        return selected;
    }
    private void saveAlbumList(){
        // Uses the same albums.txt location as removeSelectedAlbums and writes albumPaths in its
        // current in-memory order.
        String subDir= FileUtil.getFileName(albumPath);
        String albumsFile=albumPath.replace(subDir,"")+"albums.txt";
        ForwardHelper.saveListToFile(albumsFile,albumPaths);
    }
    // 转发选中的相册
    private void forwardSelected(){
        // These globals are set before the permission checks, so they stay changed even when the
        // method returns early.
        ForwardHelper.floatingLabel="单个转发";
        ForwardHelper.actionCode=Constant.OpType.OPJDBATCH;
        // Overlay permission is checked first because the choice dialogs below are shown as
        // overlay windows.
        if(!Settings.canDrawOverlays(this)){
            ForwardHelper.showOverlayPermissionDialog(this);
            return;
        }
        // The stop flag is cleared before the accessibility check, so the reset also happens when
        // the tip is shown instead.
        ForwardHelper.setStopRequested(false);
        if(!ForwardHelper.isAccessibilityOn()){
            showAccessibilityTip();
            return;
        }
        String msg;
        // A non-empty member notice replaces the whole forward path: it is shown as the alert, and
        // nothing is forwarded.
        if(!TextUtils.isEmpty(ForwardHelper.getMemberNotice())){
            msg=ForwardHelper.getMemberNotice();
        } else {
            // 距上次检查超过一小时时，在后台刷新授权信息
            if(new Date().getTime()-ForwardHelper.getGrantCheckTime()>=3600000L){
                // Refreshing the license runs on its own thread; any exception is only logged, so
                // the forward flow below is never held up.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // Without task settings there is no appId to look up, so the refresh
                            // is skipped.
                            if(ForwardHelper.getTaskSettings()==null)
                                return;
                            LicenseInfo license=SaleService.getSaleById(ForwardHelper.getTaskSettings().appId);
                            if(license!=null){
                                ForwardHelper.saveAppConfig(license);
                                ForwardHelper.checkRegistration(PlanAlbum.this,false);
                            }
                        }catch (Exception e){
                            LogUtil.err(e);
                        }
                    }
                }).start();
            }
            // Collected the same way as getSelectedAlbums but without touching the count label.
            List<String> selected=new ArrayList<>();
            for(int i=0;i<albumAdapter.getCheckedStates().size();i++)
                if (albumAdapter.getCheckedStates().get(i))
                    selected.add(albums.get(i).getPath());
            if(!selected.isEmpty()){
                // This first value is overwritten in both branches below; the net result is
                // OPJDSINGLE for one album and OPJDBATCH for several.
                ForwardHelper.actionCode = selected.size() == 1 ? Constant.OpType.OPJDSINGLE : Constant.OpType.OPJDBATCH;
                // Reset to -1 here; showForwardChoice sets 0, 1 or 2 only when the second WeChat
                // is enabled.
                ForwardHelper.shareMode = -1;
                // Several albums skip the forward or edit prompt and always use tran mode 1.
                if(selected.size()>1){
                    ForwardHelper.setTranMode(1);
                    ForwardHelper.actionCode=Constant.OpType.OPJDBATCH;
                    showForwardChoice();
                } else {
                    ForwardHelper.actionCode=Constant.OpType.OPJDSINGLE;
                    String tip=ForwardHelper.wrapBold("转发：")+"发送到朋友圈并自动发表<br/><br/>"
                            +ForwardHelper.wrapBold("编辑：")+"发送到朋友圈，不自动发表，可编辑文案等<br/><br/>"
                            +ForwardHelper.wrapHighlight("可能的问题：<br/>")
                            +"转发后图片顺序不对，请在转发设置中切换 “图片选择模式”";
                    // Built on the application context, so the window type must be set explicitly
                    // before show, or the dialog has no window token.
                    AlertDialog.Builder
                            builder = new AlertDialog.Builder(getApplicationContext(), android.R.style.Theme_DeviceDefault_Light_Dialog);
                    builder.setIcon( R.drawable.jd ).setTitle( "请选择" ).setMessage( ForwardHelper.fromHtml(tip) )
                            .setPositiveButton( "转发", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    ForwardHelper.setTranMode(1);
                                    showForwardChoice();
                                }
                            }).setNegativeButton("编辑", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // When the saved index is 1, edit mode is refused and no forward
                            // starts.
                            if(ForwardHelper.getSavedIndex()==1) {
                                ForwardHelper.showAlert(PlanAlbum.this,"两个微信都转发的情况下不能编辑！");
                            } else {
                                ForwardHelper.setTranMode(2);
                                showForwardChoice();
                            }
                        }
                    }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    AlertDialog dialog = builder.create();
                    // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlay windows;
                    // older releases use TYPE_SYSTEM_ALERT.
                    if (Build.VERSION.SDK_INT >= 26) //26 8.0
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    else
                        dialog.getWindow().setType( WindowManager.LayoutParams.TYPE_SYSTEM_ALERT );
                    dialog.show();
                    // Styling is applied after show, once the dialog's text views exist.
                    ForwardHelper.applyDialogTextStyle(dialog);
                }
                return;
            }
            // Reached only when nothing is checked, and it falls through to the shared alert.
            msg="请选择要转发的相册！";
        }
        ForwardHelper.showTitledAlert(this,"提示",msg);
    }
    // 提示开启无障碍服务
    private void showAccessibilityTip(){
        // Uses the activity context, so unlike the forward dialogs it needs no overlay window
        // type.
        new AlertDialog.Builder(this).setIcon( R.drawable.jd ).setTitle("提示")
                .setMessage(ForwardHelper.fromHtml(ForwardHelper.getServiceHint()))
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent it=new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                        // Request code START_SERVICE has no branch in onActivityResult; the toast tells the
                        // user which service to enable.
                        startActivityForResult(it,Constant.RequstCode.START_SERVICE);
                        // The toast names the app whose service must be turned on in the settings
                        // list.
                        Toast.makeText(PlanAlbum.this,"请找到并开启【"+ForwardHelper.getAppDisplayName()+"】",Toast.LENGTH_LONG).show();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
    }
    private void doForward(){
        // Paths are captured before any check is cleared, so clearing the list below does not lose
        // them.
        List<String> selected=new ArrayList<>();
        for(int i=0;i<albumAdapter.getCheckedStates().size();i++)
            if (albumAdapter.getCheckedStates().get(i))
                selected.add(albums.get(i).getPath());
        // Checks are cleared unless isBcSelected reports true; setAllChecked also refreshes the
        // count label.
        if(!ForwardHelper.isBcSelected())
            setAllChecked(false);
        // The service receives the paths in reverse display order; for example, A,B,C is handed
        // over as C,B,A.
        Collections.reverse( selected );
        // Forwarding runs on a new thread. The stop state is set before the service is flagged as
        // forwarding, and then the list is handed over.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.opt("管理转发");
                ForwardHelper.setStopState();
                ForwardHelper.accessService.setForwarding( true );
                // Recomputed from the count, overriding any value forwardSelected left.
                ForwardHelper.actionCode = selected.size() == 1 ? Constant.OpType.OPJDSINGLE : Constant.OpType.OPJDBATCH;
                ForwardHelper.accessService.forwardAlbums( selected );
            }
        });
        t.start();
    }
    private void showForwardChoice() {
        // With the second WeChat off, forwarding starts at once and shareMode keeps its earlier
        // value.
        if (!ForwardHelper.isDoubleWxEnabled())
            doForward();
        else {
            AlertDialog.Builder
                    builder = new AlertDialog.Builder(getApplicationContext(), android.R.style.Theme_DeviceDefault_Light_Dialog);
            // Negative sets shareMode 0, positive sets 1, neutral sets 2; each then calls
            // doForward.
            builder.setIcon( R.drawable.jd ).setTitle( "请选择" ).setMessage( ForwardHelper.fromHtml("请选择转发到微信还是分身") )
                    .setNegativeButton( "微信", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            ForwardHelper.shareMode = 0;
                            doForward();
                        }
                    }).setPositiveButton("分身", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    ForwardHelper.shareMode = 1;
                    doForward();
                }
            }).setNeutralButton("都转发", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // When getRunMode returns 2, the both option is refused and nothing is
                    // forwarded.
                    if(ForwardHelper.getRunMode()==2) {
                        ForwardHelper.showAlert(PlanAlbum.this,"个微信都转发的情况下不能编辑！");
                        return;
                    }
                    ForwardHelper.shareMode = 2;
                    doForward();
                }
            });
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            if (Build.VERSION.SDK_INT >= 26) //26 8.0
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            else
                dialog.getWindow().setType( WindowManager.LayoutParams.TYPE_SYSTEM_ALERT );
            dialog.show();
            ForwardHelper.applyDialogTextStyle(dialog);
        }
    }
    /**
     * isRmd selects JdPrompt.txt; otherwise JdWhoSee.txt is written. Each checked album folder
     * gets one file, and any existing file is deleted first. Example: isSee true with groups g1,g2
     * writes See, g1, g2 on three lines; the prompt file holds only the group lines. An exception
     * stops the remaining albums and skips the reload, and it is only logged.
     */
    private void writeVisibilityFiles(boolean isRmd,List<String> groups,boolean isSee){
        ArrayList<String> selected;
        try {
            selected=new ArrayList<>();
            // Checks are read when the picker result arrives, so changes made meanwhile decide
            // which folders are written.
            for(int i=0;i<albumAdapter.getCheckedStates().size();i++)
                if (albumAdapter.getCheckedStates().get(i))
                    selected.add(albums.get(i).getPath());
            for(String it:selected){
                String md = isRmd ? "JdPrompt.txt" : "JdWhoSee.txt";
                String fnm=it+"/"+md;
                File f=new File(fnm);
                if(f.exists())
                    f.delete();
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f)));
                if(!isRmd) {
                    bw.write(isSee?"See":"NotSee");
                    bw.newLine();
                }
                for(String g:groups){
                    bw.write(g);
                    bw.newLine();
                }
                bw.flush();
                bw.close();
            }
            // Reloading with null clears all checks once every file is written.
            reloadAlbums(null);
        } catch (Exception e) {
            LogUtil.err(e);
        }
    }
    // 设置谁可以看
    private void pickSeeGroups(boolean isSee){
        // The paths are gathered only to refuse an empty selection; the write step collects them
        // again when the result returns.
        ArrayList<String> selAlbums=new ArrayList<>();
        for(int i=0;i<albumAdapter.getCheckedStates().size();i++)
            if (albumAdapter.getCheckedStates().get(i))
                selAlbums.add(albums.get(i).getPath());
        if(selAlbums.size()==0){
            ForwardHelper.showTitledAlert(this,"提示","请选择要设置【谁可以看/不给谁看】的相册！");
            return;
        }

        Intent it=new Intent(this,GroupList.class);
        it.putExtra("SelType","Label");
        // 103 means who can see and 105 means who cannot see; onActivityResult turns the code back
        // into isSee.
        startActivityForResult(it,isSee?103:105);

    }
    // 设置相册提醒谁看
    private void pickRemindGroups(){
        ArrayList<String> selAlbums=new ArrayList<>();
        for(int i=0;i<albumAdapter.getCheckedStates().size();i++)
            if (albumAdapter.getCheckedStates().get(i))
                selAlbums.add(albums.get(i).getPath());
        if(selAlbums.size()==0){
            ForwardHelper.showTitledAlert(this,"提示","请选择要设置【提醒谁看】的相册！");
            return;
        }

        Intent it=new Intent(this,GroupList.class);
        it.putExtra("SelType","Label");
        // 104 is handled in onActivityResult as the reminder case.
        startActivityForResult(it,104);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result with request code 0 only reloads the list.
        if (requestCode == 0 && resultCode==RESULT_OK){
            reloadAlbums(null);
            return;
        }
        switch(requestCode){
            case 99:
                if(resultCode==RESULT_OK)
                    reloadAlbums(null);
                break;
            // SelFolder, started from lblAdd, returns a Folder extra. That folder and the
            // albums.txt directory go to PickAlbum, whose OK result comes back as 99 and reloads.
            case 100:
                if(resultCode==RESULT_OK){
                    String folderPath=data.getStringExtra("Folder");

                    Intent it=new Intent(this,PickAlbum.class);
                    String subDir= FileUtil.getFileName(albumPath);
                    String curFolder=albumPath.replace(subDir,"");
                    it.putExtra("Path",curFolder);
                    it.putExtra("FolderPath",folderPath);
                    it.putExtra("OpType",1);
                    startActivityForResult(it,99);
                }
                break;
            case 104:{
                if(resultCode==RESULT_OK) {
                    // Assumes the "ret" bundle is present; duplicates are dropped while first-seen
                    // order is kept, so a,b,a becomes a,b.
                    List<String> lbs=data.getBundleExtra("ret").getStringArrayList("Groups");
                    ArrayList<String> groups= new ArrayList<>();
                    for(String it:lbs) {
                        if (!groups.contains(it))
                            groups.add(it);
                    }
                    writeVisibilityFiles(true,groups,false);
                }
                break;
            }
            case 103:
            case 105: {
                if(resultCode==RESULT_OK) {
                    List<String> lbs=data.getBundleExtra("ret").getStringArrayList("Groups");
                    ArrayList<String> groups=new ArrayList<>();
                    for(String it:lbs) {
                        if (!groups.contains(it))
                            groups.add(it);
                    }
                    // The same group list serves both codes; only the See or NotSee header line
                    // differs.
                    if(requestCode==103) {
                        writeVisibilityFiles(false,groups,true);
                    } else {
                        writeVisibilityFiles(false,groups,false);
                    }
                }
                break;
            }
        }
    }

    /**
     * When largeFont is on, it applies only to direct children of clTop, not to nested views.
     */
    private void applyTopSettings(){
        if(ForwardHelper.largeFont){
            ConstraintLayout layout =findViewById(R.id.clTop);
            for(int i=0;i<layout.getChildCount();i++)
                ForwardHelper.applyLargeFont(layout.getChildAt(i));
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id; any id not matched here goes to removeSelectedAlbums, which among
        // the listeners set in onCreate is lblDel.
        if(v.getId()==R.id.lblSelAll)
            setAllChecked(true);
        else if(v.getId()==R.id.lblSelRev)
            reverseSelection();
        else if(v.getId()==R.id.lblSelCancel)
            setAllChecked(false);
        else if(v.getId()== R.id.lblAdd) {
            startActivityForResult(new Intent(this, SelFolder.class), 100);
        } else if (v.getId()==R.id.lblTop)
            moveToTop();
        else if (v.getId()==R.id.lblBottom)
            moveToBottom();
        else if(v.getId()==R.id.lblUp)
            moveUp();
        else if(v.getId()==R.id.lblDown)
            moveDown();
        else if(v.getId()==R.id.lblPyq){
            // The destination is set before forwardSelected so its checks and dialogs run with
            // destination 1.
            ForwardHelper.setTransDestination(1);
            forwardSelected();
        } else if(v.getId()==R.id.lblSeeRange) {
            pickSeeGroups(true);
        } else if(v.getId()==R.id.lblNotSee) {
            pickSeeGroups(false);
        } else if(v.getId()==R.id.lblPrompt)
            pickRemindGroups();
        else
            removeSelectedAlbums();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_plan_album );
        ForwardHelper.applyFullScreen(this);
        // Runs after setContentView so clTop can be found.
        applyTopSettings();
        albumList = (ListView) findViewById(R.id.lst);
        addLabel=findViewById(R.id.lblAdd);
        addLabel.setOnClickListener(this);
        deleteLabel=findViewById(R.id.lblDel);
        deleteLabel.setOnClickListener(this);
        infoLabel=findViewById(R.id.lblInfo);
        countLabel=findViewById(R.id.lblCnt);
        selectAllLabel=findViewById(R.id.lblSelAll);
        selectAllLabel.setOnClickListener(this);
        reverseSelLabel=findViewById(R.id.lblSelRev);
        reverseSelLabel.setOnClickListener(this);
        cancelSelLabel=findViewById(R.id.lblSelCancel);
        cancelSelLabel.setOnClickListener(this);
        topLabel=findViewById(R.id.lblTop);
        topLabel.setOnClickListener(this);
        // The four move labels keep their listeners but are hidden.
        topLabel.setVisibility(View.GONE);
        bottomLabel=findViewById(R.id.lblBottom);
        bottomLabel.setOnClickListener(this);
        bottomLabel.setVisibility(View.GONE);
        upLabel=findViewById(R.id.lblUp);
        upLabel.setOnClickListener(this);
        upLabel.setVisibility(View.GONE);
        downLabel=findViewById(R.id.lblDown);
        downLabel.setOnClickListener(this);
        downLabel.setVisibility(View.GONE);
        pyqLabel=findViewById(R.id.lblPyq);
        pyqLabel.setOnClickListener(this);
        findViewById( R.id.lblNotSee ).setOnClickListener(this);

        // 显示状态
        albumPath = getIntent().getStringExtra("Path");
        SimpleDateFormat fm =new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat tm=new SimpleDateFormat("HH:mm");
        albumInfo = ForwardHelper.loadConfig(albumPath);
        String info;
        String dest;
        // 0 and 1 map to single destinations; 2 and any other value mean both.
        switch (albumInfo.Des){
            case 0:
                dest = "微信";
                break;
            case 1:
                dest = "分身";
                break;
            case 2: default:
                dest = "微信和分身";
        }
        // When autoFollowBlocked is true, only the destination is shown; the schedule lines are
        // omitted.
        if(!ForwardHelper.autoFollowBlocked) {
            // Begin and End are shown as the date range, BeginTime as the start time and Interval
            // as the interval in minutes.
            info = "发送到：" + dest + "<br/>起止日期：" + fm.format(albumInfo.Begin) + "——" + fm.format(albumInfo.End)
                    + "<br/>开始时间：" + tm.format(albumInfo.BeginTime) + "    发圈间隔：" + albumInfo.Interval + "分钟";
            if(!TextUtils.isEmpty(albumInfo.Mark))
                info=ForwardHelper.wrapBold(albumInfo.Mark+"】<br/>")+info;
        } else {
            info = "发送到："+dest;
            if(!TextUtils.isEmpty(albumInfo.Mark))
                info=ForwardHelper.wrapBold(albumInfo.Mark+"<br/>")+info;
        }
        infoLabel.setText(ForwardHelper.fromHtml(info));
        // The field starts at the saved batch interval and is saved again after each edit.
        EditText txtInterval=(EditText)findViewById(R.id.txtInterval);
        txtInterval.setText(ForwardHelper.getBatchInterval()+"");
        // Each keystroke is saved as it is typed, so entering 15 stores 1 and then 15.
        txtInterval.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                int v=-1;
                try{
                    // An empty field is ignored without an alert, so the stored value stays as it
                    // was.
                    if(editable.toString().equals(""))
                        return;
                    v=Integer.parseInt(editable.toString());
                    // Zero or negative numbers are refused; text that does not parse raises
                    // NumberFormatException and gets the same alert from the catch.
                    if(v<=0){
                        ForwardHelper.showAlert(PlanAlbum.this,"请输入大于0的整数！");
                        return;
                    }
                    SharedPreferences sp=getSharedPreferences(ForwardHelper.getAppPackage(),MODE_PRIVATE);
                    SharedPreferences.Editor e= sp.edit();
                    e.putInt("BatchInterval",v);
                    // commit writes to storage synchronously on the UI thread.
                    e.commit();
                }catch (Exception err){
                    ForwardHelper.showAlert(PlanAlbum.this,"请输入大于0的整数！");
                }
            }
        });

        findViewById( R.id.lblPrompt ).setOnClickListener(this);
        findViewById( R.id.lblSeeRange ).setOnClickListener(this);
        handler = new Handler();
        // The first load restores no checks, so every album starts unchecked.
        reloadAlbums(null);
    }

    /**
     * Recomputing the selection has the side effect of updating the count label, which is all this
     * method is used for.
     */
    public void refreshCount() {
        getSelectedAlbums();
    }
}
