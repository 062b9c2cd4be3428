package Server;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Collects the sub-regions of a region pattern as strings in the form "name:pattern", led by
 * "Alle:Alle".
 */
public class XMLParserRegionPattern implements ContentHandler {

        public static String REGIONURL = "https://www.fenrevex.de/secure/genericJoolaRanglisteRegionPattern.cfm?";
        /**
         * Region elements are accepted only after a success status element.
         */
        Boolean hasItems=false;
        // Gefundene Regionen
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
        if (localName.equals("genericJoolaRanglisteRegionPattern") && atts.getValue("code").equalsIgnoreCase("99") && atts.getValue("tag").equalsIgnoreCase("success")) {
            this.teams = new LinkedList<String>();
            this.teams.add("Alle:Alle");
            this.hasItems=true;
        }
            // Die konkrete Region
        else if (localName.equals("RegionPattern") && this.hasItems) {
            this.teams.add(atts.getValue("name")+":"+atts.getValue("pattern"));
        }
        }

        public void startPrefixMapping(String prefix, String uri)
        throws SAXException {
        }
}
