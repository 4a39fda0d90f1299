/*
 * Shows a settings dialog for contact selection, built around the view that buildView returns.
 * buildView loads the automatic-selection MassSet into the static config and fills the inputs from
 * it and from the slot's stored maximum. Adding or deleting an exclusion rule edits
 * config.filters, saves at once and rebinds the list adapter. On 确定, validateInput checks the
 * start letter, nickname and maximum, may store a per-screen maximum through
 * ForwardHelper.saveSelPersonMax, and saves config; only then does show dismiss the dialog and run
 * its callback. saveConfig, loadConfig and deleteConfig share one mapping from the isMassGroup and
 * isAutoSel flags to a file.
 */
package app.forward;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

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

/**
 * Dialog content for where selection starts, the most people to select and exclusion rules. All
 * state is static, so buildView must run before validateInput or refresh, which use these fields.
 * The settings are a com.jd.cls.MassSet (as in the old com.jd.onekey.util.MassUtil): filters are the
 * exclusion rules, lastChar and lastNick where selecting starts, max the most people selected.
 */
public class MassSelectDialog {
    static View rootView;//整个布局的视图
    static EditText nickInput;//昵称
    static EditText charInput;//字母
    static EditText maxInput;//最大数量
    /**
     * Tapping it turns the txtPc keyword into a new exclusion rule.
     */
    static TextView addFilterLabel;
    static ListView listView;//列表
    /**
     * Set by buildView. The click listeners, FilterAdapter and validateInput all change this same
     * object and write it back with saveConfig.
     */
    static MassSet config;//配置信息

