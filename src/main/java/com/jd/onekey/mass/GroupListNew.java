/*
 * Lets the user pick a subset of group names (selType "Group") or label names (any other selType)
 * and returns them to the caller. By default the names come from LimitStore's Groups.txt or
 * Labels.txt. Picking a folder through SelFolder (request code 3) replaces them with that folder's
 * list and clears useDefaultSource. refreshList rebuilds filteredItems from allItems using the
 * filter text, and GroupAdapter draws filteredItems as rows whose checkboxes add or remove names
 * in selectedItems. Confirming returns only names that are both visible and selected, under key
 * "Groups" in a Bundle stored as extra "ret".
 */
package com.jd.onekey.mass;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Dimension;
import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;
import com.jd.onekey.ui.SelFolder;
import com.jd.util.FileUtil;

import app.forward.ForwardHelper;
import app.forward.LimitStore;

import java.util.ArrayList;
import java.util.List;

public class GroupListNew extends AppCompatActivity implements View.OnClickListener {

    /**
     * "Group" selects group mode and every other value selects label mode; onCreate sets it to
     * "Group" when the extra is missing, so it is non-null after onCreate.
     */
    String selType;
    /**
     * Path of a file whose lines are the account names shown in the spinner; it is read once in
     * onCreate.
     */
    String weixinFile = ForwardHelper.getWeiXinsPath();
    TextView infoLabel;
    EditText filterEdit;
    ListView listView;
    Spinner spinner;
    /**
     * allItems is the current source, filteredItems is the part of it matching the filter text (in
     * source order), and selectedItems holds checked names, which may include names the filter
     * currently hides.
     */
    List<String> allItems = new ArrayList<>();
    List<String> filteredItems = new ArrayList<>();
    List<String> selectedItems = new ArrayList<>();

    /**
     * Stays true when the caller sends no "IsMaintain" extra; in that mode the read button stays
     * and the spinner is disabled, otherwise the all-items and folder buttons are shown instead.
     */
    boolean isMaintain=true;

    private class GroupAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public GroupAdapter() {
            inflater = LayoutInflater.from(GroupListNew.this);
        }

