/*
 * Shows a ranking list loaded from the server: either a demo ranking, or one filtered by the
 * search values passed in the starting intent. onCreate reads the intent, builds the params map
 * and starts getDataFromServer. That task runs the request off the UI thread, and its
 * onPostExecute chooses between an error dialog, an abort notice, the list and an empty-result
 * text. fillListView hands the items to ListViewAdapter, and when the user ranks beyond the shown
 * rows it also fills a separate own-position bar. StoreData.userPositionInRankingList and
 * StoreData.maxRows are static values shared with the adapter, and each of the three exit handlers
 * here resets the position to 0 before finish().
 */
package fenrevex.de.rangliste;

import Server.GetXMLData;
import Server.RankingItem;
import Server.StoreData;
import Server.XMLParserLogin;
import Server.XMLParserNURanking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JOOLARanglisteScreen extends AbstractAdActivity{

	GetXMLData getXMLData;
	/**
	 * Search filters for the request, built only on the non-demo path, so this stays null in demo
	 * mode.
	 */
	Map<String, String> params;
	Settingsstorage prefs;
	Context con;
	ProgressBar progress;
	ListView rankingListView;
	/**
	 * Null until fillListView runs; onCreate starts a load only while it is null.
	 */
	ListViewAdapter adap = null;
	/**
	 * Read in onPostExecute to choose the abort notice over the error dialog, and to report how
	 * many items arrived.
	 */
	Boolean searchAborted = false;
	/**
	 * Decides whether the background task calls getDemoRanking or getRanking with params.
	 */
	Boolean demo = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.joolarangliste_screen);

		  con = getApplicationContext();
		  prefs = new Settingsstorage(con);

		  rankingListView = (ListView) findViewById(R.id.listTabelle);
		  progress =(ProgressBar) findViewById(R.id.rankingProgressBar);

		  // Only the presence of demoModus matters, not its value; LoginScreen.openDemoModus also
		  // sets login, which adds the one-time info dialog below.
		  if (getIntent().hasExtra("demoModus")){
		    	demo=true;
		    	((Button) findViewById(R.id.backButton)).setText("Zum Login");	    	

		    	if(getIntent().hasExtra("login")){
		    		//show information demo-modus for this app
		    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  		   builder.setMessage(con.getResources().getString(R.string.infoStartDemomodus))
		  	               .setPositiveButton("OK", null);
		  		   AlertDialog alert = builder.create();
		  		   
		  		   alert.show();
		    	}
		    }
		  
		  // Without a connection no task is started, so the screen shows only the message and no
		  // list.
		  if(!GetXMLData.checkInternetConnection(con)){
			  //no internet 
			  showNoInternetMessage();
		  } else if (demo){
  	  			getXMLData = new GetXMLData(con);
  	  			((TextView) findViewById(R.id.ttrTextView)).setText("Q-TTR");
  	  			// The demo path sends no params; doInBackground takes the demo branch because demo
  	  			// is already true.
  	  			new getDataFromServer().execute("");
		  }
		  else{
		
		
			  getXMLData = new GetXMLData(con);
			  
			//Get Values of user from intent
			  params = new HashMap<String, String>();
			  
			  String currentRanking =  getIntent().getStringExtra("currentRanking"); 
			  // Any currentRanking other than no (case ignored) keeps the layout's header text.
			  if(currentRanking.equalsIgnoreCase("no"))  ((TextView) findViewById(R.id.ttrTextView)).setText("Q-TTR");
			  
			  params.put("germansRanking",  getIntent().getStringExtra("germansRanking"));
			  params.put("currentRanking", currentRanking);
			  params.put("maxRows", getIntent().getStringExtra("maxRows"));
			  // maxRows is also stored in StoreData, where fillListView compares it with the
			  // user's position; a non-numeric extra throws NumberFormatException here.
			  StoreData.maxRows = Integer.parseInt(getIntent().getStringExtra("maxRows"));
			  
			  // A region pattern replaces the club filter: clubNr and fedNickname are sent only
			  // when no regionPattern extra exists.
			  if(getIntent().hasExtra("regionPattern")){
				  params.put("regionPattern", getIntent().getStringExtra("regionPattern"));
			  } else{
				  params.put("clubNr",  getIntent().getStringExtra("clubNr"));
				  params.put("fedNickname",  getIntent().getStringExtra("fedNickname"));
			  }
			  if(getIntent().hasExtra("sex"))params.put("sex",  getIntent().getStringExtra("sex"));
			  
			  // Alle for the birth years and an empty string for the TTR bounds mean no limit, so
			  // those keys are left out of the request instead of being sent.
			  if(!getIntent().getStringExtra("birthyearFrom").equalsIgnoreCase("Alle")) params.put("birthyearFrom",  getIntent().getStringExtra("birthyearFrom"));
			  if(!getIntent().getStringExtra("birthyearTo").equalsIgnoreCase("Alle")) params.put("birthyearTo",  getIntent().getStringExtra("birthyearTo"));
			  if(!getIntent().getStringExtra("ttrFrom").equalsIgnoreCase("")) params.put("ttrFrom",  getIntent().getStringExtra("ttrFrom"));
			  if(!getIntent().getStringExtra("ttrUntil").equalsIgnoreCase("")) params.put("ttrUntil",  getIntent().getStringExtra("ttrUntil"));
			  
			  
			  if(adap==null) new getDataFromServer().execute("");
		  }	  
		    
	}
	
	/**
	 * Modal error dialog whose single button ends the screen; the caller gets RESULT_OK with
	 * closeScreen telling it whether to close too (true for a rejected access, false for an
	 * unreachable server). It is not cancelable, so the position reset always runs on the way out.
	 */
	private void showIncorrectAccessDataMessage(String msg, final Boolean  close){
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

	       dialogBuilder.setTitle("Fehler");
	       dialogBuilder.setMessage(msg);
	              
	              dialogBuilder.setPositiveButton("Schliessen", new DialogInterface.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int whichButton) {
		                	 
		                	 //return to the caller and tell it whether to close as well
		                	 Intent intent = new Intent();
		                	 intent.putExtra("closeScreen",close);
			                 setResult(RESULT_OK, intent);
				             StoreData.userPositionInRankingList = 0;
				             finish();
		                 }
	              });

	       dialogBuilder.setCancelable(false);
	       dialogBuilder.show();

	}

	/**
	 * When the user's position exceeds maxRows, the last item is taken as the user's own entry.
	 * Example: maxRows 100, position 1234 and 101 items give the bar the value 123.. (a tap shows
	 * the full 1234), item 101 is removed and 100 rows are listed.
	 */
	public void fillListView(List<RankingItem> result){
	
		if(StoreData.userPositionInRankingList > StoreData.maxRows) {
			
			RankingItem rankingItem = result.get(result.size()-1);

			//shorten positions with more than three digits, full value is shown on click
			String pos = ""+StoreData.userPositionInRankingList;
			// Positions of up to three digits, such as 250, are shown unchanged.
			if(pos.length()>3){
				pos = pos.subSequence(0, 3)+"..";
				((TextView)findViewById(R.id.ownPositionPos)).setText(pos);
				((TextView)findViewById(R.id.ownPositionPos)).setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						Toast.makeText(con,"Deine Position: "+StoreData.userPositionInRankingList, Toast.LENGTH_LONG).show();
				
					}
				});
			} else{
				((TextView)findViewById(R.id.ownPositionPos)).setText(pos);
			}
			
			((TextView)findViewById(R.id.ownPositionName)).setText(rankingItem.getPersonFirstname()+" "+rankingItem.getPersonLastname());
			((TextView)findViewById(R.id.ownPositionClub)).setText(rankingItem.getClubName());
			((TextView)findViewById(R.id.ownPositionTTR)).setText(""+rankingItem.getTtr());
			
			// Only female swaps the icon; any other value keeps the layout's default image.
			if(rankingItem.getPersonSex().equalsIgnoreCase("female")) ((ImageView)findViewById(R.id.ownPositionGenderImage)).setImageDrawable(getResources().getDrawable(R.drawable.weiblich));
			
			findViewById(R.id.ownPosition).setVisibility(View.VISIBLE);
		}
		
		// Drops the extra own-position entry so that at most maxRows rows are listed; with exactly
		// maxRows items nothing is removed.
		if(result.size()> StoreData.maxRows) result.remove(result.size()-1);
			
		adap = new ListViewAdapter(this, result);  

	     rankingListView.setAdapter(adap);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Back clears the shared position so that a later list does not highlight a stale row; the
	    // key is still passed on to super.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	        StoreData.userPositionInRankingList = 0;
	        finish();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	public void back_to_searchScreen_click(View v){

            StoreData.userPositionInRankingList = 0;
            finish();

	}
	
	public void showAbortMessage(int count){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// With 37 received items, the abortSearch text is followed by: Es konnten 37 Daten
		// erhalten werden.
		String msg = getResources().getString(R.string.abortSearch)+" Es konnten "+count+" Daten erhalten werden.";
   		 builder.setMessage(msg)
   			.setTitle("Suche abgebrochen")
	               .setPositiveButton("OK", null);
   		 AlertDialog alert = builder.create();
   		 // show() can throw when the activity window is no longer valid; the exception is only
   		 // logged.
   		 try{
   			alert.show();
   		 }catch(Exception e){e.printStackTrace();}
	}
	
	public void showNoInternetMessage(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String msg = getResources().getString(R.string.missingInternet);
   		 builder.setMessage(msg)
   			.setTitle("Fehler")
	               .setPositiveButton("OK", null);
   		 AlertDialog alert = builder.create();
   		 try{
   			alert.show();
   		 }catch(Exception e){e.printStackTrace();}
	}
	
	// loads the ranking (or the demo ranking) in the background

	private class getDataFromServer extends AsyncTask<String, Void, XMLParserNURanking> {
	    
	    @Override
	    protected void onPreExecute() {
	    		progress.setVisibility(View.VISIBLE);
	    }

	    /**
	     * Runs off the UI thread; params was filled in onCreate before execute, and the single
	     * empty-string argument is not read.
	     */
	    @Override
	    protected XMLParserNURanking doInBackground(String... args) {

	    	 XMLParserNURanking rankingObj;
	    	 if (demo){
	    		 rankingObj = getXMLData.getDemoRanking();
	    	 }
	    	 else{
	        rankingObj = getXMLData.getRanking(params,"yes", "");
	    	 }
	        return rankingObj;
	    }
	    
		@Override
		  protected void onPostExecute(XMLParserNURanking result) {
			progress.setVisibility(View.GONE);
			if(isFinishing()) return; //screen already left: no dialog on a closed window
			// A null result counts as an unreachable server unless the search was aborted, in
			// which case the abort notice reports 0 items.
			if(result == null){
	            	if(!searchAborted) showIncorrectAccessDataMessage("Es ist ein Fehler aufgetreten, bei dem Versuch den fenrevex.de Server zu erreichen.", false);
	            	else showAbortMessage(0);
	            }else{
		            // A rejected access that comes with an error text closes this screen and asks
		            // the caller to close too; without errorText it falls through to the checks
		            // below.
		            if(result.state.equalsIgnoreCase(XMLParserLogin.INCORRECTACCESS) && result.errorText != null){
	            		showIncorrectAccessDataMessage(result.errorText, true);
	            	}
            		else if(searchAborted){
	            		if(result.rankingItems!=null){
		            		showAbortMessage(result.rankingItems.size());
	            		}
	            		else{
	            			showAbortMessage(0);
	            		}
	            	}
	            	
		            // Runs after any dialog above, so partial data from an aborted search is still
		            // listed; a missing or empty list shows the empty-result text instead.
		            if (result.rankingItems != null && result.rankingItems.size()>0) fillListView(result.rankingItems);
		            else ((TextView) findViewById(R.id.emptyResultTextView)).setVisibility(View.VISIBLE);
	            }  

		}
		
		}
	
	/**
	 * The two browser handlers differ only in the showJoola extra given to BrowserScreen.
	 */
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
    protected void onPause() // called when the activity goes into the background
    {
    	super.onPause();
    		
    
    }
}
