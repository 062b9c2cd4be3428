/*
 * Base activity that adds a banner ad to every screen extending it. Its setContentView(int)
 * override finds the ad_container view, hides it, gives it a configuration and installs a callback
 * that shows the banner when an ad loads and hides it when loading fails. onResume loads an ad and
 * onPause stops it, but only once setContentView(int) has assigned the view. Subclasses must call
 * the int overload, because the View overload does not set up the banner.
 */
package fenrevex.de.rangliste;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.publisher.view.GarvevoBannerView;
import com.garvevo.mobilesdk.publisher.view.GarvevoBannerViewCallback;

public class AbstractAdActivity extends Activity {

    /**
     * Assigned only in setContentView(int); stays null until then, which is why onResume and
     * onPause check it.
     */
    private GarvevoBannerView garvevoView;
    Context con;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

         // The layout must contain an ad_container of the banner view type, otherwise the cast
         // throws ClassCastException.
         garvevoView = (GarvevoBannerView)findViewById(R.id.ad_container);

        // Kept hidden until the callback reports a successful ad, so an empty slot takes no space.
        garvevoView.setVisibility(View.GONE);
        garvevoView.setBackgroundColor(Color.BLACK);

        // The two calls above already dereference garvevoView, so a layout without ad_container
        // fails before this check is reached.
        if (garvevoView != null) {
            GarvevoAdConfiguration garvevoAdConfiguration = new GarvevoAdConfiguration("Rangliste");

            /* Set your values here */
            garvevoAdConfiguration.setAlias("YOUR_AD_ALIAS");
            garvevoAdConfiguration.setDomain("a.garvevo.de");
            garvevoAdConfiguration.setNetworkId(1101);
            garvevoAdConfiguration.setSubnetworkId(1);

            garvevoAdConfiguration.enableImageBannerResize(true);

            // The configuration is attached here, before onResume can call load() for the first
            // time.
            garvevoView.setAdConfiguration(garvevoAdConfiguration);

            garvevoView.setViewCallback(new GarvevoBannerViewCallback() {
                @Override
                public void onAdLeave() {

                }

                @Override
                public void onAdSuspend() {

                }

                @Override
                public void onAdResume() {

                }

                @Override
                public void onAdResize(android.view.ViewGroup.LayoutParams layoutParams) {

                }

                @Override
                public void onAdDefault() {

                }

                @Override
                public void onAdSuccess() {
                    // Only success and failure change visibility; the other callbacks deliberately
                    // do nothing.
                    garvevoView.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAdFailure() {

                    garvevoView.setVisibility(View.GONE);
                }

                @Override
                public void onCustomMediation() {

                }
            });


        }
    }

    @Override
    protected void onResume() {
        // garvevoView stays null until setContentView(int) runs; a subclass that never calls it
        // skips ad loading and stopping here.
        if (garvevoView!=null) {
            // Runs on every return to the foreground, including the first start after onCreate, so
            // a fresh ad is requested each time.
            garvevoView.load();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (garvevoView!=null) {
            // Stops the banner while the activity is in the background; the next onResume loads
            // again.
            garvevoView.stop();
        }
        super.onPause();
    }
}
