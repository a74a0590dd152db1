package com.bridano.sdkandroid;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * 1. Obtain the original text size in pixels.
 * 2. Measure the text and layout size.
 * 3. If the text is too big to fit in the layout,
 * do a binary search between zero and the original text size
 * repeatedly dividing by 2, then keep at least the minimum text size.
 */
class AutoSizeText {
    private TextView textView;
    private TextPaint textPaint;
    private float originalTextSize;
    private int maxLines;
    private float maxTextSize;
    private float minTextSize;
    private float precision;
    private boolean enabled;

    /**
     * Kept as fields so that setEnabled(false) removes the same instances it added.
     */
    private TextWatcher textWatcher = new AutoSizeTextWatcher(this);
    private View.OnLayoutChangeListener layoutListener = new AutoSizeLayoutListener(this);

    /**
     * Returns 1 for a single-line transformation, otherwise the view's max lines on API 16 and up,
     * else -1. applyAutoSize treats -1 as unbounded and skips resizing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static int getMaxLines(TextView view) {
        int result = -1; // default value
        TransformationMethod method = view.getTransformationMethod();
        if (method != null && method instanceof SingleLineTransformationMethod) {
            result = 1; // single line
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            result = view.getMaxLines();
        }

        return result;
    }

    /**
     * Binary search on the text size in pixels between left and right. Too many lines or too wide
     * lowers right, and narrower than the width raises left. When the range is under precision,
     * left is returned, so the result errs small. For example, 0..48 with precision 0.5 takes
     * about 7 halvings.
     */
    private static float findOptimalTextSize(CharSequence text, TextPaint paint, float availableWidth, int maxLines, float left, float right, float precision, DisplayMetrics metrics) {
        // A value of 1 marks single-line text, whose width is measured directly without building a
        // StaticLayout.
        int singleLine = 1;

        float newTextSize = (left + right) / 2;
        // COMPLEX_UNIT_PX returns the value unchanged, so all sizes here are pixels.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, newTextSize, metrics));
        int lineCount = 1;
        Layout layout = null;
        if (maxLines != singleLine) {
            layout = new StaticLayout(text, paint, (int) availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

            // Check that we have no more than the needed number of lines.
            lineCount = layout.getLineCount();
        }
        if (lineCount > maxLines) {
            // Too many lines. Try again on the lower half.
            if (right - left < precision) {
                return left;
            }
            return findOptimalTextSize(text, paint, availableWidth, maxLines, left, newTextSize, precision, metrics);
        }

        // Reached only when lineCount equals maxLines. Fewer lines fall through to the higher
        // half.
        if (lineCount >= maxLines) {
            // The last line may have unused spaces, so check the needed width with the longest line.
            float maxLineWidth = 0;
            if (maxLines == singleLine) {
                maxLineWidth = paint.measureText(text, 0, text.length());
            } else {
                for (int i = 0; i < lineCount; i++) {
                    if (layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }

            if (right - left < precision) {
                return left;
            }

            if (maxLineWidth > availableWidth) {
                return findOptimalTextSize(text, paint, availableWidth, maxLines, left, newTextSize, precision, metrics);
            } else if (maxLineWidth < availableWidth) {
                return findOptimalTextSize(text, paint, availableWidth, maxLines, newTextSize, right, precision, metrics);
            } else {
                // An exact width match ends the search at the midpoint.
                return newTextSize;
            }
        }

        // Try again on the higher half.
        return findOptimalTextSize(text, paint, availableWidth, maxLines, newTextSize, right, precision, metrics);
    }

    /**
     * @return the number of lines of the text within the availableWidth from a TextView.
     */
    private static int countLines(CharSequence text, TextPaint paint, float textSize, float availableWidth, DisplayMetrics metrics) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, metrics));
        Layout layout = new StaticLayout(text, paint, (int) availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        return layout.getLineCount();
    }

    private AutoSizeText(TextView textView) {
        final float scaledDensity = textView.getContext().getResources().getDisplayMetrics().scaledDensity;
        this.textView = textView;

        textPaint = new TextPaint();

        setOriginalTextSize(textView.getTextSize());
        maxLines = getMaxLines(textView);
        // Floor of 12 sp in pixels. For example, scaledDensity 2 gives 24 px.
        minTextSize = scaledDensity * 12;
        // The size at attach time caps the search, so later text changes never grow past it.
        maxTextSize = originalTextSize;

        // The search stops once the range is under half a pixel.
        precision = 0.5f;
    }

    /**
     * Attaches an AutoSizeText to a TextView.
     */
    static AutoSizeText attach(TextView textView) {
        AutoSizeText autoSizeText = new AutoSizeText(textView);
        autoSizeText.setEnabled(true);
        return autoSizeText;
    }

    final void autoSize() {
        applyAutoSize(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
    }

    /**
     * Set the original text size of the view.
     *
     * @param textSize the text size in pixels
     */
    private void setOriginalTextSize(float textSize) {
        if (originalTextSize != textSize) {
            originalTextSize = textSize;
        }
    }

    /**
     * Resizes a TextView to fit its text width.
     * You can use text/layout parameters, maxTextSize
     * and minTextSize. This method changes the TextView size accordingly.
     * @param maxTextSize the upper value of the text size to search.
     */
    private static void applyAutoSize(TextView textView, TextPaint textPaint, float minTextSize, float maxTextSize, int maxLines, float precision) {
        // -1 (unknown) and Integer.MAX_VALUE both mean the line count is unbounded.
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            // Do not resize if the number of lines is not bound.
            return;
        }

        int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

        // Nothing happens until the view has a positive content width.
        if (targetWidth <= 0) {
            return;
        }

        CharSequence text = textView.getText();
        TransformationMethod method = textView.getTransformationMethod();

        if (method != null) {
            // Measures the text as displayed, for example after a single-line transformation.
            text = method.getTransformation(text, textView);
        }

        Context context = textView.getContext();
        Resources r = Resources.getSystem();
        if (context != null) {
            r = context.getResources();
        }
        DisplayMetrics displayMetrics = r.getDisplayMetrics();

        // Copies typeface and style from the view's paint so the measurements match what is drawn.
        textPaint.set(textView.getPaint());
        textPaint.setTextSize(maxTextSize);
        // The search runs only when the text overflows at maxTextSize. Text that fits is set back
        // to maxTextSize.
        if ((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > targetWidth)
                || countLines(text, textPaint, maxTextSize, targetWidth, displayMetrics) > maxLines) {
            maxTextSize = findOptimalTextSize(text, textPaint, targetWidth, maxLines, 0, maxTextSize, precision, displayMetrics);
        }

        // The minimum wins over fitting, so text can still overflow at minTextSize.
        if (maxTextSize < minTextSize) {
            maxTextSize = minTextSize;
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
    }

    /**
     * Enable or disable resizing on the attached TextView.
     */
    public AutoSizeText setEnabled(boolean enabled) {
        // Returning early keeps listeners from being added twice.
        if (this.enabled == enabled) {
            return this;
        }

        this.enabled = enabled;

        if (enabled) {
            textView.addTextChangedListener(textWatcher);
            textView.addOnLayoutChangeListener(layoutListener);

            autoSize();
        } else {
            textView.removeTextChangedListener(textWatcher);
            textView.removeOnLayoutChangeListener(layoutListener);
            // Disabling restores the size captured at attach time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        }
        return this;
    }
}
