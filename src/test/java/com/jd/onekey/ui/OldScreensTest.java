package com.jd.onekey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jd.onekey.ui.ScreenTestSupport.type;
import static com.jd.onekey.ui.ScreenTestSupport.text;
import static com.jd.onekey.ui.ScreenTestSupport.alertText;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.jd.onekey.R;
import com.jd.onekey.db.FriendDao;
import com.jd.onekey.db.FriendEntity;
import com.jd.onekey.util.AlbumUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import app.forward.ForwardHelper;

@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ForwardHelper.appContext = app;
    }

    @Test
    public void addFriendAddsAndEditsAFriendOfTheFriendsTable() {
        AddFriend add = Robolectric.buildActivity(AddFriend.class, new Intent(app, AddFriend.class)).setup().get();
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("昵称不能为空！", alertText());
        type(add, R.id.txtNick, "Tom");
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("微信号不能为空！", alertText());
        type(add, R.id.txtMmId, "t01");
        assertEquals("转发自【Tom/t01】", text(add, R.id.txtPre));
        type(add, R.id.txtPre, "");
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("前导语不能为空！", alertText());
        assertFalse(add.isFinishing());
        type(add, R.id.txtPre, "来自Tom的相册");
        ((CheckBox) add.findViewById(R.id.chkStatus)).setChecked(false);
        add.findViewById(R.id.btnSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());

        FriendDao dao = new FriendDao(app);
        FriendEntity active = new FriendEntity();
        active.setNickName("Ann");
        active.setMmId("a02");
        active.setPrefix("");
        active.setPrefixChecked(false);
        dao.save(active);
        List<FriendEntity> all = dao.getAllFirends();
        assertEquals(2, all.size());
        assertEquals("Ann", all.get(0).getNickName());
        FriendEntity tom = dao.load(all.get(1).getId());
        assertEquals("t01", tom.getMmId());
        assertEquals("来自Tom的相册", tom.getPrefix());
        assertFalse(tom.isStatus());
        assertTrue(tom.isPrefixChecked());

        Intent edit = new Intent(app, AddFriend.class).putExtra("FriendId", tom.getId());
        AddFriend editor = Robolectric.buildActivity(AddFriend.class, edit).setup().get();
        assertEquals("Tom", text(editor, R.id.txtNick));
        assertEquals("来自Tom的相册", text(editor, R.id.txtPre));
        assertFalse(((CheckBox) editor.findViewById(R.id.chkStatus)).isChecked());
        type(editor, R.id.txtNick, "Tommy");
        ((CheckBox) editor.findViewById(R.id.chkStatus)).setChecked(true);
        ((CheckBox) editor.findViewById(R.id.chkIfPre)).setChecked(false);
        editor.findViewById(R.id.btnSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        FriendEntity edited = dao.load(tom.getId());
        assertEquals("Tommy", edited.getNickName());
        assertEquals("转发自【Tommy/t01】", edited.getPrefix());
        assertTrue(edited.isStatus());
        assertFalse(edited.isPrefixChecked());
        assertEquals(2, dao.getAllFirends().size());
        assertNull(dao.load(999));

        AddFriend other = Robolectric.buildActivity(AddFriend.class, new Intent(app, AddFriend.class)).setup().get();
        other.findViewById(R.id.btnHelp).performClick();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("帮助", shadowOf(help).getTitle().toString());
        assertTrue(alertText().contains("活跃：在好友列表中"));
        other.findViewById(R.id.btnCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
        assertEquals(2, dao.getAllFirends().size());
    }

    private static void touch(String folder, String... names) throws IOException {
        new File(folder).mkdirs();
        for (String name : names) {
            FileOutputStream out = new FileOutputStream(new File(folder, name));
            out.write(1);
            out.close();
        }
    }

    private static BrowPhoto browse(Context app, int friendId, String type) {
        Intent intent = new Intent(app, BrowPhoto.class).putExtra("FriendId", friendId).putExtra("Type", type);
        BrowPhoto screen = Robolectric.buildActivity(BrowPhoto.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void browPhotoShowsAFriendsPhotosOrVideosInAGrid() throws IOException {
        touch(AlbumUtil.getExtractPath("7", "photo"), "a.jpg", "b.PNG", "c.mp4", "jdplandis.txt");
        touch(AlbumUtil.getExtractPath("7", "vedio"), "v.mp4", "x.jpg");

        BrowPhoto photos = browse(app, 7, "photo");
        assertEquals("所有相片", photos.getTitle().toString());
        assertEquals("本抽取结果包含所有（不区分）已转发或者导出的相片", ShadowToast.getTextOfLatestToast());
        RecyclerView grid = (RecyclerView) photos.findViewById(R.id.recyclerview);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(0).performClick();
        Intent shown = shadowOf(photos).getNextStartedActivity();
        assertEquals(PhotoBrowser.class.getName(), shown.getComponent().getClassName());
        assertTrue(shown.getStringExtra("PhotoPath").matches(".*/extract/7_photo/(a\\.jpg|b\\.PNG)"));
        photos.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(photos.isFinishing());

        BrowPhoto videos = browse(app, 7, "vedio");
        assertEquals("所有视频", videos.getTitle().toString());
        grid = (RecyclerView) videos.findViewById(R.id.recyclerview);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        Intent played = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertEquals("video/*", played.getType());
        assertTrue(played.getData().toString().startsWith("content://com.jd.onekey.provider/"));

        BrowPhoto none = browse(app, 8, null);
        assertEquals("所有相片", none.getTitle().toString());
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }
}
