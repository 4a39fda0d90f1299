/*
 * Lets the user add or edit a friend's nickname, mmId, forwarding prefix and two flags, then
 * stores them through FriendDao. onCreate loads the friend when a FriendId extra other than -1 is
 * passed, and initViews fills the form from it. A null friend field means a new record. Save
 * checks the inputs, then calls save or update depending on that field, and closes with RESULT_OK.
 * Typing in the nickname or mmId field rewrites the prefix to a default built from both.
 */
package com.jd.onekey.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jd.onekey.R;
import com.jd.onekey.db.FriendDao;
import com.jd.onekey.db.FriendEntity;
import com.jd.pub.BaseActivity;

import app.forward.ForwardHelper;

public class AddFriend extends BaseActivity implements TextWatcher, View.OnClickListener{
    EditText nickInput;
    EditText mmIdInput;
    EditText prefixInput;
    CheckBox prefixCheck;
    CheckBox statusCheck;
    Button saveButton;
    Button cancelButton;
    Button helpButton;
	/**
	 * Null while adding a friend and holds the loaded record while editing; saveNewFriend assigns
	 * a fresh entity just before saving.
	 */
	FriendEntity friend=null;
    
    private void initViews() {
    	nickInput=(EditText) findViewById(R.id.txtNick);
    	mmIdInput=(EditText) findViewById(R.id.txtMmId);
        prefixInput=(EditText) findViewById(R.id.txtPre);
        prefixCheck=(CheckBox) findViewById(R.id.chkIfPre);
        // Both boxes start checked for a new friend; the block below replaces them with the stored
        // values when editing.
        prefixCheck.setChecked(true);
        statusCheck=(CheckBox) findViewById(R.id.chkStatus);
        statusCheck.setChecked(true);
        saveButton=(Button) findViewById(R.id.btnSave);
        helpButton=(Button) findViewById(R.id.btnHelp);
        cancelButton=(Button) findViewById(R.id.btnCancel);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        if(friend!=null){
	    	nickInput.setText(friend.getNickName());
	    	mmIdInput.setText(friend.getMmId());
	    	statusCheck.setChecked(friend.isStatus());
	    	prefixCheck.setChecked(friend.isPrefixChecked());
	    	prefixInput.setText(friend.getPrefix());
        }
        // The listeners are attached only after the stored values are filled in, so opening an
        // existing friend keeps its saved prefix instead of firing afterTextChanged.
        nickInput.addTextChangedListener(this);
        mmIdInput.addTextChangedListener(this);
    	
    }
    
   
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_add_friend);
        Intent intent=getIntent();
        // -1 means adding a friend; any other id is loaded, and the screen edits that record.
        int friendId=intent.getIntExtra("FriendId", -1);
        if(friendId!=-1){
        	FriendDao fs=new FriendDao(this);
        	friend=fs.load(friendId);
        }
        // Must come after the load, since initViews copies friend into the inputs.
        initViews();
   
    }
    
    private void saveNewFriend(){
    	if(TextUtils.isEmpty(nickInput.getText())){
    		ForwardHelper.showAlert(this, "昵称不能为空！");
    		return;
    	}
    	if(TextUtils.isEmpty(mmIdInput.getText())){
    		ForwardHelper.showAlert(this, "微信号不能为空！");
    		return;
    	}
    	// The prefix may be empty only when the prefix box is unchecked; its text is stored either
    	// way.
    	if(prefixCheck.isChecked() && TextUtils.isEmpty(prefixInput.getText())){
    		ForwardHelper.showAlert(this, "前导语不能为空！");
    		return;
    	}
    	friend=new FriendEntity();
    	friend.setNickName(nickInput.getText().toString());
    	friend.setMmId(mmIdInput.getText().toString());
    	friend.setPrefixChecked(prefixCheck.isChecked());
    	friend.setStatus(statusCheck.isChecked());
    	friend.setPrefix(prefixInput.getText().toString());
    	FriendDao fs=new FriendDao(this);
    	fs.save(friend);
		setResult(RESULT_OK);
		finish();
    }
   /**
    * Runs the same checks as saveNewFriend, but writes into the loaded friend so that update keeps
    * its identity.
    */
   private void updateFriend(){
	    	if(TextUtils.isEmpty(nickInput.getText())){
	    		ForwardHelper.showAlert(this, "昵称不能为空！");
	    		return;
	    	}
	    	if(TextUtils.isEmpty(mmIdInput.getText())){
	    		ForwardHelper.showAlert(this, "微信号不能为空！");
	    		return;
	    	}
	    	if(prefixCheck.isChecked() && TextUtils.isEmpty(prefixInput.getText())){
	    		ForwardHelper.showAlert(this, "前导语不能为空！");
	    		return;
	    	}
	    	friend.setNickName(nickInput.getText().toString());
	    	friend.setMmId(mmIdInput.getText().toString());
	    	friend.setPrefixChecked(prefixCheck.isChecked());
	    	friend.setStatus(statusCheck.isChecked());
	    	friend.setPrefix(prefixInput.getText().toString());
	    	FriendDao fs=new FriendDao(this);
	    	fs.update(friend);
			setResult(RESULT_OK);
			finish();
	    }
   
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without calling setResult. Other keys go to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		// Whether friend is null decides between insert and update.
		if(v.getId()==R.id.btnSave){
			if(friend==null)
				saveNewFriend();
			else
				updateFriend();
		}else if(v.getId()==R.id.btnHelp){
			// The text's newlines become <br> before it reaches showDialog.
			ForwardHelper.showDialog(this, "帮助", (
					"带前导语：在转发时，在好友相册的原正文前面是否带前导语\n" +
					"\n活跃：在好友列表中，活跃的好友排在前面，不活跃的好友排在后面" +
					"\n\n前导语：默认的前导语格式是“转发自【好友昵称/微信号】”").replace("\n", "<br>"));
		}
		else{
			// The only other view registered here is the cancel button, so this branch reports
			// RESULT_CANCELED.
			setResult(RESULT_CANCELED);
			finish();
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs on every edit of either field and replaces any prefix the user typed; for example,
		// nickname Tom and mmId tom01 give 转发自【Tom/tom01】.
		prefixInput.setText("转发自【"+nickInput.getText()
				+"/"+mmIdInput.getText()+"】");
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

   
}
