/*
 * Shows the impressum_screen layout with the banner from the base class and offers actions:
 * opening BrowserScreen on either of its two pages, composing an email through an app chooser, and
 * opening the dialer.
 */
package fenrevex.de.rangliste;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ImpressumScreen extends AbstractAdActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.impressum_screen);
    }

	public void show_browser_click(View v) {
		Intent intent = new Intent(ImpressumScreen.this,BrowserScreen.class);
		intent.putExtra("showJoola", false);
		startActivity(intent);
	}

	public void show_joola_browser_click(View v) {
		Intent intent = new Intent(ImpressumScreen.this,BrowserScreen.class);
		intent.putExtra("showJoola", true);
		startActivity(intent);
	}

	public void back_click(View Target){
    	finish();
    }

	/*
	 * Method opens the email App
	 */
	public void openEmail(View v) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle email.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "info@ranking-app.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		startActivity(Intent.createChooser(emailIntent,"Select email application."));

	}

	/*
	 * Method opents the dialer
	 */
	public void openDialer(View v) {
		TextView tx = (TextView) v;
		// The number comes from the tapped TextView with its "Telefon: " prefix removed, e.g.
		// "Telefon: 0123" becomes "tel:0123".
		String number = tx.getText().toString().replace("Telefon: ", "");
		Uri dialnumber = Uri.parse("tel:"+ number);
		// ACTION_DIAL only fills in the dialer; the user still has to place the call.
		Intent dial = new Intent(Intent.ACTION_DIAL,dialnumber);
		startActivity(dial);
	}

}
