package com.jd.onekey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jd.onekey.ui.ScreenTestSupport.alertText;
import static com.jd.onekey.ui.ScreenTestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.onekey.R;
import com.jd.onekey.util.AlbumUtil;
import com.jd.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FriendAlbumTest {
    private String folder;
    private String older, old, today;
    private FriendAlbum screen;
    private ListView list;

    private String album(String name, String text, String label) {
        File dir = new File(folder, name);
        dir.mkdirs();
        AlbumUtil.writeDis(dir.getPath(), false, text);
        AlbumUtil.writeLbl(dir.getPath(), label);
        return dir.getPath();
    }

    @Before
    public void openFolder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        folder = FileUtil.getFolder("albums/家居");
        older = album("1700000000000", "北欧沙发", "家具");
        old = album("1700000100000", "冬季外套", "服装");
        today = album(String.valueOf(System.currentTimeMillis()), "今天的沙发", "家具");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendAlbum.class).putExtra("AlbumType", 1).putExtra("Path", folder);
        screen = Robolectric.buildActivity(FriendAlbum.class, intent).setup().get();
        list = screen.findViewById(R.id.lstAlbum);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    }

    private void tap(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tick(int row) {
        ((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.chk)).performClick();
    }

    private String counter() {
        return ((TextView) screen.findViewById(R.id.lblCnt)).getText().toString();
    }

    private ArrayList<String> names() {
        return new ArrayList<>(Arrays.asList(new File(folder).list()));
    }

    @Test
    public void listsTheFolderAndFiltersByDayKeywordAndLabel() throws Exception {
        assertEquals("(3)", screen.getTitle().toString());
        tap(R.id.rdoDateToday);
        assertEquals(1, list.getAdapter().getCount());
        tap(R.id.rdoDateAll);
        ((EditText) screen.findViewById(R.id.txtKey)).setText("外套，北欧");
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) screen.findViewById(R.id.txtKey)).setText("");

        tap(R.id.btnType);
        ShadowActivityResult started = new ShadowActivityResult(screen);
        assertEquals(SetLookRange.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("LabelFilter", started.intent.getStringExtra("Type"));
        started.reply(new Intent().putStringArrayListExtra("Types", new ArrayList<>(Arrays.asList("服装"))));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void tickingRowsAndTheSelectionToolsUpdateTheCounter() {
        tick(1);
        assertEquals("已选：1/3", counter());
        tap(R.id.lblToTop);
        assertEquals("已选：2/3", counter());
        tap(R.id.lblSelRev);
        assertEquals("已选：1/3", counter());
        tap(R.id.lblSelAll);
        assertEquals("已选：3/3", counter());
        tap(R.id.lblSelCancel);
        assertEquals("已选：0/3", counter());
        tick(1);
        tap(R.id.lblToBottom);
        assertEquals("已选：2/3", counter());
    }

    @Test
    public void reorderingRenamesTheAlbumFolders() throws Exception {
        tick(2);
        Object shown = list.getAdapter();
        tap(R.id.lblTop);
        String top = new File(today).getName();
        waitFor(() -> !new File(older).exists());
        assertTrue(new File(folder, String.valueOf(Long.parseLong(top) + 100)).exists());

        waitFor(() -> list.getAdapter() != shown && list.getAdapter().getCount() == 3);
        ArrayList<String> before = names();
        tick(0);
        tap(R.id.lblDown);
        waitFor(() -> AlbumUtil.getAlbumDes(today).equals("北欧沙发"));
        assertEquals(before.size(), names().size());
    }

    @Test
    public void deletesTheSelectedAfterConfirmingAndCollectsIntoTheArchive() throws Exception {
        tick(1);
        tap(R.id.lblHouse);
        waitFor(() -> "已收藏到“收藏的相册”中".equals(alertText()));
        assertEquals("冬季外套", AlbumUtil.getAlbumDes(FileUtil.getFolder("archive") + "/" + new File(old).getName()));

        tick(1);
        tap(R.id.lblDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !new File(old).exists() && list.getAdapter().getCount() == 2);
        assertTrue(new File(older).exists());
    }

    @Test
    public void copiesAndMovesToAFolderChosenInSelFolder() throws Exception {
        String other = FileUtil.getFolder("albums/服装");
        tick(1);
        tap(R.id.lblCopy);
        ShadowActivityResult choose = new ShadowActivityResult(screen);
        assertEquals(SelFolder.class.getName(), choose.intent.getComponent().getClassName());
        SelFolder selFolder = Robolectric.buildActivity(SelFolder.class, choose.intent).setup().get();
        ListView folders = selFolder.findViewById(R.id.lstFolder);
        int row = -1;
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if (((TextView) folders.getAdapter().getView(i, null, folders)).getText().toString().equals("服装")) row = i;
        }
        folders.performItemClick(null, row, row);
        assertEquals(other, shadowOf(selFolder).getResultIntent().getStringExtra("Folder"));
        Object shown = list.getAdapter();
        choose.reply(shadowOf(selFolder).getResultIntent());
        waitFor(() -> new File(other, new File(old).getName()).isDirectory() && list.getAdapter() != shown);
        assertTrue(new File(old).exists());

        tick(2);
        tap(R.id.lblMove);
        new ShadowActivityResult(screen).reply(new Intent().putExtra("Folder", other));
        waitFor(() -> !new File(older).exists() && new File(other, new File(older).getName()).isDirectory());
    }

    @Test
    public void pickAlbumReturnsTheChosenAlbumsOfAFolder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickAlbum.class).putExtra("FolderPath", folder).putExtra("OpType", 2);
        PickAlbum pick = Robolectric.buildActivity(PickAlbum.class, intent).setup().get();
        ListView albums = pick.findViewById(R.id.lstAlbum);
        for (int i = 0; i < 100 && albums.getAdapter() == null; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(3, albums.getAdapter().getCount());
        ((CheckBox) albums.getAdapter().getView(0, null, albums).findViewById(R.id.chk)).performClick();
        ((CheckBox) albums.getAdapter().getView(2, null, albums).findViewById(R.id.chk)).performClick();
        assertEquals("已选：2/3", ((TextView) pick.findViewById(R.id.lblCnt)).getText().toString());
        pick.findViewById(R.id.btnOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals(Arrays.asList(today, older), shadowOf(pick).getResultIntent().getStringArrayListExtra("Albums"));
    }

    /** The last activity a screen started for a result, and its answer. */
    private static class ShadowActivityResult {
        final Activity from;
        final Intent intent;

        ShadowActivityResult(Activity from) {
            this.from = from;
            this.intent = shadowOf(from).getNextStartedActivityForResult().intent;
        }

        void reply(Intent data) {
            shadowOf(from).receiveResult(intent, Activity.RESULT_OK, data);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
