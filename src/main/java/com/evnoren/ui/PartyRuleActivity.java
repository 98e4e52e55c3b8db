/*
 * Shows a party's rules page. The poster comes from the MMPartyRes passed in the intent and loads
 * at once. getData then requests party info by partyId, and its callback fills the title,
 * description, voting period, prize and rule. createTimeLabel turns each period timestamp into a
 * day label, using the current date to decide whether to print "即日" or month, day, half-day word
 * and hour.
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.msg.GetPartyRuleGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.service.TcpCallback;
import com.evnoren.utils.Tools;
import com.evnoren.views.FullImageView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.io.Serializable;
import java.util.Calendar;

public class PartyRuleActivity extends BaseActivity {
    private MMPBMsg.MMPartyRes res;
    private int partyId;
    private MMPBMsg.MMImageInfo myImage;
    private FullImageView topImage;
    private ProgressDialog progress;
    private TextView title;
    private TextView describe;
    private TextView time;
    private TextView prize;
    private TextView rule;
    private final String time_label = "%s开始到%s截止投票。";
    private final String one_time_label = "%d月%d日%s%d点";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.party_rules);

        setTitle("活动规则");
        setBack();

        // The intent must carry MMPartyRes, because its poster is read right away.
        res = (MMPBMsg.MMPartyRes) getIntent().getSerializableExtra("MMPartyRes");
        myImage = (MMPBMsg.MMImageInfo) getIntent().getSerializableExtra("myImage");
        partyId = getIntent().getIntExtra("partyId", 0);

        topImage = (FullImageView) findViewById(R.id.topImage);
        String url = HttpUrls.getImageUrl(res.getPoster(), 360);
        ImageHandler.getInstance().setImageResource(url, 0, topImage, getTag(), 360);

        title = (TextView) findViewById(R.id.title);
        describe = (TextView) findViewById(R.id.describe);
        time = (TextView) findViewById(R.id.time);
        prize = (TextView) findViewById(R.id.prize);
        rule = (TextView) findViewById(R.id.rule);


        getData();
    }

    private void getData() {
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setMessage("正在请求数据中...");
        }
        // The dialog is created once and shown again on every call.
        progress.show();
        GetPartyRuleGenerator gen = new GetPartyRuleGenerator(partyId + "");
        gen.sendRequest(this, new TcpCallback() {

            @Override
            public void onSuccess(Serializable obj) {
                progress.dismiss();
                MMPBMsg.MMPartyInfoRes info = (MMPBMsg.MMPartyInfoRes) obj;
                title.setText(info.getPartyName());
                describe.setText(info.getDesc());
                // The start and end timestamps are in seconds; createTimeLabel multiplies them by
                // 1000 to get milliseconds.
                time.setText(String.format(time_label, createTimeLabel(Tools.parsePBIntToLong(info.getStartTimestamp())),
                        createTimeLabel(Tools.parsePBIntToLong(info.getEndTimestamp()))));
                // append keeps any text the layout already gives this view and adds the rule after
                // it.
                rule.append(info.getRule());
                prize.setText(info.getPrize());
            }

            @Override
            public void onFailue(int code, String msg) {
                progress.dismiss();
                Toast.makeText(getApplicationContext(), "请求失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String createTimeLabel(long time) {
        String s = "";
        // Calendar.getInstance uses the device's default time zone, so both keys are compared in
        // local time.
        Calendar cal = Calendar.getInstance();
        // yyyymmdd-style key so that distinct dates never compare equal
        int todayKey = cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DATE);
        cal.setTimeInMillis(time * 1000);
        // Months are 0-based, so day 15 of month index 2 adds 215 to year×10000. The same formula
        // is applied to the current date and the timestamp.
        int dateKey = cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DATE);
        // A timestamp on today's local date prints only "即日"; no hour is shown.
        if (todayKey == dateKey) {
            s = "即日";
        } else {
            String amorpm = "早上";
            // Hours 12 to 23 take the evening word, and 0 to 11 take the morning word.
            if (cal.get(Calendar.HOUR_OF_DAY) >= 12) {
                amorpm = "晚上";
            }
            // The month gets +1 for display. The hour comes from HOUR, which is 0–11, except that
            // noon is forced to 12: 15:00 prints 3 with the evening word, 12:00 prints 12, and
            // 00:00 prints 0 with the morning word.
            s = String.format(one_time_label, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), amorpm,
                    cal.get(Calendar.HOUR_OF_DAY) == 12 ? 12 : cal.get(Calendar.HOUR));
        }

        return s;
    }
}
