/*
 * Turns a layout into a simple file browser. The constructor finds the path label, header and
 * return buttons inside parent, loads the start directory, and attaches itself to the list as both
 * adapter and item-click handler. loadDirectory is the one place that changes the shown folder: it
 * lists, filters and sorts entries, then updates the header, list, path label, currentPath and
 * listener. Tapping a directory opens it, tapping a file reports it to the listener, and the two
 * return buttons go to rootPath or to the parent of currentPath. The listener can only be set
 * after construction, so the first load is never reported.
 */
package album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.onekey.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileListAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {
	private List<File> files;
	private LayoutInflater inflater;
	private TextView pathView;
	private View headerView;
	private View returnRootView; // 返回根目录
	private View returnPreView; // 返回上一级目录
	/**
	 * When non-empty, only files whose names end with it, matched case-sensitively, are listed;
	 * directories always pass.
	 */
	private String suffix = ""; // 文件后缀名过滤(为空显示全部)
	private Bitmap folderIcon, fileIcon;
	private String rootPath; // 根目录路径
	private String currentPath; // 当前目录路径
	private FileActionListener listener;

	// 列表项视图缓存
	private class FileViewHolder {
		TextView nameView;
		ImageView iconView;
	}

	public interface FileActionListener {
		void onFileSelected(File file);
		void onDirectoryChanged(File directory);
	}

	public FileListAdapter(View parent, String rootPath, String defaultPath) {
		this.rootPath = rootPath;
		Context context = parent.getContext();
		inflater = LayoutInflater.from(context);
		folderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_folder1);
		fileIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_file1);
		// 控件初始化
		pathView = (TextView) parent.findViewById(R.id.curPath);
		headerView = parent.findViewById(R.id.layoutFileListHeader);
		returnRootView = parent.findViewById(R.id.layoutReturnRoot);
		returnPreView = parent.findViewById(R.id.layoutReturnPre);
		returnRootView.setOnClickListener(this);
		returnPreView.setOnClickListener(this);
		// A null or empty defaultPath starts the browser at rootPath.
		if (defaultPath != null && !defaultPath.isEmpty()) {
			loadDirectory(defaultPath);
		} else {
			loadDirectory(rootPath);
		}
		ListView listView = (ListView) parent.findViewById(R.id.list);
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);

	}

	private void loadDirectory(String path) {
		File file = new File(path);
		File[] listed = file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				if (file.isFile() && !suffix.isEmpty()) {
					return file.getName().endsWith(suffix);
				}
				return true;
			}
		});
		// 目录不可读时按空目录处理
		if (listed == null) {
			listed = new File[0];
		}
		// Arrays.asList gives a fixed-size list over the array, so sorting it in place works but
		// adding or removing entries would throw.
		files = Arrays.asList(listed);
		// Directories come before files, and each group is ordered by String.compareTo on the
		// name, which is case-sensitive, so "B" sorts before "a".
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {
				if (o1.isFile() && o2.isDirectory()) {
					return 1;
				} else if (o1.isDirectory() && o2.isFile()) {
					return -1;
				} else {
					return o1.getName().compareTo(o2.getName());
				}
			}
		});
		// 如果已经在根目录,则不显示返回根目录
		if (headerView != null) {
			// The test compares path strings, so a trailing slash or another spelling of rootPath
			// counts as not being at the root.
			headerView.setVisibility(path.equals(rootPath) ? View.GONE : View.VISIBLE);
		}
		notifyDataSetChanged();
		if (pathView != null) {
			pathView.setText(path);
		}
		currentPath = path;
		if (listener != null) {
			listener.onDirectoryChanged(file);
		}
	}

	// 设置文件/目录监听器
	public void setListener(FileActionListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	/**
	 * Ids are positions, which change after each directory load.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.file_item, null);
			holder = new FileViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.text);
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (FileViewHolder) convertView.getTag();
		}
		File file = files.get(position);
		holder.nameView.setText(file.getName());
		holder.iconView.setImageBitmap(file.isDirectory() ? folderIcon : fileIcon);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		String target;
		if (v.getId() == R.id.layoutReturnRoot) {
			target = rootPath;
		} else {
			// Clicks from any other view are ignored.
			if (v.getId() != R.id.layoutReturnPre) {
				return;
			}
			// The parent is derived from the path string, not looked up on the file system.
			target = new File(currentPath).getParent();
		}
		loadDirectory(target);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = files.get(position);
		// A file tapped while no listener is set is ignored.
		if (file.isDirectory()) {
			loadDirectory(file.getPath());
		} else if (listener != null) {
			listener.onFileSelected(file);
		}
	}
}
