/*
 * Lets the user collect up to six photos, each taken with the camera or picked from the gallery
 * and then cropped by ImageCropActivity, optionally attach a voice clip, and publish them. Chosen
 * photos live in two parallel lists, file paths and decoded thumbnails, whose index i matches the
 * i-th image slot. Slot views carry the tag "used" for a filled slot and "add" for the next free
 * one. Sending uploads the paths one at a time over HTTP, starting each upload from the previous
 * one's finish callback. It collects the server file names of the successful uploads, then sends
 * one TCP request chosen by the type extra. In onlyOne mode a single slot is reused and each new
 * photo replaces the old one.
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.protobuf.ByteString;
import com.evnoren.BaseActivity;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.msg.AlbumAddGenerator;
import com.evnoren.msg.AlbumPublishGenerator;
import com.evnoren.msg.AttendPartyGenerator;
import com.evnoren.msg.InviteAcceptGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.service.TcpCallback;
import com.evnoren.utils.AlbumnUtils;
import com.evnoren.utils.FileUtils;
import com.evnoren.utils.Tools;
import com.evnoren.utils.VoicePlayer;
import com.evnoren.views.PopBottomMenuLayout;
import com.evnoren.views.PopBottomMenuView;
import com.evnoren.views.PublishImageView;
import com.evnoren.views.PublishSendView;
import com.evnoren.webs.HttpUrls;
import com.pelvenor.easynet.EasyNetHelper;
import com.pelvenor.easynet.HttpCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for slot, voice and album-name clicks, for the pick-method menu, and
 * for the input bar's preview and send events.
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener,
        PopBottomMenuView.OnPopMenuSelectedListener, PublishSendView.OnSendListener {

    public static final int ACTION_FINISH_STEP = 20001;

    /**
     * Six slot views in display order; a view's position here is the slot index that bmps and
     * pathes follow, so it also caps the photo count at six.
     */
    private int[] resIds = {R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6};
    private List<PublishImageView> images;
    private ImageView voice;
    private PopBottomMenuView attendMenuView;
    private PopBottomMenuView newAlbumMenuView;
    private PublishSendView sendView;
    /**
     * Decoded thumbnails, index-aligned with pathes and with the filled slots; pushImageView
     * recycles a removed one and onDestroy recycles the rest.
     */
    private List<Bitmap> bmps;
    /**
     * Local files to upload, in slot order; each entry is added just before decodeBitmap appends
     * the matching bitmap, which keeps both lists the same length.
     */
    private List<String> pathes;
    /**
     * Target file shared by the camera, gallery and crop steps of one pick; set before the camera
     * or gallery opens and read back when the crop result arrives.
     */
    private String currentPath;
    private String path;
    private String album_id;
    private String album_name;
    private String invite_id;
    private String party_id;
    /**
     * Upload completion also routes 2 to adding to an existing album and 3 to accepting an invite;
     * only 0 asks for an album name first.
     */
    private int type;//0:上传相册， 1：参加party活动
    private EditText albumNameView;
    private View album_next;
    private ProgressDialog progress;
    private Handler handler = new Handler();
    /**
     * Number of uploads finished in the current send, success or not; it also serves as the index
     * of the next path to upload.
     */
    private int finishCount;
    /**
     * Attachment sent with the request: a voice clip from onPreview or non-null data from onSend;
     * stays null if neither supplies one.
     */
    private MMPBMsg.MultiData sendData;
    /**
     * Server-side names of the photos that uploaded successfully, in completion order; it can be
     * shorter than pathes.
     */
    private List<String> names;
    /**
     * Extra that opens the camera (1) or the gallery (2) right away on create; any other value
     * waits for a tap.
     */
    private int initHandle;
    /**
     * When true, only slot 0 is used and each new photo replaces the previous one.
     */
    private boolean onlyOne = false;
    private boolean hasUpload = false;

    /**
     * Reads the launch extras, wires the six slots with slot 0 shown as the add button, and builds
     * the pick-method menu and the send bar. An incoming path extra is added as the first photo
     * before any auto-launch from initHandle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_layout);
        setBack();
        initHandle = this.getIntent().getIntExtra("initHandle", 0);
        onlyOne = this.getIntent().getBooleanExtra("onlyOne", false);
        album_id = this.getIntent().getStringExtra("album_id");
        album_name = this.getIntent().getStringExtra("album_name");
        invite_id = this.getIntent().getStringExtra("invite_id");
        party_id = this.getIntent().getStringExtra("partyId");
        type = this.getIntent().getIntExtra("type", 0);
        if (type == 1) {
            setTitle("参与自拍party");
        } else {
            setTitle("发布照片");
        }
        /**
         * 已选图片集合
         */
        bmps = new ArrayList<Bitmap>();
        pathes = new ArrayList<String>();
        /**
         * 图片视图集合
         */
        images = new ArrayList<PublishImageView>();
        for (int i = 0; i < resIds.length; i++) {
            PublishImageView image = (PublishImageView) findViewById(resIds[i]);
            image.setOnClickListener(this);
            images.add(image);

            // Only the first slot starts visible, as the add button; the others appear as photos
            // fill them.
            if (i == 0) {
                image.setVisibility(View.VISIBLE);
                image.setTag("add");
            }
        }
        // A preselected image skips the pick flow; its path goes in before decoding to keep both
        // lists aligned.
        path = this.getIntent().getStringExtra("path");
        if (path != null) {
            pathes.add(path);
            decodeBitmap(path);
        }

        voice = (ImageView) findViewById(R.id.voice);
        voice.setOnClickListener(this);
        attendMenuView = new PopBottomMenuView(findViewById(R.id.container), null);
        attendMenuView.setFlag(PopBottomMenuLayout.FLAG_COLUMN_ITEM);
        attendMenuView.setOnPopMenuSelectedListener(this);
        /**
         * 初始化选择方式
         */
        attendMenuView.addMenuItem("照片", R.drawable.attend_icon_albumn, "photo")
                .addMenuItem("拍照", R.drawable.attend_icon_capture, "capture");
        sendView = new PublishSendView(findViewById(R.id.inputLayout));
        sendView.showVoice();
        sendView.setForPublish(true);
        sendView.setOnlySendView();
        sendView.setOnSendListener(this);
        /**
         * 新建相册
         */
        if (type == 0) {
            // The album-name prompt is built only for type 0, the only type whose send path shows
            // it; for other types newAlbumMenuView and album_next stay null.
            View new_album_view = View.inflate(this.getApplicationContext(), R.layout.new_album_name_input, null);
            albumNameView = (EditText) new_album_view.findViewById(R.id.album_name);
            album_next = new_album_view.findViewById(R.id.album_next);
            album_next.setOnClickListener(this);
            newAlbumMenuView = new PopBottomMenuView(findViewById(R.id.container), null);
            newAlbumMenuView.setColumns(1);
            newAlbumMenuView.addMenuItem(new_album_view);
        }
        /**
         * 拍照入口
         */
        if (initHandle == 1) {
            toCapture();
        } else if (initHandle == 2) {
            toSelectPhoto();
        }

    }

    /**
     * 获取可用的图片显示容器
     */
    private PublishImageView getUserfulImageView() {
        // Returns the slot for the next photo. In multi mode it takes the first slot not tagged
        // "used", which is the current "add" slot, marks it used, and promotes the following slot
        // to "add". Example: slots 0 and 1 used and slot 2 tagged add, so slot 2 is returned and
        // slot 3 becomes add; when slot 5 is taken no new add slot appears. In onlyOne mode slot 0
        // is returned unchanged.
        PublishImageView image = null;
        /**
         * 多选
         */
        if (!onlyOne) {
            int index = -1;
            for (int i = 0; i < images.size(); i++) {
                PublishImageView temp = images.get(i);
                if (temp.getTag() == null || !temp.getTag().equals("used")) {
                    image = temp;
                    image.setVisibility(View.VISIBLE);
                    image.setTag("used");
                    index = i;
                    break;
                }
            }

            if (index < images.size() - 1) {
                PublishImageView temp = images.get(index + 1);
                temp.setVisibility(View.VISIBLE);
                temp.setTag("add");
            }
        } else {
            image = images.get(0);
        }

        return image;
    }

    /**
     * 将图片取出，并且重新排列
     */
    private void pushImageView(PublishImageView image) {
        // Removes the photo in the given slot. It drops the bitmap and path at the slot's index
        // and recycles the bitmap, then redraws every slot from the remaining bitmaps so photos
        // shift left with no gaps. Example: with photos in slots 0 to 3, removing slot 1 leaves
        // three bitmaps in slots 0 to 2, and slot 3 becomes the add button.
        if (image != null) {
            int index = images.indexOf(image);
            Bitmap bmp = bmps.remove(index);
            pathes.remove(index);
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            image.setImageBitmap(null);
            image.setTag(null);
            image.setVisibility(View.INVISIBLE);

            // Every slot is cleared first and then the first bmps.size() slots are refilled, so
            // stale images and tags never survive the shift.
            for (int i = 0; i < images.size(); i++) {
                PublishImageView imagetemp = images.get(i);
                imagetemp.setImageBitmap(null);
                imagetemp.setTag(null);
                imagetemp.setVisibility(View.INVISIBLE);
                if (i < bmps.size()) {
                    Bitmap bmptemp = bmps.get(i);
                    if (bmptemp != null && !bmptemp.isRecycled()) {
                        imagetemp.setImageBitmap(bmptemp);
                        imagetemp.setTag("used");
                        imagetemp.setVisibility(View.VISIBLE);
                    }
                }
            }
            /**
             * 新增可加标签
             */
            if (bmps.size() < images.size()) {
                // With fewer than six photos, the slot right after the last photo becomes the add
                // button; with six, none does.
                PublishImageView temp = images.get(bmps.size());
                temp.setVisibility(View.VISIBLE);
                temp.setTag("add");
            }
        }
    }

    /**
     * Decodes the file into the next free slot at reduced size and appends the bitmap to bmps; the
     * caller must already have appended the path. A bounds-only pass reads the width, then the
     * sample size doubles while half the width still exceeds 240. Example: width 3000 goes to 1500
     * (x2), 750 (x4) and 375 (x8), then stops since 187 is not above 240, so the bitmap is about
     * 375 px wide. Width 720 gives scale 2 and 360 px; a width of 480 or less decodes at full
     * size.
     */
    private void decodeBitmap(String path) {
        PublishImageView image = getUserfulImageView();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int width = opts.outWidth;
        int scale = 1;
        while (width / 2 > 240) {
            width = width / 2;
            scale = scale * 2;
        }
        opts.inJustDecodeBounds = false;
        // RGB_565 stores two bytes per pixel and no alpha, half the footprint of the default
        // ARGB_8888.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inSampleSize = scale;
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        bmps.add(bmp);
        image.setImageBitmap(bmp);
    }

    /**
     * Recycles every thumbnail still held so their pixel memory is released when the screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < bmps.size(); i++) {
            Bitmap bmp = bmps.get(i);
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        bmps.clear();
    }

    /**
     * Handles three kinds of clicks: photo slots, the voice preview button and the album-name
     * confirm button.
     */
    @Override
    public void onClick(View v) {

        if (v instanceof PublishImageView) {
            sendView.closeInputSoft();
            // In multi mode a tap on a filled slot removes that photo and a tap on the add slot
            // opens the pick menu; untagged slots do nothing. In onlyOne mode any tap opens the
            // menu, since the new photo replaces the old one.
            if (!onlyOne) {
                if (v.getTag() != null) {
                    if (v.getTag().equals("used")) {
                        pushImageView((PublishImageView) v);
                    } else if (v.getTag().equals("add")) {
                        attendMenuView.show();
                    }
                }
            } else {
                attendMenuView.show();
            }

        } else if (v == voice) {
            // The tag is the voice ByteString stored by onPreview; its UTF-8 text names the cached
            // file that gets played.
            ByteString data = (ByteString) v.getTag();
            String path = FileUtils.getCachePath(data.toStringUtf8());
            VoicePlayer.playLocalMp3(v, path);
        } else if (v == album_next) {
            // A non-empty album name starts the upload and closes the prompt; an empty name leaves
            // the prompt open and shows a toast.
            album_name = albumNameView.getText().toString();
            if (album_name.length() > 0) {
                toSend();
                newAlbumMenuView.dismiss();
            } else {
                Toast.makeText(this.getApplicationContext(), "写真名不能为空", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onMenuItemSelected(PopBottomMenuView parent, View view,
                                   Object tag) {
        // These tags match the ones given to addMenuItem in onCreate: "photo" opens the gallery
        // and "capture" opens the camera.
        if (tag.equals("photo")) {
            toSelectPhoto();
        } else if (tag.equals("capture")) {
            toCapture();
        }
    }

    /**
     * 拍照
     */
    private void toCapture() {
        // A cache file named by the current millisecond time receives the camera output through
        // EXTRA_OUTPUT and later the cropped result as well; request code 1 routes the result.
        currentPath = FileUtils.getCachePath(System.currentTimeMillis() + "");
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File file = new File(currentPath);
        Uri uri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 1);
    }

    /**
     * 照片选择
     */
    private void toSelectPhoto() {
        // The gallery returns its own URI, so currentPath here serves only as the crop output
        // file; request code 2 routes the result.
        currentPath = FileUtils.getCachePath(System.currentTimeMillis() + "");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    /**
     * Runs one pick as a chain: the camera (1) or gallery (2) result goes to ImageCropActivity
     * (3), and a successful crop adds the photo. A cancelled step ends the chain and adds nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 拍照
         */
        if (requestCode == 1) {

            if (resultCode == RESULT_OK && currentPath != null) {

                // Crops the camera file in place, with rotate enabled, to a target width of 720
                // and a bili value of 0.75.
                Intent intent = new Intent(this, ImageCropActivity.class);
                intent.putExtra("path", currentPath);
                intent.putExtra("outputPath", currentPath);
                intent.putExtra("targetWidth", 720);
                intent.putExtra("bili", 0.75f);
                intent.putExtra("rotate", true);
                startActivityForResult(intent, 3);
            }
            /**
             * 选取照片
             */
        } else if (requestCode == 2) {

            if (resultCode == RESULT_OK && data != null) {
                // The gallery URI is resolved to a file path; outputPath is currentPath rather
                // than the picked file's own path.
                String path = AlbumnUtils.getPath(this, data.getData());
                Intent intent = new Intent(this, ImageCropActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("outputPath", currentPath);
                intent.putExtra("targetWidth", 720);
                intent.putExtra("bili", 0.75f);
                startActivityForResult(intent, 3);
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // The cropped file at currentPath becomes the photo (in onlyOne mode the only
                // one). The path is added before decoding so the indexes match.
                if (onlyOne) {
                    pathes.clear();
                    bmps.clear();
                }
                pathes.add(currentPath);
                decodeBitmap(currentPath);
            }
        }
    }

    /**
     * 点击发送弹出进度条框
     */
    private void showProgress() {
        // Creates a fresh horizontal 0 to 100 dialog for each send; upload progress and the later
        // request message both update this one instance.
        progress = new ProgressDialog(this);
        progress.setMax(100);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage("正在上传图片中");
        progress.setCanceledOnTouchOutside(false);
        progress.show();
    }

    @Override
    public void onPreview(int type, ByteString data) {
        // Only type 2, which the voice button plays back, is kept: it becomes the attachment and
        // the button's tag, and the button is made visible.
        if (type == 2) {
            MMPBMsg.MultiData.Builder multi = MMPBMsg.MultiData.newBuilder();
            multi.setType(type);
            multi.setData(data);
            sendData = multi.build();
            voice.setTag(data);
            voice.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSend(int type, ByteString data) {
        // Needs at least one photo. Non-null data from the send bar replaces any previewed
        // attachment, and null keeps the earlier one. Type 0 first asks for an album name, whose
        // confirm button calls toSend; other types upload at once.
        if (pathes != null && pathes.size() > 0) {
            if (data != null) {
                MMPBMsg.MultiData.Builder multi = MMPBMsg.MultiData.newBuilder();
                multi.setType(type);
                multi.setData(data);
                sendData = multi.build();
            }

            if (this.type == 0) {
                newAlbumMenuView.show();
            } else {
                toSend();
            }
        } else {
            Toast.makeText(this, "至少需要上传一张图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 开启第一上传任务
     */
    private void toSend() {
        // Resets the per-send state and starts the chain at index 0; each later upload starts from
        // the previous one's completion, not from here.
        showProgress();
        finishCount = 0;
        names = new ArrayList<String>();
        finishCount = 0;
        uploadPhotos(finishCount);
    }

    /**
     * 开始上传图片文件
     */
    private void uploadPhotos(int position) {

        // Uploads pathes[position] under a fresh UUID file name; a position past the end does
        // nothing. The finish callback posts to the activity's handler. There it records the name
        // when finishType is 0, counts the attempt either way, and then uploads the next index, or
        // after the last one sends the request for the current type. Example: with three photos
        // where the second fails, names holds two entries and the request still goes out; if all
        // fail, the dialog closes with a failure toast.
        if (pathes.size() > position) {

            hasUpload = false;
            final String url = HttpUrls.UPLOAD_URL;
            final String filename = Tools.createUUID();
            EasyNetHelper.HttpUpload(MengApplication.getToken(), filename,
                    url, pathes.get(position), new HttpCallback() {
                        @Override
                        public void onProcess(long taskID, long currentSize,
                                              long totalSize) {
                            // Progress is per file, so each new upload restarts the bar. Example:
                            // 512 of 2048 bytes gives 25.
                            float process = 100 * ((float) currentSize / totalSize);
                            progress.setProgress((int) process);
                        }

                        @Override
                        public void onFinish(long taskID, final long finishType,
                                             String retMsg) {

                            handler.post(new Runnable() {

                                @Override
                                public void run() {

                                    if (finishType == 0) {
                                        names.add(filename);
                                    }
                                    finishCount++;
                                    // finishCount equals the path count only after every upload
                                    // has reported, so the request goes out once per send.
                                    if (finishCount == pathes.size()) {
                                        if (names.size() > 0) {
                                            if (type == 0) {
                                                uploadParams();
                                            } else if (type == 1) {
                                                attendParty();
                                            } else if (type == 2) {
                                                updateAlbum();
                                            } else if (type == 3) {
                                                acceptAlbum();
                                            }
                                        } else {
                                            progress.dismiss();
                                            Toast.makeText(getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        uploadPhotos(finishCount);
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * 参加共享相册
     */
    private void attendParty() {
        // Joins the party with only the first uploaded name plus the attachment. On success the
        // screen closes with RESULT_OK; on any error the dialog closes and the screen stays open.
        progress.setMessage("正在提交请求中");
        AttendPartyGenerator gen = new AttendPartyGenerator(this.party_id, this.names.get(0), this.sendData);
        gen.sendRequest(this, new TcpCallback() {

            @Override
            public void onSuccess(Serializable obj) {
                progress.dismiss();
                MMPBMsg.MMAttendPartyRes res = (MMPBMsg.MMAttendPartyRes) obj;
                if (res.getErrorCode() == 0) {
                    Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "上传失败[" + res.getErrorCode() + "]:" + res.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailue(int code, String msg) {
                progress.dismiss();
                Toast.makeText(getApplicationContext(), "上传失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * 接受邀请
     */
    private void acceptAlbum() {
        // Answers the invite with every uploaded name and the attachment; the reply is read as an
        // album publish response.
        progress.setMessage("正在提交请求中");
        InviteAcceptGenerator gen = new InviteAcceptGenerator(this.invite_id, this.names, this.sendData);
        gen.sendRequest(this, new TcpCallback() {

            @Override
            public void onSuccess(Serializable obj) {
                progress.dismiss();
                MMPBMsg.MMAlbumPublishRes res = (MMPBMsg.MMAlbumPublishRes) obj;
                if (res.getErrorCode() == 0) {
                    Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "上传失败[" + res.getErrorCode() + "]:" + res.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailue(int code, String msg) {
                progress.dismiss();
                Toast.makeText(getApplicationContext(), "上传失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * 上传
     */
    private void updateAlbum() {
        // Adds all uploaded names to album_id. On success it opens the detail screen for the
        // action id the reply carries, or for album_id when the reply has none, then closes with
        // RESULT_OK.
        progress.setMessage("正在提交请求中");
        AlbumAddGenerator gen = new AlbumAddGenerator(this.album_id, this.names, this.sendData);
        gen.sendRequest(this, new TcpCallback() {

            @Override
            public void onSuccess(Serializable obj) {
                progress.dismiss();
                MMPBMsg.MMAlbumPublishRes res = (MMPBMsg.MMAlbumPublishRes) obj;
                if (res.getErrorCode() == 0) {
                    Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), PortrayDetailActivity.class);
                    if (res.hasActionId()) {
                        intent.putExtra("actionId", res.getActionId());
                    } else {
                        intent.putExtra("actionId", album_id);
                    }
                    startActivity(intent);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "上传失败[" + res.getErrorCode() + "]:" + res.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailue(int code, String msg) {
                progress.dismiss();
                Toast.makeText(getApplicationContext(), "上传失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * 照片发布
     */
    private void uploadParams() {
        // Publishes a new album under the name typed in the prompt, passing the album_id extra as
        // given. An optional example extra supplies its id, which is 0 when the extra is absent.
        // Success handling matches updateAlbum.
        progress.setMessage("正在提交请求中");
        MMPBMsg.MMAlbumExample example = (MMPBMsg.MMAlbumExample) (this.getIntent().getSerializableExtra("example"));
        int example_id = 0;
        if (example != null) {
            example_id = example.getExampleId();
        }
        AlbumPublishGenerator gen = new AlbumPublishGenerator(album_id, album_name, names, sendData, null, example_id);

        gen.sendRequest(this.getApplicationContext(), new TcpCallback() {

            @Override
            public void onSuccess(Serializable obj) {
                progress.dismiss();
                MMPBMsg.MMAlbumPublishRes res = (MMPBMsg.MMAlbumPublishRes) obj;
                if (res.getErrorCode() == 0) {
                    Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), PortrayDetailActivity.class);
                    if (res.hasActionId()) {
                        intent.putExtra("actionId", res.getActionId());
                    } else {
                        intent.putExtra("actionId", album_id);
                    }
                    startActivity(intent);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "上传失败[" + res.getErrorCode() + "]:" + res.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailue(int code, String msg) {
                progress.dismiss();
                Toast.makeText(getApplicationContext(), "上传失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Only defers to the superclass; nothing here rebuilds views on a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }
}
