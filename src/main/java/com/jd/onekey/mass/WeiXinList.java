/*
 * Edits a list of accounts kept one per line in a file, either the default path from ForwardHelper
 * or the one passed in the Path extra. New entries are trimmed and appended, and the whole list is
 * written back. Each row's delete icon leads through DeleteClickListener and a confirmation dialog
 * to ConfirmDeleteListener, which removes the row from this same list. Closing returns RESULT_OK,
 * so the caller reads the file again.
 */
package com.jd.onekey.mass;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.forward.ForwardHelper;

import com.jd.onekey.R;

import com.jd.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class WeiXinList extends AppCompatActivity {

    List<String> weixins= new ArrayList<>();
    String filePath = ForwardHelper.getWeiXinsPath();
    /**
     * Created with the activity on the main thread, so the delete dialog tasks posted to it run on
     * the UI thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wei_xin_list);
        ForwardHelper.applyToView(this,R.id.csRoot);
        ForwardHelper.applyToViewById(this,R.id.csRoot);
        String path = getIntent().getStringExtra("Path");
        if (!TextUtils.isEmpty(path))
            filePath = path;
        weixins = FileUtil.readLines(filePath);
        refreshList();
        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText  = findViewById(R.id.txtWx);
                // Blank or whitespace-only input is refused; an entry that is already in the list
                // is appended again.
                if (editText.getText()==null||editText.getText().toString().trim().equals("")){
                    ForwardHelper.showTitledAlert(WeiXinList.this,"","");
                    return;
                }
                weixins.add(editText.getText().toString().trim());
                FileUtil.writeLines(weixins,filePath);
                editText.setText("");
                refreshList();
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Builds a new adapter every time, so each row's delete listener carries its current position.
     */
    protected void refreshList(){
        ListView lst = findViewById(R.id.lst);
        lst.setAdapter(new WeiXinItemAdapter(weixins));
    }

    class WeiXinItemAdapter extends BaseAdapter {

        final WeiXinList owner = WeiXinList.this;

        /**
         * Replaced in the constructor by the list passed in, which is the activity's own weixins,
         * so removals through the adapter change that list too.
         */
        List<String> items = new ArrayList<>();

        private LayoutInflater inflater;

        public WeiXinItemAdapter(List<String>weixins) {
            items = weixins;
            inflater = LayoutInflater.from(WeiXinList.this);
        }


        public int getCount() {
            return items.size();
        }


        public Object getItem(int position) {
            return items.get(position);
        }


        public long getItemId(int position) {
            return position;
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call instead of reusing convertView.
            convertView = inflater.inflate(R.layout.weixin_item, null);
            TextView lbl = convertView.findViewById(R.id.lblWx);
            ImageView del = convertView.findViewById(R.id.imgDel);
            lbl.setText(items.get(position));
            del.setOnClickListener(new DeleteClickListener(this,position));
            return convertView;
        }

    }
}
