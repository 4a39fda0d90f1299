/*
 * Lists the user's teams and the selected team's members as rows of radio buttons, lets the team's
 * creator add, edit and delete teams and members, and opens the selected team's album. loadTeams
 * and loadMembers run on worker threads: they fetch or read data there and post each view change
 * to uiHandler, which runs on the main thread. The teams field holds the last fetched list and
 * feeds both the member buttons and the creator checks. Selection exists only as the checked state
 * of the radio buttons and is read back by getSelectedTeamId and getSelectedMember. Messages
 * reaching uiHandler with arg1 equal to 57 append a count to the matching team button.
 */
package com.jd.onekey.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jd.onekey.R;
import com.jd.util.FileUtil;

import app.forward.AlbumSync;
import app.forward.ForwardHelper;
import app.remote.LicenseInfo;
import app.remote.TeamClient;
import app.remote.TeamMember;
import app.remote.TeamMemberClient;
import app.remote.UserBundle;

import java.util.List;

/**
 * The activity is its own click listener for the fixed buttons, and onClick sends each view id to
 * one action method; the dynamically built team and member buttons get their own anonymous
 * listeners instead.
 */
public class TeamAlbum extends AppCompatActivity implements View.OnClickListener {

    ConstraintLayout teamListLayout = null;
    ConstraintLayout memberListLayout = null;
    /**
     * Shared by loadTeams and loadMembers while they lay out buttons: the previously placed
     * button, whose right edge the next button in the same row is attached to. Each loader resets
     * it to its own container first.
     */
    View lastChildView;
    /**
     * The view whose top or bottom the current row is attached to: the container for the first
     * row, then the first button of the previous row.
     */
    View anchorView;
    /**
     * Set only by TeamClient.getMyTeams results; the member list and creator checks read it, so it
     * must be assigned before any member button is built.
     */
    List<UserBundle> teams;
    Handler uiHandler = null;

    Button addTeamButton;
    Button editTeamButton;
    Button deleteTeamButton;

    Button addMemberButton;
    Button editMemberButton;
    Button deleteMemberButton;

    // 获取称选中的会员
    private TeamMember getSelectedMember() {
        // Every child of memberListLayout is assumed to be a RadioButton, which holds as long as
        // only loadMembers adds children there. The first checked button wins, and its tag is the
        // TeamMember set in loadMembers.
        for (int i = 0; i < memberListLayout.getChildCount(); i++) {
            RadioButton rb = (RadioButton) memberListLayout.getChildAt(i);
            if (rb.isChecked()) {
                return (TeamMember) rb.getTag();
            }
        }
        return null;
    }

    // 获取当前选择的团队id
    private String getSelectedTeamId() {
        // The tag is the team id set in loadTeams; null means nothing is checked, and every caller
        // that needs a team checks for that first.
        for (int i = 0; i < teamListLayout.getChildCount(); i++) {
            RadioButton rb = (RadioButton) teamListLayout.getChildAt(i);
            if (rb.isChecked()) {
                return rb.getTag().toString();
            }
        }
        return null;
    }

