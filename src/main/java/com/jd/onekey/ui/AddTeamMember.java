package com.jd.onekey.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;

import java.util.concurrent.Callable;

import app.forward.ForwardHelper;
import app.remote.TeamMember;
import app.remote.TeamMemberClient;
import app.remote.UserBundle;

/**
 * Adds a member (member id and nickname) to the team "TeamId", or with "Id" edits that member's
 * nickname. Returns RESULT_OK once the web service took it.
 */
public class AddTeamMember extends AppCompatActivity implements View.OnClickListener {
    private EditText memberEdit;
    private EditText nickEdit;
    private String teamId;
    private TeamMember member;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_team_member);
        ForwardHelper.applyFullScreen(this);

        memberEdit = findViewById(R.id.txtId);
        nickEdit = findViewById(R.id.txtNick);
        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        teamId = getIntent().getStringExtra("TeamId");
        String id = getIntent().getStringExtra("Id");
        for (UserBundle ub : ForwardHelper.loadMyTeams()) {
            if (!ub.team.id.equals(teamId)) continue;
            for (TeamMember m : ub.members) {
                if (m.id.equals(id)) member = m;
            }
        }
        if (member != null) {
            setTitle("编辑团员");
            memberEdit.setText(member.member);
            memberEdit.setEnabled(false);
            nickEdit.setText(member.nick);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.btnOk) {
            finish();
            return;
        }
        final String memberId = memberEdit.getText().toString().trim();
        final String nick = nickEdit.getText().toString().trim();
        if (TextUtils.isEmpty(memberId)) {
            ForwardHelper.showTitledAlert(this, "提示", "请输入团员的会员账号！");
            return;
        }
        if (TextUtils.isEmpty(nick)) {
            ForwardHelper.showTitledAlert(this, "提示", "请输入团员的昵称！");
            return;
        }
        ForwardHelper.saveThenFinish(this, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return member == null
                        ? TeamMemberClient.addMember(teamId, memberId, nick)
                        : TeamMemberClient.modifyMember(member.id, nick);
            }
        }, "保存团员失败，请稍后再试！");
    }
}
