/*
 * Shrinks a TextView's text size until the text fits the view's padded width within its line
 * limit. of() builds the helper and enables it, which attaches a text watcher and a layout-change
 * listener and runs a first pass. Disabling detaches both and restores the size captured at
 * construction. Each pass copies the view's paint and measures the text at the starting size. Only
 * when the text overflows does it run a recursive bisection between zero and that size, then clamp
 * the result to a 12 sp floor.
 */
package com.bridano.sdkandroid.extensions;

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

// Helper class that shrinks a TextView's font size so its text fits the available width and line count
class AutoSizeTextHelper {
	private TextView textView;
	private float defaultTextSize;
	private TextPaint textPaint;
	private float minTextSize;
	private float maxTextSize;
	private float precision;
	private int maxLines;
	private boolean enabled;

	private AutoSizeTextHelper(TextView textView) {
		final float scaledDensity = textView.getContext().getResources().getDisplayMetrics().scaledDensity;

		this.textView = textView;
		textPaint = new TextPaint();

		setDefaultTextSize(textView.getTextSize());
		maxLines = getMaxLines(textView);
		// scaledDensity converts sp to pixels, so this is 12 sp expressed in pixels; every size in
		// this class is in pixels.
		minTextSize = scaledDensity * 12;
		// The search starts from the size the view had when the helper was built.
		maxTextSize = defaultTextSize;
		precision = 0.5f;
	}

	/**
	 * A single-line transformation counts as one line, and from API 16 the view's own maxLines is
	 * used. Older platforms yield -1, which resizeText treats as unset and skips.
	 */
	private static int getMaxLines(TextView textView) {
		TransformationMethod method = textView.getTransformationMethod();
		if (method != null && method instanceof SingleLineTransformationMethod) {
			return 1;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return textView.getMaxLines();
		}
		return -1;
	}

	/**
	 * Bisects [lowerScale, upperScale]: it lays out the text at the midpoint, then moves the upper
	 * bound down when the text has too many lines or is too wide, and moves the lower bound up
	 * when it has room. For example, starting from 0..40 the first probe is 20; if that overflows,
	 * the next probe is 10, otherwise 30.
	 */
	private static float findFontSize(CharSequence text, TextPaint paint, float targetWidth, int maxLines, float lowerScale, float upperScale, float precision, DisplayMetrics metrics) {
		StaticLayout layout = null;
		final float scaleAdjust = (lowerScale + upperScale) / 2;
		// applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so the paint size is
		// simply the midpoint in pixels.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, scaleAdjust, metrics));
		final boolean oneLine = (maxLines == 1);
		final int lineCount;
		// For one line no layout is built; the count is taken as 1, and the width measured below
		// decides the fit.
		if (oneLine) {
			lineCount = 1;
		} else {
			layout = new StaticLayout(text, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
			lineCount = layout.getLineCount();
		}

		// continue scaling if lines < maxLines or size between upper and lower scale
		if (lineCount > maxLines) { // reducing
			// Too many lines means the midpoint is too large. When the bounds are already within
			// precision, lowerScale is returned as the size known to be smaller.
			if ((upperScale - lowerScale) < precision) {
				return lowerScale;
			}
			return findFontSize(text, paint, targetWidth, maxLines, lowerScale, scaleAdjust, precision, metrics);
		} else if (lineCount < maxLines) { // increasing
			return findFontSize(text, paint, targetWidth, maxLines, scaleAdjust, upperScale, precision, metrics);
		} else {
			// The line count matches, so the widest line decides: the whole measured text for one
			// line, otherwise the largest of the layout's line widths.
			float maxLineWidth = 0;
			if (oneLine) {
				maxLineWidth = paint.measureText(text, 0, text.length());
			} else {
				for (int i = 0; i < lineCount; i++) {
					if (layout.getLineWidth(i) > maxLineWidth) {
						maxLineWidth = layout.getLineWidth(i);
					}
				}
			}
			// Precision is checked before width, so with bounds 30 and 30.4 the result is 30
			// whatever the width at 30.2.
			if ((upperScale - lowerScale) < precision) {
				return lowerScale;
			} else if (maxLineWidth > targetWidth) { // Reducing
				return findFontSize(text, paint, targetWidth, maxLines, lowerScale, scaleAdjust, precision, metrics);
			} else if (maxLineWidth < targetWidth) { // increasing
				return findFontSize(text, paint, targetWidth, maxLines, scaleAdjust, upperScale, precision, metrics);
			} else {
				// A widest line exactly equal to the target width returns the midpoint itself.
				return scaleAdjust;
			}
		}
	}

	/**
	 * Leaves the paint at textSize and returns how many lines a wrapping layout at the target
	 * width needs.
	 */
	private static int getLineCountAt(CharSequence text, TextPaint paint, float textSize, float targetWidth, DisplayMetrics metrics) {
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, metrics));

