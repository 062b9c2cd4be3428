/*
 * SAX handler for the club search reply requested by GetXMLData.getVereine, which returns teams. A
 * success status on the root element creates the list and turns on collection. Each later Verein
 * element then adds an entry of the form clubname:clubnr:verband. Error code 10 or 11 instead
 * gives a one-entry list whose message takes the same three-part shape. Without either status
 * element, teams stays null.
 */
package Server;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class XMLParserVerein implements ContentHandler {

        public static String VEREINURL = "https://www.fenrevex.de/secure/genericJoolaRanglisteVereine.cfm?";
        /**
         * Controls whether Vereine and Verein elements are handled, so elements that follow an
         * error status are ignored.
         */
        Boolean hasItems=false;
        // Anzahl der Vereine
        public int count = 0;
        // Gefundene Vereine
        public List<String> teams=null;

        public void characters(char[] ch, int start, int length) throws SAXException {
        }

        public void endDocument() throws SAXException {
        }
        public void endElement(String uri, String localName, String qName) throws SAXException {
        }

        public void endPrefixMapping( String prefix ) throws SAXException {
        }

        public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        }

        public void processingInstruction(String target, String data) throws SAXException {
        }

        public void setDocumentLocator( Locator locator ) {
        }

        public void skippedEntity( String name) throws SAXException {
        }

        public void startDocument() throws SAXException {
        }

        public void startElement(String uri, String localName, String qName,
                                 Attributes atts ) throws SAXException {
            // Status der Abfrage. Erfolgreich
        if (localName.equals("genericJoolaRanglisteVereine") && atts.getValue("code").equalsIgnoreCase("99") && atts.getValue("tag").equalsIgnoreCase("success") && atts.getValue("text").equalsIgnoreCase("Ergebnis wird geliefert")) {
            this.teams = new LinkedList<String>();
            this.hasItems=true;
        }
            // Status der Abfrage. Nicht erfolgreich
        else if (localName.equals("genericJoolaRanglisteVereine") && (atts.getValue("code").equalsIgnoreCase("11") || atts.getValue("code").equalsIgnoreCase("10")) && atts.getValue("tag").equalsIgnoreCase("error")) {
            this.teams = new LinkedList<String>();
            // The two trailing fields give the message three colon-separated parts, like a club
            // entry.
            this.teams.add(atts.getValue("text")+":error:error");
            this.hasItems=false;
        }
            // Anzahl der Vereine abspeichern
        else if (this.hasItems && localName.equals("Vereine")) {
            // anzahl must be numeric or parseInt ends the parse; the value is not compared with
            // the number of entries collected.
            this.count = Integer.parseInt(atts.getValue("anzahl"));
        }
            // Der konkrete Verein
        else if (localName.equals("Verein") && this.hasItems) {
            // For clubname Alpha, clubnr 123 and verband X the entry is "Alpha:123:X"; a missing
            // attribute appears as the text null.
            this.teams.add(atts.getValue("clubname")+":"+atts.getValue("clubnr")+":"+atts.getValue("verband"));
        }
        }

        public void startPrefixMapping(String prefix, String uri)
        throws SAXException {
        }
}
