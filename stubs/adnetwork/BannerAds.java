package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for an ad service, which is not rebuilt here: it gives a plain banner, a short label
 * on a solid colour, for a placement, and fetches nothing.
 */
public final class BannerAds {
    private BannerAds() {
    }

    public static View createBanner(Context context, String placement) {
        TextView banner = new TextView(context);
        banner.setText("Ad: " + placement);
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(0xFFB3E5FC);
        banner.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics()));
        return banner;
    }
}
