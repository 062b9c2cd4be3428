/*
 * Collects the search criteria for the ranking list, restores them from Settingsstorage when the
 * screen opens, and starts the result screen with them as Intent extras. The federation, region,
 * district and circle spinners form a cascade. Choosing an entry other than "Alle" in one level
 * starts getDataFromServer, which fills the next level with the server's region patterns. The
 * shared getDataIsRun flag is set while a load runs. During that time it blocks the cascade
 * listeners and the search button. The club search and the result screen report back through
 * onActivityResult, told apart by request codes 1 and 2.
 */
package fenrevex.de.rangliste;

import Server.GetXMLData;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * JOOLA-Rangliste:
 * Einstiegsbildschirm fuer die Suche in der Rangliste.
 * Nutzer koennen hier nach Verein, Region, TTR-Wert, Geburtsjahr,
 * Geschlecht und weiteren Parametern suchen.
 * Hier koennen ferner Seiten im Webbrowser aufgerufen werden.
 */
public class SearchScreen extends AbstractAdActivity
{
	/**
	 * Either "yes" or "no"; toggle_click flips it, and it is stored in preferences and passed to
	 * the result screen as the "currentRanking" extra.
	 */
	String currentRanking = "yes";
	LinearLayout toggle;

	ImageView clubFieldDeleteImage;
	EditText ttrFromField;
	EditText ttrToField;
    Spinner regionSpinner;
    Spinner districtSpinner;
    Spinner circleSpinner;
    Spinner federationSpinner;
    Spinner genderSpinner;
	ArrayAdapter<CharSequence> defaultAdapter;
    Context con;
    TextView clubField;
    Spinner spinnerMaxRows;
    Spinner ageFromSpinner;
    Spinner ageToSpinner;
    CheckBox germansRanking;
    CheckBox storeSearchValues;
    /**
     * Single preference store; onCreate reads the last saved values from it, and storeSearchValues
     * writes them back.
     */
    Settingsstorage prefs;
    SearchScreen currentActivity = this;
    
