/*
 * Final registration step: the user sets a head photo from the camera or the gallery, the photo is
 * uploaded over HTTP, and then all registration data is submitted over TCP before returning to the
 * home screen. Camera and gallery results both go through ImageCropActivity, which writes its
 * output to the fixed cache path FILE_PATH. The crop result is then decoded into the round head
 * view. On finish, an existing file at FILE_PATH is renamed to a UUID and uploaded. A successful
 * upload sends that name as the head, while a failed upload or a missing file sends an empty head.
 * On either outcome of the submit request, the screen moves to HomeActivity.
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.evnoren.BaseActivity;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.SetUserInfoGenerator;
import com.evnoren.service.TcpCallback;
import com.evnoren.utils.AlbumnUtils;
import com.evnoren.utils.FileUtils;
import com.evnoren.utils.LocationTools;
import com.evnoren.utils.Tools;
import com.evnoren.views.RoundHeadView;
import com.evnoren.webs.HttpUrls;
import com.pelvenor.easynet.EasyNetHelper;
import com.pelvenor.easynet.HttpCallback;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 基本信息-设置头像
 */
public class UserSetHeadActivity extends BaseActivity implements View.OnClickListener{

    private View capture;
    private View albumn;
    private View finish;
    private RoundHeadView user_head;

    private ProgressDialog progress;
    /**
     * Holds the decoded crop result so onDestroy can recycle it.
     */
    private Bitmap bmp;

