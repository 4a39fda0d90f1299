/*
 * An activity that keeps a stored list of friends to follow and starts following for a chosen
 * subset. Each entry holds an id, a nickname, a source choice (FromWx) and a target choice (ToWx).
 * Adding, replacing and deleting entries each load the list from ForwardHelper, change it, save
 * it, and then call reloadList. That rebuilds both followItems and the adapter, so the adapter's
 * selected indices always point into the list it shows. The follow button passes the selected
 * entries to ForwardHelper.accessService.startFollow. The auto-follow switch stores a flag and
 * confirms it through dialogs, which may turn it back off or start PlanScheduler's alarms.
 */
package com.jd.onekey.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;
import com.jd.pub.Constant;
import com.jd.pub.ResultListener;

import album.AutoFollowAdapter;
import app.forward.ForwardHelper;
import app.forward.PlanScheduler;
import com.jd.cls.FollowFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ResultListener so the list adapter, which is given this activity, can report row
 * actions back through onResult.
 */
public class AutoFollow extends AppCompatActivity implements OnClickListener,ResultListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_follow);
        ForwardHelper.applyFullScreen(this);
        applyViewSettings();

        // These are static fields on ForwardHelper, so they hold this screen's values until
        // another caller overwrites them.
        ForwardHelper.actionCode = Constant.OpType.OPAUTOFOLLOW;
        ForwardHelper.floatingLabel = "一键跟圈";
        this.findViewById(R.id.btnAdd).setOnClickListener(this);
        listView = (ListView) this.findViewById(R.id.lst);
        wxRadio = this.findViewById(R.id.rdoWx);
        wxTopRadio = this.findViewById(R.id.rdoWx1);
        wxDualRadio = this.findViewById(R.id.rdoFs);
        fsRadio = this.findViewById(R.id.rdoFs1);
        allRadio = this.findViewById(R.id.rdoAll);
        nickInput = this.findViewById(R.id.txtNick);
        idInput = this.findViewById(R.id.txtId);
        this.findViewById(R.id.lblHelp).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                ForwardHelper.showAutoFollowHelp(AutoFollow.this);
            }
        });
        startButton = this.findViewById(R.id.btnStartSvr);
        this.findViewById(R.id.btnFollow).setOnClickListener(this);
        this.findViewById(R.id.btnStartSvr).setOnClickListener(this);
        autoSwitch = this.findViewById(R.id.switchAuto);
        // The switch starts from the stored flag, not from any saved instance state.
        autoSwitch.setChecked(ForwardHelper.isAutoFollow());
        autoSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before the confirmation dialog opens. That dialog's cancel
                // button, or a missing alarm permission, writes it back to false. Unchecking
                // stores false and shows no dialog.
                ForwardHelper.setAutoFollow(autoSwitch.isChecked());
                if (autoSwitch.isChecked()) showAutoFollowDialog();
            }
        });
        // wxDualRadio and wxRadio form the source pair, and addFollowItem maps them to FromWx 1
        // and 0. The question appears only while isDoubleWxEnabled is false. Neither button sets
        // wxDualRadio again, so its checked state stays as the click left it.
        wxDualRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ForwardHelper.isDoubleWxEnabled()) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(AutoFollow.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                    alertBuilder.setIcon(R.drawable.jd);
                    alertBuilder.setTitle("微信双开设置");
                    alertBuilder.setMessage(ForwardHelper.fromHtml("请确认您手机上是否双开了微信：<br/><br/>1、一键转发的微信双开设置应该和您手机上微信是否双开保持一致<br/><br/>2、只支持手机本身双开的微信，不支持第三方软件多开的微信"));
                    alertBuilder.setNeutralButton("双开了微信", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            ForwardHelper.setDoubleWxSeted(true);
                            ForwardHelper.setDoubleWx(true);
                        }
                    });
                    alertBuilder.setNegativeButton("没有双开微信", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            ForwardHelper.setDoubleWx(false);
                            ForwardHelper.setDoubleWxSeted(true);
                            // Declining moves the source choice back to wxRadio, so a new entry
                            // cannot be saved with FromWx 1 after the user said there is no second
                            // instance.
                            wxRadio.setChecked(true);
                        }
                    });
                    // With the dialog not cancelable, the user must pick one of the two buttons,
                    // and both of them record that the question was answered.
                    alertBuilder.setCancelable(false);
                    alertBuilder.show();
                }
            }
        });
        // fsRadio and allRadio belong to the target group (ToWx 1 and 2). Declining resets the
        // target to wxTopRadio (ToWx 0) instead of the source.
        fsRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ForwardHelper.isDoubleWxEnabled()) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(AutoFollow.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                    alertBuilder.setIcon(R.drawable.jd);
                    alertBuilder.setTitle("微信双开设置");
                    alertBuilder.setMessage(ForwardHelper.fromHtml("请确认您手机上是否双开了微信：<br/><br/>1、一键转发的微信双开设置应该和您手机上微信是否双开保持一致<br/><br/>2、只支持手机本身双开的微信，不支持第三方软件多开的微信"));
                    alertBuilder.setNeutralButton("双开了微信", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            ForwardHelper.setDoubleWxSeted(true);
                            ForwardHelper.setDoubleWx(true);
                        }
                    });
                    alertBuilder.setNegativeButton("没有双开微信", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            ForwardHelper.setDoubleWx(false);
                            ForwardHelper.setDoubleWxSeted(true);
                            wxTopRadio.setChecked(true);
                        }
                    });
                    alertBuilder.setCancelable(false);
                    alertBuilder.show();
                }
            }
        });
        allRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ForwardHelper.isDoubleWxEnabled()) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(AutoFollow.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                    alertBuilder.setIcon(R.drawable.jd);
                    alertBuilder.setTitle("微信双开设置");
                    alertBuilder.setMessage(ForwardHelper.fromHtml("请确认您手机上是否双开了微信：<br/><br/>1、一键转发的微信双开设置应该和您手机上微信是否双开保持一致<br/><br/>2、只支持手机本身双开的微信，不支持第三方软件多开的微信"));
                    alertBuilder.setNeutralButton("双开了微信", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            ForwardHelper.setDoubleWxSeted(true);
                            ForwardHelper.setDoubleWx(true);
                        }
                    });
                    alertBuilder.setNegativeButton("没有双开微信", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            ForwardHelper.setDoubleWx(false);
                            ForwardHelper.setDoubleWxSeted(true);
                            wxTopRadio.setChecked(true);
                        }
                    });
                    alertBuilder.setCancelable(false);
                    alertBuilder.show();
                }
            }
        });
        // Only the switch is hidden. The stored auto-follow flag is left as it was.
        if (ForwardHelper.autoFollowBlocked) {
            autoSwitch.setVisibility(View.GONE);
        }
        // Must run after listView is assigned, because it sets the adapter on that view.
        reloadList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                // Copies the clicked entry into the form. Pressing add again with the same id then
                // replaces that entry instead of appending a new one. FromWx 0 checks wxRadio and
                // any other value checks wxDualRadio. ToWx 0 and 1 map to their own buttons, and
                // any other value checks allRadio.
                FollowFriend item = followItems.get(position);
                if (item.FromWx == 0) {
                    wxRadio.setChecked(true);
                } else {
                    wxDualRadio.setChecked(true);
                }
                idInput.setText(item.WxId);
                nickInput.setText(item.Nick);
                if (item.ToWx == 0) {
                    wxTopRadio.setChecked(true);
                } else if (item.ToWx == 1) {
                    fsRadio.setChecked(true);
                } else {
                    allRadio.setChecked(true);
                }
            }
        });
        this.findViewById(R.id.btnSelAll).setOnClickListener(this);
        this.findViewById(R.id.btnCancel).setOnClickListener(this);
        this.findViewById(R.id.btnSelTop).setOnClickListener(this);
        this.findViewById(R.id.btnSelBottom).setOnClickListener(this);
    }

    EditText nickInput;

    EditText idInput;

    /**
     * The same view as btnStartSvr. It is kept so onResume can relabel it.
     */
    Button startButton;

    /**
     * onlyDownload is passed straight to startFollow. accessService is used without a null check,
     * and the btnFollow handler checks it before showing the dialog that leads here.
     */
    private void forwardSelected(boolean onlyDownload) {
        List<Integer> selectedItems = adapter.getSelected();
        // With nothing selected, the user is asked whether to follow everyone. Confirming passes
        // the whole followItems list, and the neutral button does nothing.
        if (selectedItems.isEmpty()) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
            alertBuilder.setIcon(R.drawable.jd);
            alertBuilder.setTitle("提示");
            alertBuilder.setMessage(ForwardHelper.fromHtml("您没有选择要跟圈的好友，默认是全部跟圈！<br/><br/>是否全部跟圈"));
            alertBuilder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });
            alertBuilder.setPositiveButton("全部跟圈", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                    ForwardHelper.accessService.startFollow(followItems, onlyDownload);
                }
            });
            AlertDialog alert = alertBuilder.create();
            alert.setCancelable(false);
            alert.show();
        } else {
            // Maps the adapter's indices to entries in the order getSelected returns them. For
            // example, indices [2, 0] give item 2 and then item 0.
            List<FollowFriend> selectedName = new ArrayList<FollowFriend>();
            for (int index : selectedItems) {
                selectedName.add(followItems.get(index));
            }
            ForwardHelper.accessService.startFollow(selectedName, onlyDownload);
        }
    }

    /**
     * The id is required, and an empty nickname is filled with the id before the entry is built.
     */
    private void addFollowItem() {
        if (TextUtils.isEmpty(idInput.getText())) {
            ForwardHelper.showAlert(this, "请输入好友微信号！");
            return;
        }
        if (TextUtils.isEmpty(nickInput.getText())) {
            nickInput.setText(idInput.getText().toString());
        }
        // Works on a freshly loaded copy of the stored list rather than the followItems field. The
        // field is refreshed afterwards by reloadList.
        List<FollowFriend> followItems = ForwardHelper.loadAutoFollowList();
        FollowFriend item = new FollowFriend();
        // FromWx is 0 only when wxRadio is checked, and every other state gives 1. ToWx is 0 for
        // wxTopRadio, 1 for fsRadio, and otherwise 2.
        item.FromWx = wxRadio.isChecked() ? 0 : 1;
        item.Nick = nickInput.getText().toString();
        item.WxId = idInput.getText().toString();
        item.ToWx = wxTopRadio.isChecked() ? 0 : (fsRadio.isChecked() ? 1 : 2);
        boolean found = false;
        // Matches on WxId and replaces the first match found from the end, at the same position.
        // For example, adding b' to [a, b, c] gives [a, b', c], while a new id gives [a, b, c, d].
        for (int i = followItems.size() - 1; i >= 0; --i) {
            FollowFriend it = followItems.get(i);
            if (it.WxId.equals(item.WxId)) {
                found = true;
                followItems.remove(i);
                followItems.add(i, item);
                break;
            }
        }
        if (!found) {
            followItems.add(item);
        }
        ForwardHelper.saveAutoFollowList(followItems);
        // Reloading builds a new adapter, so any selection made before adding is dropped.
        reloadList();
        idInput.setText("");
        nickInput.setText("");
    }

    Switch autoSwitch;

    RadioButton wxRadio, wxTopRadio;

    RadioButton wxDualRadio, fsRadio, allRadio;

    /**
     * The list most recently loaded by reloadList. The adapter's selected indices refer to
     * positions in it.
     */
    List<FollowFriend> followItems;

    ListView listView;

    AutoFollowAdapter adapter;

    /**
     * followItems and the adapter are replaced together, so indices from getSelected stay valid
     * for followItems. The new adapter begins with its own selection state.
     */
    private void reloadList() {
        followItems = ForwardHelper.loadAutoFollowList();
        adapter = new AutoFollowAdapter(this, followItems, this);
        listView.setAdapter(adapter);
    }

    /**
     * Takes the first index in the selection as the anchor and replaces the selection with every
     * index from there to the last item. For example, with 5 items and a selection of [3, 1], the
     * anchor is 3 and the result is [3, 4]. It clears and refills the list returned by
     * getSelected, then asks the adapter to redraw.
     */
    private void selectToEnd() {
        List<Integer> selected = adapter.getSelected();
        if (selected.isEmpty()) {
            ForwardHelper.showAlert(this, "请先选择一个！");
            return;
        }
        int selectedIndex = selected.get(0);
        selected.clear();
        for (int i = selectedIndex; i < followItems.size(); i++) {
            selected.add(i);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Same anchor rule as selectToEnd, but it fills indices from 0 up to and including the anchor.
     * For example, an anchor of 3 gives [0, 1, 2, 3].
     */
    private void selectToStart() {
        List<Integer> selected = adapter.getSelected();
        if (selected.isEmpty()) {
            ForwardHelper.showAlert(this, "请先选择一个！");
            return;
        }
        int selectedIndex = selected.get(0);
        selected.clear();
        for (int i = 0; i <= selectedIndex; i++) {
            selected.add(i);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Called only after the switch has been turned on. The dialog is not cancelable, so one of its
     * two buttons always runs: confirm keeps or reverts the flag depending on the alarm
     * permission, and cancel clears both the switch and the flag.
     */
    private void showAutoFollowDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(AutoFollow.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        alertBuilder.setIcon(R.drawable.jd);
        alertBuilder.setTitle("重要提示");
        alertBuilder.setMessage(ForwardHelper.fromHtml("开启自动跟圈，需要手机不能用作其它用途（如接打电话、微信聊天等），请查看使用说明！"));
        alertBuilder.setPositiveButton("开启自动跟圈", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                // Stored as on before the alarm-permission check. Without the permission both the
                // switch and the stored flag are turned back off here.
                ForwardHelper.setAutoFollow(true);
                // Without exact-alarm permission, the switch and the flag are cleared before the
                // settings prompt opens. After granting the permission, the user has to turn the
                // switch on again.
                if (!ForwardHelper.canScheduleExactAlarms(AutoFollow.this)) {
                    autoSwitch.setChecked(false);
                    ForwardHelper.setAutoFollow(false);
                    String msg = "只有授予 “闹钟和提醒” 权限才能自动跟圈！<br/><br/>请找到【" + ForwardHelper.getAppDisplayName() + "】并授予权限";
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(AutoFollow.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                    alertBuilder.setIcon(R.drawable.jd);
                    alertBuilder.setTitle("请授予权限");
                    alertBuilder.setMessage(ForwardHelper.fromHtml(msg));
                    alertBuilder.setPositiveButton("去授予", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ForwardHelper.openExactAlarmSettings(AutoFollow.this);
                        }
                    });
                    alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.setCancelable(false);
                    alert.show();
                } else if (ForwardHelper.isAutoFollow()) {
                    if (ForwardHelper.accessService != null) {
                        if (!PlanScheduler.receiverActive) {
                            PlanScheduler.startAlarms();
                        }
                    } else {
                        // With no service connected, the flag stays on but no alarms are started
                        // here.
                        ForwardHelper.showAlert(AutoFollow.this, "开启服务后才能自动跟圈！");
                    }
                }
            }
        });
        alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                autoSwitch.setChecked(false);
                ForwardHelper.setAutoFollow(false);
                arg0.dismiss();
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.setCancelable(false);
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 9999 is handled. The label changes only if the service is connected by
        // then.
        if (requestCode == 9999) {
            if (ForwardHelper.accessService != null) {
                Button svrButton = this.findViewById(R.id.btnStartSvr);
                svrButton.setText("服务已开启");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, before the service check.
        ForwardHelper.updateFloatingView(false);

        if (ForwardHelper.accessService != null) {
            // The label is only ever set to the started text here. It is never switched back when
            // the service is null.
            startButton.setText("服务已开启");
        }
    }

    /**
     * csRoot is always styled. The other views and the larger 22sp title apply only when
     * ForwardHelper.largeFont is set.
     */
    private void applyViewSettings() {
        if (ForwardHelper.largeFont) {
            ForwardHelper.applyToView(this, R.id.cs2);
            ForwardHelper.applyToView(this, R.id.cs1);
            ForwardHelper.applyToView(this, R.id.btnSelAll);
            ForwardHelper.applyToView(this, R.id.btnCancel);
            TextView title = this.findViewById(R.id.lblTitle);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }
        ForwardHelper.applyToViewById(this, R.id.csRoot);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. The select-all and cancel buttons change the adapter's selection
        // and then redraw it.
        if (view.getId() == R.id.btnAdd) {
            this.addFollowItem();
        } else if (view.getId() == R.id.btnFollow) {
            // The follow dialog is shown only when accessService is connected, which lets
            // forwardSelected call startFollow without its own check.
            if (ForwardHelper.accessService == null) {
                ForwardHelper.showAlert(this, "请先开启服务！");
                return;
            }
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
            alertBuilder.setIcon(R.drawable.jd);
            alertBuilder.setTitle("请选择");
            alertBuilder.setMessage(ForwardHelper.fromHtml("您可以下载后自动转发，也可以只下载（然后在本地相册中转发）"));
            alertBuilder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });
            // "Only download" passes onlyDownload true, and the positive button passes false. Both
            // go through forwardSelected's selection handling.
            alertBuilder.setNegativeButton("只下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                    AutoFollow.this.forwardSelected(true);
                }
            });
            alertBuilder.setPositiveButton("下载后转发", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                    AutoFollow.this.forwardSelected(false);
                }
            });

            AlertDialog alert = alertBuilder.create();
            alert.setCancelable(false);
            alert.show();
        } else if (view.getId() == R.id.btnStartSvr) {
            // The overlay permission is checked first. The open-service dialog is reached only
            // once the app may draw overlays.
            if (!Settings.canDrawOverlays(this)) {
                ForwardHelper.showOverlayPermissionDialog(this);
                return;
            }
            ForwardHelper.showOpenServiceDialog(this);
        } else if (view.getId() == R.id.btnSelAll) {
            adapter.selectAll();
            adapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.btnCancel) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.btnSelTop) {
            this.selectToStart();
        } else if (view.getId() == R.id.btnSelBottom) {
            this.selectToEnd();
        }
    }

    @Override
    public void onResult(int action, String value) {
        // Only the delete action from the adapter is handled, and value is the WxId of the entry
        // to remove.
        if (action == R.id.imgDel) {
            List<FollowFriend> followItems = ForwardHelper.loadAutoFollowList();
            for (FollowFriend it : followItems) {
                if (it.WxId.equals(value)) {
                    // Removes only the first entry with that id. The break also ends the for-each
                    // loop straight after remove, which would otherwise throw
                    // ConcurrentModificationException on its next step.
                    followItems.remove(it);
                    break;
                }
            }
            // Saved even when no id matched, in which case the stored list is unchanged. The
            // reload then clears any selection.
            ForwardHelper.saveAutoFollowList(followItems);
            reloadList();
        }
    }
}