    // 初始化页面元素
    private void initViews() {
        // Built on the main thread in onCreate, so this Handler is bound to the main looper; the
        // posts and messages sent from worker threads run here.
        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                int what = message.arg1;

                // When arg1 is 57, obj is read as a team id and arg2 as a count. Returning false
                // lets the Handler go on to its own handleMessage.
                if (what == 57) {
                    String teamId = message.obj.toString();
                    int count = message.arg2;
                    updateTeamCount(teamId, count);
                }

                return false;
            }
        });

        // ConstraintLayout: 以便动态追加按钮
        teamListLayout = (ConstraintLayout) findViewById(R.id.cs1);
        memberListLayout = (ConstraintLayout) findViewById(R.id.cs2);
        // Before any button exists, the container itself serves as both the row anchor and the
        // left neighbour.
        lastChildView = teamListLayout;
        anchorView = lastChildView;

        // 操作团队的按钮事件
        addTeamButton = (Button) findViewById(R.id.btnAddTeam);
        addTeamButton.setOnClickListener(this);
        deleteTeamButton = (Button) findViewById(R.id.btnDelTeam);
        deleteTeamButton.setOnClickListener(this);
        editTeamButton = (Button) findViewById(R.id.btnEditTeam);
        editTeamButton.setOnClickListener(this);

        // 操作团队成员的按钮事件
        addMemberButton = (Button) findViewById(R.id.btnAddMember);
        addMemberButton.setOnClickListener(this);
        editMemberButton = (Button) findViewById(R.id.btnEditMember);
        editMemberButton.setOnClickListener(this);
        deleteMemberButton = (Button) findViewById(R.id.btnDelMember);
        deleteMemberButton.setOnClickListener(this);

        findViewById(R.id.btnPyq).setOnClickListener(this);
        findViewById(R.id.lblHelp).setOnClickListener(this);

        // loadTeams does a network fetch, so it is started off the main thread; uiHandler must
        // already exist, because loadTeams posts to it at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadTeams();
            }
        }).start();
    }

    // 打开相册
    private void openTeamAlbum() {
        String id = getSelectedTeamId();

        if (id == null) {
            ForwardHelper.showTitledAlert(this, "提示", "请选择一个团队！");
            return;
        }

        // Each team's local folder is the cloud subfolder named after its id, so team "t1" maps to
        // the folder FileUtil returns for "cloud/t1".
        String path = FileUtil.getFolder("cloud/" + id);

        // FriendAlbum gets the album type 2 together with the folder path and team id taken from
        // the current selection.
        Intent intent = new Intent(this, FriendAlbum.class);
        intent.putExtra("AlbumType", 2);
        intent.putExtra("Path", path);
        intent.putExtra("TeamId", id);
        startActivity(intent);
    }

    private void applyLayoutScale() {
        // When ForwardHelper.largeFont is set, the title is also fixed at 22sp. applyToViewById runs
        // in both cases.
        if (ForwardHelper.largeFont) {
            TextView tv = findViewById(R.id.lblTitle);
            ForwardHelper.applyToView(this, R.id.csRoot);

            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }
        ForwardHelper.applyToViewById(this, R.id.csRoot);
    }

    private void showHelp() {
        // The text is HTML, so lines break with <br/> rather than newlines, and showTitledAlert
        // receives it as markup.
        String s = "通过团队相册，可以把编辑好的发圈素材分发给其它手机<br/><br/>"
                + ForwardHelper.wrapBold("团队：多个会员（手机）<br/>")
                + "1、个人的多台手机（会员）<br/>"
                + "2、要转发您朋友圈的同事<br/>"
                + "3、要转发您朋友圈的下级代理<br/><br/>"
                + ForwardHelper.wrapBold("团队相册优势<br/>")
                + "1、提前把发圈素材分发到其他手机，实现同步发圈而不是先后发圈<br/><br/>"
                + "2、从团队相册下载发圈，比从微信朋友圈转发效率高<br/><br/>"
                + ForwardHelper.wrapBold("使用步骤<br/>")
                + "1、创建团队，并添加团队成员<br/><br/>"
                + "2、上传发圈素材<br/>"
                + "1> 点击【上传到团队】<br/><br/>"
                + "2> 选择发圈素材所在的文件夹<br/><br/>"
                + "3> 选择要上传的素材，执行上传<br/><br/>"
                + "默认只有团队创建者可以上传，可设置允许其他团队成员上传<br/><br/>"
                + "3、其他团员从团队下载并发圈<br/><br/>"
                + ForwardHelper.wrapValue("警告：")
                + "团队相册只保存当天上传的发圈素材，不能作为存档使用。";

        boolean expired = ForwardHelper.isExpired();

        // The fees section is appended only when isExpired returns false.
        if (!expired) {
            s += ForwardHelper.wrapBold("<br/><br/>费用<br/>")
                    + ForwardHelper.colorRed("1、团队相册要用到阿里云，需单独购买<br/>")
                    + "团队相册使用阿里云提供发圈素材的上传和下载功能。阿里云需要收取相关费用<br/><br/>"
                    + "2、团队相册采用简币计费，费率是100简币/1元<br/><br/>"
                    + "3、上传一个相册（素材）消耗2简币（上传的流量费用和存储费用）<br/><br/>"
                    + "4、下载一个相册消耗1简币（下载的流量费用）";
        }

        ForwardHelper.showTitledAlert(this, "团队相册", s);
    }

    /**
     * Scans all team buttons and appends the count to each one whose tag matches; for a team
     * titled "A" and a count of 3 the label becomes "A (3)". A second message for the same team
     * appends again, giving "A (3) (3)".
     */
    private void updateTeamCount(String teamId, int count) {
        for (int i = 0; i < teamListLayout.getChildCount(); i++) {
            if (teamListLayout.getChildAt(i) instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) teamListLayout.getChildAt(i);
                if (radioButton.getTag() != null && teamId.equals(radioButton.getTag().toString())) {
                    radioButton.setText(radioButton.getText() + " (" + count + ")");
                }
            }
        }
    }

    // 返回true：是我创建的群
    private boolean isTeamCreatedByMe(String teamId) {
        // Looks only at the first team with a matching id and stops after it. A null id matches
        // nothing and gives false, as does a missing settings object.
        for (UserBundle team : teams) {
            if (team.team.id.equals(teamId)) {
                LicenseInfo settings = ForwardHelper.getTaskSettings();
                if (settings != null && team.team.master.equals(settings.appId)) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    private void addMember() {
        // Order matters: the null check comes first so that isTeamCreatedByMe is not asked about a
        // missing selection.
        String id = getSelectedTeamId();

        if (id == null) {
            ForwardHelper.showTitledAlert(this, "提示", "请选择要添加团员的团队！");
            return;
        }

        if (!isTeamCreatedByMe(id)) {
            ForwardHelper.showTitledAlert(this, "提示", "该团队不是您创建的，不能添加团员！");
            return;
        }

        Intent intent = new Intent(this, AddTeamMember.class);
        intent.putExtra("TeamId", id);
        // Request code 4 is the member editor; onActivityResult refetches teams and reloads
        // members when it returns RESULT_OK.
        startActivityForResult(intent, 4);
    }

    /**
     * Must run on a worker thread, since getMyTeams is a blocking call and every view change here
     * is posted to uiHandler instead of being made directly.
     */
    private void loadTeams() {
        // The clear is posted, so it runs on the main thread before the addView posts that follow,
        // because a Handler runs posts in order.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                teamListLayout.removeAllViews();
            }
        });
        lastChildView = teamListLayout;
        anchorView = lastChildView;

        // The fresh list replaces teams and is saved through ForwardHelper as well, so later
        // member loads see current data.
        teams = TeamClient.getMyTeams(ForwardHelper.getTaskSettings().appId);
        ForwardHelper.saveMyTeams(teams);

        RadioButton rowStartButton = null;
        for (int i = 0; i < teams.size(); i++) {
            String team = teams.get(i).team.title;

            final RadioButton radioButton = new RadioButton(this);
            radioButton.setTag(teams.get(i).team.id);
            radioButton.setText(team);

            // Teams whose master equals this user's appId are shown in red, the same test
            // isTeamCreatedByMe uses.
            if (teams.get(i).team.master.equals(ForwardHelper.getTaskSettings().appId)) {
                radioButton.setTextColor(Color.RED);
            }

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The buttons are not in a RadioGroup, so exclusive selection is done by hand:
                    // clicking one unchecks every other child, and the clicked one stays checked
                    // by its own toggle.
                    for (int i1 = 0; i1 < teamListLayout.getChildCount(); i1++) {
                        if (!view.equals(teamListLayout.getChildAt(i1))) {
                            RadioButton rb = (RadioButton) teamListLayout.getChildAt(i1);
                            rb.setChecked(false);
                        }
                    }
                    // Each team click reloads that team's members on a new thread; loadMembers
                    // reads the selection through getSelectedTeamId, so it depends on the
                    // unchecking above.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadMembers();
                        }
                    }).start();
                }
            });

            final ConstraintLayout.LayoutParams params;

            params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

            // Two buttons per row. For i = 0 the button is attached to the container's left and
            // top. i = 1 sits right of button 0 at the same top. i = 2 starts a new row at the
            // left edge below button 0. i = 3 sits right of button 2 and is also below button 0.
            if (i % 2 == 0) {
                params.leftToLeft = teamListLayout.getId();
                if (i >= 2) {
                    anchorView = rowStartButton;
                }
                rowStartButton = radioButton;
            } else {
                params.leftToRight = lastChildView.getId();
            }

            // The id is read when the params are built, so the anchor must already have its id;
            // row starts get theirs from setId below before the next row reads them.
            int anchorViewId = anchorView.getId();
            if (i < 2) {
                // 第一行锚定父布局
                params.topToTop = anchorViewId;
            } else {
                // 锚定上一行按钮
                params.topToBottom = anchorViewId;
            }

            params.setMargins(ForwardHelper.dpToPx(10.0F), ForwardHelper.dpToPx(10.0F), 0, 0);

            radioButton.setLayoutParams(params);
            // Ids run from 1 to n so that later buttons can be constrained to this one; members
            // use the same range inside their own layout.
            radioButton.setId(i + 1);

            // The button is built on the worker thread but attached on the main thread;
            // lastChildView is updated at once so the next iteration can refer to it before the
            // post has run.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    teamListLayout.addView(radioButton);
                }
            });
            // After each button is queued, AlbumSync is started for that team with uiHandler, and
            // the count message handled in initViews may come back through it.
            lastChildView = radioButton;

            // 获取云库存个数
            AlbumSync.syncCloudAlbum(teams.get(i).team.id, uiHandler, this, true);
        }
    }

    /**
     * Builds the selected team's member buttons from the cached teams list without any network
     * call.
     */
    private void loadMembers() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                memberListLayout.removeAllViews();
            }
        });
        // Resets the layout state it shares with loadTeams, since both use the same lastChildView
        // and anchorView fields.
        lastChildView = memberListLayout;
        anchorView = lastChildView;

        // This reads the selection and the teams list from a worker thread. The member buttons
        // come from team.members, so teams must be refetched before reloading after any member
        // change.
        String teamId = getSelectedTeamId();

        // The team is found by id in the cached list; the first match is used.
        UserBundle team = null;
        for (UserBundle t : teams) {
            if (t.team.id.equals(teamId)) {
                team = t;
                break;
            }
        }

        // The label shows whether members may upload, and it is posted because this method runs
        // off the main thread.
        if (team.team.allowUp) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    TextView lblMemberInfo = TeamAlbum.this.findViewById(R.id.lblMemberInfo);
                    lblMemberInfo.setText("允许团员上传相册");
                }
            });
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    TextView lblMemberInfo = TeamAlbum.this.findViewById(R.id.lblMemberInfo);
                    lblMemberInfo.setText("只有团队创建者能上传相册");
                }
            });
        }


        RadioButton rowStartButton = null;
        for (int i = 0; i < team.members.size(); i++) {
            String name = team.members.get(i).nick;

            // Nicknames longer than five characters are cut to five plus a dot, so "abcdefg"
            // becomes "abcde.".
            if (name.length() > 5) {
                name = name.substring(0, 5) + ".";
            }

            final RadioButton radioButton = new RadioButton(this);
            // The whole TeamMember is stored as the tag so getSelectedMember can return it with no
            // lookup.
            radioButton.setTag(team.members.get(i));
            radioButton.setText(name);

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i1 = 0; i1 < memberListLayout.getChildCount(); i1++) {
                        if (!view.equals(memberListLayout.getChildAt(i1))) {
                            RadioButton rb = (RadioButton) memberListLayout.getChildAt(i1);
                            rb.setChecked(false);
                        }
                    }
                }
            });

            final ConstraintLayout.LayoutParams params;

            params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

            // Same chaining as in loadTeams, but with three buttons per row: i = 3 starts the
            // second row below button 0, and i = 4 and 5 sit to its right.
            if (i % 3 == 0) {
                params.leftToLeft = memberListLayout.getId();
                if (i >= 3) {
                    anchorView = rowStartButton;
                }
                rowStartButton = radioButton;
            } else {
                params.leftToRight = lastChildView.getId();
            }

            int anchorViewId = anchorView.getId();
            if (i < 3) {
                // 第一行锚定父布局
                params.topToTop = anchorViewId;
            } else {
                // 锚定上一行按钮
                params.topToBottom = anchorViewId;
            }

            params.setMargins(ForwardHelper.dpToPx(10.0F), ForwardHelper.dpToPx(10.0F), 0, 0);

            radioButton.setLayoutParams(params);
            radioButton.setId(i + 1);

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    memberListLayout.addView(radioButton);
                }
            });
            lastChildView = radioButton;
        }
    }

    private void deleteMember() {
        // The creator check comes before the selection check, so a non-creator sees the permission
        // message even when no member is selected.
        if (!isTeamCreatedByMe(getSelectedTeamId())) {
            ForwardHelper.showTitledAlert(this, "提示", "该团队不是您创建的，不能删除团员！");
            return;
        }

        if (getSelectedMember() == null) {
            ForwardHelper.showTitledAlert(this, "提示", "请选择要删除的团员！");
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        dialog.setIcon(R.drawable.jd);//设置提醒框的图标
        dialog.setTitle("提示");//提醒框的标题
        dialog.setMessage("删除不可恢复，请谨慎删除！");//提醒的消息内容

        // The dialog is made non-cancelable below, so only the two buttons can close it.
        dialog.setPositiveButton("继续删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                ForwardHelper.showToast("正在执行删除...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The selected member is read again on the worker thread when the delete
                        // runs, not captured when the dialog was shown.
                        TeamMemberClient.deleteMember(getSelectedMember().id);

                        // The list is refetched because loadMembers builds only from teams; the
                        // one-second sleep then delays the reload.
                        teams = TeamClient.getMyTeams(ForwardHelper.getTaskSettings().appId);
                        ForwardHelper.saveMyTeams(teams);

                        ForwardHelper.sleepMillis(1000L);
                        loadMembers();
                    }
                }).start();
            }
        });
        dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dlg = dialog.create();
        dlg.setCancelable(false);
        dlg.show();
    }

    private void deleteTeam() {
        String id = getSelectedTeamId();
        if (id == null) {
            ForwardHelper.showTitledAlert(this, "提示", "请选择要删除的团队！");
            return;
        }

        if (!isTeamCreatedByMe(id)) {
            ForwardHelper.showTitledAlert(this, "提示", "该团队不是您创建的，不能删除！");
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        dialog.setIcon(R.drawable.jd);//设置提醒框的图标
        dialog.setTitle("提示");//提醒框的标题
        dialog.setMessage("删除不可恢复，请谨慎删除！");//提醒的消息内容

        dialog.setPositiveButton("继续删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                ForwardHelper.showToast("正在执行删除...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The team id is also re-read here at run time; after the delete and a
                        // one-second wait, loadTeams rebuilds the whole list, which clears the
                        // selection.
                        TeamClient.deleteTeam(getSelectedTeamId());
                        ForwardHelper.sleepMillis(1000L);
                        loadTeams();
                    }
                }).start();
            }
        });
        dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dlg = dialog.create();
        dlg.setCancelable(false);
        dlg.show();
    }

    private void editMember() {
        TeamMember member = getSelectedMember();
        if (member == null) {
            ForwardHelper.showTitledAlert(this, "提示", "请选择要编辑的团员！");
            return;
        }

        // Unlike deleteMember, the member selection is checked before the creator check.
        if (!isTeamCreatedByMe(getSelectedTeamId())) {
            ForwardHelper.showTitledAlert(this, "提示", "该团队不是您创建的，不能编辑团员！");
            return;
        }

        Intent intent = new Intent(this, AddTeamMember.class);
        // The member's own teamId is passed, so the editor gets the team the member belongs to.
        intent.putExtra("TeamId", member.teamId);
        intent.putExtra("Id", member.id);
        startActivityForResult(intent, 4);
    }

    private void editTeam() {
        String id = getSelectedTeamId();

        if (id == null) {
            ForwardHelper.showTitledAlert(this, "提示", "请选择要编辑的团队！");
            return;
        }

        if (!isTeamCreatedByMe(id)) {
            ForwardHelper.showTitledAlert(this, "提示", "该团队不是您创建的，不能编辑！");
            return;
        }

        Intent intent = new Intent(this, AddTeam.class);
        intent.putExtra("TeamId", id);
        // Request code 3 is shared by creating and editing a team; a RESULT_OK return rebuilds the
        // team list.
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK triggers a reload, so a cancelled editor leaves the lists as they are.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadTeams();
                    }
                }).start();
            }
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a new thread because getMyTeams blocks; the refresh of teams
                        // must finish before loadMembers reads the list.
                        teams = TeamClient.getMyTeams(ForwardHelper.getTaskSettings().appId);
                        ForwardHelper.saveMyTeams(teams);
                        loadMembers();
                    }
                }).start();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // 增加团队
        if (view.getId() == R.id.btnAddTeam) {
            // A null settings object gives the restart message. A user whose appId equals its
            // deviceId gets the anonymous-user message, and anyone else opens AddTeam with request
            // code 3.
            LicenseInfo settings = ForwardHelper.getTaskSettings();
            String msg = "获取会员失败，请重启软件或者重启手机！";
            if (settings != null) {
                if (settings != null && settings.appId.equals(settings.deviceId)) {
                    msg = "匿名用户不能创建团队，请在【我的>会员中心】注册会员！";
                } else {
                    Intent intent = new Intent(this, AddTeam.class);
                    startActivityForResult(intent, 3);
                    return;
                }
            }
            ForwardHelper.showTitledAlert(this, "提示", msg);
            return;
        }

        // Each remaining action does its own selection and permission checks, so this chain only
        // dispatches on the view id.
        if (view.getId() == R.id.btnEditTeam) {
            editTeam();
        } else if (view.getId() == R.id.btnDelTeam) {
            deleteTeam();
        } else if (view.getId() == R.id.btnAddMember) {
            addMember();
        } else if (view.getId() == R.id.btnEditMember) {
            editMember();
        } else if (view.getId() == R.id.btnDelMember) {
            deleteMember();
        } else if (view.getId() == R.id.btnHelpPyq || view.getId() == R.id.lblHelp) {
            showHelp();
        } else if (view.getId() == R.id.btnPyq) {
            openTeamAlbum();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before applyLayoutScale and initViews, since both look up views
        // from this layout by id.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team_album);
        ForwardHelper.applyFullScreen(this);
        applyLayoutScale();

        initViews();
    }
}
