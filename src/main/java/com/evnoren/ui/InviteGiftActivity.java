/*
 * Activity screen for inviting another user to do a photo shoot, with a gift attached to the
 * invite. onCreate reads the target user, an optional example, an album name and an image path
 * from the intent, then starts loading the gift inventory and coin balance. The user picks a gift
 * in the GiftScrollView and a count from a preset list or a custom dialog. Pressing next checks
 * the count and the coins, then opens a bottom confirm menu whose send view calls onSend. If an
 * example was passed, onSend sends a standard invite; otherwise it uploads the image and then
 * sends a custom invite. State shared across these steps: currentGift, giftRes, the giftCount text
 * and one progress dialog.
 */
package com.evnoren.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.protobuf.ByteString;
import com.evnoren.BaseActivity;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.entitys.GiftDataEntity;
import com.evnoren.msg.CustomInviteGenerator;
import com.evnoren.msg.MMGetGiftInfoGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.StandardInviteGenerator;
import com.evnoren.service.TcpCallback;
import com.evnoren.utils.LogUtils;
import com.evnoren.utils.Tools;
import com.evnoren.views.GiftScrollView;
import com.evnoren.views.HttpImageView;
import com.evnoren.views.PopBottomMenuView;
import com.evnoren.views.PublishSendView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;
import com.pelvenor.easynet.EasyNetHelper;
import com.pelvenor.easynet.HttpCallback;

import java.io.Serializable;

public class InviteGiftActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PublishSendView.OnSendListener, GiftScrollView.OnGiftSelectedListener {
    /**
     * Row 0 opens the custom count dialog. Rows 1 to 7 list the presets in the same order as
     * counts, so row p maps to counts[p - 1]; for example row 6 ("520 我爱你") gives counts[5] = 520.
     */
    private String[] labels = {"其他数目", "  1    一寸真心", "  10    十全十美", "  30    想你",
            "  66    顺心如意", "  188    要抱抱", "  520    我爱你", "  1314    一生一世"};
    private int[] counts = new int[]{1, 10, 30, 66, 188, 520, 1314};
    private TextView describe;
    private TextView giftCount;
    private TextView giftName;
    private ListView giftCountList;
    /**
     * Rebuilt on each showInviteInfo call; it is kept only as a field.
     */
    private AlertDialog.Builder dialog;

    /**
     * Built lazily in showCountDialog and then reused. countInput, dialogOk and dialogCancel stay
     * null until the dialog is first shown, so before then the onClick comparisons against them
     * never match.
     */
    private Dialog giftCountDialog;
    private View dialogCancel;
    private View dialogOk;

    private EditText countInput;

    private MMPBMsg.MMAlbumExample example;
    private String album_name;
    private GiftScrollView giftList;

    private View next;
    private PopBottomMenuView giftConfirmMenu;
    private View overlay;

    private TextView giftTitle;
    private TextView giftCost;
    private ImageView giftImage;
    private PublishSendView sendView;
    private MMPBMsg.MMSimpleUserInfo user;
    /**
     * Null until getMyGiftInfo succeeds; while it is null, next always leads to unAbleToBuyDialog.
     */
    private MMPBMsg.MMCheckBeforeGiftRes giftRes;
    /**
     * Set only by onGiftSelected; both invite senders read its id, and next refuses to open the
     * confirm menu while it is null.
     */
    private GiftDataEntity currentGift;
    /**
     * One instance is shared by showProgress and showStyleProgress. After an upload it keeps the
     * horizontal style when showProgress reuses it for the custom invite.
     */
    private ProgressDialog progress;
    /**
     * Created while the activity is constructed, so it posts to the UI thread; uploadExample uses
     * it for the upload finish callback.
     */
    private Handler handler = new Handler();

    private String path;

