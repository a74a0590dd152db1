package com.facebook.ads.internal.view.component.a;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;
import static android.content.res.Configuration.ORIENTATION_PORTRAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.facebook.ads.internal.adapters.i;
import com.facebook.ads.internal.h.f;
import com.facebook.ads.internal.k.an;
import com.facebook.ads.internal.view.c.b.q;

@RunWith(RobolectricTestRunner.class)
public class AdBodyLayoutTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final i portrait = new i(0xFF112233, 0xFF445566);
    private final i landscape = new i(0xFF778899, 0xFFAABBCC);
    /**
     * layOut measures at exactly these sizes, so the expected edges below are worked out from
     * them.
     */
    private final int width = an.a.widthPixels;
    private final int height = an.a.heightPixels;

    /** A media view that keeps the aspect of its width x height image. */
    private View media(int w, int h) {
        // setSize gives the drawable an intrinsic size, and adjustViewBounds makes the ImageView
        // keep its w:h ratio. So 1600x900 is wide and 900x1600 is tall.
        GradientDrawable image = new GradientDrawable();
        image.setSize(w, h);
        ImageView media = new ImageView(context);
        media.setAdjustViewBounds(true);
        media.setImageDrawable(image);
        return media;
    }

    /**
     * Also passes a progress bar and a skip view. A null for either is accepted, as the later
     * tests show.
     */
    private b body(View media, int top, int orientation, int w, int h, q progressBar, View skip) {
        return c.a(context, new f(), null, media, portrait, landscape, top, orientation, w, h, progressBar, skip);
    }

    private void layOut(View body) {
        body.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        body.layout(0, 0, width, height);
    }

    @Test
    public void overlayForLandscapeAndTallPortraitMediaElseStacked() {
        assertTrue(c.a(context, new f(), null, media(1600, 900), portrait, landscape, 0, ORIENTATION_LANDSCAPE, 1600, 900) instanceof a_2);
        assertTrue(c.a(context, new f(), null, media(900, 1600), portrait, landscape, 0, ORIENTATION_PORTRAIT, 900, 1600) instanceof a_2);
        assertTrue(c.a(context, new f(), null, media(1600, 900), portrait, landscape, 0, ORIENTATION_PORTRAIT, 1600, 900) instanceof d);
        // A zero media height must still give d rather than throw.
        assertTrue(c.a(context, new f(), null, media(1600, 0), portrait, landscape, 0, ORIENTATION_PORTRAIT, 1600, 0) instanceof d);
    }

    @Test
    public void progressBarTakesTheChosenLayoutsColourAtHalfAlpha() {
        q stacked = new q(context);
        body(media(1600, 900), 0, ORIENTATION_PORTRAIT, 1600, 900, stacked, null);
        // The top byte becomes 0x80 and the low 24 bits come from one colour of i: the first of
        // portrait here, the second of landscape below.
        assertEquals(0x80112233, ((ColorDrawable) stacked.getBackground()).getColor());
        q overlay = new q(context);
        body(media(1600, 900), 0, ORIENTATION_LANDSCAPE, 1600, 900, overlay, null);
        assertEquals(0x80AABBCC, ((ColorDrawable) overlay.getBackground()).getColor());
    }

    @Test
    public void overlayPutsControlsAtTheBottomWithTheProgressBarBelowAndSkipTopRight() {
        q progressBar = new q(context);
        View skip = new View(context);
        b body = body(media(900, 1600), 40, ORIENTATION_PORTRAIT, 900, 1600, progressBar, skip);
        layOut(body);

        View controls = (View) body.getTextContainer().getParent();
        assertEquals(height, ((View) controls.getParent()).getBottom());
        assertEquals(body.getTextContainer().getBottom() + b.a, body.getCtaButton().getTop());
        // The progress bar sits half of b.a below the controls.
        assertEquals(controls.getBottom() + b.a / 2, progressBar.getTop());
        assertEquals(width - b.a, skip.getRight());
        assertEquals(b.a + 40, skip.getTop());
    }

    @Test
    public void stackedPutsMediaAboveTheCtaAndTextUnderOrOverTheMedia() {
        View wide = media(1600, 900);
        q progressBar = new q(context);
        b body = body(wide, 0, ORIENTATION_PORTRAIT, 1600, 900, progressBar, new View(context));
        layOut(body);
        // The media is wrapped twice, and its grandparent is what must end b.a above the CTA.
        View mediaContainer = (View) wide.getParent().getParent();
        assertEquals(height - b.a, body.getCtaButton().getBottom());
        assertEquals(body.getCtaButton().getTop() - b.a, mediaContainer.getBottom());
        assertEquals(wide.getBottom(), progressBar.getBottom());
        assertEquals(wide.getBottom() + b.a, body.getTextContainer().getTop());

        View tall = media(800, 1000);
        body = body(tall, 0, ORIENTATION_PORTRAIT, 800, 1000, null, null);
        layOut(body);
        assertTrue(body instanceof d);
        // In portrait, 800x1000 media still gives d, and the text ends b.a above the media's
        // bottom, so it lies over the media.
        assertEquals(tall.getBottom() - b.a, body.getTextContainer().getBottom());
    }

    @Test
    public void positiveProgressSetsTheProgressBarWidthAndZeroKeepsIt() {
        q progressBar = new q(context);
        b body = body(media(1600, 900), 0, ORIENTATION_PORTRAIT, 1600, 900, progressBar, null);
        body.a("Title", "Subtitle", "icon", "Install", "Sponsored", 0.5);
        layOut(body);
        // Example: if width were 1080 and b.a 24, this is (int) (0.5 * 1032) = 516. The cast
        // truncates.
        int half = (int) (0.5 * (width - 2 * b.a));
        assertEquals(half, progressBar.getWidth());
        // A progress of 0 leaves the width set by the last positive progress.
        body.a("Title", "Subtitle", "icon", "Install", "Sponsored", 0);
        layOut(body);
        assertEquals(half, progressBar.getWidth());
    }
}
