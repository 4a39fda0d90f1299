/*
 * Screen where the user sets a From and To date and time for the friend named by the FriendId
 * extra, then starts a transfer or cancels. The dates and times sit in four separate labels. The
 * presets and pickers write them as text, and down() parses each date and time pair back as
 * yyyy/MM/dd HH:mm. A valid window is stored in ForwardHelper.exportFrom and exportTo with
 * choosenResult and isChoosen set true before the screen finishes. Cancelling sets isChoosen true
 * with choosenResult false. isShowSet is set true once the views are ready, and nothing in this
 * class sets it back.
 */
package com.jd.onekey.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;
import com.jd.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.forward.ForwardHelper;

/**
 * Picks a from/to window for one friend, then starts mode 1 (lblTran) or mode 3 (lblDown). The
 * result is handed over only through the static ForwardHelper fields. Nothing is
 * passed back by setResult.
 */
public class TransSet extends AppCompatActivity implements View.OnClickListener {
    private TextView lblInfoNot;
    /**
     * Read from the FriendId extra and used as the prefix of the SharedPreferences key in
     * getDefault. If the extra is missing the key becomes "nullLastTo".
     */
    private String mFriendId;
    private RadioButton rdoDefault;
    private RadioButton rdoToday;
    private RadioButton rdoThree;
    private TextView lblFrom;
    private TextView lblFromTime;
    private TextView lblTo;
    private TextView lblToTime;
    TextView lblTran;
    TextView lblDown;
    TextView lblCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_set);
        lblInfoNot=findViewById(R.id.lblInfoNot);
        // lblInfoNot is made visible only when ForwardHelper.currentVersion compares at or above
        // "8.0.14".
        if (ForwardHelper.compareVersion(ForwardHelper.currentVersion,"8.0.14")>=0)
        {
            lblInfoNot.setVisibility(View.VISIBLE);
        }
        mFriendId=getIntent().getStringExtra("FriendId");

        lblTran= findViewById(R.id.lblTran);
        lblDown= findViewById(R.id.lblDown);
        lblCancel=findViewById(R.id.lblClose);
        lblCancel.setOnClickListener(this);
        lblTran.setOnClickListener(this);
        lblDown.setOnClickListener(this);
        rdoDefault = findViewById(R.id.rdoDefault);
        rdoDefault.setOnClickListener(this);
        rdoToday = findViewById(R.id.rdoToday);
        rdoToday.setOnClickListener(this);
        rdoThree = findViewById(R.id.rdoThree);
        rdoThree.setOnClickListener(this);
        lblFrom = findViewById(R.id.lblFrom);
        lblTo = findViewById(R.id.lblTo);
        lblFrom.setOnClickListener(this);
        lblTo.setOnClickListener(this);
        lblFromTime = findViewById(R.id.lblFromTime);
        lblFromTime.setOnClickListener(this);
        lblToTime = findViewById(R.id.lblToTime);
        lblToTime.setOnClickListener(this);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // getDefault runs right after this and sets lblTo again.
        lblTo.setText(simpleDateFormat.format(new java.util.Date()));

        getDefault();

        ForwardHelper.isShowSet = true; //自定义转发界面正在显示

    }

    /**
     * From starts at the stored "<FriendId>LastTo" time when that is later than the time
     * ForwardHelper.truncateToDay gives for now. Otherwise it starts at that time. A missing key
     * reads as -1, so it always takes the second branch. To is always now.
     */
    private void getDefault() {
        long lastToDate0 = ForwardHelper.truncateToDay(new Date()).getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        // Preferences file named after ForwardHelper.getAppPackage(). This class only reads the
        // LastTo key and never writes it.
        SharedPreferences sharedPreferences = getSharedPreferences(ForwardHelper.getAppPackage(), Activity.MODE_PRIVATE);
        long lastTo = sharedPreferences.getLong(mFriendId + "LastTo", -1);
        if (lastTo > lastToDate0) {
            lblFrom.setText(simpleDateFormat.format(new Date(lastTo)));
            lblTo.setText(simpleDateFormat.format(new java.util.Date()));

            // Times are formatted separately from dates because each has its own label and picker.
            // down() joins the two with a space.
            SimpleDateFormat spf = new SimpleDateFormat("HH:mm");
            lblFromTime.setText(spf.format(new Date(lastTo)));
            lblToTime.setText(spf.format(new java.util.Date()));
        }
        else {
            lblFrom.setText(simpleDateFormat.format(new Date(lastToDate0)));
            lblTo.setText(simpleDateFormat.format(new java.util.Date()));

            SimpleDateFormat spf = new SimpleDateFormat("HH:mm");
            lblFromTime.setText(spf.format(new Date(lastToDate0)));
            lblToTime.setText(spf.format( new java.util.Date()));
        }


    }

    /**
     * Both date labels show the day before today. The To time is fixed at 23:59, and the From time
     * comes from ForwardHelper.truncateToDay of now.
     */
    private void getToday() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // The day is stepped back after the clock is zeroed, so the calendar now holds 00:00 of
        // the previous day.
        calendar.add(Calendar.DATE, -1);
        lblFrom.setText(simpleDateFormat.format(calendar.getTime()));
        lblTo.setText(simpleDateFormat.format(calendar.getTime()));

        SimpleDateFormat spf = new SimpleDateFormat("HH:mm");
        lblFromTime.setText(spf.format(ForwardHelper.truncateToDay(new java.util.Date())));

        // The same calendar is changed, and it is still on the previous day. For example, on day N
        // both date labels show day N-1 and the To time shows 23:59.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        lblToTime.setText(spf.format(calendar.getTime()));


    }

    /**
     * From is 00:00 two days before today and To is now, so the window covers those two earlier
     * days plus today up to the current time. For example, on day N at 15:20, From is day N-2
     * 00:00 and To is day N 15:20.
     */
    private void getThree() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.DATE, -2);
        lblFrom.setText(simpleDateFormat.format(calendar.getTime()));
        lblTo.setText(simpleDateFormat.format(new java.util.Date()));

        SimpleDateFormat spf = new SimpleDateFormat("HH:mm");
        lblFromTime.setText(spf.format(calendar.getTime()));
        lblToTime.setText(spf.format(new java.util.Date()));

    }

    /**
     * Any other registered view, which here is only lblClose, cancels: choosenResult false,
     * isChoosen true. finish() only schedules closing, so cancelForward and updateFloatingView below
     * still run.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rdoDefault) {
            getDefault();
        } else if (view.getId() == R.id.rdoToday) {
            getToday();
        } else if (view.getId() == R.id.rdoThree) {
            getThree();
        } else if (view.getId() == R.id.lblTran) {
            // Both buttons set the mode before down() validates. If validation fails, the mode
            // stays set and the screen stays open.
            ForwardHelper.setTranMode(1);
            down();
        } else if (view.getId() == R.id.lblDown) {
            ForwardHelper.setTranMode(3);
            down();
        } else if (view.getId() == R.id.lblFrom) {
            getFromDate();
        } else if (view.getId() == R.id.lblFromTime) {
            getFromTime();
        } else if (view.getId() == R.id.lblTo) {
            getToDate();
        }
        else if (view.getId() == R.id.lblToTime) {
            getToTime();
        }
        else{

            ForwardHelper.choosenResult = false;
            ForwardHelper.isChoosen = true;
            finish();
            ForwardHelper.accessService.cancelForward();
            ForwardHelper.updateFloatingView(true);
        }
    }

    private void getFromDate() {
        // The current label seeds the picker. A label that does not parse throws, the exception is
        // logged, and no picker opens.
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(simpleDateFormat.parse(lblFrom.getText().toString()));
            showDatePickDialog(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    // The picker's month is zero-based, hence the +1. Numbers are not zero-padded,
                    // as in 9 for September, but yyyy/MM/dd parsing in down() still accepts single
                    // digits.
                    lblFrom.setText(year + "/" + (month + 1) + "/" + day);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } catch (Exception ex) {
            LogUtil.err(ex);
        }

    }

    private void getFromTime(){
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            Calendar calendar = Calendar.getInstance();
            // Parsing only HH:mm puts the calendar on the epoch day. Only the hour and minute are
            // read back from it.
            calendar.setTime(simpleDateFormat.parse(lblFromTime.getText().toString()));
            showTimePickDialog(new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker,int hour,int min){
                    // An unpadded value such as 9:5 is written for 09:05, and the HH:mm parse in
                    // down() still reads it.
                    lblFromTime.setText(hour + ":" + min);
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }
        catch (Exception ex) {
            LogUtil.err(ex);
        }

    }
    private void getToTime(){
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(simpleDateFormat.parse(lblToTime.getText().toString()));
            showTimePickDialog(new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker timePicker,int hour,int min){
                    // Uses the same unpadded format as the From time, so down() parses both in the
                    // same way.
                    lblToTime.setText(hour + ":" + min);
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }
        catch (Exception ex) {
            LogUtil.err(ex);
        }

    }
    /** * 显示日期选择 */
    public void showDatePickDialog(DatePickerDialog.OnDateSetListener listener, int year, int month, int day) {
        // month must be zero-based, which matches the Calendar.MONTH values the callers pass.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, listener, year, month, day);
        datePickerDialog.show();
    }
    /**
     * 显示时间选择
     */
    public void showTimePickDialog(TimePickerDialog.OnTimeSetListener listener, int hour, int min) {
        // true selects the 24-hour view, which matches the HH pattern used to read and parse the
        // labels.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, listener,hour, min, true);
        timePickerDialog.show();
    }




    private void getToDate() {

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Calendar calendar = Calendar.getInstance();
            // Like getFromDate, a label that does not parse is logged and no picker is shown.
            calendar.setTime(simpleDateFormat.parse(lblTo.getText().toString()));
            showDatePickDialog(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    lblTo.setText(year + "/" + (month + 1) + "/" + day);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } catch (Exception ex) {
            LogUtil.err(ex);
        }
    }

    /**
     * Each date label is joined to its time label with a space and parsed as one instant. From
     * must be strictly before To, so equal instants are rejected too. For example, 09:25 on the
     * same day for both gives compareTo 0 and shows the alert.
     */
    private void down() {
        try{
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Date dateFrom = simpleDateFormat.parse(lblFrom.getText().toString() + " " + lblFromTime.getText().toString());
            Date dateTo = simpleDateFormat.parse(lblTo.getText().toString() + " " + lblToTime.getText().toString());
            if (dateFrom.compareTo(dateTo) >= 0)
            {
                ForwardHelper.showTitledAlert(this, "提示", "开始时间不能大于截止日期！");
                return;
            }
            // Written only after the check passes, so a rejected window leaves the earlier
            // exportFrom and exportTo in place.
            ForwardHelper.exportTo = dateTo;
            ForwardHelper.exportFrom = dateFrom;
            ForwardHelper.choosenResult = true;
            ForwardHelper.isChoosen = true;
            // The result reaches the caller only through these static fields.
            finish();
        }
        catch (Exception ex)
        {
            // Every exception from parsing ends up here. The export fields and both flags stay as
            // they were.
            ForwardHelper.showTitledAlert(this, "提示", "日期错误，日期格式为：2021/09/13 09:25 ，年度4位，其它都是2位！");
        }
    }
}
