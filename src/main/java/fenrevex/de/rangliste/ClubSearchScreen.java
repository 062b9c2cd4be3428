/*
 * Lets the user look up a club by typing and returns the chosen club to the calling activity as a
 * result. Each text change checks connectivity and sets searchVerein. afterTextChanged then starts
 * a getDataFromServer task and spins the search icon, unless a request is already running, which
 * httpRequestIsRun records. When a task finishes, it refills the shared resultList, refreshes the
 * adapter and, if the field text has changed since the request, starts another request for the
 * current text, so only one request runs at a time and the list catches up with the latest input.
 * Tapping a row splits its text on ':' and returns the first three parts as extras with RESULT_OK.
 */
package fenrevex.de.rangliste;

import Server.GetXMLData;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

public class ClubSearchScreen extends AbstractAdActivity {

	Context con;
	ListView resultListView;
	ClubSearchAdapter clubSearchAdapter;
	EditText searchText;
	Boolean searchVerein = false;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, both on the UI thread, so at most one
	 * request runs at a time.
	 */
	Boolean httpRequestIsRun = false;
	GetXMLData getXMLData;
	List<String> resultList;
	/**
	 * Text of the request in flight, written by doInBackground and compared in onPostExecute to
	 * decide on a follow-up request.
	 */
	String currentSearch = "";
	ImageView searchIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clubsearch_screen);
        con = getApplicationContext();
        resultListView = (ListView) findViewById(R.id.resultListView);
        searchText = (EditText) findViewById(R.id.searchTextfield);
        getXMLData = new GetXMLData(con);
        searchIcon = (ImageView) findViewById(R.id.searchBitmap);
        resultList = new LinkedList<String>();
        // The adapter holds this same list object; the code changes it in place and calls
        // notifyDataSetChanged, so assigning a new list would leave the adapter showing the old
        // one.
        clubSearchAdapter = new ClubSearchAdapter(con, resultList );
        resultListView.setAdapter(clubSearchAdapter);

        searchText.addTextChangedListener(new TextWatcher() {

			/*
			 * on Text Change Method
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Without a connection the keyboard is hidden and an alert shown, and searchVerein
                // is cleared, so afterTextChanged starts no request.
                if (!GetXMLData.checkInternetConnection(con)) {
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                    searchVerein = false;
                    showAlert();
                }
                else if (start >= 0) {
					// start is a non-negative offset for a normal edit, so with a connection an
					// edit enables searching.
					searchVerein = true;
				} else {
					searchVerein = false;
				}
			}

            @Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			/*
			 * On afterTextChanged starts the Async Task to fill the linstView with one charachter
			 */
            @Override
			public void afterTextChanged(Editable s) {
				// For an emptied field the list is cleared and the icon stops; clearing
				// searchVerein also makes onPostExecute drop the result of a request still in
				// flight.
				if (s.length() < 1) {
					searchVerein = false;
					resultList.clear();
					Log.d("resultList Clear", ""+resultList.size());
					clubSearchAdapter.notifyDataSetChanged();
					searchIcon.clearAnimation();
					searchIcon.setImageResource(R.drawable.suche);
				}
				else {
					// Keystrokes made while a request runs start nothing here; onPostExecute picks
					// up the latest text instead.
					if(searchVerein && !httpRequestIsRun) {
						Log.d("resultList Not", ""+resultList.size());
						rotateImage();
						new getDataFromServer().execute(s.toString());
					}
				}
			}
        });

        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Boolean openSuchseite = false;
				try {
					// Row text is read as "verein:clubNr:fedNickname", e.g. "Club A:123:xyz" gives
					// res = [Club A, 123, xyz]; a row with fewer than three parts throws
					// ArrayIndexOutOfBoundsException, which is caught, so nothing is returned.
					String res[] = ((String) resultListView.getItemAtPosition(pos)).split(":");
					// Blank names and the two message rows are not selectable.
					if (!res[0].equals("") && !res[0].equals("Keine zutreffenden Vereine gefunden") && !res[0].equals("Mehr als 50 Treffer")) {
						Intent intent = new Intent();
						intent.putExtra("verein", res[0]);
						intent.putExtra("clubNr", res[1]);
						intent.putExtra("fedNickname", res[2]);
						setResult(RESULT_OK, intent);
						openSuchseite = true;
					}
				} catch (Exception e) {
				} finally {
					// finish happens only after setResult, so the caller receives the extras.
					if (openSuchseite) {
						back_to_searchScreen();
					}
				}
			}
		});
    }

	/*
		* AsyncTask to fill the listView
		*/
    private class getDataFromServer extends AsyncTask<String, Void, List<String>> {

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected void onPreExecute() {
			// Set on the UI thread when the task is started, before afterTextChanged can run again.
			httpRequestIsRun = true;
		}

		protected List<String> doInBackground(String... params) {
			// Recorded on the background thread before the network call, so it holds exactly the
			// text that was requested.
			currentSearch = params[0];
			return getXMLData.getVereine(currentSearch);
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(List<String> result) {
            Boolean error = false;
			httpRequestIsRun = false;
			try {
				// If the field was emptied or the connection was lost after the request started,
				// the result is dropped and the list stays as afterTextChanged left it.
				if (searchVerein) {
                    resultList.clear();
                    // A null or empty result leaves the list empty, and the adapter is still
                    // notified.
                    if (result != null && result.size() > 0) {
						resultList.addAll(result);
					}
					clubSearchAdapter.notifyDataSetChanged();
					// Example: a request for "Bor" returns while the field shows "Borus", so a new
					// request for "Borus" starts and the icon keeps spinning; a field showing
					// "bor" counts as equal, so searching stops there.
					if (!currentSearch.equalsIgnoreCase(searchText.getText().toString())) {
						new getDataFromServer().execute(searchText.getText().toString());
					} else {
						searchIcon.clearAnimation();
						searchIcon.setImageResource(R.drawable.suche);
					}
				}
			} catch (Exception e) {
                // Any exception here resets the flag and the spinning icon in finally; a null
                // message is logged as "null".
                Log.e("ClubSearchScreen GetData", String.valueOf(e.getMessage()));
                error = true;
			} finally {
                if(error) {
                    httpRequestIsRun = false;
                    searchIcon.clearAnimation();
                    searchIcon.setImageResource(R.drawable.suche);
                }
            }
		}

	}

	/*
	 * Methtod to rotate the search Icon
	 */
	public void rotateImage (){
		Animation rotation = AnimationUtils.loadAnimation(this, R.anim.progress);
		// Repeats without end; only clearAnimation in afterTextChanged or onPostExecute stops it.
		rotation.setRepeatCount(Animation.INFINITE);
		searchIcon.setImageResource(R.drawable.refresh);
		searchIcon.startAnimation(rotation);
	}

	public void showAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Es konnte keine Internetverbindung gefunden werden!")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// do nothing
					}
				});
		AlertDialog alert = builder.create();
		// show() can throw if the activity window is already gone; the exception is only printed.
		try {
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//Zurück Button -> zurück auf Vereinsuchseite
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the field focused gets only the default handling; without focus the screen
		// returns RESULT_CANCELED and closes, and super is called in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK && !searchText.hasFocus()) {
			setResult(RESULT_CANCELED);
			back_to_searchScreen();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void show_browser_click(View v) {
		Intent intent = new Intent(ClubSearchScreen.this, BrowserScreen.class);
		// false makes BrowserScreen show the StoreData.url page.
		intent.putExtra("showJoola", false);
		startActivity(intent);
	}

	public void show_joola_browser_click(View v) {
		Intent intent = new Intent(ClubSearchScreen.this, BrowserScreen.class);
		intent.putExtra("showJoola", true);
		startActivity(intent);
	}

	public void back_to_searchScreen() {
		// The keyboard is hidden before finishing, so it does not stay open over the previous
		// screen.
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
		ClubSearchScreen.this.finish();
	}

	//Button Abbrechen
	public void abort_click(View view) {
		back_to_searchScreen();
	}

	public void show_impressum(View v) {
		Intent intent = new Intent(ClubSearchScreen.this, ImpressumScreen.class);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
