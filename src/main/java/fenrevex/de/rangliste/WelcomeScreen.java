/*
 * Entry screen for users who have not logged in, where each click handler opens another screen.
 * Login replaces this screen, while the demo, browser and ImpressumScreen handlers keep it on the
 * back stack.
 */
package fenrevex.de.rangliste;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class WelcomeScreen extends AbstractAdActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_screen);
		con=getApplicationContext();
	}

	/**
	 * Finishing after startActivity removes this screen from the back stack, so pressing back from
	 * LoginScreen does not return here.
	 */
	public void login_click(View view){
	    Intent intent = new Intent( this, LoginScreen.class );
	    startActivity(intent);
	    /*Dauerhaftes kill der Activity, da diese nichtmehr gebraucht wird*/
	    finish();
	}

	public void openDemoModus_click(View view){
		Intent intent = new Intent( this, JOOLARanglisteScreen.class );
		// The demo flag is passed as the string "yes", not a boolean, so the receiving screen has
		// to read it as a string.
		intent.putExtra("demoModus", "yes");
		startActivity(intent);
	}

	public void show_browser_click(View view){
		 Intent intent = new Intent( this, BrowserScreen.class );
		 // false and true here select the browser's two modes; show_joola_browser_click differs
		 // only in this flag.
		 intent.putExtra("showJoola", false);
		 startActivity(intent);
	}

	public void show_joola_browser_click(View view){
		 Intent intent = new Intent( this, BrowserScreen.class );
		 intent.putExtra("showJoola", true);
		 startActivity(intent);
	}

	public void show_impressum(View view){
	    Intent intent = new Intent( this, ImpressumScreen.class );
	    startActivity(intent);
	}
}
