/*
 * SAX handler for ranking replies fetched by GetXMLData.getRanking and getDemoRanking.
 * startDocument loads the stored person id and starts an empty list. Each ranking element becomes
 * a RankingItem until StoreData.maxRows is reached; after that only the user's own row is still
 * added, and the user's position is written to StoreData. A running asynchronous status stores a
 * follow-up url, which getRanking polls after a pause. Error codes 20 or 22 mark access as
 * incorrect.
 */
package Server;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import fenrevex.de.rangliste.Settingsstorage;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class XMLParserNURanking implements ContentHandler {

        public static String RANKINGURL = "https://www.fenrevex.de/secure/genericJoolaRanglisteNURanking.cfm?";
        public static String DEMOURL ="https://www.fenrevex.de/secure/genericJoolaRanglisteNURankingDemo.cfm?t=YW5kcm9pZEFwcA%3D%3D";
        /**
         * Stays null unless the server reports a running job; when set, getRanking requests this
         * address directly instead of building a query.
         */
        public String url = null;

        public String state="";
        public String errorText=null;
        /**
         * Null until startDocument runs; an empty list after an asynchronous request with saved
         * filters makes getRanking retry synchronously.
         */
        public List<RankingItem> rankingItems=null;
        public String personId = null;
        Context con = null;

        public XMLParserNURanking (Context con) {
            this.con = con;
        }

        public void characters( char[] ch, int start, int length
        ) throws SAXException {
        }

        public void endDocument() throws SAXException {
        }
        public void endElement( String uri, String localName, String qName
        ) throws SAXException {
        }


        public void endPrefixMapping( String prefix )
        throws SAXException {
        }

        public void ignorableWhitespace(
                char[] ch, int start, int length )
        throws SAXException {
        }

        public void processingInstruction(
                String target, String data )
        throws SAXException {
        }

        public void setDocumentLocator( Locator locator ) {
        }

        public void skippedEntity( String name )
        throws SAXException {
        }

        /**
         * Needs the Context passed to the constructor; the stored person id must be non-null,
         * because startElement calls equalsIgnoreCase on it for every ranking element.
         */
        public void startDocument() throws SAXException {
        Settingsstorage prefs = new Settingsstorage(con);
        this.personId = prefs.getPersonId();
        rankingItems = new LinkedList<RankingItem>();
        }

        public void startElement( String uri, String localName, String qName,
                                  Attributes atts ) throws SAXException {
            // Status der Abfrage
        if (localName.equals("asynchronous-xml-status") && atts.getValue("status").equalsIgnoreCase("running") && atts.getValue("url") != null) {
                this.url= atts.getValue("url");
                // While the job is still running, state takes the login handler's premium value
                // rather than an error value.
                this.state = XMLParserLogin.PREMIUMUSER;
        }
        else if (localName.equals("ranking")) {
            // The position is recorded for the user's row even when that row lies beyond the row
            // cap.
            if (this.personId.equalsIgnoreCase(atts.getValue("person-id")))
                StoreData.userPositionInRankingList = Integer.parseInt(atts.getValue("position"));
            // With maxRows at 100, rows 1 to 100 are added. Of the later rows, only the one whose
            // person-id matches the stored id is added, so the list can hold 101 entries with the
            // user's row last.
            if (rankingItems.size() < StoreData.maxRows) {
                RankingItem ranking = new RankingItem();
                ranking.setClubName(atts.getValue("club-name"));
                ranking.setPersonFirstname(atts.getValue("person-firstname"));
                ranking.setPersonLastname(atts.getValue("person-lastname"));
                ranking.setPersonSex(atts.getValue("person-sex"));
                // A missing or non-numeric ttr makes parseInt throw, which ends the parse;
                // getRanking then returns null.
                ranking.setTtr(Integer.parseInt(atts.getValue("ttr")));
                ranking.setPersonId(atts.getValue("person-id"));
                this.rankingItems.add(ranking);
            }
            else if (this.personId.equalsIgnoreCase(atts.getValue("person-id"))) {
                RankingItem ranking = new RankingItem();
                ranking.setClubName(atts.getValue("club-name"));
                ranking.setPersonFirstname(atts.getValue("person-firstname"));
                ranking.setPersonLastname(atts.getValue("person-lastname"));
                ranking.setPersonSex(atts.getValue("person-sex"));
                ranking.setTtr(Integer.parseInt(atts.getValue("ttr")));
                ranking.setPersonId(atts.getValue("person-id"));
                this.rankingItems.add(ranking);
            }

        }
            //Zugang nicht gewährt
            // Benutzer nicht eingeloggt
        if (localName.equals("genericJoolaRanglisteNURanking") && (atts.getValue("code").equalsIgnoreCase("20") || (atts.getValue("code").equalsIgnoreCase("22"))) && atts.getValue("tag").equalsIgnoreCase("error")) {
            // Checked apart from the ranking branch, on the root status element; codes 20 and 22
            // both map to incorrect access and keep the server's text.
            this.state = XMLParserLogin.INCORRECTACCESS;
            this.errorText=atts.getValue("text");
        }
        }

        public void startPrefixMapping( String prefix, String uri )
        throws SAXException {
        }
}
