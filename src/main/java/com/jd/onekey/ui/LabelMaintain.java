/*
 * Lets the user keep a list of text labels stored one per line in a file under the config folder,
 * with the Type extra choosing between a label file and a category file. Adding and deleting both
 * change the in-memory list, then rewrite the file sorted and reload it, so the list shown
 * afterwards comes from the file. Typing in the input box filters the shown rows by substring
 * after each edit. The selected flags on the entries decide what gets deleted, and entries loaded
 * from the file always start unselected.
 */
package com.jd.onekey.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;
import com.jd.util.FileUtil;
import com.jd.util.LogUtil;

import app.forward.ForwardHelper;
import album.IpAdapter;
import album.IpAdapter.IpEntry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LabelMaintain extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Holds only the folder until onCreate appends the file name, so loadLabels and saveLabels
     * must not run before that.
     */
    String filePath = FileUtil.getConfigFolder();
    String type="Title";
    TextView promptView, titleView;
    List<IpEntry> labels=new ArrayList<IpEntry>();
    IpAdapter adapter;
    /**
     * Holds the same entry objects as labels, so a selected flag set through the filtered view is
     * also seen by deleteSelected.
     */
    List<IpEntry> filteredLabels=new ArrayList<IpEntry>();
    EditText labelInput;
    ListView labelList;
    Button deleteButton, closeButton, addButton, helpButton;
    private void addLabel()
    {
        if(TextUtils.isEmpty(labelInput.getText()))
        {
            ForwardHelper.showAlert(this, type.equals("Title")?"请输入要添加的标签！":"请输入要添加的分类！");
            return;
        }
        // Duplicates are found by an exact, case-sensitive string match against all labels, not
        // only the filtered ones.
        for(IpEntry e: labels)
        {
            if(e.ip.equals(labelInput.getText().toString()))
            {
                ForwardHelper.showTitledAlert(this,"提示", "不能添加重复的标签！");
               return;
            }
        }
        IpEntry ip=new IpEntry();
        ip.ip=labelInput.getText().toString();
        ip.selected=false;
        labels.add(ip);
        // Clearing the box fires the text watcher, so filterLabels runs here and shows every label
        // before the file is saved and reloaded.
        labelInput.setText("");
        // Saving sorts and rewrites the file, and reloading rebuilds labels from it, so the new
        // entry ends up in sorted position behind a fresh adapter.
        saveLabels();
        loadLabels();
    }
    private void deleteSelected()
    {
        // Walks from the end so that removing index i does not shift the indexes still to be
        // visited; with entries 1 and 2 of three selected, index 2 goes first and index 1 still
        // names the right entry.
        for(int i=labels.size()-1;i>=0;i--)
        {
            if(labels.get(i).selected)
            {
                labels.remove(i);
            }
        }
        saveLabels();
        loadLabels();
    }
    // Reads one label per line; an empty line ends the list
    private void loadLabels()
    {
        // Any exception is only logged; labels then stays cleared or partly filled, and the
        // adapter is not replaced.
        try
        {
            File file=new File(filePath);
            labels.clear();
            if(file.exists()) {
                String line;
                InputStreamReader inputReader = new InputStreamReader(new FileInputStream(file));
                BufferedReader bufReader = new BufferedReader(inputReader);
                // Stops at end of file (null) or at the first empty line, so lines after a blank
                // one are never loaded.
                while(!TextUtils.isEmpty(line=bufReader.readLine()))
                {
                    IpEntry ip=new IpEntry();
                    ip.ip=line;
                    ip.selected=false;
                    labels.add(ip);
                }
                bufReader.close(); inputReader.close();
            }
            // Binding the full list here replaces any filtered view, even if the input box still
            // holds text.
            adapter=new IpAdapter(this, labels);
            labelList.setAdapter(adapter);
        }
        catch (Exception e)
        {
            LogUtil.err(e);
        }
    }
    private void filterLabels()
    {
        filteredLabels.clear();
        for(IpEntry l:labels)
        {
            // An empty box keeps every label; otherwise the match is a case-sensitive substring
            // test, so typing "ab" keeps "tab" and "abc" but not "AB".
            if (TextUtils.isEmpty(labelInput.getText()) || l.ip.contains(labelInput.getText().toString()))
            {
                filteredLabels.add(l);
            }
        }
        adapter=new IpAdapter(this, filteredLabels);
        labelList.setAdapter(adapter);
    }

    // Sorts the labels and rewrites the file, one label per line
    private void saveLabels()
    {
        try
        {
            // Sorts by String.compareTo, which is UTF-16 code unit order, so the file and the
            // reloaded list share that order.
            Collections.sort(labels, new Comparator<IpEntry>(){
                @Override
                public int compare(IpEntry l1, IpEntry l2)
                {
                    return l1.ip.compareTo(l2.ip);
                }
            });
            File f = new File(filePath);
            // The old file is removed and recreated before writing; if a later step fails the
            // exception is only logged, and the next load sees whatever the file then holds.
            if (f.exists())  f.delete();
            f.createNewFile();
            // Writes with the platform default charset, the same one loadLabels reads with.
            OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(f));
            BufferedWriter writer = new BufferedWriter(write);
            for(IpEntry ip:labels)
            {
                writer.write(ip.ip);
                writer.newLine();
            }
            writer.flush();
            write.flush();
            write.close();
            writer.close();
        }
        catch (Exception e)
        {
            LogUtil.err(e);
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_maintain);
        // The Type extra sets both the file and the wording used by the alerts and the help text.
        type=getIntent().getStringExtra("Type");
        titleView=(TextView)findViewById(R.id.lblTitle);
        promptView=(TextView)findViewById(R.id.lblPrompt);
        labelInput=(EditText)findViewById(R.id.txtLabel);
        addButton=(Button)findViewById(R.id.btnAdd);
        deleteButton=(Button)findViewById(R.id.btnDel);
        helpButton=(Button)findViewById(R.id.btnHelp);
        closeButton=(Button)findViewById(R.id.btnClose);
        labelList=(ListView)findViewById(R.id.lst);
        labelList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        closeButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // Any Type value other than "Title" selects the category file and wording.
        if(type.equals("Title"))
        {
            filePath +="/JdTitle.txt";
            titleView.setText("标签维护");
            promptView.setText("请输入标签");
        }
        else
        {
            filePath +="/JdType.txt";
            titleView.setText("分类维护");
            promptView.setText("请输入分类");
        }
        // Only afterTextChanged does work; it refilters on every edit, including the setText("")
        // in addLabel.
        labelInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                filterLabels();
            }
        });
        // Runs last because it needs filePath completed and labelList found.
        loadLabels();
    }
    private void showHelp()
    {
        ForwardHelper.showTitledAlert(this, "说明", type.equals("Title")
                ? "1、通过标签，您可以对本地相册中的相册，设置【提醒谁看】、【谁可以看/不给谁看】。"
                + "<br/>设置好以后，在发朋友圈时，一键转发将按照您事先的设置对朋友圈进行设置。<br/><br/>"
                + "2、本地相册中的标签，应该和微信通讯录中的标签保持一致" +
                "<br/>1> 打开微信通讯录，打开标签<br/>2> 新建标签或者编辑现有标签" +
                "<br/>3> 将微信通讯录中的标签手动录入到本地相册的标签中" :
                "您可以对本地相册中的相册进行分类，以方便检索和过滤");
    }
    public void onClick(View v)
    {
        // Any view other than add, delete or close falls through to help; among the buttons given
        // this listener, that is only the help button.
        if(v.getId()==R.id.btnAdd)
            addLabel();
        else if(v.getId()==R.id.btnDel)
            deleteSelected();
        else if(v.getId()==R.id.btnClose)
        {
            setResult(RESULT_OK);
            finish();
        }
        else
        {
            showHelp();
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        ForwardHelper.updateFloatingView(false);
    }
}
