package com.jd.onekey.mass;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.cls.MassSet;
import com.jd.onekey.R;
import com.jd.pub.Constant;

import java.util.ArrayList;
import java.util.List;

import app.forward.ForwardHelper;
import app.forward.MassSelectDialog;

/**
 * Sets up one mass send for a WeChat account. "MassType" "Group": the message goes to the WeChat
 * groups picked in GroupListNew (MassSet.txt). "Person": it goes to friends, all of them, from a
 * letter of the address book on, or those of the picked labels, so many a batch (MassSet2.txt),
 * with the selection options of MassSelectDialog. Start stores the settings, makes the account
 * the current one, sets the operation (Constant.OpType.OPMASSGROUP / OPMASSPERSON) and has the
 * service carry it out in WeChat; the floating control stops it.
 */
public class MassGroup extends AppCompatActivity implements View.OnClickListener {
    static final int REQ_WX = 1, REQ_GROUPS = 2, REQ_LABELS = 3;

    boolean isGroup;
    MassSet config;
    Spinner accountSpinner;
    EditText desInput, charInput, maxInput;
    RadioButton allRadio, charRadio, labelRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mass_group);
        ForwardHelper.applyToView(this, R.id.csRoot);
        ForwardHelper.applyToViewById(this, R.id.csRoot);
        isGroup = !"Person".equals(getIntent().getStringExtra("MassType"));
        config = MassSelectDialog.loadConfig(isGroup, false);

        ((TextView) findViewById(R.id.txtTitle)).setText(isGroup ? "群发到群" : "群发给好友");
        findViewById(R.id.containerGroup).setVisibility(isGroup ? View.VISIBLE : View.GONE);
        findViewById(R.id.containerPerson).setVisibility(isGroup ? View.GONE : View.VISIBLE);

        accountSpinner = (Spinner) findViewById(R.id.spWx);
        desInput = (EditText) findViewById(R.id.txtDes);
        charInput = (EditText) findViewById(R.id.txtChar);
        maxInput = (EditText) findViewById(R.id.txtMax);
        allRadio = (RadioButton) findViewById(R.id.rdoAll);
        charRadio = (RadioButton) findViewById(R.id.rdoChar);
        labelRadio = (RadioButton) findViewById(R.id.rdoLabel);

        desInput.setText(config.des);
        charInput.setText(config.lastChar == '☆' || config.lastChar == 0 ? "" : String.valueOf(config.lastChar));
        maxInput.setText(String.valueOf(config.max));
        if (config.selMode == 1) charRadio.setChecked(true);
        else if (config.selMode == 2) labelRadio.setChecked(true);
        else allRadio.setChecked(true);

        loadAccounts();
        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ForwardHelper.currentAccount = accountSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        for (int id : new int[]{R.id.btnWx, R.id.btnSelGroup, R.id.btnSelLabel, R.id.btnSelSet, R.id.btnStart, R.id.btnClose})
            findViewById(id).setOnClickListener(this);
        showCounts();
    }

    private void loadAccounts() {
        List<String> accounts = ForwardHelper.loadWeiXins();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_select, accounts);
        adapter.setDropDownViewResource(R.layout.item_dropdown);
        accountSpinner.setAdapter(adapter);
        int index = accounts.indexOf(ForwardHelper.currentAccount);
        if (index >= 0) accountSpinner.setSelection(index);
        if (accountSpinner.getSelectedItem() != null)
            ForwardHelper.currentAccount = accountSpinner.getSelectedItem().toString();
    }

    private void showCounts() {
        ((TextView) findViewById(R.id.lblGroups)).setText("已选择" + config.groups.size() + "个群");
        ((TextView) findViewById(R.id.lblLabels)).setText("已选择" + config.labels.size() + "个标签");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnWx) {
            startActivityForResult(new Intent(this, WeiXinList.class), REQ_WX);
        } else if (id == R.id.btnSelGroup) {
            pick("Group", config.groups, REQ_GROUPS);
        } else if (id == R.id.btnSelLabel) {
            pick("Label", config.labels, REQ_LABELS);
        } else if (id == R.id.btnSelSet) {
            // where selecting starts, the most per WeChat screen and the exclusion rules (MassSet1.txt)
            MassSelectDialog.show(this, "1", null);
        } else if (id == R.id.btnStart) {
            start();
        } else {
            finish();
        }
    }

    private void pick(String selType, ArrayList<String> selected, int requestCode) {
        if (accountSpinner.getSelectedItem() == null) {
            ForwardHelper.showAlert(this, "请先添加微信！");
            return;
        }
        ForwardHelper.currentAccount = accountSpinner.getSelectedItem().toString();
        Intent intent = new Intent(this, GroupListNew.class);
        intent.putExtra("SelType", selType);
        intent.putExtra("IsMaintain", false);
        intent.putStringArrayListExtra("Seled", new ArrayList<String>(selected));
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_WX) {
            loadAccounts();
        } else if ((requestCode == REQ_GROUPS || requestCode == REQ_LABELS) && resultCode == RESULT_OK && data != null) {
            Bundle ret = data.getBundleExtra("ret");
            ArrayList<String> chosen = ret == null ? null : ret.getStringArrayList("Groups");
            if (chosen == null) return;
            if (requestCode == REQ_GROUPS) config.groups = chosen;
            else config.labels = chosen;
            showCounts();
        }
    }

    /** Checks the inputs into config; false (with a message) when something is missing. */
    boolean readInputs() {
        if (accountSpinner.getSelectedItem() == null) {
            ForwardHelper.showAlert(this, "请先添加微信！");
            return false;
        }
        String des = desInput.getText().toString().trim();
        if (des.isEmpty()) {
            ForwardHelper.showAlert(this, "请输入群发内容！");
            return false;
        }
        if (isGroup) {
            if (config.groups.isEmpty()) {
                ForwardHelper.showAlert(this, "请选择要群发的群！");
                return false;
            }
        } else {
            int selMode = charRadio.isChecked() ? 1 : labelRadio.isChecked() ? 2 : 0;
            char ch = '☆';
            String letter = charInput.getText().toString().trim();
            if (selMode == 1) {
                if (letter.length() != 1 || !((letter.charAt(0) >= 'A' && letter.charAt(0) <= 'Z') || letter.charAt(0) == '#')) {
                    ForwardHelper.showAlert(this, "首字母必须为大写的'A'-'Z'或者'#'！");
                    return false;
                }
                ch = letter.charAt(0);
            }
            if (selMode == 2 && config.labels.isEmpty()) {
                ForwardHelper.showAlert(this, "请选择标签！");
                return false;
            }
            int max;
            try {
                max = Integer.parseInt(maxInput.getText().toString().trim());
            } catch (NumberFormatException e) {
                max = 0;
            }
            if (max <= 0 || max > 200) {
                ForwardHelper.showAlert(this, "每批最多群发1到200人！");
                return false;
            }
            config.selMode = selMode;
            config.lastChar = ch;
            config.max = max;
        }
        config.des = des;
        return true;
    }

    private void start() {
        if (!readInputs()) return;
        String account = accountSpinner.getSelectedItem().toString();
        MassSelectDialog.saveConfig(config);
        if (!Settings.canDrawOverlays(this)) {
            ForwardHelper.showOverlayPermissionDialog(this);
            return;
        }
        if (!ForwardHelper.isServiceRunning()) {
            ForwardHelper.showOpenServiceDialog(this);
            return;
        }
        ForwardHelper.currentAccount = account;
        ForwardHelper.actionCode = isGroup ? Constant.OpType.OPMASSGROUP : Constant.OpType.OPMASSPERSON;
        ForwardHelper.floatingLabel = isGroup ? "群发到群" : "群发给好友";
        ForwardHelper.updateFloatingView(true);
        ForwardHelper.accessService.startMass(ForwardHelper.actionCode);
        finish();
    }
}
