/*
 * Overrides draw() to clip the whole view, background included, to the largest circle inside the
 * padding, and onDraw() to paint the drawable through a BitmapShader scaled to cover that circle,
 * followed by an optional ring stroke. toBitmap() supplies the bitmap: a BitmapDrawable's own
 * bitmap, or a reused scratch bitmap the drawable is drawn into. The animator changes only the
 * View rotation property, so drawing and turning are independent; mEnableAnimation mirrors whether
 * an animator runs and is cleared when the view leaves its window.
 */
package com.zenmerex.libnews.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zenmerex.libnews.R;

/**
 * An ImageView that draws its drawable cropped to a circle (centre crop), with an optional ring.
 * Any Drawable works: a BitmapDrawable is drawn through its bitmap, anything else (Glide drawables,
 * a TransitionDrawable while it fades, vectors, colours) is rasterised at the view's size on each
 * draw, so animated drawables keep animating.
 * It can also turn slowly like a record (the audio player's cover): startAnimation(),
 * pauseAnimation() (stays at its angle), stopAnimation() (back to upright).
 */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private final Path clipPath = new Path();

    private int borderWidth = 0;
    private int borderColor = Color.WHITE;

    /**
     * Scratch bitmap for drawables that are not BitmapDrawables; reused while the size stays.
     */
    private Bitmap rasterBitmap;
    /**
     * Draws into rasterBitmap and is replaced together with it whenever the size changes.
     */
    private Canvas rasterCanvas;

    /**
     * Milliseconds per turn of the record animation.
     */
    private static final long TURN_MS = 20000;

    private ObjectAnimator rotateAnimator;
    /**
     * True between startAnimation() and the next pause, stop or detach.
     */
    private boolean mEnableAnimation = false;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attrs there is no ring and the colour stays white; the styled attributes are
        // read only here, in the constructor.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyleAttr, 0);
            borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
            borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.WHITE);
            a.recycle();
        }
    }

    /**
     * Everything, the background included, is clipped to the circle.
     */
    @Override
    public void draw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no room inside the padding there is no circle to clip to, so the view draws
        // unclipped.
        if (width <= 0 || height <= 0) {
            super.draw(canvas);
            return;
        }
        clipPath.reset();
        clipPath.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, Path.Direction.CW);
        // Saving and restoring around super.draw keeps the clip from reaching whatever the parent
        // draws after this view.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * super.onDraw is never called, so ImageView's scaleType and image matrix have no effect; the
     * image always fills the circle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable, width, height);
        if (bitmap == null) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = Math.min(width, height) / 2f;

        // Centre crop of the bitmap into the square that holds the circle.
        float size = radius * 2f;
        // The larger scale makes the bitmap cover the square fully. Example: a 200x100 view
        // without padding gives radius 50 and size 100; a 400x200 bitmap gets scale max(0.25, 0.5)
        // = 0.5, becomes 200x100, and dx = 100 - 100 = 0, dy = 50 - 50 = 0, so the circle shows
        // its middle 100x100.
        float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
        float dx = cx - bitmap.getWidth() * scale / 2f;
        float dy = cy - bitmap.getHeight() * scale / 2f;
        // A new shader is built on every draw because the bitmap may be a different one each time.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shaderMatrix.reset();
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(dx, dy);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        // The image circle ends at the middle of the ring's stroke, so the ring drawn at the same
        // radius with width borderWidth covers the image edge and reaches exactly to radius.
        canvas.drawCircle(cx, cy, radius - borderWidth / 2f, bitmapPaint);

        if (borderWidth > 0) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }

    private Bitmap toBitmap(Drawable drawable, int width, int height) {
        // A missing or recycled bitmap gives null, and onDraw then draws nothing rather than
        // failing.
        if (drawable instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            if (b != null && !b.isRecycled()) {
                return b;
            }
            return null;
        }
        try {
            // A new ARGB_8888 bitmap is made only when the content size changes; otherwise the old
            // one is erased to transparent and redrawn, which keeps allocation out of most frames.
            if (rasterBitmap == null || rasterBitmap.getWidth() != width || rasterBitmap.getHeight() != height) {
                rasterBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                rasterCanvas = new Canvas(rasterBitmap);
            }
            rasterBitmap.eraseColor(Color.TRANSPARENT);
            // The drawable is drawn at the view size and keeps its own bounds afterwards, so the
            // ImageView's matrix is not disturbed.
            Rect old = new Rect(drawable.getBounds());
            // The drawable fills the whole content rectangle, not a square; onDraw then crops it
            // to the circle.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(rasterCanvas);
            drawable.setBounds(old);
            return rasterBitmap;
        } catch (RuntimeException | OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Starts turning (again) from the current angle.
     */
    public void startAnimation() {
        // The previous animator is cancelled first so two animators never drive rotation at once.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        // Taking the angle mod 360 resumes a paused turn without a jump: a view left at 450
        // degrees runs from 90 to 450 and then restarts at 90, which looks the same.
        float from = getRotation() % 360f;
        rotateAnimator = ObjectAnimator.ofFloat(this, "rotation", from, from + 360f);
        rotateAnimator.setDuration(TURN_MS);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.start();
        mEnableAnimation = true;
    }

    /**
     * Stops turning and keeps the current angle.
     */
    public void pauseAnimation() {
        if (rotateAnimator != null) {
            // cancel() leaves rotation where it is, unlike end(), which would jump to the final
            // value; the animator is dropped so the next start builds a new one.
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        mEnableAnimation = false;
    }

    /**
     * Stops turning and sets the image upright again.
     */
    public void stopAnimation() {
        pauseAnimation();
        // Runs after pausing so no running animator can overwrite the reset angle.
        setRotation(0f);
    }

    /**
     * Whether the image is turning now.
     */
    public boolean ismEnableAnimation() {
        return mEnableAnimation;
    }

    @Override
    protected void onDetachedFromWindow() {
        // No animator outlives the view; whoever shows it again asks ismEnableAnimation().
        pauseAnimation();
        super.onDetachedFromWindow();
    }
}
