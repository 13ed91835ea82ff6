/*
 * Draws a two-state toggle as one track split into two equal halves. Both track labels are painted
 * on their halves first; then the thumb drawable and its label cover the half that matches the
 * checked state. Labels, drawables, padding and text appearance come from the BrochureSwitch
 * styled attributes at construction, and the setters change them later. A setter asks for a new
 * layout when sizes may change, and only a redraw when just a colour does. Measuring sizes each
 * half from the widest of the four labels.
 */
package com.melneren.brochure.auris.sb.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.melneren.brochure.auris.sb.R;

/**
 * Two-label header toggle. The track shows trackTextOff on the left and trackTextOn on the right;
 * the thumb covers the checked side (right when checked) and shows textOn or textOff. A tap
 * toggles it and fires its OnCheckedChangeListener.
 */
public class BrochureSwitch extends CompoundButton {

    /**
     * Any label may be null when its attribute is absent. A null label counts as zero width in
     * measuring and is not drawn.
     */
    private CharSequence textOn, textOff, trackTextOn, trackTextOff;
    /**
     * Either drawable may be null; onDraw then skips it and still draws the labels.
     */
    private final Drawable thumb, track;
    /**
     * Added on both sides of each half, and above and below the text; 0 when unset.
     */
    private final int thumbPadding;
    /**
     * Paints the thumb label. It also measures every label, the track labels included, and gives
     * the font spacing for the height.
     */
    private final Paint switchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Gets the same text size and typeface as switchPaint through the setters, but its colour can
     * be set apart with setTrackTextColour.
     */
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrochureSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BrochureSwitch);
        textOn = a.getText(R.styleable.BrochureSwitch_textOn);
        textOff = a.getText(R.styleable.BrochureSwitch_textOff);
        trackTextOn = a.getText(R.styleable.BrochureSwitch_trackTextOn);
        trackTextOff = a.getText(R.styleable.BrochureSwitch_trackTextOff);
        thumb = a.getDrawable(R.styleable.BrochureSwitch_thumb);
        track = a.getDrawable(R.styleable.BrochureSwitch_track);
        thumbPadding = a.getDimensionPixelSize(R.styleable.BrochureSwitch_thumbPadding, 0);
        int appearance = a.getResourceId(R.styleable.BrochureSwitch_textAppearance, 0);
        a.recycle();

        // textSize and textColor, in the ascending order obtainStyledAttributes needs.
        TypedArray ap = context.obtainStyledAttributes(appearance, new int[] {android.R.attr.textSize, android.R.attr.textColor});
        // 15 px when the appearance gives no textSize. The setter applies the size to both paints.
        setSwitchTextSize(ap.getDimensionPixelSize(0, 15));
        switchPaint.setColor(ap.getColor(1, 0xff000000));
        // Track labels start in the thumb label's colour until setTrackTextColour changes them.
        trackPaint.setColor(switchPaint.getColor());
        ap.recycle();
    }

    public void setSwitchTypeface(Typeface tf) {
        switchPaint.setTypeface(tf);
        trackPaint.setTypeface(tf);
        requestLayout();
    }

    public void setSwitchTextSize(int size) {
        switchPaint.setTextSize(size);
        trackPaint.setTextSize(size);
        requestLayout();
    }

    /**
     * A colour change leaves sizes as they are, so a redraw is enough. Only the thumb label
     * changes colour.
     */
    public void setSwitchTextColour(int colour) {
        switchPaint.setColor(colour);
        invalidate();
    }

    public void setTrackTextColour(int colour) {
        trackPaint.setColor(colour);
        invalidate();
    }

    public void setTextOn(CharSequence text) {
        textOn = text;
        requestLayout();
    }

    public void setTextOff(CharSequence text) {
        textOff = text;
        requestLayout();
    }

    public void setTrackTextOn(CharSequence text) {
        trackTextOn = text;
        requestLayout();
    }

    public void setTrackTextOff(CharSequence text) {
        trackTextOff = text;
        requestLayout();
    }

    /**
     * Redraws, as the thumb moves to the other side.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    /**
     * Each half is as wide as the widest label plus the thumb padding on both sides.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = Math.max(Math.max(textWidth(textOn), textWidth(textOff)),
                Math.max(textWidth(trackTextOn), textWidth(trackTextOff)));
        // Example: a widest label of 40.3 px with padding 6 gives a half of 41 + 12 = 53, so the
        // desired width is 106.
        int half = (int) Math.ceil(widest) + 2 * thumbPadding;
        int height = (int) Math.ceil(switchPaint.getFontSpacing()) + 2 * thumbPadding;
        // resolveSize follows the parent's constraint, so the final width can differ from 2 *
        // half; onDraw splits whatever width the view gets.
        setMeasuredDimension(resolveSize(2 * half, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight(), half = width / 2;
        // Left edge of the thumb: the right half when checked, the left half otherwise.
        int thumbLeft = isChecked() ? half : 0;
        if (track != null) {
            track.setBounds(0, 0, width, height);
            track.draw(canvas);
        }
        // Track labels are drawn before the thumb, so the thumb and its label cover the one on the
        // checked side.
        drawLabel(canvas, trackTextOff, trackPaint, 0, half);
        drawLabel(canvas, trackTextOn, trackPaint, half, width);
        if (thumb != null) {
            thumb.setBounds(thumbLeft, 0, thumbLeft + half, height);
            thumb.draw(canvas);
        }
        drawLabel(canvas, isChecked() ? textOn : textOff, switchPaint, thumbLeft, thumbLeft + half);
    }

    private float textWidth(CharSequence text) {
        // Track labels are measured with switchPaint too, which holds the same size and typeface
        // as trackPaint.
        return text == null ? 0 : switchPaint.measureText(text.toString());
    }

    private void drawLabel(Canvas canvas, CharSequence text, Paint paint, int left, int right) {
        if (text != null) {
            // Centres the text in the span. Left 53, right 106 and a text 30 wide give x = (159 -
            // 30) / 2 = 64.5.
            float x = (left + right - paint.measureText(text.toString())) / 2;
            // Ascent is negative, so this places the baseline where the text box is centred
            // vertically. Height 40, ascent -14 and descent 4 give y = (40 + 14 - 4) / 2 = 25.
            float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(text.toString(), x, y, paint);
        }
    }
}
