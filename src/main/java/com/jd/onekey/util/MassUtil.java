/*
 * Builds the dialog for choosing contacts: where selection starts (a letter from the contact index
 * and an optional nickname), the most contacts to pick, and a list of exclusion filters. The
 * settings live in a serialized MassSet, stored in one of three config files picked by its
 * isMassGroup and isAutoSel flags. getDlgSel fills the static view and set fields, which
 * saveSelSet, refreshLst2 and the adapter all read, so it must run first. Each added or removed
 * filter is written to file at once, but start and max are saved only by saveSelSet.
 */
package com.jd.onekey.util;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.forward.ForwardHelper;
import com.jd.cls.MassSet;
import com.jd.onekey.R;
import com.jd.util.FileUtil;
import com.jd.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class MassUtil {

    static View view;
    static ConstraintLayout scBeg;
    static RadioButton rdoBh;
    static RadioButton rdoQz;
    static EditText txtChar;
    static EditText txtPc;

    static EditText txtMax;
    static TextView lblMax;
    static MassSet set;


    static RadioButton rdoHz;
    static EditText txtNick;
    static TextView lblAddFilter;
    static TextView lblHelp;
    static ListView lst;

    /**
     * Inflates a fresh view on each call and rebinds every static field to it, replacing any
     * earlier dialog's widgets. It loads the settings from the auto-select file (isMassGroup
     * false, isAutoSel true, so MassSet1.txt) and prefills the max, the start letter and the
     * nickname from them.
     */
    public static View getDlgSel(String selMaxStr){
        view= LayoutInflater.from(ForwardHelper.appContext).inflate(R.layout.dlg_sel_person, null);
        scBeg=(ConstraintLayout)view.findViewById(R.id.containerBeg);
        rdoBh=view.findViewById(R.id.rdoBh);
        rdoHz=view.findViewById(R.id.rdoHz);
        rdoQz=view.findViewById(R.id.rdoQz);
        txtNick=view.findViewById(R.id.txtNick);
        txtChar=view.findViewById(R.id.txtChar);
        txtPc=view.findViewById(R.id.txtPc);
        lblAddFilter=view.findViewById(R.id.lblAddFilter);
        lst=view.findViewById(R.id.lst);
        lblMax=view.findViewById(R.id.lblMax);
        txtMax=view.findViewById(R.id.txtMax);

        set=getMassSet(false,true);

        // The max field shows the value ForwardHelper.maxForSlot gives for selMaxStr, not set.max.
        txtMax.setText(""+ForwardHelper.maxForSlot(selMaxStr));
        if(!TextUtils.isEmpty(""+set.lastChar)){
            txtChar.setText(""+set.lastChar);
        }
        if(!TextUtils.isEmpty(set.lastNick)){
            txtNick.setText(set.lastNick);
        }
        refreshLst2();
        lblAddFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here view is the static field, since this listener's own parameter is named v.
                EditText txtPc=(EditText)view.findViewById(R.id.txtPc);
                if(txtPc.getText().toString().equals("")){
                    ForwardHelper.showMessage("请输入要排除的关键字");
                    return;
                }
                RadioButton rdoBh=view.findViewById(R.id.rdoBh);
                RadioButton rdoQz=view.findViewById(R.id.rdoQz);
                // The match type is kept only in the wording of the stored line. For example,
                // keyword 同事 with "contains" checked adds "排除：包含（同事）的好友". When neither contains
                // nor prefix is checked, the suffix form is used.
                if(rdoBh.isChecked()) {
                    set.filters.add("排除：包含（" + txtPc.getText().toString() + "）的好友");
                }else if(rdoQz.isChecked()) {
                    set.filters.add("排除：以（" + txtPc.getText().toString() + "）开始的好友");
                }else{
                    set.filters.add("排除：以（" + txtPc.getText().toString() + "）结尾的好友");
                }
                txtPc.setText("");
                writeMassSet(set);
                refreshLst2();
            }
        });
        // A long press removes the filter at that row, saves, and rebuilds the list. It returns
        // false, so the event is not marked as consumed.
        lst.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(position>=0){
                    set.filters.remove(position);
                    writeMassSet(set);
                    refreshLst2();
                }
                return false;
            }
        });

        view.findViewById(R.id.lblHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelp();
            }
        });
        return view;
    }
    /**
     * Checks the dialog fields, records the per-screen limit through
     * ForwardHelper.saveSelPersonMax, and then writes the settings. It returns true only when
     * everything checks out and no exception occurs.
     */
    public static boolean saveSelSet(){
        try{
            // '☆' is the start letter used when the field is blank after trimming. Otherwise only
            // the first character counts, so "Ab" gives 'A'.
            char lastChar='☆';
            if(txtChar.getText().toString().trim().length()>=1) {
                lastChar = txtChar.getText().toString().trim().charAt(0);
            }
            // Accepts only uppercase 'A' to 'Z', '#' or '☆'. For example, "b" is rejected because
            // it is lowercase.
            if(!(lastChar>='A'&&lastChar<='Z')&&lastChar!='#'&&lastChar!='☆'){
                ForwardHelper.showMessage("字母表字母必须为大写的'A'-'Z'或者'#'或者'☆'！");
                return  false;
            }
            // The letter and nickname go into the in-memory set before the later checks. A later
            // return false leaves them changed there but not written to file.
            set.lastChar=lastChar;
            set.lastNick=txtNick.getText().toString();
            // A nickname needs a letter typed in the field. The default '☆' does not satisfy this
            // check.
            if(!TextUtils.isEmpty(set.lastNick)&&txtChar.getText().toString().trim().length()==0){
                ForwardHelper.showMessage("请指定昵称在哪一个字母分类下（即对应通讯录右侧字母表中的哪个字母！）");
                return false;
            }
            if(TextUtils.isEmpty(txtMax.getText())){
                ForwardHelper.showMessage("请输入最多选人数量！");
                return  false;
            }
            // A non-numeric value throws here, so the method returns false through the catch
            // without showing a dialog.
            int max=Integer.parseInt(txtMax.getText().toString());
            // On this screen, slot 1 is always set to 200, whatever max was typed, and the max > 0
            // check is skipped.
            if(ForwardHelper.accessService.activityName.equals("com.tencent.mm.plugin.masssend.ui.MassSendSelectContactUI")) {
                ForwardHelper.saveSelPersonMax(1,200);
            }else if(TextUtils.isEmpty(txtMax.getText())){
                ForwardHelper.showMessage("请输入最多选人数量！");
                return  false;
            }else if(max<=0){
                ForwardHelper.showMessage("最多选人数量必须大于0！");
                return  false;
            }
            else{
                // The slot number depends on the current activity name. This screen caps max at
                // 500 and uses slot 2, the next one uses slot 3 with no upper cap, and any other
                // screen stores set.max without calling saveSelPersonMax.
                if(ForwardHelper.accessService.activityName.equals("com.tencent.mm.ui.mvvm.MvvmSelectContactUI")){
                    if(max>500){
                        ForwardHelper.showMessage("群最多选500人！");
                        return  false;
                    }
                    ForwardHelper.saveSelPersonMax(2,max);
                }else if(ForwardHelper.accessService.activityName.equals("com.tencent.mm.ui.contact.SelectContactUI")){
                    ForwardHelper.saveSelPersonMax(3,max);
                } else if(ForwardHelper.accessService.activityName.equals("com.tencent.mm.plugin.masssend.ui.MassSendSelectContactUI")){
                    if(max>200){
                        ForwardHelper.showMessage("群发助手每次最多选200人！");
                        return  false;
                    }
                    ForwardHelper.saveSelPersonMax(1,max);
                }
            }
            set.max=max;
            writeMassSet(set);
            return true;
        }catch (Exception err){
            LogUtil.err(err);
            return false;
        }
    }
    //isMassGroup：true->群发 false->选人
    public static MassSet getMassSet(boolean isMassGroup,boolean isAutoSel){
        MassSet set=new MassSet();
        set.isMassGroup=isMassGroup;
        set.isAutoSel=isAutoSel;
        set.labels=new ArrayList<>();
        set.groups=new ArrayList<>();
        set.pics=new ArrayList<>();
        set.des="";
        set.filters=new ArrayList<>();
        set.lastChar='☆';
        set.lastNick="";
        set.lastNickLabel="";
        set.sendedLabel="";
        set.lastLabel="";
        set.lastNickLabel="";
        try{
            // When isMassGroup is true, MassSet.txt is used whatever isAutoSel is. Otherwise
            // isAutoSel picks MassSet1.txt (true) or MassSet2.txt (false).
            String file_path= isMassGroup?FileUtil.getConfigFolder()+"/MassSet.txt":(isAutoSel?FileUtil.getConfigFolder()+"/MassSet1.txt":FileUtil.getConfigFolder()+"/MassSet2.txt");
            File file = new File(file_path);
            if(!file.exists()) {
                return set;
            }
            FileInputStream fileInputStream = new FileInputStream(file);
            try{
                ObjectInputStream objectInputStream  = new ObjectInputStream(new BufferedInputStream(fileInputStream));
                // The stored object replaces the default set as a whole, so its flags and fields
                // come from the file.
                set = (MassSet) objectInputStream.readObject();
            }finally{
                fileInputStream.close();
            }
            return set;
        }catch(Exception err){
            LogUtil.err(err);
            return set;
        }
    }
    /**
     * Uses the same path rule as getMassSet, based on the set's own flags, so a set is written
     * back to the file it came from. The file is overwritten, and failures are only logged, so the
     * caller is not told.
     */
    public static void writeMassSet(MassSet set){
        try{
            String file_path= set.isMassGroup?FileUtil.getConfigFolder()+"/MassSet.txt":(set.isAutoSel?FileUtil.getConfigFolder()+"/MassSet1.txt":FileUtil.getConfigFolder()+"/MassSet2.txt");
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(new File(file_path))));
            objectOutputStream.writeObject(set);
            objectOutputStream.flush();
            objectOutputStream.close();
        }catch(Exception err){
            LogUtil.err(err);
        }
    }
    /**
     * Deleting the file makes the next getMassSet with the same flags return the defaults.
     */
    public static void clearMassSet(boolean isMassGroup,boolean isAutoSel){
        String file_path= isMassGroup?FileUtil.getConfigFolder()+"/MassSet.txt":(isAutoSel?FileUtil.getConfigFolder()+"/MassSet1.txt":FileUtil.getConfigFolder()+"/MassSet2.txt");
        File file= new File(file_path);
        if(file.exists()){
            file.delete();
        }
    }
    /**
     * Reads the static set.filters on every call, so rows always show the current list. getItem
     * and getItemId return placeholders because nothing here reads them.
     */
    private static class FilterAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public FilterAdapter() {
            this.mInflater = LayoutInflater.from(ForwardHelper.appContext);
        }

        public int getCount() {
            return set.filters.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent){
            // Inflates a new row on every call and does not reuse convertView.
            View v = mInflater.inflate(R.layout.weixin_item, null);
            TextView lblWx= (TextView)v.findViewById(R.id.lblWx);
            ImageView imgDel=(ImageView)v.findViewById(R.id.imgDel);
            lblWx.setText(set.filters.get(position));
            // The captured position stays valid because refreshLst2 installs a new adapter after
            // each removal, so rows are rebuilt with fresh positions.
            imgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    set.filters.remove(position);
                    writeMassSet(set);
                    refreshLst2();
                }
            });
            return v;

        }

    }
    /**
     * Replaces the adapter with a new one instead of notifying the old one, which makes the list
     * rebuild all rows from set.filters.
     */
    private static void refreshLst2(){
        FilterAdapter adapter=new FilterAdapter();
        lst.setAdapter(adapter);
    }
    /**
     * The help text is joined with <br/> breaks for ForwardHelper.showDialog. Rule 4 is shown in
     * red because saveSelSet rejects a nickname given without a letter.
     */
    private static void showHelp(){
        ForwardHelper.showDialog("使用说明", ForwardHelper.wrapValue("选人开始位置<br/>")+
                "1、字母表字母，是指您指定的好友在通讯录的哪个字母分类下（通讯录右侧的字母表）<br/>"+
                "2、昵称和字母都不指定，从通讯录的第一个好友开始选择（）<br/>"+
                "3、只指定字母，从该字母分类下的第一个好友开始选择<br/>"+
                ForwardHelper.colorRed("4、不能只指定昵称，不指定字母<br/>")+
                "5、字母和昵称都指定，从该字母下开始查找昵称，如果昵称和字母不匹配，则找不到，不能选人<br/><br/>"+

                ForwardHelper.wrapValue("最多选人数量<br/>")+
                "建议输入比默认少的数量<br/><br/>"+


                ForwardHelper.wrapValue("排除条件<br/>")+
                "1、排除条件是指好友昵称中，排除包含哪些关键字的好友不选择，比如亲友、同事、同行等。当然，需要您事先对好友名称进行编辑，使其昵称包含关键字，如：张三-同事、李四-家人，等等<br/>"+
                "2、每个关键字作为一个排除条件，您可以添加多个排除条件"
        );
    }
}
