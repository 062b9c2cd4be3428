/*
 * Shows a VAST non-linear ad as a RelativeLayout laid over a video view, sized from the ad's dp
 * size and anchored to an edge by its placement. The constructor takes the first creative and its
 * first non-linear. A GIF goes into a local HTML page shown in a WebView; other images are
 * downloaded on a background thread into an ImageView. Both paths finish on the UI thread the same
 * way: add content, start the countdown, report creativeView and start, add the close button. The
 * countdown reports each quartile once, then complete, then closes. Every outcome goes to the
 * NonLinearOverlayCallback.
 */
package com.garvevo.mobilesdk.publisher.vast.player.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpRequester;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.bridge.controllers.HtmlFileRepository;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEventType;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.StaticResource;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class NonLinearOverlay extends RelativeLayout {
	/**
	 * Templates filled by MessageFormat: {0} is the encoded image URI and {1}, in the clickthrough
	 * variant, is the encoded link wrapped around the image; the transparent, margin-free body
	 * shows only the centered image.
	 */
	private static final String GIF_AD_HTML="<html><body leftmargin=\"0\" topmargin=\"0\" marginwidth=\"0\" marginheight=\"0\" height=\"100%\" width=\"100%\" style=\"background-color: transparent;\"><center><img src=\"{0}\"/></center></body></html>";
	private static final String GIF_AD_WITH_CLICKTHROUGH_HTML="<html><body leftmargin=\"0\" topmargin=\"0\" marginwidth=\"0\" marginheight=\"0\" height=\"100%\" width=\"100%\" style=\"background-color: transparent;\"><center><a href=\"{1}\"><img src=\"{0}\"/></a></center></body></html>";

	private static final SDKLogger LOGGER = SDKLogger.getInstance(NonLinearOverlay.class);
	private static final int DEFAULT_DURATION_TIME=10;
	private static final int DEFAULT_START_TIME=0;
	
	private WindowManager windowManager;
	private DisplayMetrics metrics;
	private LayoutParams layoutInParent;
	private NonLinearAds nonLinearAds;
	/**
	 * Overlay size in pixels, computed once in initOverlay and reused to scale a downloaded bitmap
	 * so it fills the overlay exactly.
	 */
	private int width, height;
	/**
	 * Countdown for the display time; null before content loads and again after it finishes or the
	 * overlay closes, which is what keeps startTimer to one timer at a time.
	 */
	private NonLinearOverlayClock closeTimer;
	/**
	 * Receives tracking events, close, clickthrough and failure; no caller checks it for null, so
	 * it must be set before loading completes.
	 */
	private NonLinearOverlayCallback nonLinearOverlayCallback;
	private Controller.Dimensions videoViewDimensions;
	/**
	 * Stays null when the config's seconds until dismissible is -1, since no button is created
	 * then.
	 */
	private NonLinearCloseButton nonLinearCloseButton;
	private Ad ad;
	
	/**
	 * Loading starts here, before any callback can be set; results reach the callback later
	 * because loading finishes through post or a background thread.
	 */
	public NonLinearOverlay(Context context, Ad ad, Controller.Dimensions videoViewDimensions) {
		super(context);
		this.videoViewDimensions=videoViewDimensions;
		metrics=new DisplayMetrics();
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		this.ad=ad;
		// Only the first creative is used, and it must be a NonLinearAds or the cast throws.
		nonLinearAds=(NonLinearAds) ad.getInLine().getCreatives().get(0);
		initOverlay();
	}
	
	public void setNonLinearOverlayCallback(NonLinearOverlayCallback callback){
		nonLinearOverlayCallback=callback;
	}
	
	public Ad getAd() {
		return ad;
	}
	
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
	}
	
	private void startTimer(){
		// Display time in seconds is converted to milliseconds and split into quarters; e.g. 10 s
		// gives 10000 ms and a 2500 ms quarter, so the marks fall at 2500, 5000 and 7500 ms
		// elapsed.
		final long duration=nonLinearAds.getNonLinearConfig().getDuration()*1000;
		final long durationUnit=duration/4l;
		// Quartile marks not yet reported; reportEvent removes each as it fires, so each mark goes
		// out at most once.
		final Set<TrackingEventType> events=new HashSet<TrackingEventType>();
		events.add(TrackingEventType.thirdQuartile);
		events.add(TrackingEventType.midpoint);
		events.add(TrackingEventType.firstQuartile);
		// A timer that already exists is left alone, so a repeated call neither restarts the count
		// nor reports marks twice.
		if(closeTimer==null) {
			closeTimer=new NonLinearOverlayClock(duration) {
				@Override
				public void onTick(long millisUntilFinished) {
					long elapsedTime=duration-(millisUntilFinished);
					LOGGER.d("onTick: "+millisUntilFinished+"; elapsed: "+elapsedTime);
					// A tick can land past several marks, so each branch first sends any earlier
					// mark still pending; e.g. a first tick at 8000 of 10000 ms sends
					// firstQuartile, midpoint, thirdQuartile in that order.
					if(elapsedTime>=durationUnit*3l && events.contains(TrackingEventType.thirdQuartile)){
						if(events.contains(TrackingEventType.firstQuartile))
							reportEvent(TrackingEventType.firstQuartile);
						if(events.contains(TrackingEventType.midpoint))
							reportEvent(TrackingEventType.midpoint);
						reportEvent(TrackingEventType.thirdQuartile);
					}else if(elapsedTime>=durationUnit*2l && events.contains(TrackingEventType.midpoint)){
						if(events.contains(TrackingEventType.firstQuartile))
							reportEvent(TrackingEventType.firstQuartile);
						reportEvent(TrackingEventType.midpoint);
					}else if(elapsedTime>=durationUnit && events.contains(TrackingEventType.firstQuartile)){
						reportEvent(TrackingEventType.firstQuartile);
					}
				}
				
				private void reportEvent(TrackingEventType event){
					events.remove(event);
					LOGGER.d("Reached: "+event);
					nonLinearOverlayCallback.onTrackingEvent(event, NonLinearOverlay.this);	
				}
				
				// Flushes any quartile still unreported so the tracker sees all of them, in order,
				// before complete, then closes the overlay.
				@Override
				public void onFinish() {
					if(events.contains(TrackingEventType.firstQuartile))
						reportEvent(TrackingEventType.firstQuartile);
					if(events.contains(TrackingEventType.midpoint))
						reportEvent(TrackingEventType.midpoint);
					if(events.contains(TrackingEventType.thirdQuartile))
						reportEvent(TrackingEventType.thirdQuartile);
					LOGGER.d("Reached: "+TrackingEventType.complete);
					nonLinearOverlayCallback.onTrackingEvent(TrackingEventType.complete, NonLinearOverlay.this);
					// Cleared before close so close does not try to stop the timer that has just
					// finished.
					closeTimer=null;
					close();			
				}
			};
			
			closeTimer.start();
		}
	}
	
	/**
	 * Shared by the timer's finish, stop, the close button and clickthrough: stops both
	 * countdowns, then reports onClose; it does not remove the overlay from its parent.
	 */
	private void close(){
		if(closeTimer!=null) {
			closeTimer.stop();
			closeTimer=null;
		}
		if(nonLinearCloseButton!=null)
			nonLinearCloseButton.stop();
		nonLinearOverlayCallback.onClose(NonLinearOverlay.this);
	}
	
	public void stop(){
		LOGGER.d("stop called");
		close();
	}
	
	/**
	 * Freezes the display countdown and the close button's countdown; each is skipped if not yet
	 * created.
	 */
	public void pause(){
		LOGGER.d("pause called");
		if(nonLinearCloseButton!=null)
			nonLinearCloseButton.pause();
		if(closeTimer!=null)
			closeTimer.pause();
	}
	
	public void resume(){
		LOGGER.d("resume called");
		if(nonLinearCloseButton!=null)
			nonLinearCloseButton.resume();
		// The countdown is resumed through the same start call used to begin it.
		if(closeTimer!=null)
			closeTimer.start();
	}
	
	private void initOverlay(){
		NonLinear nonLinear=nonLinearAds.getNonLinears().get(0);
		// Ad sizes are in dp and become pixels; e.g. 300x50 at density 2.0 gives 600x100.
		width=(int) (metrics.density*nonLinear.getWidth());
		height=(int) (metrics.density*nonLinear.getHeight());
		layoutInParent=new LayoutParams(width,height);
		// Anchors the overlay to one edge, centered along it, and moves it inward by a percent of
		// the video view on that axis; e.g. 10 percent of a 400 px tall view gives a 40 px bottom
		// margin. A zero percent or a non-positive video size leaves the margin at 0; any other
		// placement adds no rule.
		switch (nonLinearAds.getNonLinearConfig().getPlacement()) {
			case BOTTOM:
				layoutInParent.addRule(ALIGN_PARENT_BOTTOM);
				layoutInParent.addRule(CENTER_HORIZONTAL);
				if(nonLinearAds.getNonLinearConfig().getPercentOfMargin()!=0 && videoViewDimensions.height>0)
					layoutInParent.bottomMargin=nonLinearAds.getNonLinearConfig().getPercentOfMargin()*videoViewDimensions.height/100;
				break;
			case LEFT:
				layoutInParent.addRule(ALIGN_PARENT_LEFT);
				layoutInParent.addRule(CENTER_VERTICAL);
				if(nonLinearAds.getNonLinearConfig().getPercentOfMargin()!=0 && videoViewDimensions.width>0)
					layoutInParent.leftMargin=nonLinearAds.getNonLinearConfig().getPercentOfMargin()*videoViewDimensions.width/100;
				break;
			case RIGHT:
				layoutInParent.addRule(ALIGN_PARENT_RIGHT);
				layoutInParent.addRule(CENTER_VERTICAL);
				if(nonLinearAds.getNonLinearConfig().getPercentOfMargin()!=0 && videoViewDimensions.width>0)
					layoutInParent.rightMargin=nonLinearAds.getNonLinearConfig().getPercentOfMargin()*videoViewDimensions.width/100;
				break;
			case TOP:
				layoutInParent.addRule(ALIGN_PARENT_TOP);
				layoutInParent.addRule(CENTER_HORIZONTAL);
				if(nonLinearAds.getNonLinearConfig().getPercentOfMargin()!=0 && videoViewDimensions.height>0)
					layoutInParent.topMargin=nonLinearAds.getNonLinearConfig().getPercentOfMargin()*videoViewDimensions.height/100;
				break;
			default:
				break;
		}
		setLayoutParams(layoutInParent);
		initStaticContent(nonLinear);
	}
	
	private void initCloseButton(){
		// A seconds-until-dismissible of -1 means no close button; any other value hands the
		// config to the button.
		if(nonLinearAds.getNonLinearConfig().getSecondsUntilDismissible()!=-1){
			nonLinearCloseButton=new NonLinearCloseButton(getContext(), nonLinearAds.getNonLinearConfig());
			// The button sits top-right and is added after the content, so it is drawn above it.
			LayoutParams closeBtnLayout=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			closeBtnLayout.addRule(ALIGN_PARENT_TOP);
			closeBtnLayout.addRule(ALIGN_PARENT_RIGHT);
			nonLinearCloseButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LOGGER.d("Close button pressed");
					// onClose is reported before the close tracking event.
					close();
					nonLinearOverlayCallback.onTrackingEvent(TrackingEventType.close, NonLinearOverlay.this);
				}
			});
			addView(nonLinearCloseButton, closeBtnLayout);
		}
	}
	
	private void initStaticContent(NonLinear nonLinear){
		StaticResource staticResource=nonLinear.getResource();
		// Creative types containing "gif" go through a local HTML page in a WebView; any other
		// type is decoded as a bitmap.
		if(staticResource.getCreativeType().contains("gif")){
			try {
				LOGGER.d("Loading gif into html.");
				String html;
				// The link template is used only for a non-null, non-empty clickthrough.
				if(nonLinear.getNonLinearClickThrough()!=null && nonLinear.getNonLinearClickThrough().length()>0)
					html=MessageFormat.format(GIF_AD_WITH_CLICKTHROUGH_HTML, htmlAttribute(staticResource.getUri()), htmlAttribute(nonLinear.getNonLinearClickThrough()));
				else
					html=MessageFormat.format(GIF_AD_HTML, htmlAttribute(staticResource.getUri()));
				
				HtmlFileRepository fileRepo=new HtmlFileRepository(getContext());
				File adFile=fileRepo.createFile(hashCode());
				// The writer is closed in finally so the file handle is released even if the write
				// fails.
				FileWriter fw=new FileWriter(adFile);
				try {
					fw.write(html);
				} finally {
					fw.close();
				}
				LOGGER.d("Saved ad locally as: "+adFile.getPath());
				final String url="file://"+adFile.getPath();
				final WebView webView=new WebView(getContext());
				webView.setScrollContainer(true);
				webView.setWebChromeClient(webChromeClient);
				webView.setWebViewClient(webViewClient);
				webView.getSettings().setAllowFileAccess(true);
				webView.getSettings().setBlockNetworkImage(false);
				webView.getSettings().setLoadsImagesAutomatically(true);
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.getSettings().setAppCacheEnabled(false);
				webView.getSettings().setAppCacheMaxSize(0);
				// Loading is deferred through post rather than started in the constructor; the
				// WebView joins the overlay only when onPageFinished fires.
				post(new SafeRunnable() {
					@Override
					public void safeRun() {
						webView.loadUrl(url);
					}
				});
			} catch (Exception e) {
				// Any failure creating, writing or configuring the page ends the GIF path here
				// with nothing added to the overlay.
				postFailed();
				LOGGER.e("Failed to load html ad.", e);
			}
		}else{
			// Non-GIF images are fetched over the network on a separate thread, keeping the
			// download off the UI thread.
			new Thread(new ImageViewLoader(nonLinear)).start();
		}
	}
	
	/**
	 * Encodes values before they go into HTML attributes so quotes or angle brackets in a URL
	 * cannot break the markup; null becomes an empty string.
	 */
	private static String htmlAttribute(Object value){
		return value==null ? "" : TextUtils.htmlEncode(String.valueOf(value));
	}
	
	/**
	 * Runs on its own thread: downloads the static resource, scales it to the overlay size and
	 * hands the drawable to the UI thread; every failure becomes a posted onFailed.
	 */
	private class ImageViewLoader extends SafeRunnable{
		NonLinear nonLinear;
		
		
		
		public ImageViewLoader(NonLinear nonLinear) {
			this.nonLinear = nonLinear;
		}



		@Override
		public void safeRun() {
			try {
				LOGGER.d("Downloading image.");
				StaticResource staticResource=nonLinear.getResource();
				HttpRequester requester=new HttpRequester();
				HttpResponse response=requester.performHttpGet(staticResource.getUri(), null);
				int statusCode=response.getStatusLine().getStatusCode();
				// Only 2xx responses are accepted; otherwise the body is consumed to release the
				// connection, and the throw routes to the catch below.
				if(statusCode<200 || statusCode>=300){
					EntityUtils.consume(response.getEntity());
					throw new Exception(new StringBuilder("Failed to download image: http response ").append(statusCode).append(".").toString());
				}
				InputStream content=response.getEntity().getContent();
				Bitmap bmp;
				try {
					// If the stream is not a decodable image, decodeStream returns null and
					// createScaledBitmap then throws, which also lands in the catch.
					bmp = BitmapFactory.decodeStream(content);
				} finally {
					content.close();
				}
				bmp=Bitmap.createScaledBitmap(bmp, width, height, true);
				LOGGER.d("Downloaded bitmap: "+bmp.getWidth()+"x"+bmp.getHeight());
				final BitmapDrawable bmpDrawable=new BitmapDrawable(bmp);
				// Views may only be changed on the UI thread, so adding the image is posted back
				// to it.
				post(new SafeRunnable() {
					@Override
					public void safeRun() {
						LOGGER.d("Loading imageview.");
						loadImageView(nonLinear, bmpDrawable);
					}
				});
			} catch (Exception e) {
				postFailed();
				LOGGER.e("Failed to load image ad.", e);
			}
		}
		
	}
	
	/**
	 * Runs on the UI thread after a successful download and mirrors onPageFinished: content,
	 * countdown, impression, then the close button last so it stays above the image.
	 */
	private void loadImageView(NonLinear nonLinear, Drawable image){
		ImageView imageView=new ImageView(getContext());
		imageView.setImageDrawable(image);
		LayoutParams imageViewLayout=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if(nonLinear.getNonLinearClickThrough()!=null && nonLinear.getNonLinearClickThrough().length()>0){
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					launchNonLinearClickThrough();
				}
			});
		}
		addView(imageView, imageViewLayout);
		startTimer();
		imageView.bringToFront();
		triggerImpression();
		LOGGER.d("Imageview added to parent.");
		initCloseButton();
	}
	
	/**
	 * Hands the clickthrough to the callback with this overlay, then closes; this method opens no
	 * URL itself.
	 */
	private void launchNonLinearClickThrough(){
		nonLinearOverlayCallback.onExternalBrowserLaunched(NonLinearOverlay.this);
		close();
	}
	
	/**
	 * Reports a load failure posted to the UI thread, like the loading itself, so it reaches a
	 * callback set after construction, even when the download fails on its own thread.
	 */
	private void postFailed(){
		post(new SafeRunnable() {
			@Override
			public void safeRun() {
				nonLinearOverlayCallback.onFailed(NonLinearOverlay.this);
			}
		});
	}

	/**
	 * Reports creativeView before start each time content is shown.
	 */
	private void triggerImpression(){
		nonLinearOverlayCallback.onTrackingEvent(TrackingEventType.creativeView, NonLinearOverlay.this);
		nonLinearOverlayCallback.onTrackingEvent(TrackingEventType.start, NonLinearOverlay.this);
	}
	
	WebViewClient webViewClient=new WebViewClient(){
		// A load error goes straight to the callback, since this runs on the UI thread after the
		// posted load has begun.
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			LOGGER.e("Error loading: "+failingUrl+", description: "+description);
			nonLinearOverlayCallback.onFailed(NonLinearOverlay.this);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LOGGER.d("Open url: "+url);
			// Any navigation from the page, including the clickthrough link, counts as a
			// clickthrough and closes the overlay; the overlay's web view itself does not navigate.
			launchNonLinearClickThrough();
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			LOGGER.d("onPageFinished: "+url);
			// onPageFinished can fire more than once; the parent check lets only the first call
			// add the view, start the countdown and report the impression.
			if(view.getParent()==null){
				LayoutParams webViewLayout=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				NonLinearOverlay.this.addView(view, webViewLayout);
				startTimer();
				triggerImpression();
				initCloseButton();
				LOGGER.d("Added webview.");
			}
		}
	};
	/**
	 * Forwards page console output to the debug log.
	 */
	WebChromeClient webChromeClient=new WebChromeClient(){
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			LOGGER.d("console: "+message);
			super.onConsoleMessage(message, lineNumber, sourceID);
		}
	};
}
