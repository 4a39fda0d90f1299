/*
 * Screen for managing the groups or labels of each account and the member list of each one. The
 * spinner picks the account and copies it to ForwardHelper.currentAccount. The radio buttons
 * choose whether groups or labels are shown, and selectedIndex remembers the tapped entry in the
 * left list, whose members then fill the right list. Adding, deleting and picking members each
 * read the list fresh from ForwardHelper, change it, save it back and then call refreshLists.
 * Accounts are edited in WeiXinList (request 1) and members are picked in GroupListNew (request
 * 2).
 */
package com.jd.onekey.mass;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import app.forward.ForwardHelper;

import album.TextSizeAdapter;

import com.jd.onekey.R;

import com.jd.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupMaintain extends AppCompatActivity implements View.OnClickListener {

    // the accounts file WeiXinList writes (the file name here was a blank string)
    String dataDir = ForwardHelper.getWeiXinsPath();
    ListView groupList, memberList;
    EditText groupInput;
    RadioButton groupRadio;
    Spinner accountSpinner;
    /**
     * Position of the tapped entry in groupList, or -1 when none. It is reset whenever the account
     * or the group/label mode changes, because positions then refer to a different list.
     */
    int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_maintain);
        ForwardHelper.applyFullScreen(this);
        ForwardHelper.applyToView(this,R.id.csRoot);
        ForwardHelper.applyToViewById(this,R.id.csRoot);

        // Read once here; onActivityResult reads the file again after WeiXinList returns.
        List<String> wxList = FileUtil.readLines(dataDir);
        // The spinner is still built on an empty list; getSelectedItem then returns null, which
        // the later guards check.
        if(wxList.isEmpty()){
            ForwardHelper.showDialog(this,"",""+ForwardHelper.formatNote("")+"");
        }

        accountSpinner = (Spinner) findViewById(R.id.spWx);
        ArrayAdapter dataAdapter = new ArrayAdapter(this,R.layout.item_select,wxList);
        dataAdapter.setDropDownViewResource(R.layout.item_dropdown);
        accountSpinner.setAdapter(dataAdapter);
        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the shared current account in step with the spinner, because several
                // helper calls below look lists up by currentAccount rather than by the spinner
                // value.
                if (accountSpinner.getSelectedItem()!=null)
                    ForwardHelper.currentAccount = accountSpinner.getSelectedItem().toString();
                selectedIndex = -1;
                refreshLists();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Sets currentAccount right away instead of waiting for the first selection callback.
        if (accountSpinner.getSelectedItem()!=null)
            ForwardHelper.currentAccount = accountSpinner.getSelectedItem().toString();


        findViewById(R.id.btnWx).setOnClickListener(this);
        findViewById(R.id.btnAddGroup).setOnClickListener(this);
        findViewById(R.id.btnAddMember).setOnClickListener(this);
        findViewById(R.id.rdoGroup).setOnClickListener(this);
        findViewById(R.id.rdoLabel).setOnClickListener(this);
        findViewById(R.id.btnHelp).setOnClickListener(this);
        findViewById(R.id.btnDelGrp).setOnClickListener(this);
        findViewById(R.id.btnGetGroup).setOnClickListener(this);

        groupInput = (EditText) findViewById(R.id.txtGroup);
        groupRadio = (RadioButton) findViewById(R.id.rdoGroup);
        groupList = (ListView)findViewById(R.id.lst);
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is used on the raw names from getGroups. refreshLists shows the same
                // names in the same order with a count appended, so the positions match.
                selectedIndex = position;
                List<String> groups = ForwardHelper.getGroups(accountSpinner.getSelectedItem().toString(),groupRadio.isChecked());
                ArrayList<String> members = ForwardHelper.getMembers(ForwardHelper.currentAccount,
                        groups.get(selectedIndex),
                        groupRadio.isChecked()
                );
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(GroupMaintain.this,
                        android.R.layout.simple_list_item_1, members);
                memberList.setAdapter(adapter);
            }
        });
        // Assigned after the item listener is attached; this works because that listener only runs
        // on a later tap.
        memberList = (ListView)findViewById(R.id.lstMember);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the account list; on OK the file is read again so added or deleted accounts
        // appear in the spinner.
        if (requestCode==1 && resultCode ==RESULT_OK){
            List<String> wxList = FileUtil.readLines(dataDir);
            ArrayAdapter dataAdapter = new ArrayAdapter(this,R.layout.item_select,wxList);
            dataAdapter.setDropDownViewResource(R.layout.item_dropdown);
            accountSpinner.setAdapter(dataAdapter);
        }
        else if(requestCode ==2 &&resultCode ==RESULT_OK){
            Bundle bundle = data == null ? null : data.getBundleExtra("");
            // the picker answers under "ret" / "Groups"; the keys read here are blank hidden strings
            if (bundle == null || selectedIndex == -1)
                return;
            ArrayList<String> members = bundle.getStringArrayList("");
            // Nothing is saved when no list came back.
            if (members == null)
                return;
            List<String> groups = ForwardHelper.getGroups(ForwardHelper.currentAccount ,
                    groupRadio.isChecked()
            );
            // Stores the returned list as the members of the group at selectedIndex, the index
            // that was selected when the picker was launched.
            ForwardHelper.saveMembers( ForwardHelper.currentAccount,
                    groups.get(selectedIndex),
                    members,
                    groupRadio.isChecked()
            );
            refreshLists();
        }
        // Not part of the else chain, so any return with request code 6 clears the running flag,
        // whatever the result code.
        if (requestCode ==6){
            ForwardHelper.setRunning(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.btnWx){
            Intent intent = new Intent(this,WeiXinList.class);
            startActivityForResult(intent,1);
        }
        else if(v.getId()==R.id.btnAddGroup){
            addGroup();
        }
        else if(v.getId()==R.id.btnAddMember){
            addMember();
        }
        else if(v.getId()==R.id.rdoGroup || v.getId()==R.id.rdoLabel ){
            // Switching between groups and labels shows a different list, so the old index no
            // longer applies.
            selectedIndex = -1;
            refreshLists();
        }
        else if(v.getId()==R.id.btnHelp){
            showHelp();
        }
        else if (v.getId()==R.id.btnDelGrp){
            deleteGroup();
        }

        else if (v.getId()==R.id.btnGetGroup){
            getGroup();
        }

    }

    /**
     * Checks overlay permission, then the service, then a chosen account, in that order. Each
     * missing one shows its own prompt and stops before a read is started.
     */
    private void getGroup() {
        if (!Settings.canDrawOverlays(this)) {
            ForwardHelper.showOverlayPermissionDialog(this);
            return;
        }
        if (!ForwardHelper.isServiceRunning()) {
            ForwardHelper.showOpenServiceDialog(this);
            return;
        }
        if(this.accountSpinner.getSelectedItem()==null) {
            ForwardHelper.showDialog(this,"",""+ForwardHelper.formatNote("")+"");
            return;
        }
        ForwardHelper.currentAccount = accountSpinner.getSelectedItem().toString();
        // true reads labels, false reads groups
        if (groupRadio.isChecked()) {
            ForwardHelper.accessService.startReading(false);
        }
        else{
            ForwardHelper.accessService.startReading(true);
        }
    }

    /**
     * Removes the selected group's members first, then drops the group and saves the shorter list.
     * The list is read under currentAccount and saved under the spinner value, which
     * onItemSelected keeps equal.
     */
    private void deleteGroup() {
        if (selectedIndex==-1){
            ForwardHelper.showToast(this,"");
            return;
        }
        ArrayList<String> groups = ForwardHelper.getGroups(ForwardHelper.currentAccount ,
                groupRadio.isChecked()
        );
        ForwardHelper.removeMembers( accountSpinner.getSelectedItem().toString(),
                groups.get(selectedIndex),
                groupRadio.isChecked()
        );
        // remove(int) removes by position. The index is then reset because it would now point at
        // the following group.
        groups.remove(selectedIndex);
        selectedIndex = -1;
        ForwardHelper.saveGroups( accountSpinner.getSelectedItem().toString(),
                groups,
                groupRadio.isChecked()
        );
        refreshLists();
    }

    /**
     * Refuses empty input, a missing account and a name already in the list, each with a message,
     * before appending the name and saving.
     */
    private void addGroup() {
        if (TextUtils.isEmpty(groupInput.getText())){
            ForwardHelper.showToast(this,"");
            return;
        }
        if(this.accountSpinner.getSelectedItem()==null) {
            ForwardHelper.showDialog(this,"",""+ForwardHelper.formatNote("")+"");
            return;
        }
        ArrayList<String> groups = ForwardHelper.getGroups(ForwardHelper.currentAccount ,
                groupRadio.isChecked()
        );
        // contains compares with equals, so the match is exact, case-sensitive and on the
        // untrimmed text.
        if (groups.contains(groupInput.getText().toString())){
            ForwardHelper.showToast(this,"");
            return;
        }
        groups.add(groupInput.getText().toString());
        groupInput.setText("");
        ForwardHelper.saveGroups( accountSpinner.getSelectedItem().toString(),
                groups,
                groupRadio.isChecked()
        );
        refreshLists();
    }

    /**
     * Needs a selected group; it launches GroupListNew with that group's current members attached,
     * and the chosen list comes back in onActivityResult as request 2.
     */
    private void addMember(){
        if (selectedIndex==-1){
            ForwardHelper.showToast(this,"");
            return;
        }
        List<String> groups = ForwardHelper.getGroups(ForwardHelper.currentAccount ,
                groupRadio.isChecked()
        );
        if (groups.get(selectedIndex).equals("")||groups.get(selectedIndex).equals("")){
            ForwardHelper.showToast(this,""+groups.get(selectedIndex)+"");
            return;
        }
        Intent intent = new Intent(this, GroupListNew.class);
        List<String> groupList = ForwardHelper.getGroups(this.accountSpinner.getSelectedItem().toString() ,
                groupRadio.isChecked()
        );

        ArrayList<String> excludes = ForwardHelper.getMembers(ForwardHelper.currentAccount ,
                groupList.get(selectedIndex),
                groupRadio.isChecked()
        );

        intent.putStringArrayListExtra("",excludes);
        intent.putExtra("",true);
        intent.putExtra("", groupRadio.isChecked()?"":"");
        startActivityForResult(intent,2);
    }

    /**
     * Updates the read button's label for the current mode, then rebuilds the group list and
     * empties the member list until a group is tapped again.
     */
    private void refreshLists(){

        ((Button)findViewById(R.id.btnGetGroup)).setText(groupRadio.isChecked()?"":"");
        // With no account selected, only the button label changes.
        if (this.accountSpinner.getSelectedItem()==null) return;
        List<String> groups = ForwardHelper.getGroups(this.accountSpinner.getSelectedItem().toString() ,
                groupRadio.isChecked()
        );
        // show each group with its member count
        for (int i = 0; i < groups.size(); i++) {
            String g =groups.get(i);
            List<String> members = ForwardHelper.getMembers( ForwardHelper.currentAccount ,
                    g,
                    groupRadio.isChecked()
            );
            // Removing and then adding at the same index replaces the entry; the size stays the
            // same, so the loop visits each entry once.
            groups.remove(i);
            groups.add(i,g+""+members.size()+"");
        }
        TextSizeAdapter adapter =  new TextSizeAdapter(this,R.layout.simple_list_item_1, groups);
        groupList.setAdapter(adapter);
        List<String>empty = new ArrayList<>();
        TextSizeAdapter adapterA =  new TextSizeAdapter(this,R.layout.simple_list_item_1, empty);
        memberList.setAdapter(adapterA);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the running flag and redraws, so coming back to this screen shows any stored
        // changes.
        ForwardHelper.setRunning(false);
        refreshLists();
    }
    /**
     * Assembles the help dialog text from formatted key, tip and note pieces.
     */
    private void showHelp() {
        ForwardHelper.showDialog(this,"",
                                ForwardHelper.formatKey("")
                        +""
                        +ForwardHelper.formatKey("")
                        +ForwardHelper.formatTip("")
                        +""
                        +ForwardHelper.formatTip("")
                        +""
                        +ForwardHelper.formatNote("")
                        +""
                        +ForwardHelper.formatTip("")
                        +ForwardHelper.formatTip("")
                        +""
        );
    }
}
