/*
 * Search-filter form that hands its choices back to the calling activity as string extras. In
 * onClick, tapping a button clears the other buttons of its group by hand. A tap in the time group
 * also shows or hides the From and To fields. Touching either date field switches the time group
 * to Limit. lblSearch packs SearchRange, ContentType, DateRange (plus From and To for Limit),
 * Status and Key into an intent and finishes with result -1, and lblClose finishes with 0.
 */
package com.jd.onekey.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;

import app.forward.ForwardHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlbumSearch extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    RadioButton rdoAll;
    RadioButton rdoToday;
    RadioButton rdoLimit;
    RadioButton rdoAllTime;
    RadioButton rdoSended;
    RadioButton rdoNotSend;
    RadioButton rdoStatusAll;
    RadioButton rdoVedio;
    RadioButton rdoPhoto;
    EditText txtKey;
    EditText txtFrom;
    EditText txtTo;
    TextView lblReset;
    TextView lblSearch;
    TextView lblCancel;
    TextView lblFrom;
    TextView lblTo;

    /**
     * Not read or written anywhere in this class.
     */
    String contentType = null;
    /**
     * The three search-range buttons get no click listener. They are only read when lblSearch is
     * tapped.
     */
    RadioButton rdoSearchAll;
    RadioButton rdoContent;
    RadioButton rdoTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_search);

        rdoAll = findViewById(R.id.rdoAll);
        rdoPhoto = findViewById(R.id.rdoPhoto);
        rdoVedio = findViewById(R.id.rdoVedio);
        rdoAllTime = findViewById(R.id.rdoAllTime);
        rdoLimit = findViewById(R.id.rdoLimit);
        rdoToday = findViewById(R.id.rdoToday);
        rdoStatusAll = findViewById(R.id.rdoStatusAll);
        rdoSended = findViewById(R.id.rdoSended);
        rdoNotSend = findViewById(R.id.rdoStatusNotSend);
        txtKey = findViewById(R.id.txtKey);
        txtFrom = findViewById(R.id.txtFrom);
        txtTo = findViewById(R.id.txtTo);
        lblReset = findViewById(R.id.lblReset);
        lblSearch = findViewById(R.id.lblSearch);
        lblCancel = findViewById(R.id.lblClose);
        lblFrom = findViewById(R.id.lblFrom);
        lblTo = findViewById(R.id.lblTo);
        rdoAll.setOnClickListener(this);
        rdoPhoto.setOnClickListener(this);
        rdoVedio.setOnClickListener(this);
        rdoLimit.setOnClickListener(this);
        rdoAllTime.setOnClickListener(this);
        rdoToday.setOnClickListener(this);
        rdoSended.setOnClickListener(this);
        rdoNotSend.setOnClickListener(this);
        rdoStatusAll.setOnClickListener(this);
        lblCancel.setOnClickListener(this);
        lblSearch.setOnClickListener(this);
        lblReset.setOnClickListener(this);
        // Touch listeners, not click listeners, go on the date fields so onTouch can react to a
        // lift on an EditText.
        txtFrom.setOnTouchListener(this);
        txtTo.setOnTouchListener(this);

        // From starts at today 00:00 and To at the current time, both as yyyy/MM/dd HH:mm. For
        // example, opening the screen at 14:37 gives From ending in 00:00 and To ending in 14:37.
        // Seconds are not zeroed, but the format does not show them.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new java.util.Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        txtFrom.setText(simpleDateFormat.format(calendar.getTime()));
        txtTo.setText(simpleDateFormat.format(new java.util.Date()));

        rdoSearchAll = findViewById(R.id.rdoSearchAll);
        rdoContent = findViewById(R.id.rdoContent);
        rdoTitle = findViewById(R.id.rdoTitle);
    }

    @Override
    public void onClick(View view) {
        // In the content-type and time groups only the other buttons are cleared, and the tapped
        // button is left to check itself. The status group sets all three states explicitly.
        if (view.getId() == R.id.rdoAll)
        {
            rdoVedio.setChecked(false);
            rdoPhoto.setChecked(false);
        }
        else if (view.getId() == R.id.rdoVedio)
        {
            rdoAll.setChecked(false);

            rdoPhoto.setChecked(false);
        }
        else if (view.getId() == R.id.rdoPhoto)
        {
            rdoAll.setChecked(false);
            rdoVedio.setChecked(false);
        }
        else if (view.getId() == R.id.rdoAllTime)
        {
            // All time and Today hide the date fields. Only Limit shows them.
            rdoLimit.setChecked(false);
            rdoToday.setChecked(false);
            lblFrom.setVisibility(View.GONE);
            lblTo.setVisibility(View.GONE);
            txtFrom.setVisibility(View.GONE);
            txtTo.setVisibility(View.GONE);
        }
        else if (view.getId() == R.id.rdoLimit)
        {
            rdoAllTime.setChecked(false);
            rdoToday.setChecked(false);
            lblFrom.setVisibility(View.VISIBLE);
            lblTo.setVisibility(View.VISIBLE);
            txtFrom.setVisibility(View.VISIBLE);
            txtTo.setVisibility(View.VISIBLE);
        }
        else if (view.getId() == R.id.rdoToday)
        {
            rdoAllTime.setChecked(false);
            rdoLimit.setChecked(false);
            lblFrom.setVisibility(View.GONE);
            lblTo.setVisibility(View.GONE);
            txtFrom.setVisibility(View.GONE);
            txtTo.setVisibility(View.GONE);
        }
        else if (view.getId() == R.id.rdoStatusAll)
        {
            rdoStatusAll.setChecked(true);
            rdoSended.setChecked(false);
            rdoNotSend.setChecked(false);
        }
        else if (view.getId() == R.id.rdoSended)
        {
            rdoStatusAll.setChecked(false);
            rdoSended.setChecked(true);
            rdoNotSend.setChecked(false);
        }
        else if (view.getId() == R.id.rdoStatusNotSend)
        {
            rdoStatusAll.setChecked(false);
            rdoSended.setChecked(false);
            rdoNotSend.setChecked(true);
        }
        else if (view.getId() == R.id.lblReset)
        {
            // Reset writes dates without a time part, unlike the format used in onCreate. It
            // returns the content-type and time groups to their All buttons. It leaves rdoToday,
            // the status group, the search-range group and the date fields' visibility unchanged.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            txtFrom.setText(simpleDateFormat.format(new java.util.Date()));
            txtTo.setText(simpleDateFormat.format(new java.util.Date()));
            txtKey.setText("");
            rdoAllTime.setChecked(true);
            rdoAll.setChecked(true);
            rdoLimit.setChecked(false);
            rdoVedio.setChecked(false);
            rdoPhoto.setChecked(false);
        }
        else if (view.getId() == R.id.lblSearch)
        {
            Intent intent = new Intent();

            // Each group is tested in order, and the last value is the fallback. So when none of a
            // group's earlier buttons is checked, the result is Title, Photo, Limit or NotSend.
            if (rdoSearchAll.isChecked())
            {
                intent.putExtra("SearchRange", "Both");
            }
            else if (rdoContent.isChecked())
            {
                intent.putExtra("SearchRange", "Content");
            }
            else
            {
                intent.putExtra("SearchRange", "Title");
            }

            // Tests rdoAll first, so if Reset left it checked alongside another button, Both wins.
            if (rdoAll.isChecked())
            {
                intent.putExtra("ContentType", "Both");
            }
            else if (rdoVedio.isChecked())
            {
                intent.putExtra("ContentType", "Vedio");
            }
            else
            {
                intent.putExtra("ContentType", "Photo");
            }

            // rdoAllTime is tested before rdoToday. If both are checked, for example after Reset
            // while Today was on, DateRange is All.
            if (rdoAllTime.isChecked())
            {
                intent.putExtra("DateRange", "All");
            }
            else if (rdoToday.isChecked())
            {
                intent.putExtra("DateRange", "Today");
            }
            else
            {
                // If either date is empty, the dialog is shown and the form stays open without
                // returning a result.
                if (TextUtils.isEmpty(txtFrom.getText()) || TextUtils.isEmpty(txtTo.getText())) {
                    ForwardHelper.showTitledAlert(this, "提示", "请输入查询开始日期和结束日期！");
                    return;
                }
                else
                {
                    intent.putExtra("DateRange", "Limit");
                    // From and To are passed as the raw text in the fields. Nothing here parses
                    // them or checks that From comes before To.
                    intent.putExtra("From", txtFrom.getText().toString());
                    intent.putExtra("To", txtTo.getText().toString());
                }
            }

            if (rdoStatusAll.isChecked())
                intent.putExtra("Status", "All");
            else if (rdoSended.isChecked())
            {
                intent.putExtra("Status", "Sended");
            }
            else
            {
                intent.putExtra("Status", "NotSend");
            }

            // Key is always present and may be an empty string.
            intent.putExtra("Key", txtKey.getText().toString());

            // -1 is the value of Activity.RESULT_OK, so the caller receives the intent with all
            // the extras above.
            setResult(-1, intent);
            finish();
        }
        else if (view.getId() == R.id.lblClose)
        {
            // 0 is the value of Activity.RESULT_CANCELED, and no data intent is returned.
            setResult(0);
            finish();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only when the finger lifts, so a drag across the field switches the time group
        // once, not on every move.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            if (v.getId() == R.id.txtFrom || v.getId() == R.id.txtTo)
            {
                // Only rdoAllTime is cleared here, and the date fields' visibility is left as it
                // was.
                rdoLimit.setChecked(true);
                rdoAllTime.setChecked(false);
            }
        }
        // Returning false leaves the touch unconsumed, so the EditText still handles it for focus
        // and the keyboard.
        return false;
    }
}
