/*
 * Login form: login_click checks that name and password are filled and a connection exists, then
 * encodes both and runs loginOnServer in the background. The task's result state picks the next
 * step. A premium user's credentials and person id are stored and SearchScreen replaces this
 * screen. A basic user gets the ranking in demo mode on top of it. A rejected or failed login
 * shows a dialog. setButtonPressed switches the button between busy and normal, and every branch
 * except the premium one switches it back.
 */
package fenrevex.de.rangliste;

import net.iharder.Base64;
import Server.GetXMLData;
import Server.XMLParserLogin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

public class LoginScreen extends AbstractAdActivity{
	
	/**
	 * Outer activity reference used to build dialogs inside the AsyncTask, where this refers to
	 * the task.
	 */
	LoginScreen myLogin = this;
	/**
	 * Hold the typed values until login_click encodes them; the task and the stored preferences
	 * then use the encoded form.
	 */
	String name, pass;
	EditText nameEditText,passEditText;
	Button loginButton;
	Settingsstorage prefs;
	Context con;
	/**
	 * Created on the first login attempt and reused by later ones.
	 */
	GetXMLData getXMLData=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.login_screen);
	  
	  con = getApplicationContext();
	  
	  loginButton = (Button) findViewById(R.id.einloggen);
	  
	 prefs = new Settingsstorage(getApplicationContext());
	  
	 nameEditText = (EditText) findViewById(R.id.benutzername);
	 passEditText = (EditText) findViewById(R.id.passwort);
	}

	public void openmytischetennis_click(View v){
		 // Opens the site's home page in an external browser.
		 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.fenrevex.de"));
		 startActivity(browserIntent);
	}
	
	/**
	 * Returns to WelcomeScreen by starting it and finishing this screen.
	 */
	public void abort_click(View v){
		Intent intent = new Intent(this, WelcomeScreen.class);
		startActivity(intent);
		finish();
	}
	
	public void login_click(View v){
		
		//get inserted values
		name = ((EditText) findViewById(R.id.benutzername)).getText().toString();
		pass = ((EditText) findViewById(R.id.passwort)).getText().toString(); 
		
		// The button turns busy before validation, and each failing check below turns it back.
		setButtonPressed(true);
		
		// Only empty strings stop the attempt; whitespace-only input passes.
		if(!name.equalsIgnoreCase("") && !pass.equalsIgnoreCase("")){
			
			if (!GetXMLData.checkInternetConnection(getApplicationContext())){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
	       		 builder.setMessage(getResources().getString(R.string.missingInternet))
	                   .setPositiveButton("OK", null);
	       		 AlertDialog alert = builder.create();
	       		 alert.show();
	       		 setButtonPressed(false);
			} else{
			 
				//hide keyboard
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(passEditText.getWindowToken(), 0);
				mgr.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
			
				// Each value is Base64-encoded from its default-charset bytes, then URL-encoded,
				// which turns Base64's +, / and = into percent escapes; for example ab becomes
				// YWI= and then YWI%3D.
				name = URLEncoder.encode(Base64.encodeBytes(name.getBytes()));
				pass = URLEncoder.encode(Base64.encodeBytes(pass.getBytes()));
			
				//execute login to server
				new loginOnServer().execute("");
			}
		}else{
			Toast.makeText(this.getApplicationContext(), "Bitte Benutzername und Passwort eingeben.", Toast.LENGTH_LONG).show();
			setButtonPressed(false);
		}
	}
	
	
	 /**
	  * Only the text and background change; the button's enabled state is left as it is.
	  */
	 public void setButtonPressed(Boolean pressed){
    	 
    	 if(pressed){
    		 loginButton.setText("Logge ein....");
    		 loginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_pressed)); 
    	 }else {
    		 loginButton.setText("Einloggen");
    		 loginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_layout));
    		 }
     }

	// performs the login in the background

	private class loginOnServer extends AsyncTask<String, Void, XMLParserLogin> {
	    
	    @Override
	    protected XMLParserLogin doInBackground(String... params) {
	         
	    	 // The lazy creation happens on the worker thread.
	    	 if(getXMLData == null) getXMLData = new GetXMLData(con);          
	        // Sends the token from Settingsstorage together with the encoded name and password.
	        return getXMLData.Login(prefs.getToken(),name, pass);
	    }
	    
		@Override
		  protected void onPostExecute(XMLParserLogin result) {
			 if(isFinishing()) return; //login screen already left: no dialog on a closed window
			
			 // state stays null when the server could not be reached: the comparisons are null-safe,
			 // so the error dialog below shows instead of a crash
			 if(XMLParserLogin.PREMIUMUSER.equalsIgnoreCase(result.state)){        	
		        	//Zwischenspeichern...
		        	Settingsstorage prefs = new Settingsstorage(con);
		        	// The encoded values are saved, not the typed text.
		        	prefs.setName(name);
		        	prefs.setPass(pass);
		        	prefs.setPersonId(result.personId);
		        	
		        	// SearchScreen replaces the login, because openSuchseite finishes this
		        	// activity.
		        	openSuchseite(); //Suchseite aufrufen
		        	
		        
		        }else if(XMLParserLogin.INCORRECTACCESS.equalsIgnoreCase(result.state) && result.errorText != null){
			           // A rejected login shows the server's text; without errorText the state
			           // falls to the generic message below.
			           AlertDialog.Builder builder = new AlertDialog.Builder(myLogin);
		       		 builder.setMessage(result.errorText)
		                   .setPositiveButton("OK", null);
		       		 AlertDialog alert = builder.create();
		       		 alert.show();
		       		setButtonPressed(false);
		          
		        }else if(XMLParserLogin.BASISUSER.equalsIgnoreCase(result.state)){
		        	// A basic account opens the ranking in demo mode; this screen stays below it
		        	// because openDemoModus does not call finish().
		        	setButtonPressed(false);
		        	openDemoModus();	        
		        }
		        else{
		        	// Any other state ends here, including the null state left when the server
		        	// could not be reached.
		        	setButtonPressed(false);
		        	AlertDialog.Builder builder = new AlertDialog.Builder(myLogin);
		        	builder.setMessage("Es ist ein Fehler aufgetreten beim dem Versuch den fenreVex.de Server zu erreichen!")
		                   .setPositiveButton("OK", null);
		        	AlertDialog alert = builder.create();
		        	alert.show();
	          
	         }

		}
		
		}
	
	public void show_browser_click(View v){
		Intent intent = new Intent(this, BrowserScreen.class);
		intent.putExtra("showJoola", false);
		startActivity(intent);
	}
	
	public void show_joola_browser_click(View v){
		Intent intent = new Intent(this, BrowserScreen.class);
		intent.putExtra("showJoola", true);
		startActivity(intent);
	}
	
	public void show_impressum(View v){
		Intent intent = new Intent(this, ImpressumScreen.class);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    boolean ret = false;
	    // Back is consumed and leads to WelcomeScreen rather than the previous activity; other
	    // keys go to super.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	// Passing null is fine because abort_click does not read its view.
	    	abort_click(null); //show welcome screen again
	        ret = true;
	    }
	    else
	    {
	        ret = super.onKeyDown(keyCode, event);
	    }
	    return ret;
	}
	
	
	public void openSuchseite(){
		Intent intent = new Intent(this, SearchScreen.class);
		startActivity(intent);
		finish();
	}
	
	public void openDemoModus(){
		Intent intent = new Intent(this, JOOLARanglisteScreen.class);
		// The values of both extras are not read; JOOLARanglisteScreen only checks that they
		// exist, and login adds its info dialog.
		intent.putExtra("demoModus", "yes");
		intent.putExtra("login", "yes");
		startActivity(intent);
	}
}