        @Override
        public int getCount() {
            return filteredItems.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is ignored, so each row's
            // checkbox is set from selectedItems further down.
            View view1 = inflater.inflate(R.layout.xt_ip_item, null);
            TextView lblIp = (TextView) view1.findViewById(R.id.lblIp);
            ForwardHelper.applyLargeFont(lblIp);
            final CheckBox chkIp = (CheckBox) view1.findViewById(R.id.chkIp);
            lblIp.setText(filteredItems.get(position));

            view1.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping anywhere in the row toggles the box and mirrors it into
                    // selectedItems; the contains checks keep that list free of duplicates.
                    chkIp.setChecked(!chkIp.isChecked());
                    if (chkIp.isChecked()) {
                        if (!selectedItems.contains(filteredItems.get(position)))
                            selectedItems.add(filteredItems.get(position));
                    } else {
                        if (selectedItems.contains(filteredItems.get(position)))
                            selectedItems.remove(filteredItems.get(position));
                    }
                    // Here the total is the filtered count; refreshList later writes allItems'
                    // size instead.
                    infoLabel.setText("已选择：" + selectedItems.size() + "/" + filteredItems.size());
                }
            });
            // Setting the box here does not fire the container's click listener, so drawing a row
            // never changes the selection.
            chkIp.setChecked(selectedItems.contains(filteredItems.get(position)));

            return view1;
        }
    }

    private void openFolderSelect() {
        // An empty spinner means no account list was read yet, so an alert is shown instead of the
        // folder picker.
        if (spinner.getSelectedItem() == null) {
            ForwardHelper.showAlert(this, selType.equals("Group") ? "请先在主界面的【群分组管理】中，添加微信，并读取该微信的群聊！" : "请先在主界面的【群分组管理】中，添加微信，并读取该微信的标签！");
            return;
        }
        Intent selFolder = new Intent(this, SelFolder.class);
        // The picker's answer comes back through onActivityResult under request code 3.
        selFolder.putExtra("IsFolder", false);
        if (selType.equals("Group"))
            selFolder.putExtra("IsGroup", true);
        else
            selFolder.putExtra("IsGroup", false);
        startActivityForResult(selFolder, 3);
    }

    private void initTitleBar() {
        // Large-font mode also fixes the title at 18sp; applyToViewById runs in both modes.
        if (ForwardHelper.largeFont) {
            ForwardHelper.applyToView(this, R.id.csRoot);
            TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
            txtTitle.setTextSize(Dimension.SP, 18);
        }
        ForwardHelper.applyToViewById(this, R.id.csRoot);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 6 only refreshes the floating view, whatever its result code.
        if (requestCode == 6) {
            ForwardHelper.updateFloatingView(false);
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // Cleared so that refreshList keeps the folder's list instead of reloading the
                // default file.
                useDefaultSource=false;
                String folder = data.getStringExtra("Folder");
                if (selType.equals("Group"))
                    allItems = ForwardHelper.loadMassGroupList(ForwardHelper.currentAccount, folder, true);
                else
                    allItems = ForwardHelper.loadMassGroupList(ForwardHelper.currentAccount, folder, false);
                // Every name from the chosen folder starts selected, replacing earlier choices; a
                // folder with 3 names shows 3/3.
                selectedItems.clear();
                for (String str : allItems) {
                    selectedItems.add(str);
                }
                refreshList();
            }
        }
    }

    /**
     * While true, each refreshList reloads allItems from the file; a folder pick sets it false and
     * btnAllGroup sets it back.
     */
    boolean useDefaultSource=true;

    private void refreshList() {
        filteredItems.clear();
        if(useDefaultSource)
            allItems = LimitStore.loadList(selType.equals("Group") ? "Groups.txt" : "Labels.txt");
        for (String str : allItems) {
            // An empty or all-space filter keeps every name; otherwise this is a case-sensitive
            // substring match on the trimmed text, so " ab " keeps "xaby" but not "AB".
            if (filterEdit.getText().toString().trim().equals("") || str.contains(filterEdit.getText().toString().trim()))
                filteredItems.add(str);
        }
        // An alert is shown only when the source list itself is empty; the list view always shows
        // the filtered result.
        if (allItems.isEmpty()) {
            ForwardHelper.showTitledAlert(this, selType.equals("Group") ? "所选微信群聊空" : "所选微信标签为空", selType.equals("Group") ? "请在主界面的【群分组管理】中获取群聊" : "请在主界面的【群分组管理】中获取标签");
        }
        // The total is the source size: 10 names, a filter leaving 4, and 2 selected show 2/10.
        infoLabel.setText("已选择：" + selectedItems.size() + "/" + allItems.size());
        // A new adapter each time rebinds the list to the rebuilt filteredItems.
        BaseAdapter baseAdapter = new GroupAdapter();
        listView.setAdapter(baseAdapter);
        baseAdapter.notifyDataSetChanged();
    }

    private void selectAll(){
        // Only currently visible names become selected; selected names hidden by the filter are
        // dropped.
        selectedItems.clear();
        for(String str:filteredItems){
            selectedItems.add(str);
        }
        infoLabel.setText("已选择：" + selectedItems.size() + "/" + filteredItems.size());
        refreshList();
    }

    private void invertSelection(){
        // Inversion works inside the filter: filtered [a,b,c] with selection [b,x] becomes [a,c],
        // so x is lost.
        List<String> insItems=new ArrayList<>();
        for(String str: filteredItems){
            if(!selectedItems.contains(str)){
                insItems.add(str);
            }
        }
        // The field is replaced rather than mutated; the adapter reads the field on each call, so
        // it sees the new list.
        selectedItems=(insItems);
        infoLabel.setText("已选择：" + selectedItems.size() + "/" + filteredItems.size());
        refreshList();
    }

    private void clearSelection(){
        selectedItems.clear();
        infoLabel.setText("已选择：" + 0 + "/" + filteredItems.size());
        refreshList();
    }

    private void confirmSelection(){
        // Names are returned in filtered order, and a selected name the filter hides at this
        // moment is left out.
        ArrayList<String> selGroups=new ArrayList<>();
        for(String str:filteredItems){
            if(selectedItems.contains(str)){
                selGroups.add(str);
            }
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("Groups",selGroups);
        intent.putExtra("ret",bundle);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnAll) {
            selectAll();
        } else if (view.getId() == R.id.btnReverse) {
            invertSelection();
        } else if (view.getId() == R.id.btnClear) {
            clearSelection();
        } else if (view.getId() == R.id.btnOk) {
            confirmSelection();
        } else if (view.getId() == R.id.btnCancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (view.getId() == R.id.btnHelp) {
            showHelp();
        } else if (view.getId() == R.id.btnAllGroup) {
            // When the default source is already shown this does nothing and keeps the selection;
            // otherwise the selection is cleared and the file list reloaded.
            if (useDefaultSource==true)
                return;
            selectedItems.clear();
            useDefaultSource=true;
            refreshList();
        } else if (view.getId() == R.id.btnSelFz) {
            // The selection is cleared before the picker opens, so it stays empty even if the
            // picker is cancelled or the spinner is empty.
            selectedItems.clear();
            openFolderSelect();
        }
    }

    private void showHelp() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list_new);

        // Pan mode moves the window so the focused filter box stays visible while the keyboard is
        // open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        initTitleBar();

        selType = getIntent().getStringExtra("SelType");
        // GroupMaintain's call names its extras with blank (hidden) strings, so none may arrive.
        if (selType == null)
            selType = "Group";
        getIntent().getStringExtra("seled");

        isMaintain=getIntent().getBooleanExtra("IsMaintain",true);

        // Names the caller already chose arrive under "Seled" and become checked rows; a missing
        // extra gives an empty selection.
        selectedItems=getIntent().getStringArrayListExtra("Seled");
        if (selectedItems == null)
            selectedItems = new ArrayList<>();

        if(!isMaintain) {
            findViewById(R.id.btnGetGroup).setVisibility(View.GONE);
            findViewById(R.id.btnAllGroup).setVisibility(View.VISIBLE);
            findViewById(R.id.btnSelFz).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.spinner).setEnabled(false);
        }

        if (!selType.equals("Group")) {
            ((TextView) findViewById(R.id.txtTitle)).setText("选择标签");
            ((Button) findViewById(R.id.btnHelp)).setText("选择标签说明");
            ((Button) findViewById(R.id.btnAllGroup)).setText("全部标签");
        }

        filterEdit = (EditText) findViewById(R.id.txtFilter);
        listView = (ListView) findViewById(R.id.lst);
        // With no account lines the spinner stays empty and the user is told to add an account
        // first.
        List<String> items = FileUtil.readLines(weixinFile);
        if (items.isEmpty()) {
            ForwardHelper.showAlert(this, selType.equals("Group") ? "请先在主界面的【群分组管理】中，添加微信，并读取该微信的群聊！" : "请先在主界面的【群分组管理】中，添加微信，并读取该微信的标签！");
        }
        infoLabel = (TextView) findViewById(R.id.lblInfo);
        // Every change to the filter text calls refreshList, which reloads the file each time
        // while useDefaultSource is true.
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshList();
            }
        });

        findViewById(R.id.btnGetGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reading needs overlay permission and then the running service; only then does it
                // start (argument true for labels) and close with RESULT_CANCELED, so the caller
                // gets no list from this path.
                if (!Settings.canDrawOverlays(GroupListNew.this)) {
                    ForwardHelper.showOverlayPermissionDialog(GroupListNew.this);
                } else if (!ForwardHelper.isServiceRunning()) {
                    ForwardHelper.showOpenServiceDialog(GroupListNew.this);
                } else {
                    if (selType.equals("Group"))
                        ForwardHelper.accessService.startReading(false);
                    else
                        ForwardHelper.accessService.startReading(true);
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
        findViewById(R.id.btnAll).setOnClickListener(this);
        findViewById(R.id.btnReverse).setOnClickListener(this);
        findViewById(R.id.btnClear).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnHelp).setOnClickListener(this);
        findViewById(R.id.btnAllGroup).setOnClickListener(this);
        findViewById(R.id.btnSelFz).setOnClickListener(this);

        // Only the exact value "Label" renames this button, while the texts above change for any
        // value other than "Group".
        if (selType.equals("Label")) {
            ((Button) findViewById(R.id.btnGetGroup)).setText("读取标签");
        }

        spinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_select, items);
        adapter.setDropDownViewResource(R.layout.item_dropdown);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (spinner.getSelectedItem() != null) {
                    // Remembered in ForwardHelper.currentAccount, which picks the spinner entry next
                    // time and feeds folder loading.
                    ForwardHelper.currentAccount = spinner.getSelectedItem().toString();
                }
                filteredItems.clear();
                // The file list is assigned directly, so choosing an account shows it even when an
                // earlier folder pick left useDefaultSource false.
                allItems=selType.equals("Group")?LimitStore.loadList("Groups.txt"):LimitStore.loadList("Labels.txt") ;
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The entry equal to currentAccount is selected, and the resulting onItemSelected call
        // loads the list.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(ForwardHelper.currentAccount)) {
                spinner.setSelection(i);
                break;
            }
        }
    }
}
