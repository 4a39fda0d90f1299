package com.jd.onekey.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;

import java.util.concurrent.Callable;

import app.forward.ForwardHelper;
import app.remote.Team;
import app.remote.TeamClient;
import app.remote.UserBundle;

/**
 * Creates a team owned by the current member, or with "TeamId" edits that team's title and
 * whether its members may upload. Returns RESULT_OK once the web service took it.
 */
public class AddTeam extends AppCompatActivity implements View.OnClickListener {
    private EditText titleEdit;
    private CheckBox allowUpCheck;
    private Team team;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_team);
        ForwardHelper.applyFullScreen(this);

        titleEdit = findViewById(R.id.txtTitle);
        allowUpCheck = findViewById(R.id.chkAllowUp);
        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        String teamId = getIntent().getStringExtra("TeamId");
        for (UserBundle ub : ForwardHelper.loadMyTeams()) {
            if (ub.team.id.equals(teamId)) team = ub.team;
        }
        if (team != null) {
            setTitle("编辑团队");
            titleEdit.setText(team.title);
            allowUpCheck.setChecked(team.allowUp);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.btnOk) {
            finish();
            return;
        }
        final String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ForwardHelper.showTitledAlert(this, "提示", "请输入团队名称！");
            return;
        }
        final boolean allowUp = allowUpCheck.isChecked();
        ForwardHelper.saveThenFinish(this, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return team == null
                        ? TeamClient.addTeam(title, ForwardHelper.getTaskSettings().appId, allowUp)
                        : TeamClient.modifyTeam(team.id, title, team.master, allowUp);
            }
        }, "保存团队失败，请稍后再试！");
    }
}
