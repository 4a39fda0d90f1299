package album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.onekey.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileListAdapterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private View add(LinearLayout parent, View view, int id) {
        view.setId(id);
        parent.addView(view);
        return view;
    }

    @Test
    public void browsesDirectoriesFirstAndReturnsToParentAndRoot() throws Exception {
        File root = tmp.getRoot();
        new File(root, "b.txt").createNewFile();
        new File(root, "a.txt").createNewFile();
        File zdir = new File(root, "zdir");
        zdir.mkdir();
        new File(zdir, "inner.jpg").createNewFile();

        Context context = RuntimeEnvironment.getApplication();
        LinearLayout parent = new LinearLayout(context);
        TextView curPath = (TextView) add(parent, new TextView(context), R.id.curPath);
        View header = add(parent, new LinearLayout(context), R.id.layoutFileListHeader);
        View returnRoot = add(parent, new TextView(context), R.id.layoutReturnRoot);
        View returnPre = add(parent, new TextView(context), R.id.layoutReturnPre);
        ListView list = (ListView) add(parent, new ListView(context), R.id.list);

        final File[] selected = new File[1];
        FileListAdapter adapter = new FileListAdapter(parent, root.getPath(), null);
        adapter.setListener(new FileListAdapter.FileActionListener() {
            public void onFileSelected(File file) { selected[0] = file; }
            public void onDirectoryChanged(File directory) { }
        });
        assertSame(adapter, list.getAdapter());
        assertEquals(3, adapter.getCount());
        assertEquals("zdir", ((File) adapter.getItem(0)).getName());
        assertEquals("a.txt", ((File) adapter.getItem(1)).getName());
        assertEquals("b.txt", ((File) adapter.getItem(2)).getName());
        assertEquals(View.GONE, header.getVisibility());

        adapter.onItemClick(list, null, 1, 1);
        assertEquals("a.txt", selected[0].getName());

        adapter.onItemClick(list, null, 0, 0);
        assertEquals(zdir.getPath(), curPath.getText().toString());
        assertEquals(1, adapter.getCount());
        assertEquals(View.VISIBLE, header.getVisibility());

        adapter.onClick(returnPre);
        assertEquals(root.getPath(), curPath.getText().toString());
        assertEquals(3, adapter.getCount());

        adapter.onItemClick(list, null, 0, 0);
        adapter.onClick(returnRoot);
        assertEquals(root.getPath(), curPath.getText().toString());
        assertEquals(View.GONE, header.getVisibility());
    }
}
