package Server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import fenrevex.de.rangliste.Settingsstorage;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Sends requests to the ranking service and parses each XML response with a SAX handler. Methods
 * return null when the request fails in a way that is caught as an error.
 */
public class GetXMLData {

    /**
     * Holds the filter map from the last getRanking call that had one, so the synchronous retry
     * can resend the same filters.
     */
    Map<String,String> tmpParam = null;
    /** Wartezeit in ms, bevor eine Status-URL (Abfrage laeuft noch) erneut abgefragt wird */
    static final long POLLDELAY = 1000;
    Context con = null;
    public GetXMLData (Context con) {
        this.con = con;
    }

    /**
     * Returns the handler even when the request or the parse throws. In that case its state may be
     * unset or partial, so callers must check state rather than testing for null.
     */
    public XMLParserLogin Login (String token,String name,String password ) {

        XMLParserLogin myXMLHandler = null;
        HttpURLConnection hc = null;
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true); // the handlers match on localName, which needs namespace awareness
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // Token, name and password are appended as they are: LoginScreen passes name and
            // password Base64- and URL-encoded.
            String url = XMLParserLogin.LOGINURL+"t="+token+"&u="+name+"&p="+password;
            // Passwort nicht ins Log schreiben
            Log.d("urlLogin",url.replaceAll("([?&]p=)[^&]*", "$1***"));
            URL sourceUrl = new URL(url);
            // Configure and open a connection to the site you will send the request
            hc = (HttpURLConnection) sourceUrl.openConnection();
            hc.setRequestProperty("User-Agent", "JoolaRanglisteAndroid");
            // Connect and read each time out after 20 seconds.
            hc.setConnectTimeout(20000);
            hc.setReadTimeout(20000);
            myXMLHandler = new XMLParserLogin();
            xr.setContentHandler(myXMLHandler);
            xr.parse(new InputSource(hc.getInputStream()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if (hc!=null) hc.disconnect();
        }
        return myXMLHandler;
    }

