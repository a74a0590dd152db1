package examples;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.facebook.ads.internal.adapters.i;
import com.facebook.ads.internal.h.f;
import com.facebook.ads.internal.view.component.a.b;
import com.facebook.ads.internal.view.component.a.c;

/** Builds the ad body for wide and for tall portrait media and prints which layout c.a chose. */
@RunWith(RobolectricTestRunner.class)
public class AdBodyLayoutExample {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        i colours = new i(0xFF3B5998, 0xFF1E88E5);
        // One wide (1600x900) and one tall (900x1600) media size; the same numbers go to c.a as
        // its last two arguments.
        for (int[] size : new int[][] {{1600, 900}, {900, 1600}}) {
            GradientDrawable image = new GradientDrawable();
            // setSize fixes the GradientDrawable's intrinsic size, so the ImageView reports these
            // dimensions.
            image.setSize(size[0], size[1]);
            ImageView media = new ImageView(context);
            media.setImageDrawable(image);

            b body = c.a(context, new f(), null, media, colours, colours, 0,
                    Configuration.ORIENTATION_PORTRAIT, size[0], size[1]);
            body.a("Title", "Subtitle", "icon", "Install", "Sponsored", 0);

            System.out.println("AdBodyLayout: portrait media " + size[0] + "x" + size[1] + " -> "
                    + body.getClass().getSimpleName() + (body.a() ? " (overlay)" : " (stacked)"));
        }
    }
}