    /**
     * The path is computed once when the class loads. It serves as the camera output, the crop
     * output and the upload source.
     */
    private static final String FILE_PATH = FileUtils.getCacheHeadDir();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        noneedLogin();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_set_head_activity);
        setTitle("设置头像 (4/4)");

        capture = findViewById(R.id.capture);
        capture.setOnClickListener(this);
        albumn = findViewById(R.id.albumn);
        albumn.setOnClickListener(this);

        user_head = (RoundHeadView) findViewById(R.id.user_head);
        user_head.clearRoundedSet();
        user_head.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.defult_heads_));

        finish = findViewById(R.id.finish);
        finish.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if(v == capture) {
            toCamera();
        } else if(v == albumn) {
            toAlbumn();
        } else if(v == finish) {
            // A file exists here only after the camera or the crop step has written one.
            if(FILE_PATH != null && new File(FILE_PATH).exists()) {
                final String filename = Tools.createUUID();

                final File headFile = new File(FILE_PATH);
                // The UUID file name is used both for the upload and as the head value sent to the
                // server, so the two stay in step.
                final File newHead = new File(headFile.getParent(), filename);
                headFile.renameTo(newHead);

                showProgress("正在上传头像中");

                EasyNetHelper.HttpUpload(MengApplication.getToken(), filename, HttpUrls.UPLOAD_URL, newHead.getAbsolutePath(), new HttpCallback() {
                    @Override
                    public void onProcess(long taskID, final long currentSize, final long totalSize) {

                        // Progress callbacks are posted through handler, which is created with the
                        // activity, so the dialog is updated on the activity's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Percent stays 0 when the total size is zero or unknown. For
                                // example, 512 of 2048 bytes gives 25.0, and the dialog shows
                                // "正在上传头像中(25.0%)".
                                float percent = 0;
                                if (totalSize > 0) {
                                    percent = (float) currentSize / totalSize * 100;
                                }
                                progress.setMessage(String.format(upload_label,  percent + "%"));
                            }
                        });
                    }

                    @Override
                    public void onFinish(long taskID, long finishType, String retMsg) {
                        progress.dismiss();
                        // A finishType of 0 is handled as success and sends the uploaded name. Any
                        // other value sends an empty head.
                        if(finishType == 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setUserInfo(filename);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setUserInfo("");
                                }
                            });
                        }


                        // Both the original path and the renamed file are deleted once the upload
                        // ends, whatever the outcome.
                        headFile.delete();
                        newHead.delete();
                    }
                });
            } else {
                // With no photo chosen, the profile is still submitted, with an empty head.
                setUserInfo("");
            }
        }
    }

    /**
     * The %s receives the percent text built in onProcess.
     */
    private final String upload_label = "正在上传头像中(%s)";
    private Handler handler = new Handler();

    /**拍照*/
    private void toCamera() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        File file = new File(FILE_PATH);
        Uri uri = Uri.fromFile(file);
        // The camera writes the full-size photo straight to FILE_PATH, where the crop step later
        // reads it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 1);
    }

    /**去相册获取*/
    private void toAlbumn() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    /**等待进度显示*/
    private void showProgress(String message) {
        // Each call creates a new dialog and replaces the field, so progress always refers to the
        // most recently shown dialog.
        progress = new ProgressDialog(this);
        progress.setMessage(message);
        progress.show();
    }

    /**
     * head is either the uploaded file name or an empty string. The other fields come from extras
     * set by the earlier registration steps.
     */
    private void setUserInfo(String head) {

        showProgress("正在提交资料，请稍候...");

        Intent intent = getIntent();
        String nickname = intent.getStringExtra("nick");
        int gender =  intent.getIntExtra("gender", 0);
        final String birthday = intent.getStringExtra("birthday");
        String constellation = intent.getStringExtra("constellation");

        // With a missing or unparsable birthday, birthDate stays at now, and the age sent becomes
        // 0.
        SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat.getInstance();
        format.applyPattern("yyyy-MM-dd");
        java.util.Date birthDate = new Date();
        if(birthday != null) {
            try {
                birthDate = format.parse(birthday);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Calendar birthCal = Calendar.getInstance();
        birthCal.setTime(birthDate);
        int age = Calendar.getInstance().get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);

        // The city is sent as an empty string when LocationTools has none.
        String city = "";
        if(LocationTools.getInstance().getCity() != null) {
            city = LocationTools.getInstance().getCity();
        }

        // The constellation is null when the previous step left it unset, because only a non-empty
        // value is put as an extra.
        SetUserInfoGenerator gen = new SetUserInfoGenerator(nickname, gender, age, constellation, birthday, head, city);
        gen.sendRequest(this, new TcpCallback() {

            @Override
            public void onSuccess(Serializable obj) {
                progress.dismiss();

                MMPBMsg.MMCompleteRegInfoRes res = (MMPBMsg.MMCompleteRegInfoRes) obj;

                MengApplication.updateUserInfo(res.getUser());
                Toast.makeText(getApplicationContext(), "设置资料成功", Toast.LENGTH_SHORT).show();

                // The result goes to the age step, which started this activity with request code
                // 10022.
                setResult(RESULT_OK);

                toHotspot();


            }

            @Override
            public void onFailue(int code, String msg) {
                progress.dismiss();


                Toast.makeText(getApplicationContext(), "设置资料失败:[" + code + "]" + msg + ",请到个人设置页修改", Toast.LENGTH_SHORT).show();

                // A failure still leads home; the toast points the user to the personal settings
                // page to finish the profile.
                toHotspot();
            }
        });
    }

    private void toHotspot() {
        Intent intent = new Intent(this, HomeActivity.class);
        // Clears the earlier steps above the home screen the registration started from.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // Finishing removes this step so Back does not return to it.
        finish();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the camera: the crop step reads and overwrites FILE_PATH in place, scaled
        // to width 360 with rotation enabled.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {

                Intent intent = new Intent(this, ImageCropActivity.class);
                intent.putExtra("path", FILE_PATH);
                intent.putExtra("outputPath", FILE_PATH);
                intent.putExtra("targetWidth", 360);
                intent.putExtra("rotate", true);
                intent.putExtra("couldInside", false);
                startActivityForResult(intent, 3);

            }

        } else  if(requestCode == 2) {

            if(resultCode == RESULT_OK ) {
                // The gallery's content Uri is resolved to a file path for the crop step, and the
                // output again goes to FILE_PATH.
                String path = AlbumnUtils.getPath(this, data.getData());

                Intent intent = new Intent(this, ImageCropActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("outputPath", FILE_PATH);
                intent.putExtra("targetWidth", 360);
                intent.putExtra("couldInside", false);
                startActivityForResult(intent, 3);
            }
        } else if(requestCode == 3) {
            // This runs for any result code. decodeFile returns null when nothing exists at
            // FILE_PATH.
            bmp = BitmapFactory.decodeFile(FILE_PATH);
            user_head.clearRoundedSet();
            user_head.setImageBitmap(bmp);
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the bitmap's pixel memory once the screen is gone.
        if(bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
        }
    }

}
