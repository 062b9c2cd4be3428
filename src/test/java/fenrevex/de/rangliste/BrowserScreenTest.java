/*
 * Checks the browser screen. It loads the main URL on start, two click handlers switch between the
 * main site and a second site, and the Back key steps back through web history while there is any.
 */
package fenrevex.de.rangliste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import Server.StoreData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserScreenTest {

    @Test
    public void loadsSwitchesSitesAndBackWalksHistory() throws Exception {
        // With this extra set to false, the screen opens on the main URL, as the first assertion
        // expects.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserScreen.class).putExtra("showJoola", false);
        BrowserScreen browser = Robolectric.buildActivity(BrowserScreen.class, intent).setup().get();
        WebView webView = (WebView) browser.findViewById(R.id.webview);
        // The first load can be posted. This waits up to 50 x 20 ms, draining the main looper,
        // until a URL has been loaded.
        for (int i = 0; i < 50 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(StoreData.url, shadowOf(webView).getLastLoadedUrl());

        browser.show_joola_browser_click(null);
        assertEquals(StoreData.joolaUrl, shadowOf(webView).getLastLoadedUrl());
        // Clicking the second site again and then the main one ends on the main URL.
        browser.show_joola_browser_click(null);
        browser.show_browser_click(null);
        assertEquals(StoreData.url, shadowOf(webView).getLastLoadedUrl());

        // the user follows a link: Back returns to the page before, then leaves the screen
        shadowOf(webView).pushEntryToHistory(StoreData.url);
        shadowOf(webView).pushEntryToHistory(StoreData.url + "/verein");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // True means the screen handled Back by going back once, so it does not finish.
        assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(browser.isFinishing());
        // Only one entry is left, so this Back does not call goBack again and the count stays at
        // 1.
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }
}
