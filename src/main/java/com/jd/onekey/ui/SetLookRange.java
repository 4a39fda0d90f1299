/*
 * Lets the user check entries from a one-entry-per-line list in the config folder and save that
 * choice, with the mode taken from the "Type" extra. Prompt, SeeRange and Label write the checked
 * entries to a file in every folder of the "Path" extra, while LabelFilter returns them in a
 * "Types" extra on the result intent. loadItems fills items from disk, then applyFilter copies the
 * entries matching the text box into filteredItems and rebinds the list. Both lists hold the same
 * entry objects, so a check made in the filtered view is seen by saveLabels, which reads items.
 */
package com.jd.onekey.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;
import com.jd.util.FileUtil;
import com.jd.util.LogUtil;

import album.IpAdapter;
import app.forward.ForwardHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class SetLookRange extends AppCompatActivity implements View.OnClickListener {
    RadioGroup rangeGroup;
    RadioButton seeRadio;
    TextView titleView;
    TextView infoView;
    ListView listView;
    EditText labelInput;
    Button allButton;
    Button reverseButton;
    Button clearButton;
    Button setButton;
    Button closeButton;
    Button maintainButton;
    IpAdapter adapter;
    /**
     * Replaced in onCreate by the "Type" extra before anything reads it; every mode branch
     * compares against this value.
     */
    String type = "";
    /**
     * Every entry read from the file, checked or not; saveLabels writes from this list.
     */
    List<IpAdapter.IpEntry> items = new ArrayList<IpAdapter.IpEntry>();
    /**
     * The subset of items whose text contains the text box contents, sharing the same objects;
     * this is what the list shows.
     */
    List<IpAdapter.IpEntry> filteredItems = new ArrayList<IpAdapter.IpEntry>();
    /**
     * Target folders from the "Path" extra; only the modes other than LabelFilter write to them.
     */
    List<String> paths = null;
    /**
     * Previously chosen entries, read from the "Types" extra only in LabelFilter mode and used by
     * loadItems to pre-check them.
     */
    ArrayList<String> types = null;

    /**
     * Checks only the entries the filter currently shows; hidden entries keep their state.
     */
    private void selectAll() {
        for (IpAdapter.IpEntry ip : filteredItems) {
            ip.selected = true;
        }
        // adapter is the one applyFilter built last, so this redraws the list actually on screen.
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike selectAll and invertSelection, this unchecks every entry, including those hidden by
     * the filter.
     */
    private void clearSelection() {
        for (IpAdapter.IpEntry ip : items) {
            ip.selected = false;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Each save replaces the whole file, so saving with nothing checked leaves an empty file. This
     * is the "clear previous settings" case that showConfirmDialog warns about. Any exception is
     * logged and shown, and the activity then stays open with no result set.
     */
    private void saveLabels() {
        try {
            // The file name follows the mode: Prompt writes JdPrompt.txt, SeeRange writes
            // JdWhoSee.txt, and every other mode (Label) writes jdLbl.txt.
            if (!type.equals("LabelFilter")) {
                // 先写文件
                for (String path : paths) {
                    String ext;
                    if (type.equals("Prompt")) {
                        ext = "/JdPrompt.txt";
                    }
                    else if (type.equals("SeeRange")) {
                        ext = "/JdWhoSee.txt";
                    }
                    else {
                        ext = "/jdLbl.txt";
                    }

                    String fname = path + ext;
                    File f = new File(fname);
                    if (f.exists()) {
                        f.delete();
                    }
                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f)));
                    try {
                        if (type.equals("SeeRange")) {
                            // The See/NotSee header is written only when at least one entry is
                            // checked, so an empty SeeRange save leaves a completely empty file.
                            boolean selected = false;
                            for (IpAdapter.IpEntry ip : items) {
                                if (ip.selected) {
                                    selected = true;
                                    break;
                                }
                            }
                            if (selected) {
                                bw.write(seeRadio.isChecked() ? "See" : "NotSee");
                                bw.newLine();
                            }
                        }

                        for (IpAdapter.IpEntry ip : items) {
                            if (ip.selected) {
                                bw.write(ip.ip);
                                bw.newLine();
                            }
                        }
                        // In Label mode the text box doubles as a new label: its text goes after
                        // the checked entries, so checked "A" and typed "B" give the lines A then
                        // B.
                        if (type.equals("Label") && !TextUtils.isEmpty(labelInput.getText())) {
                            bw.write(labelInput.getText().toString());
                            bw.newLine();
                        }

                        bw.flush();
                    } finally {
                        bw.close();
                    }
                }
            } else {
                // Example: with nothing checked and "B" typed, Types becomes ["B"]; with "A"
                // checked, the typed text is ignored and Types is ["A"].
                ArrayList<String> selectedTypes = new ArrayList<>();
                for (IpAdapter.IpEntry ip : items) {
                    if (ip.selected) {
                        selectedTypes.add(ip.ip);
                    }
                }
                if (selectedTypes.isEmpty()) {
                    if (!TextUtils.isEmpty(labelInput.getText())) {
                        selectedTypes.add(labelInput.getText().toString());
                    }
                }
                // The extra goes on the intent that started this activity, and that same intent is
                // handed back as the result data below.
                getIntent().putStringArrayListExtra("Types", selectedTypes);
            }

            if (!type.equals("LabelFilter")) {
                setResult(AppCompatActivity.RESULT_OK);
            }
            else {
                setResult(AppCompatActivity.RESULT_OK, getIntent());
            }
            finish();
        }
        catch (Exception ex) {
            LogUtil.err(ex);
            ForwardHelper.showAlert(this, "保存失败！");
        }
    }

    /**
     * Label and LabelFilter read JdType.txt and the other modes read JdTitle.txt, the same two
     * lists the maintain button opens as "Type" and "Title".
     */
    private void loadItems() {
        try {
            String fname;
            if (type.equals("Label") || type.equals("LabelFilter")) {
                fname = FileUtil.getConfigFolder() + "/JdType.txt";
            }
            else {
                fname = FileUtil.getConfigFolder() + "/JdTitle.txt";
            }
            File f = new File(fname);
            // Earlier entries and their checks are discarded, so after a reload every check is
            // lost except those LabelFilter restores from types.
            items.clear();
            if (f.exists()) {
                InputStreamReader tr = new InputStreamReader(new FileInputStream(fname));
                BufferedReader br = new BufferedReader(tr);
                try {
                    while (true) {
                        String line = br.readLine();
                        // readLine returns null at end of file, which isEmpty also treats as
                        // empty, so reading stops there or at the first blank line, and later
                        // lines are never loaded.
                        if (TextUtils.isEmpty(line)) {
                            break;
                        }
                        IpAdapter.IpEntry ip = new IpAdapter.IpEntry();
                        ip.ip = line;
                        ip.selected = false;
                        // Only LabelFilter restores prior choices; an entry is checked when it
                        // exactly equals one of the passed types.
                        if (type.equals("LabelFilter")) {
                            for (String t : types) {
                                if (ip.ip.equals(t)) {
                                    ip.selected = true;
                                    break;
                                }
                            }
                        }
                        items.add(ip);
                    }
                } finally {
                    br.close();
                    tr.close();
                }
            }
            // Runs even when the file is missing, leaving an empty list on screen.
            applyFilter();
        }
        catch (Exception ex) {
            LogUtil.err(ex);
        }
    }

    /**
     * Matching is a plain case-sensitive substring test; an empty box keeps every entry.
     */
    private void applyFilter() {
        filteredItems.clear();
        for (IpAdapter.IpEntry ip : items) {
            if (TextUtils.isEmpty(labelInput.getText()) || ip.ip.contains(labelInput.getText().toString())) {
                filteredItems.add(ip);
            }
        }
        // A new adapter is built each time, and the field is replaced so the button handlers
        // notify the adapter the list is actually using.
        adapter = new IpAdapter(this, filteredItems);
        listView.setAdapter(adapter);
    }

    /**
     * Reached only when saveOrConfirm finds nothing to save; continuing calls saveLabels, which
     * then writes files holding no entries.
     */
    private void showConfirmDialog() {
        String msg;
        if (type.equals("Label")) {
            msg = "您没有输入或者选择分类，继续执行将清除先前的设置。<br/><br/>是否继续执行？";
        }
        else {
            msg = "您没有选择标签，继续执行将清除先前的设置。<br/><br/>是否继续执行？";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setIcon(R.drawable.jd);
        builder.setTitle("提示");
        builder.setMessage(ForwardHelper.fromHtml(msg));
        builder.setPositiveButton("继续执行", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveLabels();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Any OK result reloads, and here that can only come from LabelMaintain started with request
     * code 1, so entries edited there show up at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == AppCompatActivity.RESULT_OK) {
            loadItems();
        }
    }

    /**
     * Flips only the visible entries; with three shown and one checked, two end up checked.
     */
    private void invertSelection() {
        for (IpAdapter.IpEntry ip : filteredItems) {
            ip.selected = !ip.selected;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * LabelFilter always saves directly, because an empty choice is a valid filter; Label also
     * saves when text was typed, since that text is written as a label.
     */
    private void saveOrConfirm() {
        boolean selected = false;
        for (IpAdapter.IpEntry ip : filteredItems) {
            if (ip.selected) {
                selected = true;
                break;
            }
        }

        if (selected ||
                (type.equals("Label") && !TextUtils.isEmpty(labelInput.getText())) ||
                (type.equals("LabelFilter"))) {
            saveLabels();
        }
        else {
            showConfirmDialog();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAll) {
            selectAll();
        }
        else if (v.getId() == R.id.btnReverse) {
            invertSelection();
        }
        else if (v.getId() == R.id.btnClear) {
            clearSelection();
        }
        else if (v.getId() == R.id.btnSet) {
            saveOrConfirm();
        }
        else if (v.getId() == R.id.btnMaintain) {
            // Prompt and SeeRange maintain the titles list and the other modes the types list,
            // matching the file loadItems reads for each mode.
            Intent i;
            if (type.equals("Prompt") || type.equals("SeeRange")) {
                i = new Intent(SetLookRange.this, LabelMaintain.class);
                i.putExtra("Type", "Title");
            }
            else {
                i = new Intent(SetLookRange.this, LabelMaintain.class);
                i.putExtra("Type", "Type");
            }
            startActivityForResult(i, 1);
        }
        else {
            setResult(AppCompatActivity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_look_range);

        titleView = (TextView)findViewById(R.id.lblTitle);
        infoView = (TextView)findViewById(R.id.lblInfo);
        rangeGroup = (RadioGroup)findViewById(R.id.rgp);
        seeRadio = (RadioButton)findViewById(R.id.rdoSee);
        RadioButton notSeeRadio = (RadioButton)findViewById(R.id.rdoNotSee);
        labelInput = (EditText) findViewById(R.id.txtLabel);
        allButton = (Button)findViewById(R.id.btnAll);
        reverseButton = (Button)findViewById(R.id.btnReverse);
        clearButton = (Button)findViewById(R.id.btnClear);
        setButton = (Button)findViewById(R.id.btnSet);
        closeButton = (Button)findViewById(R.id.btnClose);
        allButton.setOnClickListener(this);
        reverseButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        setButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        maintainButton = (Button)findViewById(R.id.btnMaintain);
        maintainButton.setOnClickListener(this);

        // Must be read before the checks below and before loadItems, since every mode test calls
        // equals on it.
        type = getIntent().getStringExtra("Type");

        // The See/NotSee choice only matters in SeeRange mode, where saveLabels writes it as the
        // first line.
        if (!type.equals("SeeRange")) {
            rangeGroup.setVisibility(View.GONE);
        }

        String msg;
        if (type.equals("Prompt")) {
            msg = "标签在一键转发的主窗口进行维护，应该和微信通讯录中的标签保持一致。<br/>" +
                    "通过标签来指定【提醒谁看】和【谁可以看】" +
                    ForwardHelper.wrapValue("<br/>重要提示<br/>") +
                    "请在【微信>我>设置>新消息通知>新消息系统通知】中关闭 “横幅通知/悬浮通知”，以免在转发时，聊天消息通知影响【提醒谁看】的设置！";
        }
        else {
            msg = "标签在一键转发的主窗口进行维护，应该和微信通讯录中的标签保持一致。<br/>" +
                    "通过标签来指定【提醒谁看】和【谁可以看】";
        }
        infoView.setText(ForwardHelper.fromHtml(msg));

        if (type.equals("Prompt")) {
            titleView.setText("提醒谁看");
            labelInput.setHint("请输入搜索过滤条件");
            maintainButton.setText("标签维护");
        }
        else if (type.equals("SeeRange")) {
            titleView.setText("谁可以看/不给谁看");
            labelInput.setHint("请输入搜索过滤条件");
            maintainButton.setText("标签维护");
        }
        else if (type.equals("LabelFilter")) {
            infoView.setText("请选择要显示的相册的分类");
            titleView.setText("按分类显示");
            maintainButton.setText("分类维护");
            // Has to be set before loadItems runs, because loadItems reads it to pre-check entries
            // in this mode.
            types = getIntent().getStringArrayListExtra("Types");
            labelInput.setHint("请输入搜索过滤条件");
        }
        else {
            // Label mode keeps the layout's own hint and maintain button text.
            infoView.setText("分类在一键转发的主窗口进行维护");
            titleView.setText("相册分类");
        }

        // Only the writing modes use these folders; LabelFilter returns its choice in the result
        // intent instead.
        paths = getIntent().getStringArrayListExtra("Path");

        listView = (ListView)findViewById(R.id.lst);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Refilters on every edit; checks survive the rebuilt adapter because they live on the
        // shared entry objects.
        labelInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                applyFilter();
            }
        });

        // Runs last, because it and applyFilter read the mode, types, the text box and the list
        // view, all set above.
        loadItems();
    }
}