    public List<String> getRegionPattern(String param) {

         XMLParserRegionPattern myXMLHandler = new XMLParserRegionPattern();
        HttpURLConnection hc = null;
        Boolean error=false;
        try
        {
            Settingsstorage prefs = new Settingsstorage(con);
            String name = prefs.getName();
            String password = prefs.getPass();
            String token = prefs.getToken();

            // Credentials come from the stored settings, not from parameters.
            String url = XMLParserRegionPattern.REGIONURL + "t="+token+"&u="+name+"&p="+password;

            // An empty param sends only m=1. Otherwise a param with four or more dot-separated
            // parts asks for m=2. For example "a.b.c.d" gives m=2 and "a.b" gives m=1. The rp
            // value itself is not URL encoded.
            if (!param.equalsIgnoreCase("")) {
                url += "&rp=" + param;
                if (param.split("\\.").length >= 4)
                    url += "&m=2";
                else
                    url += "&m=1";
            }
            else
                url+="&m=1";

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true); // the handlers match on localName, which needs namespace awareness
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            URL sourceUrl = new URL(url);
            // Configure and open a connection to the site you will send the request
            hc = (HttpURLConnection) sourceUrl.openConnection();
            hc.setRequestProperty("User-Agent", "JoolaRanglisteAndroid");
            hc.setConnectTimeout(20000);
            hc.setReadTimeout(20000);

            xr.setContentHandler(myXMLHandler);
            xr.parse(new InputSource(hc.getInputStream()));
        }
        catch (Exception e)
        {
            // Any failure, including a timeout or a parse error, makes this method return null.
            Log.e("Region Pattern Fehler", String.valueOf(e.getMessage()));
            error=true;
        }
        finally {
            if (hc!=null) hc.disconnect();
        }
        // If the response carried no start element for the handler, teams can still be null
        // without an error.
        return ((error) ? null : myXMLHandler.regions);
    }


    public List<String> getVereine(String param) {

        XMLParserVerein myXMLHandler = new XMLParserVerein();
        HttpURLConnection hc = null;
        Boolean error=false;
        try
        {
            Settingsstorage prefs = new Settingsstorage(con);
            String name = prefs.getName();
            String password = prefs.getPass();
            String token = prefs.getToken();

            String url = XMLParserVerein.VEREINURL + "t="+token+"&u="+name+"&p="+password;

            // Only the club filter is URL encoded here.
            if (!param.equalsIgnoreCase(""))
                url += "&v=" + URLEncoder.encode(param);


            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true); // the handlers match on localName, which needs namespace awareness
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            URL sourceUrl = new URL(url);
            // Configure and open a connection to the site you will send the request
            hc = (HttpURLConnection) sourceUrl.openConnection();
            hc.setRequestProperty("User-Agent", "JoolaRanglisteAndroid");
            hc.setConnectTimeout(20000);
            hc.setReadTimeout(20000);

            xr.setContentHandler(myXMLHandler);
            xr.parse(new InputSource(hc.getInputStream()));
        }
        catch (SocketTimeoutException e)
        {
            error=true;
        }
        catch (Exception e)
        {
            error=true;
        }
        finally {
            if (hc!=null) hc.disconnect();
        }
        return ((error) ? null : myXMLHandler.teams);
    }

    /**
     * Fetches the demo ranking with a fixed query. If the server answers that the job is still
     * running, it follows the returned URL with a single getRanking call.
     */
    public XMLParserNURanking getDemoRanking () {
        XMLParserNURanking myXMLHandler = new XMLParserNURanking(con);
        HttpURLConnection hc = null;
        Boolean error=false;
        try
        {
            String url = XMLParserNURanking.DEMOURL ;
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true); // the handlers match on localName, which needs namespace awareness
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            URL sourceUrl = new URL(url);
            Log.d("urlgetRanking",url);
            // Configure and open a connection to the site you will send the request
            hc = (HttpURLConnection) sourceUrl.openConnection();
            hc.setRequestProperty("User-Agent", "JoolaRanglisteAndroid");
            hc.setConnectTimeout(20000);
            hc.setReadTimeout(20000);

            xr.setContentHandler(myXMLHandler);
            xr.parse(new InputSource(hc.getInputStream()));
        }
        catch (SocketTimeoutException e)
        {
            error=true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            error=true;
        }
        finally {
            if (hc!=null) hc.disconnect();
        }
        if ((!(error)) && (myXMLHandler.url != null))
            myXMLHandler = getRanking(null, "yes",myXMLHandler.url);
        else if (error)
            myXMLHandler = null;

        return myXMLHandler;
    }

    /**
     * If param is null, the url argument is used as it stands; this is how a returned "running"
     * URL is followed. Otherwise a new URL is built from the stored settings plus the param
     * entries, and the url argument is ignored.
     */
    public XMLParserNURanking getRanking (Map<String,String> param,String async,String url) {
        XMLParserNURanking myXMLHandler = new XMLParserNURanking(con);
        String getParams = "";
        HttpURLConnection hc = null;
        Boolean error=false;
        try
        {
            if (param != null) {
                // Saved before the request so that a later synchronous retry can reuse these
                // filters.
                tmpParam = param;

                Settingsstorage prefs = new Settingsstorage(con);
                String name = prefs.getName();
                String password = prefs.getPass();
                String token = prefs.getToken();
                String personId = prefs.getPersonId();

                url = XMLParserNURanking.RANKINGURL + "t=" + token + "&u=" + name + "&p=" + password + "&personId=" + personId + "&asynchronous=" + async;


                Iterator iter = param.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry mEntry = (Map.Entry) iter.next();
                    // Entries with a null key or value are skipped. Keys are not URL encoded;
                    // values are.
                    if ((mEntry.getKey() != null) && (mEntry.getValue() != null))
                        getParams += "&" + mEntry.getKey().toString() + "=" + URLEncoder.encode(mEntry.getValue().toString());
                }

                url += getParams;
            }
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true); // the handlers match on localName, which needs namespace awareness
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            URL sourceUrl = new URL(url);
            // Passwort nicht ins Log schreiben
            Log.d("urlgetRanking",url.replaceAll("([?&]p=)[^&]*", "$1***"));
            // Configure and open a connection to the site you will send the request
            hc = (HttpURLConnection) sourceUrl.openConnection();
            hc.setRequestProperty("User-Agent", "JoolaRanglisteAndroid");
            hc.setConnectTimeout(20000);
            hc.setReadTimeout(20000);

            xr.setContentHandler(myXMLHandler);
            xr.parse(new InputSource(hc.getInputStream()));
        }
        catch (SocketTimeoutException e)
        {
            error=true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            error=true;
        }
        finally {
            if (hc!=null) hc.disconnect();
        }
        // Order matters. A returned status URL is followed first, after a pause, so a job that is
        // still running is not polled in a tight loop. Only an asynchronous result with an empty
        // list falls back to a synchronous request, and only when filters were saved (the demo
        // has none). A synchronous call ("no") never retries, which ends the recursion.
        if (error)
            myXMLHandler = null;
        else if (myXMLHandler.url != null) {
            try { Thread.sleep(POLLDELAY); } catch (InterruptedException e) { }
            myXMLHandler = getRanking(null,"yes",myXMLHandler.url);
        }
        // Keine Einträge bei asynchroner Abfrage: synchron erneut abfragen
        else if (async.equalsIgnoreCase("yes") && (tmpParam != null) && (myXMLHandler.rankingItems != null) && (myXMLHandler.rankingItems.size() == 0)) {
            Log.d("Async","No wird ausgef\u00fchrt");
            // Uses tmpParam, not param. When following a status URL, param was null but the saved
            // filters are still available.
            myXMLHandler = getRanking(tmpParam,"no","");
        }

        return myXMLHandler;
    }

    // Prüfen, ob eine Netzwerkverbindung vorhanden ist
    public static boolean checkInternetConnection(Context con) {
        // Counts as connected only if an active network exists that is both available and
        // connected.
        ConnectivityManager cm = (ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Check for network connections
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

}
