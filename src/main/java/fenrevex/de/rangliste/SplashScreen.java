package fenrevex.de.rangliste;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SplashScreen extends Activity{
  Context con;
  Settingsstorage prefs = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    setContentView(R.layout.splash_screen);
    con=getApplicationContext();
    prefs = new Settingsstorage(con);
    
    // create a thread for showing splash screen, pausing briefly and displaying the next screen
    Thread timer = new Thread() {
        public void run () {
            try {
            	sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // After the delay, open the next screen
            	openNextScreen();
            }
        }
    };

    // start thread
    timer.start();
  }

  /**
   * Runs on the timer thread, not the UI thread.
   */
  public void openNextScreen(){
	  Intent intent;
	  if (isFinishing()) return; // left during the pause (onPause finished it): open nothing
	  
	  // check if login executed before. If yes, go to the search screen, otherwise to the welcome screen
	  if ("0".equals(prefs.getPersonId())){
		  intent = new Intent(con, WelcomeScreen.class);
	  } else{
		  intent = new Intent(con, SearchScreen.class);
	  }
	  startActivity(intent);
  }

  @Override
  protected void onPause() {
	  super.onPause();
	  // Finishing on pause keeps the splash off the back stack, so Back never returns to it.
	  finish(); // kill current activity
  }

}
