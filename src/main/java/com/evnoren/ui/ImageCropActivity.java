/*
 * Crops the image at the "path" extra and writes the result to "outputPath". A background thread
 * first decodes a 360-wide preview into a temp cache file, and the handler posts it to cropView.
 * The rotate button rebuilds that preview on the UI thread in 90-degree steps tracked by
 * currentRotate. OK converts the source again at targetWidth with the same rotation on a
 * background thread. The result then goes either through cropView's crop, or, when cropView
 * reports isInside, is kept whole. RESULT_OK is set only when that bitmap is non-null, and the
 * activity finishes either way.
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;

import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.utils.FileUtils;
import com.evnoren.utils.ImageTool;
import com.evnoren.views.ImageCropView;

public class ImageCropActivity extends BaseActivity implements OnClickListener {

	private String path,outputPath;
	/**
	 * Read from the extras, with 360 when absent; it sets the size of the final output, not the
	 * preview.
	 */
	private int targetWidth;
	private ImageCropView cropView;
	private Bitmap bmp;
	/**
	 * When true, the preview starts at 90 degrees and currentRotate starts there too.
	 */
	private boolean defaultRotate;
	private int currentRotate;
	private View rotate,ok,label;
	private ProgressDialog progress;
	/**
	 * Read from the "bili" extra, defaulting to 1, and passed unchanged to cropView.
	 */
	private float bili = 1;
	private String file_temp = FileUtils.getCacheTemp();
	/**
	 * When false, cropView's inside mode is cancelled and the label hidden.
	 */
	private boolean couldInside;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noneedLogin();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_crop_activity);
		setBack();
		setTitle("图像裁剪");
		
		path = getIntent().getStringExtra("path");
		outputPath = getIntent().getStringExtra("outputPath");
		targetWidth = getIntent().getIntExtra("targetWidth", 360);
		defaultRotate = getIntent().getBooleanExtra("rotate", false);
		
		label = findViewById(R.id.label);
		cropView = (ImageCropView)findViewById(R.id.cropView);
		bili = getIntent().getFloatExtra("bili", bili);
		cropView.setBili(bili);
		couldInside = getIntent().getBooleanExtra("couldInside", true);
		if(!couldInside){
			cropView.cancelInside();
			label.setVisibility(View.GONE);
		}
		
		rotate = findViewById(R.id.rotate);
		rotate.setOnClickListener(this);
		
		ok = findViewById(R.id.ok);
		ok.setOnClickListener(this);
		
		initBitmap();
	}
	
	private void showProgress(String msg){
		// A new dialog is built on every call, replacing the reference to the previous one.
		progress = new ProgressDialog(this);
		progress.setMessage(msg);
		// Not cancellable, so it stays up until the worker thread posts its result.
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		progress.show();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there.
	 */
	private Handler handler = new Handler();
	
	private void initBitmap() {
		showProgress("正在解析图片中...");
		
		new Thread(){
			@Override
			public void run() {
				super.run();
				int rotate = 0;
				if(defaultRotate){
					rotate = 90;
					// Later rotate taps continue from here: with defaultRotate, two taps give 90,
					// 180, 270.
					currentRotate += rotate;
				}
				// The preview is always 360 wide, whatever targetWidth is.
				bmp = makeBitmapAndRotate(path, file_temp, 360, rotate);
				// Also after a failed decode (null), so the dialog goes.
				handler.post(new Runnable() {
					public void run() {
						try {
							// Wrapped so that an exception from dismiss still lets the bitmap be
							// set.
							progress.dismiss();
						}catch(Exception e){
							e.printStackTrace();
						}
						cropView.setImageBitmap(bmp);
					}
				});
			}
		}.start();
	}
	
	/**
	 * Catches only OutOfMemoryError and returns null in that case; other exceptions still
	 * propagate.
	 */
	private Bitmap makeBitmapAndRotate(String path, String output , int targetWidth ,int rotate){
		Bitmap bmp = null;
		try {
			bmp = makeBitmap(path, output, targetWidth, rotate);
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bmp;
	}
	
	private Bitmap makeBitmap(String path,String output ,int targetWidth,int rotate){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode reads the dimensions without loading any pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		
		// Width over height picks the mode passed to convertBitmap. For example, 4000x3000 gives
		// 1.33 and mode 1, while a square image gives 1.0 and mode 0.
		float bili = opts.outWidth / ((float)opts.outHeight);
		
		if(bili > 1){
			return ImageTool.convertBitmap(path, output, targetWidth, 1,rotate);
		}else{
			return ImageTool.convertBitmap(path, output, targetWidth, 0,rotate);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearBitmap();
	}

	public void clearBitmap(){
		if(bmp != null && !bmp.isRecycled()){
			bmp.recycle();
			bmp = null;
		}
	}
	
	/**
	 * oldBitmap is not used; the new bitmap is decoded from file_temp after makeBitmap has run
	 * with it as the output path.
	 */
	private Bitmap rotateBitmap(int rotate,Bitmap oldBitmap){
		// The view is cleared before the old bitmap is recycled, so it never draws a recycled
		// bitmap.
		cropView.setImageBitmap(null);
		clearBitmap();
		
		makeBitmap(path, file_temp, 360, rotate);
		
		return BitmapFactory.decodeFile(file_temp);
	}
	
	private void rotate(){
		currentRotate += 90;
		// currentRotate cycles through 0, 90, 180 and 270.
		if(currentRotate == 360){
			currentRotate = 0;
		}
		bmp = rotateBitmap(currentRotate, bmp);
		cropView.reflesh();
		cropView.setImageBitmap(bmp);
		cropView.requestLayout();
	}
	
	private void confirmBitmap(){
		showProgress("正在处理图片，请稍候...");
		
		new Thread(){
			@Override
			public void run() {
				super.run();
				// Not inside: the converted bitmap is cropped by cropView into outputPath.
				if(! cropView.isInside()){
					final Bitmap b = makeBitmapAndRotate(path, outputPath , targetWidth ,currentRotate);
					handler.post(new Runnable() {
						public void run() {
							progress.dismiss();
							if(b != null){
								cropView.drawCrop(b,0,targetWidth,outputPath);
								setResult(RESULT_OK);
							}
							finish();
							
							// Recycled only after drawCrop has used it.
							if(b != null && !b.isRecycled()){
								b.recycle();
							}
						}
					});
				}else{
					// Inside: the whole converted image stays at outputPath, and the bitmap is
					// only checked for null.
					final Bitmap whole = makeBitmap(path, outputPath, targetWidth,currentRotate);
					handler.post(new Runnable() {
						public void run() {
							progress.dismiss();
							
							if(whole != null){
								setResult(RESULT_OK);
							}
							finish();
						}
					});
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		if(v == rotate){
			rotate();
		}else if(v == ok){
			confirmBitmap();
		}
	}
}
