package Server;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the sub-regions of a region pattern as strings in the form "name:pattern", led by
 * "Alle:Alle".
 */
public class XMLParserRegionPattern extends DefaultHandler {

        public static String REGIONURL = "https://www.fenrevex.de/secure/genericJoolaRanglisteRegionPattern.cfm?";
        /**
         * Region elements are accepted only after a success status element.
         */
        Boolean hasItems=false;
        // Gefundene Regionen
        public List<String> regions=null;

        /**
         * Each success status element starts a fresh list led by "Alle:Alle", so entries collected
         * earlier are dropped. RegionPattern elements before any success status are ignored, and
         * regions stays null if no success status ever comes.
         */
        public void startElement(String uri, String localName, String qName,
                                 Attributes atts ) throws SAXException {
            // Status der Abfrage. Erfolgreich
        if (localName.equals("genericJoolaRanglisteRegionPattern") && atts.getValue("code").equalsIgnoreCase("99") && atts.getValue("tag").equalsIgnoreCase("success")) {
            this.regions = new LinkedList<String>();
            this.regions.add("Alle:Alle");
            this.hasItems=true;
        }
            // Die konkrete Region
        else if (localName.equals("RegionPattern") && this.hasItems) {
            // A missing name or pattern attribute shows up as the text "null" in the entry.
            this.regions.add(atts.getValue("name")+":"+atts.getValue("pattern"));
        }
        }
}
