/*
 * A compound view that inflates a battery icon, a percentage text and a progress spinner, and
 * takes an extra image and a title from its XML attributes. Callers move it between states.
 * activate makes it fully opaque with the off icon and can show the spinner. update hides the
 * spinner, shows the percentage and picks an icon by charge band. deactivate resets the view and
 * dims it to 40% opacity.
 */
package com.welsaren.airbattery.activity.support;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsaren.airbattery.R;
import com.welsaren.airbattery.struct.DeviceInfo;

public class ChargeLayout extends LinearLayout {
    private ImageView battery;
    private TextView value;
    private ProgressBar preloader;

    public ChargeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this view here, so the findViewById lookups below can only
        // find the children after this call.
        inflate(context, R.layout.charge_layout, this);
        battery = findViewById(R.id.charge_battery);
        preloader = findViewById(R.id.charge_progress);
        value = findViewById(R.id.charge_value);
        // A missing image gives resource id 0.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChargeLayout, 0, 0);
        ((ImageView)findViewById(R.id.image)).setImageResource(a.getResourceId(R.styleable.ChargeLayout_image, 0));
        ((TextView)findViewById(R.id.title)).setText(a.getText(R.styleable.ChargeLayout_title));
        // The styled attributes are read only once, in the two lines above, and the array is
        // recycled after that.
        a.recycle();
    }

    /**
     * Sets activity preloader visible
     */
    public void showPreloader () {
        preloader.setVisibility(View.VISIBLE);
    }

    /**
     * Resets layout state
     */
    public void reset () {
        value.setVisibility(View.GONE);
        preloader.setVisibility(View.GONE);
        battery.setImageResource(R.drawable.ic_battery_off);
    }

    /**
     * Updates battery charge
     * @param charge charge value
     */
    public void update (int charge) {
        preloader.setVisibility(View.GONE);
        value.setVisibility(View.VISIBLE);
        // For an unknown charge the text view is still made visible, but it shows an empty string
        // instead of a percentage.
        value.setText(charge == DeviceInfo.UNKNOWN_CHARGE ? "" : charge + "%");
        battery.setImageResource(getImageResource(charge));
    }

    public void activate(boolean showPreloader) {
        battery.setImageResource(R.drawable.ic_battery_off);
        setAlpha(1);
        if (showPreloader)
            showPreloader();
    }

    public void deactivate() {
        reset();
        setAlpha(0.4f);
    }

    /**
     * Returns image resource for battery charge
     * @param charge charge value
     * @return resource
     */
    private int getImageResource(int charge) {
        // Each band is open at the bottom and closed at the top: 80 gives the full icon, 75 gives
        // the 75 icon and 26 gives the 50 icon. Anything outside 1..100, including 0, negatives
        // and values above 100, falls through to the empty icon.
        if (charge > 75  && charge <= 100)
            return R.drawable.ic_battery100;
        else if (charge > 50 && charge <= 75)
            return R.drawable.ic_battery_75;
        else if (charge > 25 && charge <= 50)
            return R.drawable.ic_battery_50;
        else if (charge > 0 && charge <= 25)
            return R.drawable.ic_battery_25;
        return R.drawable.ic_battery_0;
    }
}
