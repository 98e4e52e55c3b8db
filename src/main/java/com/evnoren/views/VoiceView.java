/*
 * Shows one MultiData message part either as text or as a voice button. Type 1 holds HTML that is
 * decoded, emoji-filtered and put in the label. Type 2 holds a file name whose audio is downloaded
 * into the cache directory and played on a button click. The state field steers both:
 * downloadVoice callbacks set 1 on success and 2 on failure, and onClick uses the current state to
 * play, retry or check the file. Each file name is checked with isInCacheDir before it is turned
 * into a path.
 */
package com.evnoren.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.utils.EmosTools;
import com.evnoren.utils.FileUtils;
import com.evnoren.utils.VoicePlayer;
import com.evnoren.webs.ImageHandler;

import java.io.File;

public class VoiceView extends FrameLayout implements View.OnClickListener {

    private TextView label;
    private ImageView voiceBtn;
    /**
     * 1 plays the cached file. 2 retries the download on click. 0 makes clicks do nothing. 3 plays
     * the file under the cache directory without downloading. 4 plays only if the file exists.
     */
    private int state;
    private MMPBMsg.MultiData data;

    public VoiceView(Context context, AttributeSet attrs) {

        super(context, attrs);

        // The layout is inflated without a parent and then added as this frame's only child.
        View v = inflate(context, R.layout.voice_view_layoiut, null);
        label = (TextView) v.findViewById(R.id.label);
        voiceBtn = (ImageView) v.findViewById(R.id.voiceBtn);
        voiceBtn.setOnClickListener(this);
        addView(v);
    }

    /**
     * Sets state 1 before delegating.
     */
    public void setData(MMPBMsg.MultiData data) {

        this.state = 1;
        setData(data, state);
    }

    /**
     * Uses the state argument only to decide on downloading; this.state is left unchanged here.
     */
    public void setData(MMPBMsg.MultiData data, int state) {

        this.data = data;
        if (data != null) {
            if (data.getType() == 1) {
                label.setVisibility(View.VISIBLE);
                voiceBtn.setVisibility(View.GONE);
                // The bytes are read as UTF-8 HTML, converted to styled text, then passed through
                // the emoji filter.
                CharSequence cs = EmosTools.filterEmoji(getContext(), Html.fromHtml(data.getData().toStringUtf8()));
                label.setText(cs);
            } else if (data.getType() == 2) {
                label.setVisibility(View.GONE);
                voiceBtn.setVisibility(View.VISIBLE);
                // State 3 means the file is expected to be present already, so no download starts.
                if (state != 3) {
                    downloadVoice();
                }
            }
        }
    }

    /**
     * Wraps raw type and bytes into a MultiData and stores the given state.
     */
    public void setData(int type, ByteString bs, int state) {

        this.state = state;
        MMPBMsg.MultiData.Builder multi = MMPBMsg.MultiData.newBuilder();
        multi.setType(type);
        multi.setData(bs);
        setData(multi.build(), state);
    }

    public void setText(CharSequence text) {

        label.setVisibility(View.VISIBLE);
        voiceBtn.setVisibility(View.GONE);
        CharSequence cs =EmosTools.filterEmoji(getContext(), text);
        label.setText(cs);
    }

    /**
     * For text, the new text is put in front of the current label. For voice, the hidden label is
     * shown with only the new text.
     */
    public void setBeforeText(CharSequence text) {

        if (data != null) {
            if (data.getType() == 1) {
                CharSequence temp = label.getText();
                label.setText(text);
                label.append(temp);
            } else if (data.getType() == 2) {
                label.setVisibility(View.VISIBLE);
                label.setText(text);
            }
        }
    }

    public void clear() {

        label.setVisibility(View.GONE);
        voiceBtn.setVisibility(View.GONE);
    }

    /**
     * Returns without doing anything if the name resolves outside the cache directory. It
     * downloads only when the cached file is missing, and its callbacks then set state.
     */
    private void downloadVoice() {

        String filename = data.getData().toStringUtf8();
        if (!isInCacheDir(filename)) {
            return;
        }
        String path = FileUtils.getCachePath(filename);
        File f = new File(path);
        if (!f.exists()) {
            String url = "http://fs0.voicefiles.example" + filename;
            ImageHandler.getInstance().downloadFile(url, path, new ImageHandler.OnImageDownloadCallback() {

                @Override
                public void onProcess(String url, long currentSize, long totalSize) {
                }

                @Override
                public void onFinish(String imgPath) {
                    state = 1;
                }

                @Override
                public void onFailue(long finishType, String retMsg) {
                    state = 2;
                }
            });
        }
    }

    /**
     * Canonical paths resolve "." and ".." segments. Requiring the base plus a separator as prefix
     * rejects names like "../x" and the directory itself. An IOException counts as outside.
     */
    private static boolean isInCacheDir(String filename) {

        try {
            String base = new File(FileUtils.getCacheDir(), ".").getCanonicalPath();
            String target = new File(FileUtils.getCacheDir(), filename).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {

        if (v == voiceBtn) {
            if (state == 1) {
                String filename = data.getData().toStringUtf8();
                if (!isInCacheDir(filename)) {
                    return;
                }
                String path = FileUtils.getCachePath(filename);
                VoicePlayer.playLocalMp3(v, path);
            } else if (state == 2) {
                // Clicks do nothing until a download callback sets state 1 or 2.
                state = 0;
                downloadVoice();
            } else if (state == 3) {
                String filename = data.getData().toStringUtf8();
                if (!isInCacheDir(filename)) {
                    return;
                }
                // The path is built from the cache directory rather than from getCachePath.
                String path = new File(FileUtils.getCacheDir(), filename).getAbsolutePath();
                VoicePlayer.playLocalMp3(v, path);
            } else if (state == 4) {
                String filename = data.getData().toStringUtf8();
                if (!isInCacheDir(filename)) {
                    return;
                }
                String path = FileUtils.getCachePath(filename);
                File f = new File(path);
                if (f.exists()) {
                    VoicePlayer.playLocalMp3(v, path);
                }
            }
        }
    }
}