		final StaticLayout layout = new StaticLayout(text, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
		return layout.getLineCount();
	}

	/**
	 * enabled starts false, so setEnabled(true) takes the change branch here, attaching the
	 * listeners and doing the first resize.
	 */
	static AutoSizeTextHelper of(TextView textView) {
		final AutoSizeTextHelper helper = new AutoSizeTextHelper(textView);
		helper.setEnabled(true);

		return helper;
	}

	final void autoSize() {
		resizeText(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
	}

	private void setDefaultTextSize(float textSize) {
		if (defaultTextSize != textSize) {
			defaultTextSize = textSize;
		}
	}

	/**
	 * Resizes only when the displayed text overflows at maxTextSize; otherwise it applies
	 * maxTextSize itself, then clamps the result to minTextSize and sets it on the view in pixels.
	 */
	private static void resizeText(TextView textView, TextPaint textPaint, float minTextSize, float maxTextSize, int maxLines, float precision) {
		// Skip when the line limit is unset or unlimited
		if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) return;
		// This is the width left for text after padding. Zero or less, for example before layout,
		// leaves the size unchanged.
		final int textScaleWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
		if (textScaleWidth <= 0) return;

		final CharSequence text = textView.getText();
		// Measuring the transformed text matches what the view actually draws, such as the text
		// after a single-line transformation.
		final TransformationMethod method = textView.getTransformationMethod();
		CharSequence displayedText = text;
		if (method != null) {
			displayedText = method.getTransformation(text, textView);
		}

		final Context context = textView.getContext();
		final Resources r;
		// Without a context, the system resources supply the display metrics.
		if (context == null) {
			r = Resources.getSystem();
		} else {
			r = context.getResources();
		}
		final DisplayMetrics metrics = r.getDisplayMetrics();

		// Copying the view's paint keeps its typeface and style so the measurements match; only
		// the size is overridden.
		textPaint.set(textView.getPaint());
		textPaint.setTextSize(maxTextSize);
		final boolean oneLine = (maxLines == 1);
		float maxScale = maxTextSize;
		// One-line text overflows when its width at the starting size exceeds the available width,
		// multi-line text when its wrapped line count exceeds maxLines. Either case searches from
		// 0 up to the starting size.
		if (oneLine && textPaint.measureText(displayedText, 0, displayedText.length()) > textScaleWidth) {
			maxScale = findFontSize(displayedText, textPaint, textScaleWidth, maxLines, 0, maxScale, precision, metrics);
		} else if (getLineCountAt(displayedText, textPaint, maxScale, textScaleWidth, metrics) > maxLines) {
			maxScale = findFontSize(displayedText, textPaint, textScaleWidth, maxLines, 0, maxScale, precision, metrics);
		}
		// The floor wins over the search, so text that fits only below 12 sp is still set to 12
		// sp.
		if (maxScale < minTextSize) maxScale = minTextSize;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxScale);
	}

    /**
     * Field initializers run before the constructor body, so both listeners already exist when
     * of() enables the helper.
     */
    private TextWatcher textWatcher = new AutoSizeTextWatcher(this);
    private View.OnLayoutChangeListener layoutChangeListener = new AutoSizeLayoutChangeListener(this);

	/**
	 * Acts only when the state changes, so repeated calls never register the listeners twice.
	 * Disabling restores defaultTextSize. Returns this for chaining.
	 */
	public AutoSizeTextHelper setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;

			if (enabled) {
				textView.addTextChangedListener(textWatcher);
				textView.addOnLayoutChangeListener(layoutChangeListener);

				autoSize();

				return this;
			}

			textView.removeTextChangedListener(textWatcher);
			textView.removeOnLayoutChangeListener(layoutChangeListener);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
		}

		return this;
	}
}
