/*
 * Keeps the app's login details and ranking search filters in one private SharedPreferences file,
 * with one key per setting. Each getter reads its key and returns a fixed fallback when nothing is
 * stored. Each setter writes through one shared editor and commits at once, so any instance opened
 * on the same file sees the new value. A getter must read its key with the same type its setter
 * wrote, or SharedPreferences throws a ClassCastException.
 */
package fenrevex.de.rangliste;

import android.content.Context;
import android.content.SharedPreferences;

public class Settingsstorage {
	/**
	 * Name of the preferences file; every instance opened with this name reads and writes the same
	 * stored values.
	 */
	public static final String PreferenceKey = "MyTTSharedPreference";  
	public static final String TOKEN = "token";
	public static final String NAME = "name";
	public static final String PASS = "pass";
	public static final String PERSONID = "personId";
	public static final String VEREIN = "verein";
	public static final String VEREINID = "vereinID";
	public static final String FEDNICKNAME = "fedNickname";
	public static final String SEX = "sex";
	public static final String TTRVON = "ttrvon";
	public static final String TTRBIS = "ttrbis";
	public static final String ROWS = "rows";
	/**
	 * The stored key is "quartal", not the constant's name, so changing this string would orphan
	 * values already saved.
	 */
	public static final String CURRENTRANKING = "quartal";
	public static final String GERMANSRANKING = "germansRanking";
    
    private SharedPreferences mSharedPreferences;
    /**
     * Created once in the constructor and reused by every setter; commit() writes synchronously,
     * so each setter blocks its calling thread until the file is written.
     */
    private SharedPreferences.Editor mEditor;
    Context con;
   
    public Settingsstorage(Context ct) {
        mSharedPreferences = ct.getSharedPreferences(PreferenceKey, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        con=ct;
    }
    
    public String getToken() {
		// Returns a fixed default string whenever no token is stored under this key.
		return mSharedPreferences.getString(TOKEN, "YW5kcm9pZEFwcA%3D%3D");
	}
  
	public String getName() {
    	return mSharedPreferences.getString(NAME, "");
    }
    
    public void setName(String name) {
    	mEditor.putString(NAME, name);
        mEditor.commit(); // commit the edits!    	
    }
    
    public String getPass() {
    	return mSharedPreferences.getString(PASS, "");
    }
    
    public void setPass(String pass) {
    	mEditor.putString(PASS, pass);
        mEditor.commit(); // commit the edits!  	
    }
    
    public String getPersonId() {
    	// "0" is returned when no id is stored, and SplashScreen treats "0" as not yet logged in
    	// and opens WelcomeScreen instead of SearchScreen.
    	return mSharedPreferences.getString(PERSONID, "0");
    }
    
    public void setPersonId(String pid) {
    	mEditor.putString(PERSONID, pid);
        mEditor.commit(); // commit the edits!  	
    }

    public String getClub() {
    	return mSharedPreferences.getString(VEREIN, "");
    }
  
    public void setClub(String verein) {
    	mEditor.putString(VEREIN, verein);
        mEditor.commit(); // commit the edits!  	
    }

    public String getFedNickname() {
    	// Unlike the name and club getters, this returns null when unset, so callers must check
    	// for null before using the value.
    	return mSharedPreferences.getString(FEDNICKNAME, null);
    }
    
    public void setFedNickname(String fedNickname) {
    	mEditor.putString(FEDNICKNAME, fedNickname);
        mEditor.commit(); // commit the edits!  	
    }

    public String getClubID() {
    	// Also returns null rather than an empty string when no club id has been saved.
    	return mSharedPreferences.getString(VEREINID, null);
    }
    
    public void setClubID(String vereinID) {
    	mEditor.putString(VEREINID, vereinID);
        mEditor.commit(); // commit the edits!  	
    }
    
    public int getGender() {
        // Stored as an int, and 0 is returned when no gender has been saved.
        return mSharedPreferences.getInt(SEX, 0);
}

public void setGender(int sex) {
        mEditor.putInt(SEX, sex);
        mEditor.commit(); // commit the edits!   
}

	public String getTTRFrom() {
		return mSharedPreferences.getString(TTRVON, "");
	}

	public void setTTRFrom(String ttrvon) {
		mEditor.putString(TTRVON, ttrvon);
		mEditor.commit(); // commit the edits!   
	}
	
	public String getTTRTo() {
		return mSharedPreferences.getString(TTRBIS, "");
	}

	public void setTTRTo(String ttrbis) {
		mEditor.putString(TTRBIS, ttrbis);
		mEditor.commit(); // commit the edits!   
	}
	
    public int getMaxRows() {
        // Returns 0 when no row limit has been stored.
        return mSharedPreferences.getInt(ROWS, 0);
	}

	public void setMaxRows(int rows) {
	        mEditor.putInt(ROWS, rows);
	        mEditor.commit(); // commit the edits!   
	}

	public String getCurrentRanking() {
		// Kept as a string rather than a boolean, and defaults to "yes" when unset.
		return mSharedPreferences.getString(CURRENTRANKING, "yes");
}

	public void setCurrentRanking(String actual) {
	        mEditor.putString(CURRENTRANKING, actual);
	        mEditor.commit(); // commit the edits!   
	}
	
	public boolean getGermansRanking(){
		// Defaults to true when unset.
		return mSharedPreferences.getBoolean(GERMANSRANKING, true);
	}

	public void setGermansRanking(Boolean deOnly){
		// deOnly is a boxed Boolean and is unboxed here, so a null argument throws a
		// NullPointerException before anything is written.
		mEditor.putBoolean(GERMANSRANKING, deOnly);
		mEditor.commit(); // commit the edits!   
	}
}
