/*
 * Shows a bitmap through an image matrix behind a crop frame. The frame is a white-outlined
 * rectangle padded 5 px from the sides and centred vertically, and the rest of the view is dimmed.
 * In the default mode the bitmap is scaled to cover the frame and can be dragged and pinch-zoomed,
 * and translateFormat pulls its edges back into the frame after each gesture. A double-tap
 * switches to an inside mode that fits the whole bitmap in the frame and ignores drags. dst tracks
 * the bitmap's on-screen bounds after every matrix change, so drawCrop can map the frame back to
 * source pixels and save a JPEG.
 */
package com.evnoren.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evnoren.MengApplication;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCropView extends ImageView {

	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	private int mode = MODE_NONE;
	private float mLastX;
	private float mLastY;
	private float oldDist;
	private float scale;
	private Paint paint;
	private int padding = 5;
	/**
	 * Frame width divided by frame height. With 0.75 the frame is taller than wide: a width of 710
	 * gives a height of 946.
	 */
	private float bili = 0.75f;
	/**
	 * Total zoom relative to the first fit. Zooming in is capped so this stays at most 5.
	 */
	private float currentScale = 1f;
	private PointF mid = new PointF();
	private Rect clipRect;
	private Rect overlayRect;
	/**
	 * src holds the bitmap bounds, and dst holds those bounds mapped to the screen. Every matrix
	 * update calls mapRect, so the clamping and cropping code always reads current bounds.
	 */
	private RectF src;
	private RectF dst;
	private int drawWidth;
	private int drawHeight;
	private int drawTop;
	/**
	 * Guards the one-time fit for each bitmap. setImageBitmap clears it.
	 */
	private boolean inited;
	private boolean couldInside = true;
	private boolean inside;
	private Bitmap bitmap;
	/**
	 * Set to 0 when the first fit used the drawWidth-based scale in redrawBitmap (the
	 * drawHeight-based scale in insideBitmap), and to 1 otherwise. After a pinch, state 0 keeps
	 * dst at least as wide as the frame and state 1 keeps it at least as tall.
	 */
	private int bitmapState;
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// The toggle works only until cancelInside is called. Setting the same bitmap again
			// reruns the fit for the new mode.
			if (couldInside) {
				inside = !inside;
				setImageBitmap(bitmap);
			}
			return super.onDoubleTap(e);
		}

	};
	private GestureDetector mDetector;

	public ImageCropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mDetector = new GestureDetector(context, gestureListener);
		paint = new Paint();
		clipRect = new Rect();
		overlayRect = new Rect();
		src = new RectF();
		dst = new RectF();

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A drawWidth of 0 means the frame must be computed; reflesh and setBili zero it to force
		// this. For example, a 720x1280 view gives drawWidth 710, drawHeight 946 and drawTop 167.
		if (drawWidth == 0) {
			drawWidth = getMeasuredWidth() - padding * 2;
			drawHeight = (int) (drawWidth / bili);
			drawTop = (getMeasuredHeight() - drawHeight) / 2;
			clipRect.set(padding, drawTop, padding + drawWidth, drawTop
					+ drawHeight);
			overlayRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
			// setImageBitmap may run before layout, and the fit methods do nothing while drawWidth
			// is 0, so the fit is retried here.
			if (inside) {
				insideBitmap();
			} else {
				redrawBitmap();
			}
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Clearing inited lets the fit run again for this bitmap, and the zoom restarts at 1.
		inited = false;
		currentScale = 1f;
		bitmap = bm;
		if (inside) {
			insideBitmap();
		} else {
			redrawBitmap();
		}
	}

	public void cancelInside() {
		couldInside = false;
	}

	/**
	 * 重画
	 */
	public void reflesh() {
		// This does not request a layout, so the frame is rebuilt only on the next layout pass.
		drawHeight = 0;
		drawWidth = 0;
	}

	public void setBili(float bili) {
		this.bili = bili;
		drawHeight = 0;
		drawWidth = 0;
		// Triggers onLayout so the frame is rebuilt with the new ratio.
		requestLayout();
	}

	/**
	 * drawWidth随着屏幕宽度走，高度由我自己定
	 */
	private void insideBitmap() {
		if (drawWidth != 0) {
			if (bitmap != null && !inited) {
				bitmapState = 0;
				src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
				inited = true;

				// Fits the whole bitmap inside the frame. It fits to height by default and to
				// width when the bitmap is relatively wider than the frame. For example, a
				// 1000x500 bitmap in a 710x946 frame has a ratio of 2, which is at least 0.75, so
				// the scale is 0.71 and the image is centred vertically.
				float bl = (float) drawHeight / bitmap.getHeight();
				float srcBi = (float) bitmap.getWidth() / bitmap.getHeight();
				float destBi = (float) drawWidth / drawHeight;
				// 图片宽高比大于裁剪框宽高比,那么要填充宽度
				if (srcBi >= destBi) {
					bitmapState = 1;
					bl = (float) drawWidth / bitmap.getWidth();
				}
				Matrix matrix = new Matrix();
				matrix.reset();
				matrix.postScale(bl, bl, 0, 0);
				matrix.mapRect(dst, src);

				// Centres horizontally across screen_width minus the padding, not across the view
				// width.
				float translateX = (((float) MengApplication.screen_width - padding * 2) - dst
						.width()) / 2 + padding;
				float translateY = (float) clipRect.top;
				// 图片宽高比大于裁剪框宽高比,那么要填充宽度
				if (srcBi >= destBi) {
					translateX = padding;
					translateY = (clipRect.height() - dst.height()) / 2
							+ clipRect.top;
				}
				matrix.postTranslate(translateX, translateY);
				matrix.mapRect(dst, src);
				setImageMatrix(matrix);
			}
		}
	}

	/**
	 * 只需执行一次
	 */
	private void redrawBitmap() {
		if (drawWidth != 0) {
			if (bitmap != null && !inited) {
				bitmapState = 0;
				src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
				inited = true;

				// Covers the frame by fitting to width by default, or to height when the bitmap is
				// relatively wider, then centres the overflow. For example, a 500x1000 bitmap in a
				// 710x946 frame has a ratio of 0.5, which is below 0.75, so a scale of 1.42 makes
				// it 710x1420 and translateY is the frame top minus 237.
				float bl = (float) drawWidth / bitmap.getWidth();
				float srcBi = (float) bitmap.getWidth() / bitmap.getHeight();
				float destBi = (float) drawWidth / drawHeight;
				// 图片宽高比大于屏幕宽高比,那么要填充高度
				if (srcBi >= destBi) {
					bitmapState = 1;
					bl = (float) drawHeight / bitmap.getHeight();
				}
				Matrix matrix = new Matrix();
				matrix.reset();
				matrix.postScale(bl, bl, 0, 0);
				matrix.mapRect(dst, src);

				float translateX = (float) padding;
				float translateY = (float) clipRect.top
						- (dst.height() - clipRect.height()) / 2;
				// 图片宽高比大于屏幕宽高比,那么要填充高度
				if (srcBi >= destBi) {
					translateX = (float) padding
							- (dst.width() - MengApplication.screen_width) / 2;
					translateY = (float) clipRect.top;
				}
				matrix.postTranslate(translateX, translateY);
				matrix.mapRect(dst, src);
				setImageMatrix(matrix);
				// Snaps the edges into the frame after the first placement.
				translateFormat();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();
		// The DIFFERENCE clip leaves the frame undimmed while the translucent black covers the
		// rest of the view.
		canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
		paint.setColor(Color.argb(125, 0, 0, 0));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(overlayRect, paint);
		canvas.restore();

		canvas.save();
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(10);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(clipRect, paint);
		canvas.restore();
	}

	/**
	 * 获取两点之间的距离
	 */
	@SuppressLint("FloatMath")
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A down event that touches a screen edge is refused, so the rest of that gesture is not
		// delivered to this view.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& event.getEdgeFlags() != 0) {
			return false;
		}
		// The detector sees every event first, so double-tap works in both modes.
		mDetector.onTouchEvent(event);
		if (inside) {
			// 内图不处理
			return true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			mode = MODE_DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers closer than 10 px are ignored, which keeps the later scale ratio away from a
			// near-zero divisor.
			if (oldDist > 10f) {
				midPoint(mid, event);
				mode = MODE_ZOOM;
			}
			break;
		// There is no break here, so after a drag the code below also runs. Since the mode is
		// DRAG, it only resets the mode to NONE.
		case MotionEvent.ACTION_UP:
			if (mode == MODE_DRAG) {
				translateFormat();
			}
			// 继续执行缩放结束的处理
		case MotionEvent.ACTION_POINTER_UP:
			if (mode == MODE_ZOOM) {
				Matrix matrix = new Matrix(getImageMatrix());
				// After a pinch, scales up around the midpoint just enough for the fitted side to
				// cover the frame again. For example, a dst width of 355 against a frame width of
				// 710 gives a scale of 2.
				float tempScale = 1f;// 最小应该适应clipRect大小
				if (bitmapState == 0) {
					if (dst.width() < clipRect.width()) {
						tempScale = clipRect.width() / dst.width();
					}
				} else if (bitmapState == 1) {
					if (dst.height() < clipRect.height()) {
						tempScale = clipRect.height() / dst.height();
					}
				}
				matrix.postScale(tempScale, tempScale, mid.x, mid.y);
				currentScale *= tempScale;
				matrix.mapRect(dst, src);
				setImageMatrix(matrix);
				translateFormat();
			}
			mode = MODE_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_DRAG) {
				float dX = event.getX() - mLastX;
				float dY = event.getY() - mLastY;
				Matrix matrix = new Matrix(getImageMatrix());
				matrix.postTranslate(dX, dY);
				matrix.mapRect(dst, src);
				setImageMatrix(matrix);
				mLastX = event.getX();
				mLastY = event.getY();
			} else if (mode == MODE_ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					// Each move scales by the ratio to the previous spacing, then oldDist moves
					// forward, so the steps multiply together into currentScale.
					scale = newDist / oldDist;
					if (scale > 1) {
						if (currentScale < 5f) {
							// Caps the total zoom at 5. For example, a currentScale of 4 with a
							// step of 1.5 becomes a step of 1.25.
							if (currentScale * scale > 5) {
								scale = 5 / currentScale;
								currentScale = 5;
							} else {
								currentScale = currentScale * scale;
							}
							Matrix matrix = new Matrix(getImageMatrix());
							matrix.postScale(scale, scale, mid.x, mid.y);
							matrix.mapRect(dst, src);
							oldDist = newDist;
							setImageMatrix(matrix);
						}
					} else {
						// Shrinking has no floor during the gesture. The zoom-end block restores
						// the minimum size.
						currentScale = currentScale * scale;
						Matrix matrix = new Matrix(getImageMatrix());
						matrix.postScale(scale, scale, mid.x, mid.y);
						matrix.mapRect(dst, src);
						oldDist = newDist;
						setImageMatrix(matrix);
					}
				}
			}
			break;
		}
		return true;
	}

	/**
	 * 矫正坐标, 图片边框进入clip范围
	 */
	private void translateFormat() {
		// Makes at most one shift per axis so the image covers the frame edges. Left is compared
		// with 0, while right, top and bottom are compared with the frame. For example, a dst.top
		// of 200 with a frame top of 167 moves the image up 33.
		Matrix matrix = new Matrix(getImageMatrix());
		float tranX = 0;
		float tranY = 0;
		if (dst.left > 0) {
			tranX = 0 - dst.left;
		} else if (dst.right < clipRect.right) {
			tranX = clipRect.right - dst.right;
		}
		if (dst.top > clipRect.top) {
			tranY = clipRect.top - dst.top;
		} else if (dst.bottom < clipRect.bottom) {
			tranY = clipRect.bottom - dst.bottom;
		}
		matrix.postTranslate(tranX, tranY);
		matrix.mapRect(dst, src);
		setImageMatrix(matrix);
	}

	public boolean isInside() {
		return inside;
	}

	public int getBitmapState() {
		return bitmapState;
	}

	/**
	 * Maps the frame back into srcBitMap using the ratio of dst width to srcBitMap width, so
	 * srcBitMap may be a larger copy of the shown bitmap. It draws that region into an RGB_565
	 * bitmap of width by width/bili and saves it. For example, a dst 1420 wide over a 2000-pixel
	 * source gives a ratio of 0.71, so a 710-pixel frame covers about 1000 source pixels. It does
	 * nothing in inside mode or when the bitmap is null.
	 */
	public void drawCrop(Bitmap srcBitMap, int left, int width, String filePath) {
		if (!inside) {
			if (srcBitMap != null) {
				float bl = dst.width() / srcBitMap.getWidth();
				int targetWidth = width;
				int targetHeight = (int) (targetWidth / bili);
				float leftPadding = (-dst.left + left) / bl;
				float topPadding = (-dst.top + drawTop) / bl;
				float cropWidth = clipRect.width() / bl;
				float cropHeight = clipRect.height() / bl;
				Bitmap tempBitmap = Bitmap.createBitmap(targetWidth,
						targetHeight, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(tempBitmap);
				Rect srcRect = new Rect((int) leftPadding, (int) topPadding,
						(int) (leftPadding + cropWidth), (int) (topPadding + cropHeight));
				RectF dstRect = new RectF(0, 0, targetWidth, targetHeight);
				canvas.drawBitmap(srcBitMap, srcRect, dstRect, paint);
				canvas.save(Canvas.ALL_SAVE_FLAG);
				canvas.restore();

				saveBitmap(tempBitmap, filePath);
				if (tempBitmap != null) {
					tempBitmap.recycle();
				}
			}
		}
	}

	/**
	 * Writes a JPEG at quality 100. Open and write failures are only printed, and the caller sees
	 * no exception.
	 */
	private void saveBitmap(Bitmap tempBitmap, String filePath) {
		try {
			FileOutputStream fos = new FileOutputStream(filePath);
			tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
