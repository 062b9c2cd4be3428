package fenrevex.de.rangliste;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import net.iharder.Base64;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import Server.RankingServiceStub;
import Server.StoreData;

/** Runs the ranking service stand-in on 127.0.0.1 for each test and points the app at it. */
public abstract class RankingServiceTestBase {

    protected Application app;
    protected RankingServiceStub stub;

    @Before
    public void startStub() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a fresh server on its own port. The app is pointed at it before any
        // screen starts.
        stub = RankingServiceStub.start();
        RankingServiceStub.pointApp(stub.port());
        // These fields are static, so they are reset here to give every test the same starting
        // values.
        StoreData.userPositionInRankingList = 0;
        StoreData.maxRows = 100;
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /** Stores an account the way LoginScreen does after a premium login. */
    protected void storeLogin(String name, String pass, String personId) {
        Settingsstorage prefs = new Settingsstorage(app);
        prefs.setName(URLEncoder.encode(Base64.encodeBytes(name.getBytes())));
        prefs.setPass(URLEncoder.encode(Base64.encodeBytes(pass.getBytes())));
        prefs.setPersonId(personId);
    }

    /** Runs the main looper until the background tasks have delivered, bounded to a few seconds. */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 seconds. The sleep lets real background threads
        // run. idleFor advances the paused main looper so posted results get handled.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Fails the test once the bound is reached, instead of going on with a half-loaded screen.
        assertTrue(done.getAsBoolean());
    }
}