    /**
     * Starts as true, so selections and searches are ignored until the first server load finishes;
     * without internet at start no load runs, and it stays true until a "Neu Laden" reload
     * completes.
     */
    Boolean getDataIsRun = true;
    /**
     * Club id and federation nickname returned by the club search. Both are cleared by
     * clear_vereinText. They only take part in a search while the club field is also non-empty.
     */
    String clubNr = null;
    String fedNickname = null;
    HashMap<String,ArrayList<String>> kreismap = new HashMap<String,ArrayList<String>>();
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_screen);
        this.con = getApplicationContext();
        
        prefs = new Settingsstorage(getApplicationContext());

        // fill TextField again with value from preferences (or empty)
        clubField = (TextView) findViewById(R.id.clubField);
        clubFieldDeleteImage = (ImageView) findViewById(R.id.clubFieldDeleteImage);
        clubField.setText(prefs.getClub());
        
        // set Trash Icon visibility
		if (!clubField.getText().toString().equalsIgnoreCase(""))
		{
			clubFieldDeleteImage.setVisibility(View.VISIBLE);
		}
        
        clubNr = prefs.getClubID();
        fedNickname = prefs.getFedNickname();

        
        ttrFromField = (EditText) findViewById(R.id.ttrFromField);
        ttrToField = (EditText) findViewById(R.id.ttrToField);
        storeSearchValues = (CheckBox) findViewById(R.id.startPreference);
        germansRanking = (CheckBox) findViewById(R.id.germansRankingCheckbox); 
        
        germansRanking.setChecked(prefs.getGermansRanking());
        ttrFromField.setText(prefs.getTTRFrom());
        ttrToField.setText(prefs.getTTRTo());
        toggle = (LinearLayout) findViewById(R.id.toggle);
        currentRanking = prefs.getCurrentRanking();
        
        // Länder-Spinner
        final Spinner spinnerLand = (Spinner) findViewById(R.id.countrySpinner);
        ArrayAdapter<CharSequence> adapterCountry = ArrayAdapter.createFromResource(this, R.array.countryValues, R.layout.spinner_text);
        adapterCountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLand.setAdapter(adapterCountry);

        federationSpinner = (Spinner) findViewById(R.id.federationSpinner);
        ArrayAdapter<CharSequence> adapterFederation = ArrayAdapter.createFromResource(this, R.array.federationValues, R.layout.spinner_text_disabled);
        adapterFederation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        federationSpinner.setAdapter(adapterFederation);
        
        regionSpinner = (Spinner) findViewById(R.id.regionSpinner);
        // Shared placeholder list for every lower cascade level; each level gets it back whenever
        // its parent changes or a load fails.
        defaultAdapter = ArrayAdapter.createFromResource(this, R.array.defaultAdapterValues, R.layout.spinner_text_disabled);
        defaultAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        regionSpinner.setAdapter(defaultAdapter);
        regionSpinner.setEnabled(false);
        
        districtSpinner = (Spinner) findViewById(R.id.districtSpinner);
        districtSpinner.setAdapter(defaultAdapter);
        districtSpinner.setEnabled(false);
        
        circleSpinner = (Spinner) findViewById(R.id.circlespinner);
        circleSpinner.setAdapter(defaultAdapter);
        circleSpinner.setEnabled(false);
        
        // Spinner fuer das Geschlecht
        genderSpinner = (Spinner) findViewById(R.id.genderSpinner);
        ArrayAdapter<CharSequence> adapterGender = ArrayAdapter.createFromResource(this, R.array.genderValues, R.layout.spinner_text);
        adapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(adapterGender);
        genderSpinner.setSelection(prefs.getGender());

        // Spinner fuer das Geburtsjahre
        Calendar cal = Calendar.getInstance();
      	int year = cal.get(Calendar.YEAR);
      	// The newest selectable birth year lies five years before the current one.
      	year-=5;
      	int j=1;
      	// Eintrag "Alle" plus die Jahrgaenge von 'year' bis 1912
      	String [] geburtsJahr = new String[(year-1910)];
      	geburtsJahr[0]="Alle";
      	for (int i=year;i>1911;i--)
      	{
      		geburtsJahr[j]=i+"";
      		j++;
      	}       	
        ageFromSpinner = (Spinner) findViewById(R.id.ageFromSpinner);
        ArrayAdapter<String> adapterAgeFrom = new ArrayAdapter<String> (this, R.layout.spinner_text, geburtsJahr);
        adapterAgeFrom.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ageFromSpinner.setAdapter(adapterAgeFrom);
 
        ageToSpinner = (Spinner) findViewById(R.id.ageToSpinner);
        ArrayAdapter<String> adapterAgeTo = new ArrayAdapter<String> (this, R.layout.spinner_text, geburtsJahr);
        adapterAgeTo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ageToSpinner.setAdapter(adapterAgeTo);
 
        spinnerMaxRows = (Spinner) findViewById(R.id.spinnerMaxRows);
        ArrayAdapter<CharSequence> adapterMaxRows = ArrayAdapter.createFromResource(this, R.array.resultValues,R.layout.spinner_text);
        adapterMaxRows.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMaxRows.setAdapter(adapterMaxRows);
        spinnerMaxRows.setSelection(prefs.getMaxRows());
         
        federationSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
            {
            	// Items are cast to String because both the resource adapter and
            	// RegionPatternSpinnerAdapter are read here as string lists; the selected text,
            	// not its position, decides the branch.
            	String selected = (String)federationSpinner.getAdapter().getItem(position);
            	if (selected.equalsIgnoreCase("Neu Laden"))
            	{
            		if (GetXMLData.checkInternetConnection(con))
            		{
            			// Puts back the fixed resource list before reloading the top level, with
            			// an empty parameter, from the server.
            			federationSpinner.setAdapter(adapterFederation);
            			new getDataFromServer().execute(federationSpinner, "");
            		}
            		else
            		{
            			federationSpinner.setSelection(0);
            			showNoInternetMessage();
            		}
            	}
            	else
            	{
            		if (!selected.equalsIgnoreCase("Alle"))
            		{           			
            			// Select entry from list e.g. Quartal Aktuell
            			if (!getDataIsRun)
            			{
            				districtSpinner.setEnabled(false);
            				districtSpinner.setAdapter(defaultAdapter);
            				regionSpinner.setEnabled(false);
            				regionSpinner.setAdapter(defaultAdapter);
            				// Resets the district level and loads the regions for the chosen
            				// federation, using the selected text as the query parameter.
            				regionSpinner.setSelection(1);
                			if (GetXMLData.checkInternetConnection(con))
                				new getDataFromServer().execute(regionSpinner, selected);
                			else
                				showNoInternetMessage();
            			}
            		}
            		else
            		{
            			regionSpinner.setEnabled(false);
            			regionSpinner.setAdapter(defaultAdapter);
            			districtSpinner.setEnabled(false);
            			districtSpinner.setAdapter(defaultAdapter);
            		}
            		
            	}
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
      
        regionSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
            {
            	String selected = (String)regionSpinner.getAdapter().getItem(position);
            	if (selected.equalsIgnoreCase("Alle"))
            	{
        			districtSpinner.setEnabled(false);
        			districtSpinner.setAdapter(defaultAdapter);
            	}
            	else
            	{
            		if (!getDataIsRun)
            		{
                		// Only an enabled region spinner, one that holds server data and not the
                		// placeholder, triggers the district load.
                		if (regionSpinner.isEnabled() == true)
                		{
                			districtSpinner.setEnabled(false);
                			districtSpinner.setAdapter(defaultAdapter);
                			districtSpinner.setSelection(1);
                			if (GetXMLData.checkInternetConnection(con))
                				new getDataFromServer().execute(districtSpinner, selected);
                			else
                				showNoInternetMessage();
                		} 
            		}
            	}
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        districtSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
            {
            	String selected = (String)districtSpinner.getAdapter().getItem(position);
            	if (selected.equalsIgnoreCase("Alle"))
            	{
            		circleSpinner.setEnabled(false);
            		circleSpinner.setAdapter(defaultAdapter);
            	}
            	else
            	{
            		if (!getDataIsRun)
            		{
                		// Same rule one level down: the circle list is loaded only from a district
                		// list that came from the server.
                		if (districtSpinner.isEnabled() == true)
                		{
                			circleSpinner.setEnabled(false);
                			circleSpinner.setAdapter(defaultAdapter);
                			circleSpinner.setSelection(1);
        	    	    	if (GetXMLData.checkInternetConnection(con))
        	    	    		new getDataFromServer().execute(circleSpinner, selected);
        	    	    	else
        	    	    		showNoInternetMessage();           			
            			}
            		}
            	}
            	
            }
            public void onNothingSelected(AdapterView<?> parent) 
            {
            }
        });

        // Internetverbindung pruefen
        if (!GetXMLData.checkInternetConnection(con))
        {
        	// in case of bad internet connection show specific text within Federation Spinner
    		List<String> result = new LinkedList<String>();
    		// Without a connection the federation spinner shows an error entry and a reload entry
    		// instead of server data. The federation listener handles an item equal to "Neu Laden"
    		// by retrying the load.
    		result.add("Internet Fehler:" + "Internet Fehler");
    		result.add("Neu Laden:" + "Neu Laden");
    		RegionPatternSpinnerAdapter adapter = new RegionPatternSpinnerAdapter(con, result);

    		// set Spinner Adapter
        	federationSpinner.setAdapter(adapter);
        	federationSpinner.setEnabled(true);
        	showNoInternetMessage(); 
        	
        }
        else
        	new getDataFromServer().execute(federationSpinner, "");
        
        // The background matches the restored currentRanking: drawable _1 for "no", _0 for "yes",
        // the same mapping toggle_click uses.
        if (this.currentRanking.equalsIgnoreCase("no"))
        	toggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.quartal_aktuell_1));
        else
        	toggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.quartal_aktuell_0));

    }

    public void toggle_click(View v)
    {
        if (this.currentRanking.equalsIgnoreCase("no"))
        {
            toggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.quartal_aktuell_0));
            this.currentRanking = "yes";
        }
        else
        {
            toggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.quartal_aktuell_1));
            this.currentRanking = "no";
        }
            
    }
       
    
    /**
     * Speichert die aktuellen Suchwerte in den Einstellungen
     */
    public void storeSearchValues()
    {
        // Saves the club name with its id and nickname, gender and row-count positions, TTR text,
        // ranking toggle and checkbox. Birth years and the region cascade are not saved.
        prefs.setClub(clubField.getText().toString());
        prefs.setGender(genderSpinner.getSelectedItemPosition());
        prefs.setTTRFrom(ttrFromField.getText().toString());
        prefs.setTTRTo(ttrToField.getText().toString());
        prefs.setMaxRows(spinnerMaxRows.getSelectedItemPosition());
        prefs.setClubID(clubNr);
        prefs.setFedNickname(fedNickname);
        prefs.setCurrentRanking(currentRanking);
        prefs.setGermansRanking(germansRanking.isChecked());
    }
    
    /**
     * Zeigt einen Hinweis zur Vereinssuche an
     * @param v
     */
    public void infoClubSearch_click(View v) 
    {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(this.getResources().getString(R.string.infoclubSearchText)).setTitle("Ich finde meinen Verein nicht").
    	   setPositiveButton("OK", null);
	    AlertDialog alert = builder.create();
	    // A failure to show the dialog is only printed, so the screen stays usable.
	    try {alert.show();}
	    catch (Exception e){e.printStackTrace();}
    }
	        	       
	    /**
	     * Prueft die Eingaben und startet die Suche
	     * @param v
	     */
	    public void show_result_click(View v) 
	    {	    	
	    	// The whole search is skipped while a region load runs, because the spinners may still
	    	// hold the placeholder list.
	    	if (!getDataIsRun)
	    	{
	    		Boolean startSearch = true;
	    		
	    		Intent intent = new Intent(this, JOOLARanglisteScreen.class);
	    		// Both fields are parsed to int only for the range check; the intent receives the
	    		// raw text, so an empty field arrives as an empty string.
	    		int ttrFrom = 0;
	    		int ttrUntil = 0;
	    		if (!ttrFromField.getText().toString().equalsIgnoreCase(""))
	    			ttrFrom = Integer.parseInt(ttrFromField.getText().toString());
	    		if (!ttrToField.getText().toString().equalsIgnoreCase(""))
	    			ttrUntil = Integer.parseInt(ttrToField.getText().toString());
	    		// An empty field counts as 0, so the check runs only when an upper bound is set.
	    		// Example: from 1500 and to 1400 fails, while from 1500 with "TTR bis" empty passes.
	    		if (ttrUntil<ttrFrom && ttrUntil > 0)
	    		{
	    			dialogNotification("Fehler", "'TTR bis' muss hoeher als 'TTR von' sein!", false);
	    			startSearch = false;
	    		}
	    		else
	    		{
	    			intent.putExtra("ttrFrom", ttrFromField.getText().toString());
	    			intent.putExtra("ttrUntil", ttrToField.getText().toString());
	    		}
	    		
	    		int birthyearFrom = 0;
	    		int birthyearTo = 0;
	    		// "Alle" counts as 0, so the range is checked only when an upper year is chosen.
	    		// For example, from 1990 to 1980 fails, while 1990 to "Alle" passes.
	    		if (!((String)ageFromSpinner.getSelectedItem()).equalsIgnoreCase("Alle"))
	    			birthyearFrom = Integer.parseInt((String)ageFromSpinner.getSelectedItem());
	    		if (!((String)ageToSpinner.getSelectedItem()).equalsIgnoreCase("Alle"))
	    			birthyearTo = Integer.parseInt((String)ageToSpinner.getSelectedItem());
	    		if (birthyearFrom>birthyearTo && birthyearTo > 0)
	    		{
            		dialogNotification("Fehler", "Geburtsjahr von muss kleiner als Geburtsjahr bis sein!", false);
            		startSearch = false;	    			
	    		}
	    		else
	    		{
	    			intent.putExtra("birthyearFrom", (String)ageFromSpinner.getSelectedItem());
	    			intent.putExtra("birthyearTo", (String)ageToSpinner.getSelectedItem());
	    		}	    			
	    		
	    		if (startSearch)
	    		{
		    		// A chosen club takes precedence over the region cascade. The club field must
		    		// still be non-empty, because clearing only the text would leave stale ids.
		    		if (clubNr != null && fedNickname != null && !clubField.getText().toString().equalsIgnoreCase(""))
		    		{
		    			intent.putExtra("clubNr", clubNr);
		    			intent.putExtra("fedNickname", fedNickname);
		    		}
		    		else
		    		{
		    			// Sends the most specific level not set to "Alle": circle, then district,
		    			// then region, then federation, and "DE" when all four are "Alle".
		    			if (!((String)circleSpinner.getAdapter().getItem(circleSpinner.getSelectedItemPosition())).equalsIgnoreCase("Alle"))
		    				intent.putExtra("regionPattern", (String)circleSpinner.getAdapter().getItem(circleSpinner.getSelectedItemPosition()));
		    			else if (!((String)districtSpinner.getAdapter().getItem(districtSpinner.getSelectedItemPosition())).equalsIgnoreCase("Alle"))
		    				intent.putExtra("regionPattern", (String)districtSpinner.getAdapter().getItem(districtSpinner.getSelectedItemPosition()));
		    			else if (!((String)regionSpinner.getAdapter().getItem(regionSpinner.getSelectedItemPosition())).equalsIgnoreCase("Alle"))
		    				intent.putExtra("regionPattern", (String)regionSpinner.getAdapter().getItem(regionSpinner.getSelectedItemPosition()));
		    			else if (!((String)federationSpinner.getAdapter().getItem(federationSpinner.getSelectedItemPosition())).equalsIgnoreCase("Alle"))
		    				intent.putExtra("regionPattern", (String)federationSpinner.getAdapter().getItem(federationSpinner.getSelectedItemPosition()));
		    			else
		    				intent.putExtra("regionPattern", "DE");
		    		}
		    		
		    		// JOOLA Rangliste aktuell uebergeben
		    		intent.putExtra("currentRanking", currentRanking);	    		
		    		
		    		String germansRankingValue = "no";
		    		if (germansRanking.isChecked())
		    			germansRankingValue = "yes";
		    		
		    		intent.putExtra("germansRanking", germansRankingValue);
	
		    		if (!((String)genderSpinner.getSelectedItem()).equalsIgnoreCase("Alle"))
		    			intent.putExtra("sex", ((String)genderSpinner.getSelectedItem()).equalsIgnoreCase("Herren")?"male":"female");
		    		
		    		intent.putExtra("maxRows", (String) spinnerMaxRows.getSelectedItem());
		    		
		    		// Preferences are written only for a search that passed validation and only
		    		// when the checkbox is set.
		    		if (storeSearchValues.isChecked())
		    			storeSearchValues();
		    		
		    		// Request code 2 marks the result screen, whose answer onActivityResult checks
		    		// for "closeScreen".
		    		startActivityForResult(intent, 2);
	    		}
	    	}
	    		
	    }

	    /**
	     * Wert im Suchfeld 'Verein' loeschen
	     */
        public void clear_vereinText(View v)
        {
            clubField.setText("");
            clubNr = null;
            fedNickname = null;
            clubFieldDeleteImage.setVisibility(View.GONE);
        }
    	
        /**
	     * Erzeuge einen neuen Intent, der den Vereinssuchscreen aufruft.
	     * Als Result wird ein "OK" verlangt.
	     * @param v
	     */
	    public void verein_click(View v) 
	    {
		    // Request code 1 marks the club search; its result fills clubField, clubNr and
		    // fedNickname.
		    Intent intent = new Intent(this, ClubSearchScreen.class);
	    	startActivityForResult(intent, 1);	    	
	    }    	

	    /**
	     * Prüfe das Ergebnis des aufgerufenen Intents und handle die Ereignisse
	     */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, 
	    		Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        	if (resultCode == RESULT_OK && requestCode == 1) 
	        	{
	        		// Vereinssuche Intent callback
	        		clubField.setText(data.getStringExtra("verein"));
	        		clubNr = data.getStringExtra("clubNr");
	        		fedNickname = data.getStringExtra("fedNickname");
	        		clubFieldDeleteImage.setVisibility(View.VISIBLE);
	        	}
	        	else if (resultCode == RESULT_OK && requestCode == 2)
	        	{
	        		// When the result screen asks to close, the stored person id is reset to "0"
	        		// and the user is sent back to the login screen, and this screen is finished.
	        		if (data.getBooleanExtra("closeScreen", false))
	        		{
	        			prefs.setPersonId("0");
	        			Intent intent = new Intent(con, LoginScreen.class);
	        			startActivity(intent);
	        			finish();
	        		}
	        	}
	    }	    
	    
	    /**
	     * Loads one cascade level: parameter 0 is the spinner to fill, and parameter 1 is the
	     * region-pattern query, empty for the top level. Results are applied on the UI thread in
	     * onPostExecute.
	     */
	    private class getDataFromServer extends AsyncTask<Object, Void, List<String>> 
	    {
	    	Spinner currentSpinner = null;
	    	
	    	@Override
	    	protected void onPreExecute() 
	    	{
	    		// Marks a load as running, on the UI thread as soon as it is started. While
	    		// getDataIsRun is true, the selection listeners and show_result_click do nothing, so
	    		// a new adapter set here cannot start another request.
	    		getDataIsRun = true;
	    	}
	    	
	    	@Override
	    	protected List<String> doInBackground(Object... obj) 
	    	{
	    		// Saved in a field so onPostExecute knows which spinner receives the result.
	    		currentSpinner = (Spinner) obj[0];
	    		String param = (String) obj[1]; 
	    		GetXMLData getXMLData = new GetXMLData(con);
	    		Log.d("Debug XML-Schnittstelle", "Aufruf mit rp=" + param);    		
	    		return getXMLData.getRegionPattern(param);
	    	}
	    	
	    	@Override
	    	protected void onPostExecute(List<String> result)
	    	{
	    		// Debug Ausgabe
	    		StringBuilder b = new StringBuilder("");
	    		if (result != null)
	    		{
		    		for (String txt: result )	
		    		{
		    			b.append(txt);
		    			b.append("\n");
		    		}
	    		}
	    		Log.d("Debug XML-Schnittstelle", "Ergebnismenge:\n" + b.toString());
	    		
	    		try
	    		{
		    		// A non-null list replaces the spinner's items and enables it, which lets its
		    		// own listener start the next level.
		    		if (result!=null)
		    		{
		    			RegionPatternSpinnerAdapter adapter = new RegionPatternSpinnerAdapter(con, result);
		    			currentSpinner.setAdapter(adapter);
			        	currentSpinner.setEnabled(true);
		    		}
	    		}
	    		catch (Exception e)
	    		{
	    			currentSpinner.setAdapter(defaultAdapter);
	    		}
	    		finally
	    		{
	    			// The flag is cleared in finally so that both a failed load and an exception
	    			// re-enable the listeners and the search button. A null result falls back to
	    			// the placeholder list.
	    			getDataIsRun = false;
	    			if (result == null)
	    				currentSpinner.setAdapter(defaultAdapter);    		
	    		}
	    	}
	    }
	    
	    public void showNoInternetMessage()
	    {
    	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	    // The message text comes from a string resource; showing the dialog is wrapped the
    	    // same way as in infoClubSearch_click.
    	    builder.setMessage(this.getResources().getString(R.string.missingInternet)).
    	    	   setTitle("Fehler").
    	    	   setPositiveButton("OK", null);
    	    AlertDialog alert = builder.create();
    	    try {alert.show();}
    	    catch (Exception e){e.printStackTrace();} 
	    }


	    public void show_browser_click(View v) 
	    {
	    	// Both browser buttons open the same screen and differ only in the boolean "showJoola"
	    	// extra.
	    	Intent intent = new Intent(this, BrowserScreen.class);
	    	intent.putExtra("showJoola", false);
	    	startActivity(intent);
	    }
	    
	    
	    public void show_joola_browser_click(View v) 
	    {
	    	Intent intent = new Intent(this, BrowserScreen.class);
	    	intent.putExtra("showJoola", true);
	    	startActivity(intent);
	    }
	    
	    public void show_impressum(View v)
	    {
	    	// Opens the imprint screen without extras or a result.
	    	Intent intent = new Intent(this, ImpressumScreen.class);
	    	startActivity(intent);
	    }
	    
	    /**
	     * These overrides only delegate to the superclass and add no state handling.
	     */
	    public void onPause()
	    {
	    	super.onPause();
	    }
	    
	    public void onResume()
	    {
	    	super.onResume();
	    }
	    
	    private void dialogNotification(String title, String msg, Boolean close) 
	    {
	    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
	    	
	    	dialogBuilder.setTitle(title);
	    	dialogBuilder.setMessage(msg);
	    	// With close set, pressing the button opens WelcomeScreen and finishes this screen;
	    	// otherwise it only dismisses the dialog.
	    	dialogBuilder.setPositiveButton("Schliessen", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int whichButton) {
	    			if (close)
	    			{
			    		Intent intent = new Intent(con, WelcomeScreen.class);
			    		startActivity(intent);
	    				finish();
	    			}
	    		}
	    	});

	    	// Not cancelable, so the dialog ends only through its button, which keeps the close
	    	// path from being skipped.
	    	dialogBuilder.setCancelable(false);
	    	dialogBuilder.create().show();
	    }    
}