    /**
     * Inflates dlg_sel_person, stores its views in the static fields, loads config and wires the
     * add-rule, long-press delete and help listeners, then returns the root view for the dialog to
     * host.
     */
    public static View buildView(String slot)
    {
        LayoutInflater inflater  = LayoutInflater.from(ForwardHelper.appContext);
        rootView = inflater.inflate(R.layout.dlg_sel_person, null);
        ConstraintLayout menu = rootView.findViewById(R.id.containerBeg);

        RadioButton rdoBh =rootView.findViewById(R.id.rdoBh);
        RadioButton rdoHz = rootView.findViewById(R.id.rdoHz);
        RadioButton rdoQz= rootView.findViewById(R.id.rdoQz);

        nickInput = (EditText)rootView.findViewById(R.id.txtNick);
        charInput = (EditText)rootView.findViewById(R.id.txtChar);
        EditText pcInput  = (EditText)rootView.findViewById(R.id.txtPc);
        addFilterLabel = (TextView)rootView.findViewById(R.id.lblAddFilter);
        listView = (ListView)rootView.findViewById(R.id.lst);
        TextView txtMax = (TextView)rootView.findViewById(R.id.lblMax);
        maxInput = (EditText)rootView.findViewById(R.id.txtMax);
        // Always reads MassSet1.txt. saveConfig picks its file from the stored isMassGroup and
        // isAutoSel flags, so the config goes back to this file only while those flags keep their
        // loaded values.
        config = loadConfig(false, true);
        // The maximum field shows the value ForwardHelper keeps for this slot rather than
        // config.max.
        maxInput.setText("" + ForwardHelper.maxForSlot(slot));

        // A char always gives one character, so the stored letter, including the default '☆', is
        // always shown.
        charInput.setText(String.valueOf(config.lastChar));

        // An empty stored nickname leaves the field as inflated.
        if(!TextUtils.isEmpty(config.lastNick)){
            nickInput.setText(config.lastNick);
        }

        bindAdapter();

        addFilterLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText keywordInput = (EditText)rootView.findViewById(R.id.txtPc);
                // Only an exactly empty string is refused; a keyword made of spaces is accepted
                // and stored as typed.
                if(keywordInput.getText().toString().equals("")){//如果取值信息为空
                    ForwardHelper.showMessage("请输入要排除的关键字");
                }else {
                    RadioButton rdoBh = rootView.findViewById(R.id.rdoBh);
                    RadioButton rdoQz = rootView.findViewById(R.id.rdoQz);
                    if(rdoBh.isChecked()){
                        // The rule is kept as display text with the keyword inside it. For
                        // example, keyword 同事 with rdoBh checked stores 排除：包含（同事）的好友.
                        config.filters.add("排除：包含（" + keywordInput.getText().toString() + "）的好友");
                    } else if(rdoQz.isChecked()){
                        config.filters.add("排除：以（" + keywordInput.getText().toString() + "）开始的好友");
                    } else {
                        config.filters.add("排除：以（" + keywordInput.getText().toString() + "）结尾的好友");
                    }

                    keywordInput.setText("");//清空输入
                    // Saved at once, so the new rule stays even if the dialog is then cancelled.
                    saveConfig(config);
                    refresh();
                }
            }
        });

        //长按删除
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(position>=0){
                    config.filters.remove(position);
                    saveConfig(config);
                    refresh();
                }
                // Returning false reports the long click as not consumed.
                return false;
            }
        });


        rootView.findViewById(R.id.lblHelp).setOnClickListener(new View.OnClickListener() {//点击执行的动作
            @Override
            public void onClick(View v) {
                showHelp();//显示使用帮助对话框
            }
        });

        return rootView;
    }



    /**
     * Shows the dialog for a slot ("1".."3", see validateInput), over other apps when context is no Activity; after
     * its 确定 passes validateInput, confirmed (if any) runs.
     */
    public static void show(Context context, String slot, final Runnable confirmed) {
        // The positive button gets a null listener here and is rewired in onShow, because
        // AlertDialog's built-in button handling dismisses the dialog on every click, even when
        // validation fails.
        final AlertDialog dialog = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setTitle("选人设置").setView(buildView(slot))
                .setPositiveButton("确定", null).setNegativeButton("取消", null).create();
        // A context that is not an Activity has no window token, so the window is made an overlay:
        // TYPE_APPLICATION_OVERLAY from API 26, TYPE_PHONE below it.
        if (!(context instanceof Activity))
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On a refusal the dialog stays open with the entered values, so they can
                        // be corrected.
                        if (!validateInput()) return;
                        dialog.dismiss();
                        if (confirmed != null) confirmed.run();
                    }
                });
            }
        });
        dialog.show();
    }

    static void refresh(){
        bindAdapter();
    }

    //保存配置信息
    public static void saveConfig(MassSet textConfig) {
        try {
            String fn;
            // The file follows the flags stored in textConfig, with isMassGroup taking precedence.
            // For example, isMassGroup true writes MassSet.txt whatever isAutoSel holds.
            if (textConfig.isMassGroup) {
                fn = FileUtil.getConfigFolder() + "/MassSet.txt";
            } else {
                if (textConfig.isAutoSel) {
                    fn = FileUtil.getConfigFolder() + "/MassSet1.txt";
                } else {
                    fn = FileUtil.getConfigFolder() + "/MassSet2.txt";
                }
            }
            // Failures are only logged, so validateInput still returns true when this write fails.
            try (FileOutputStream fos = new FileOutputStream(new File(fn));
                 ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(fos))) {
                oos.writeObject(textConfig);
                oos.flush();
            }
        } catch (Exception err) {
            LogUtil.err(err);
        }

    }


    /**
     * Uses the same flag-to-file mapping as loadConfig, so after this call loadConfig with the
     * same flags returns the defaults. A missing file is left as is.
     */
    public static void deleteConfig(boolean isMassGroup, boolean isAutoSel){
        String fn;
        if (isMassGroup) {
            fn = FileUtil.getConfigFolder() + "/MassSet.txt";
        } else {
            if (isAutoSel) {
                fn = FileUtil.getConfigFolder() + "/MassSet1.txt";
            } else {
                fn = FileUtil.getConfigFolder() + "/MassSet2.txt";
            }
        }

        File file = new File(fn);
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * isMassGroup: MassSet.txt (mass sending to groups); otherwise MassSet1.txt (automatic
     * selection, isAutoSel) or MassSet2.txt (mass sending to people). A missing file gives the
     * defaults.
     */
    public static MassSet loadConfig(boolean isMassGroup, boolean isAutoSel){
        // Defaults are built first so that both the missing-file path and the failure path return
        // a complete MassSet carrying the requested flags and empty lists.
        MassSet textConfig = new MassSet();
        textConfig.isMassGroup = isMassGroup;
        textConfig.isAutoSel = isAutoSel;

        textConfig.labels = new ArrayList<String>();
        textConfig.groups = new ArrayList<String>();
        textConfig.pics = new ArrayList<String>();
        textConfig.des = "";
        textConfig.filters = new ArrayList<String>();
        textConfig.lastChar = '☆';
        textConfig.lastNick = "";
        textConfig.lastNickLabel = "";
        textConfig.sendedLabel = "";
        textConfig.lastLabel = "";

        try {
            String fn;
            if (isMassGroup) {
                fn = FileUtil.getConfigFolder() + "/MassSet.txt";
            } else {
                if (isAutoSel) {
                    fn = FileUtil.getConfigFolder() + "/MassSet1.txt";
                } else {
                    fn = FileUtil.getConfigFolder() + "/MassSet2.txt";
                }
            }
            File f = new File(fn);
            if (!f.exists()){
                return textConfig;
            }
            MassSet stored;
            try (FileInputStream fis = new FileInputStream(f);
                 ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(fis))) {
                // A stored MassSet replaces the defaults wholesale, including its saved
                // isMassGroup and isAutoSel.
                stored = (MassSet)ois.readObject();
            }
            // Null lists are swapped for empty ones so callers such as FilterAdapter can call
            // size, add and remove directly.
            if (stored.labels == null) stored.labels = new ArrayList<String>();
            if (stored.groups == null) stored.groups = new ArrayList<String>();
            if (stored.pics == null) stored.pics = new ArrayList<String>();
            if (stored.filters == null) stored.filters = new ArrayList<String>();
            return stored;
        }catch(Exception err){
            LogUtil.err(err);
            // A corrupt file, or one holding another class, gives the defaults and stays on disk.
            return textConfig;
        }
    }

    static void showHelp(){//显示使用帮助对话框
        showUsageHelp();
    }



    /**
     * A new adapter is set on each refresh; it reads config.filters directly, so it always shows the
     * current list.
     */
    private static void bindAdapter(){
        FilterAdapter adapter = new FilterAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Copies the inputs into config and saves it, returning true only when the letter, nickname
     * and maximum all pass; each refusal shows one message. The static inputs must come from
     * buildView.
     */
    public static boolean validateInput()//验证输入,输入合法性
    {
        try {
            // A blank letter field means '☆'. Otherwise only the first non-space character counts,
            // so ' Ab' gives 'A'.
            char ch = '☆';
            if(charInput.getText().toString().trim().length() >= 1){
                ch = charInput.getText().toString().trim().charAt(0);//去除空格
            }

            // Lowercase is refused: 'a' fails while 'A', '#' and '☆' pass.
            if(!((ch >= 'A' && ch <= 'Z') || ch == '#' || ch == '☆'))
            {
                ForwardHelper.showMessage("字母表字母必须为大写的'A'-'Z'或者'#'或者'☆'！");
                return false;
            }
            // lastChar and lastNick are set before the remaining checks, so a later refusal leaves
            // them changed in config but unsaved.
            config.lastChar = ch;
            config.lastNick = nickInput.getText().toString();

            // A nickname needs a typed letter; the '☆' default from an empty letter field does not
            // count.
            if(!TextUtils.isEmpty(config.lastNick) && charInput.getText().toString().trim().length() == 0){
                ForwardHelper.showMessage("请指定昵称在哪一个字母分类下（即对应通讯录右侧字母表中的哪个字母！）");
                return false;
            }

            // An empty or non-numeric max shows a message and returns false.
            int max;
            try {
                // parseInt does not trim and accepts only the int range, so ' 5' or 3000000000
                // also end in the message below.
                max = Integer.parseInt(maxInput.getText().toString());
            } catch (NumberFormatException nfe) {
                ForwardHelper.showMessage("请输入最多选人数量！");
                return false;
            }
            // The screen in front; the app's own screens (no service yet) save no slot.
            String screen = ForwardHelper.accessService == null ? "" : ForwardHelper.accessService.activityName;
            // For the mass-send screen, slot 1 is always saved as 200 whatever was typed, while
            // config.max still takes the typed number.
            if(screen.equals("com.tencent.mm.plugin.masssend.ui.MassSendSelectContactUI"))
            {
                ForwardHelper.saveSelPersonMax(1, 200);
            } else {
                if (TextUtils.isEmpty(maxInput.getText())) {
                    ForwardHelper.showMessage("请输入最多选人数量！");
                    return false;
                }

                if (max <= 0) {
                    ForwardHelper.showMessage("最多选人数量必须大于0！");
                    return false;
                }

                // The group screen uses slot 2, capped at 500; SelectContactUI uses slot 3 with no
                // cap. Other screens save no slot but still store max.
                if (screen.equals("com.tencent.mm.ui.mvvm.MvvmSelectContactUI")){
                    // For example, 500 saves slot 2 as 500, while 501 is refused.
                    if(max > 500){
                        ForwardHelper.showMessage("群最多选500人！");
                        return false;
                    } else {
                        ForwardHelper.saveSelPersonMax(2, max);
                    }
                }else if (screen.equals("com.tencent.mm.ui.contact.SelectContactUI")){
                    ForwardHelper.saveSelPersonMax(3, max);
                } else if (screen.equals("com.tencent.mm.plugin.masssend.ui.MassSendSelectContactUI")){
                    if(max > 200){
                        ForwardHelper.showMessage("群发助手每次最多选200人！");
                        return false;
                    } else {
                        ForwardHelper.saveSelPersonMax(1, max);
                    }
                }
            }

            // Reached on every accepted path, so the letter, nickname and maximum are saved
            // together.
            config.max = max;
            saveConfig(config);
            return true;
        }catch(Exception e){
            // Any other exception, such as a null field when buildView has not run, is logged and
            // counts as invalid input.
            LogUtil.err(e);
            return false;
        }
    }



    /**
     * Each row is one entry of config.filters, at the same index.
     */
    private static class FilterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count is read from config.filters each time the list asks, so additions show
            // after refresh.
            return config.filters.size();//排除
        }

        @Override
        public Object getItem(int position) {
            // getView reads the text straight from config.filters, so no item object or id is
            // handed out.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private LayoutInflater inflater ;

        public FilterAdapter(){
            this.inflater =LayoutInflater.from(ForwardHelper.appContext);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            convertView =this.inflater.inflate(R.layout.weixin_item, null);
            TextView lblHint = (TextView)convertView.findViewById(R.id.lblWx);
            ImageView imgDel = (ImageView)convertView.findViewById(R.id.imgDel);
            lblHint.setText(config.filters.get(position));//显示hint

            imgDel.setOnClickListener(new View.OnClickListener() {//点击执行的动作
                @Override
                public void onClick(View v) {
                    // position was captured when the row was built. refresh rebuilds every row
                    // right after the remove, so the remaining rows get their new positions before
                    // the next tap.
                    config.filters.remove(position);
                    saveConfig(config);
                    refresh();
                }
            });

            return convertView;
        }
    }

    private static void showUsageHelp(){
        // The text uses <br/> breaks. wrapValue wraps each section heading, and colorRed marks
        // rule 4, the nickname-needs-a-letter rule that validateInput enforces.
        ForwardHelper.showDialog("使用说明",
                ForwardHelper.wrapValue("选人开始位置<br/>") +
                "1、字母表字母，是指您指定的好友在通讯录的哪个字母分类下（通讯录右侧的字母表）<br/>" +
                "2、昵称和字母都不指定，从通讯录的第一个好友开始选择（）<br/>"+
                "3、只指定字母，从该字母分类下的第一个好友开始选择<br/>"+
                ForwardHelper.colorRed("4、不能只指定昵称，不指定字母<br/>") +
                "5、字母和昵称都指定，从该字母下开始查找昵称，如果昵称和字母不匹配，则找不到，不能选人<br/><br/>" +
                ForwardHelper.wrapValue("最多选人数量<br/>") +
                "建议输入比默认少的数量<br/><br/>" +
                ForwardHelper.wrapValue("排除条件<br/>") +
                "1、排除条件是指好友昵称中，排除包含哪些关键字的好友不选择，比如亲友、同事、同行等。当然，需要您事先对好友名称进行编辑，使其昵称包含关键字，如：张三-同事、李四-家人，等等<br/>" +
                "2、每个关键字作为一个排除条件，您可以添加多个排除条件");
    }




}
