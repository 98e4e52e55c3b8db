/*
 * Third registration step: the user picks a birthday and a constellation, a minimum age of 17 is
 * enforced, and the collected data is forwarded to the head-photo step. onCreate builds a date
 * picker preset 17 years before today and a dialog that lists constellation names. Choosing a date
 * fills the birthday text, records the age as a year difference, and fills the constellation from
 * the month and day. Picking from the list overrides that constellation. The next button checks
 * that a birthday was chosen and the age is at least 17, then starts UserSetHeadActivity with the
 * nick, gender, birthday and constellation.
 */
package com.evnoren.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.utils.ConstellationUtils;
import com.evnoren.utils.Tools;

import java.util.Calendar;

/**
 * 基本信息-设置年龄
 */
public class UserSetAgeAndConstellationActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, AdapterView.OnItemClickListener{

    private TextView birthday;
    private TextView constellation;
    private Calendar calendar;
    private DatePickerDialog dateDialog;
    private Dialog constellDialog;
    private View next;
    private ArrayAdapter<String> adapter;

    /**
     * The initial value of 17 both sets the default picker year and matches the minimum age the
     * next button accepts. Only onDateSet changes it.
     */
    private int age = 17;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        noneedLogin();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_set_age_constellation_activity);
        setTitle("年龄与星座(3/4)");

        birthday = (TextView) findViewById(R.id.birthday);
        constellation = (TextView) findViewById(R.id.constellation);

        calendar = Calendar.getInstance();

        birthday.setOnClickListener(this);
        constellation.setOnClickListener(this);

        // If today's year is Y, the picker opens on year Y-17 with today's month and day.
        dateDialog = new DatePickerDialog( this, R.style.DatePageTheme, this, calendar.get(Calendar.YEAR)-age, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        constellDialog = new Dialog(this);
        ListView list  = (ListView) View.inflate(this, R.layout.constellation_list_view, null);
        adapter = new ArrayAdapter<>(this , R.layout.email_prefix_item, ConstellationUtils.constellationShow);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        next = findViewById(R.id.next);
        next.setOnClickListener(this);

        // The constellation list is given a fixed height of 250dp, converted to pixels for this
        // device.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Tools.dip2px(this, 250.0F));
        constellDialog.addContentView(list, params);
        constellDialog.setTitle("选择星座");
    }


    @Override
    public void onClick(View v) {
        if(v == birthday) {
            dateDialog.show();
        } else if(v == constellation) {
            constellDialog.show();
        } else if(v == next) {
            // An empty birthday text means no date has been chosen yet, since only setDays fills
            // it.
            if(birthday.getText().toString().length() > 0) {
                // The age counts whole calendar years only, so any birthday in year Y-17 gives 17
                // and passes, whatever its month and day.
                if(age >= 17) {
                    // The incoming intent is reused, so extras from the earlier step travel on
                    // along with the ones added below.
                    Intent intent = getIntent();
                    intent.setClass(this, UserSetHeadActivity.class);

                    if(birthday.getText().toString().length() > 0) {
                        intent.putExtra("birthday", birthday.getText().toString());
                    }
                    if(constellation.getText().toString().length() > 0) {
                        intent.putExtra("constellation", constellation.getText().toString());
                    }
                    // Gender falls back to 0 if the previous step did not supply it.
                    intent.putExtra("nick", getIntent().getStringExtra("nick"));
                    intent.putExtra("gender", getIntent().getIntExtra("gender", 0));

                    startActivityForResult(intent, 10022);

                } else {
                    Toast.makeText(this, "本软件使用者年龄必须超过17岁", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "生日不能为空", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** 设置界面日期 */
    private void setDays(int year, int monthOfYear, int dayOfMonth) {

        // The picker's month is zero-based, hence the +1, and no zero padding is added. For
        // example, monthOfYear 2 and dayOfMonth 5 end the text with "-3-5".
        birthday.setText( new StringBuilder(). append(year). append("-"). append(monthOfYear + 1). append("-"). append(dayOfMonth).toString());
        // ConstellationUtils receives the zero-based month as it comes from the picker.
        constellation.setText(ConstellationUtils.getConstellation(monthOfYear, dayOfMonth));
    }


    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // Only the year is compared with today, so the month and day do not affect the age.
        age = calendar.get(Calendar.YEAR) - year;

        setDays(year, monthOfYear, dayOfMonth);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A choice from the list replaces the constellation filled in automatically from the date.
        constellation.setText(adapter.getItem(position));
        constellDialog.dismiss();
    }


}
