/*
 * Shows a web page in the app, switching between two shared addresses, StoreData.url and
 * StoreData.joolaUrl, chosen by the showJoola intent extra and by two buttons. onCreate starts a
 * WebViewTask whose background step only sleeps for 100 ms; its onPostExecute then configures the
 * WebView on the UI thread, installs the clients and loads the selected address. The WebViewClient
 * writes each followed link back into whichever StoreData field is active, so the next visit to
 * this screen opens on that page. The chrome client shows a progress bar while a page loads and
 * hides it at 100.
 */
package fenrevex.de.rangliste;

import Server.StoreData;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class BrowserScreen extends AbstractAdActivity {

	WebView wv;
	ProgressBar progressBar;
	LinearLayout progressLayout;
	Context con;
	/**
	 * true means the joolaUrl side is active and false the url side; both loading and saving links
	 * depend on it.
	 */
	Boolean showJoola = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through the base class override, which sets up the banner.
        setContentView(R.layout.browser_screen);
		con = getApplicationContext();
		wv = (WebView) findViewById(R.id.webview);
		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		// A missing extra gives false, so the StoreData.url page is shown.
		showJoola = getIntent().getBooleanExtra("showJoola", false);

		// Until onPostExecute runs, after about 100 ms, the WebView has default settings and no
		// page.
		new WebViewTask().execute();

    }

    public void back_click(View Target){
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; only when there is no history does the default
        // handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
            wv.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	public void show_browser_click(View v) {
		// Does nothing if the url side is already active, so the current page is not reloaded.
		if(showJoola){
		wv.loadUrl(StoreData.url);
		showJoola=false;
		}
	}

	public void show_joola_browser_click(View v) {
		if (!showJoola) {
			wv.loadUrl(StoreData.joolaUrl);
			showJoola = true;
		}
	}

	private class WebViewTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			SystemClock.sleep(100);
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			//WebView Einstellungen
			WebSettings webSettings = wv.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			webSettings.setUseWideViewPort(true);
			wv.requestFocus(View.FOCUS_DOWN);
			// 50 means the page starts at 50 percent scale.
			wv.setInitialScale(50);


			wv.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// The link is stored before returning; super returns false, so the WebView
					// still loads it itself.
					if (showJoola)
						StoreData.joolaUrl = url;
					else
						StoreData.url = url;
					return super.shouldOverrideUrlLoading(view, url);
				}
			});

			//Progress Bar Einstellungen
			wv.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {

					// The isShown check avoids setting visibility again on every progress update.
					if (progress < 100 && !progressLayout.isShown()) {
						progressLayout.setVisibility(View.VISIBLE);
					}

					progressBar.setProgress(progress);

					// Hidden only at exactly 100; a later value below 100 shows it again.
					if (progress == 100) {
						progressLayout.setVisibility(View.GONE);
					}
				}

			});

			//Einstellungen beenden und URL laden
			if (showJoola) {
				wv.loadUrl(StoreData.joolaUrl);
			} else {
				wv.loadUrl(StoreData.url);
			}


		}

	}
}