    /**
     * One UUID per activity instance. It is used both as the upload file name and in
     * CustomInviteGenerator, which ties the uploaded image to the invite.
     */
    final String filename = Tools.createUUID();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.invite_gift_activity);

        setBack();
        setTitle("邀请拍摄");

        // The owner extra is dereferenced in setNoticeLayout and in both invite paths, so it has
        // to be present.
        user = (MMPBMsg.MMSimpleUserInfo) getIntent().getSerializableExtra("owner");
        example = (MMPBMsg.MMAlbumExample) getIntent().getSerializableExtra("example");
        album_name = getIntent().getStringExtra("album_name");
        path = getIntent().getStringExtra("path");
        setNoticeLayout();

        // The success callback writes into giftList, which is assigned further down in this
        // method.
        getMyGiftInfo();

        describe = (TextView) findViewById(R.id.describe);
        giftCount = (TextView) findViewById(R.id.giftCount);
        giftCount.setOnClickListener(this);
        giftName = (TextView) findViewById(R.id.giftName);

        describe.setText("你想邀请我拍摄“" + album_name + "”吗？");

        giftCountList = (ListView) findViewById(R.id.giftCountList);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.gift_count_list_item, labels);
        giftCountList.setAdapter(adapter);
        giftCountList.setOnItemClickListener(this);

        giftList = (GiftScrollView) findViewById(R.id.giftList);
        giftList.setOnGiftSelectedListener(this);

        next = findViewById(R.id.next);
        next.setOnClickListener(this);

        overlay = findViewById(R.id.overlay);
        overlay.setOnClickListener(this);

        // The overlay is shared: it shows together with the count list, it is handed to the
        // confirm menu, and clicking it runs closeGift.
        giftConfirmMenu = new PopBottomMenuView(findViewById(R.id.container), overlay);
        giftConfirmMenu.setColumns(1);
        View view = View.inflate(this, R.layout.invite_gift_confirm_menu_view, null);

        giftTitle = (TextView) view.findViewById(R.id.giftTitle);
        giftCost = (TextView) view.findViewById(R.id.giftCost);
        giftImage = (ImageView) view.findViewById(R.id.giftImage);
        sendView = new PublishSendView(view);
        sendView.clearBackground();
        sendView.setOnlySendView();
        sendView.setOnSendListener(this);
        sendView.setHint("点击输入心情留言");
        giftConfirmMenu.addMenuItem(view);
    }

    private void setNoticeLayout() {
        HttpImageView head = (HttpImageView) findViewById(R.id.head);
        TextView name = (TextView) findViewById(R.id.name);
        // The avatar is only requested when the user has a header; otherwise the layout's default
        // image stays.
        if (user.hasHeader()) {
            String url = HttpUrls.getImageUrl(user.getHeader(), 0);
            ImageHandler.getInstance().setImageResource(url, 0, head, toString(), 100, true);
        }
        name.setText(user.getNickname());
    }

    private void getMyGiftInfo() {
        MMGetGiftInfoGenerator gen = new MMGetGiftInfoGenerator(null, "1");
        gen.sendRequest(this, new TcpCallback() {
            @Override
            public void onSuccess(Serializable obj) {
                // The response carries both the free inventory shown by the scroll view and the
                // coin balance that onClick checks before confirming.
                giftRes = (MMPBMsg.MMCheckBeforeGiftRes) obj;
                giftList.setMyFree(giftRes.getInventoryList());
            }

            @Override
            public void onFailue(int code, String msg) {
                LogUtils.debug("giftinfo error :" + code + ":" + msg);
            }
        });
    }

    private void showProgress() {
        if (progress == null) {
            progress = new ProgressDialog(this);
        }
        progress.setMessage("正在发送邀请中，请稍候...");
        if (!progress.isShowing()) {
            progress.show();
        }
    }

    private void showStyleProgress() {
        if (progress == null) {
            progress = new ProgressDialog(this);
        }
        // Switches to a horizontal bar on a 0 to 100 scale; the upload's onProcess feeds it
        // percentages.
        progress.setMax(100);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage("正在上传图片中");
        progress.setCanceledOnTouchOutside(false);
        if (!progress.isShowing()) {
            progress.show();
        }
    }

    private void showInviteInfo() {
        dialog = new AlertDialog.Builder(this);
        dialog.setMessage("你的拍摄邀请已经发出，如果对方回应，你将在“消息”中获得通知。");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK and cancel both finish with RESULT_OK, so the caller sees the invite as sent
                // either way.
                setResult(RESULT_OK);
                finish();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setResult(RESULT_OK);
                finish();
            }
        });
        dialog.create().show();
    }

    private void openGift() {
        giftCountList.setVisibility(View.VISIBLE);
        overlay.setVisibility(View.VISIBLE);
    }

    private void closeGift() {
        giftCountList.setVisibility(View.GONE);
        overlay.setVisibility(View.GONE);
    }

    /**
     * Only VISIBLE and GONE are handled; an INVISIBLE list is left as it is.
     */
    private void toggleGift() {
        if (giftCountList.getVisibility() == View.VISIBLE) {
            closeGift();
        } else if (giftCountList.getVisibility() == View.GONE) {
            openGift();
        }
    }

    private void showCountDialog() {
        if (giftCountDialog == null) {
            giftCountDialog = new Dialog(this);
            giftCountDialog.setTitle("输入礼品数目");
            giftCountDialog.setContentView(R.layout.gift_count_input);
            countInput = (EditText) giftCountDialog.getWindow().findViewById(R.id.countInput);
            dialogOk = giftCountDialog.getWindow().findViewById(R.id.dialogOk);
            dialogCancel = giftCountDialog.getWindow().findViewById(R.id.dialogCancel);
            dialogCancel.setOnClickListener(this);
            dialogOk.setOnClickListener(this);
        }
        giftCountDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == next) {
            // Empty or non-numeric text leaves count at 0, which then shows the
            // count-cannot-be-zero toast.
            int count = 0;
            try {
                count = Integer.parseInt(giftCount.getText().toString());
            } catch (Exception e) {
            }
            if (currentGift != null) {
                if (count > 0) {
                    // A free gift (price 0) needs enough owned copies: owning 3 and asking for 10
                    // shows the not-enough toast.
                    if(currentGift.price==0&&(currentGift.count==0||currentGift.count<count)){
                        Toast.makeText(this,R.string.free_gift_not_enough,Toast.LENGTH_SHORT).show();
                    }else {
                        // The cost is count times price; for example 66 at 2.5 gives 165. The
                        // confirm menu opens only when giftRes is loaded and the coins are at
                        // least the cost. A free gift costs 0, so it passes once giftRes has
                        // loaded.
                        float coast = count * currentGift.price;
                        if (giftRes != null && !(coast > giftRes.getCoins())) {
                            showSelectGift();
                            giftConfirmMenu.show();
                        } else {
                            unAbleToBuyDialog();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.gift_count_could_not_zero, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "请选择礼物", Toast.LENGTH_SHORT).show();
            }

        } else if (v == giftCount) {
            toggleGift();
        } else if (v == overlay) {
            closeGift();
        } else if (v == dialogCancel) {
            giftCountDialog.dismiss();
        } else if (v == dialogOk) {
            giftCountDialog.dismiss();
            String label = countInput.getText().toString();
            // Blank input is stored as "0", which next then rejects.
            if (label.trim().length() == 0) {
                label = "0";
            }
            giftCount.setText(label);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the count list is open, back only closes the list. super is skipped, so the
        // activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && giftCountList.getVisibility() == View.VISIBLE) {
            closeGift();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == giftCountList) {
            // Position 0 opens the custom count dialog; any other row takes counts[position - 1].
            // The list is closed in both cases.
            if (position > 0) {
                giftCount.setText(String.valueOf(counts[position - 1]));
            } else if (position == 0) {
                showCountDialog();
            }
            closeGift();
        }
    }

    /**
     * Arguments are the gift name inside a colored font tag, then the count and the unit, for
     * example name, 10, unit.
     */
    private static final String gift_title_label = "已送出 “<font color='#f57258'>%s</font>”" + "%d%s";

    private void showSelectGift() {
        int count = 0;
        try {
            count = Integer.parseInt(giftCount.getText().toString());
        } catch (Exception e) {

        }
        // The count is parsed the same way as in onClick, so bad text shows as 0.
        giftTitle.setText(Html.fromHtml(String.format(gift_title_label, currentGift.name, count, currentGift.unit)));
        if (currentGift.price > 0) {
            giftCost.setVisibility(View.VISIBLE);
            // The cost is cut to an int for display, so 3 × 1.5 = 4.5 shows as 4.
            giftCost.setText("消耗" + (int) (count * currentGift.price) + "金币");
        } else {
            giftCost.setVisibility(View.GONE);
        }
        giftImage.setImageResource(currentGift.getImageRes());
    }

    private void unAbleToBuyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("赠送礼品");
        builder.setMessage("你的账号余额不足，请充值后再赠送");
        builder.setPositiveButton("充值", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), ChargeListActivity.class);
                // Request code 1 marks the charge screen; onActivityResult reloads gift info on
                // RESULT_OK, so the new balance is used on the next check.
                startActivityForResult(intent, 1);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    @Override
    public void onPreview(int type, ByteString data) {

    }

    @Override
    public void onSend(int type, ByteString data) {
        //发送邀请
        int count = 0;
        try {
            count = Integer.parseInt(giftCount.getText().toString());
        } catch (Exception e) {
        }

        // An example takes precedence. The upload path runs only when there is no example but
        // album_name is set; with neither, the send does nothing.
        if (example != null) {
            standarInvite(count, data);
        } else if (album_name != null) {
            uploadExample(path, count, data);
        }
    }

    private void standarInvite(int count, ByteString data) {
        showProgress();
        // The example id is turned into a string, and the message text comes from the send view's
        // bytes decoded as UTF-8.
        StandardInviteGenerator gen = new StandardInviteGenerator(example.getExampleId() + "", user.getMmAccount(), currentGift.id, count, data.toStringUtf8());
        gen.sendRequest(InviteGiftActivity.this, new TcpCallback() {
            @Override
            public void onSuccess(Serializable obj) {
                progress.dismiss();
                MMPBMsg.MMStandardInviteRes res = (MMPBMsg.MMStandardInviteRes) obj;
                // A nonzero error code shows the duplicate album name toast and still finishes
                // with RESULT_OK.
                if(res.getErrorCode()==0){
                    showInviteInfo();
                }else {
                    Toast.makeText(getApplicationContext(),"这个写真名重复，可能对方已经拍过，或者被邀请过了，换一个吧",Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailue(int code, String msg) {
                progress.dismiss();
                Toast.makeText(getApplicationContext(), "发送失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void sendCustomInvite(int count, ByteString data){
        showProgress();
        // filename is the same UUID that uploadExample used when it uploaded the image.
        CustomInviteGenerator gen = new CustomInviteGenerator(album_name, user.getMmAccount(), filename, currentGift.id, count, data.toStringUtf8());
        gen.sendRequest(InviteGiftActivity.this, new TcpCallback() {
            @Override
            public void onSuccess(Serializable obj) {
                progress.dismiss();
                MMPBMsg.MMCustomInviteRes res = (MMPBMsg.MMCustomInviteRes) obj;
                if(res.getErrorCode()==0){
                    showInviteInfo();
                }else {
                    Toast.makeText(getApplicationContext(),"这个写真名重复，可能对方已经拍过，或者被邀请过了，换一个吧",Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailue(int code, String msg) {
                progress.dismiss();
                Toast.makeText(getApplicationContext(), "发送失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void uploadExample(final String path, final int count, final ByteString data) {

        // When the user is not enabled, no progress, no upload and no message appear.
        if (MengApplication.isUserEnable()) {
            showStyleProgress();
            String url = HttpUrls.UPLOAD_URL;
            EasyNetHelper.HttpUpload(MengApplication.getToken(), filename, url, path, new HttpCallback() {
                @Override
                public void onProcess(long taskID, long currentSize, long totalSize) {
                    // Bytes are turned into a percentage, for example 512 of 2048 gives 25.
                    float process = (float) currentSize / totalSize * 100;
                    progress.setProgress((int) process);
                }

                @Override
                public void onFinish(long taskID, final long finishType, String retMsg) {
                    // The follow-up is posted to the UI-thread handler because it touches the
                    // dialog, shows a toast and starts a new request.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 0 means the upload finished successfully
                            if (finishType == 0L) {
                               // On success the custom invite follows; showProgress reuses the
                               // same dialog with a new message.
                               sendCustomInvite(count,data);
                            } else {
                                progress.dismiss();
                                Toast.makeText(getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the charge screen reloads the balance.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            getMyGiftInfo();
        }
    }

    @Override
    public void onGiftSelected(GiftDataEntity gift) {
        // Replaces the selected gift; the chosen count is kept.
        currentGift = gift;
        giftName.setText(gift.name);
    }
}
