/*
 * SAX handler that turns the login reply fetched by GetXMLData.Login into a user state.
 * startDocument sets the basic state. startElement reads the status element's code and tag, and
 * after a success reads validuntil and personid from a login element. endDocument raises the state
 * to premium when validuntil is not in the past. After parsing, callers read state, errorText and
 * personId from the handler.
 */
package Server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class XMLParserLogin implements ContentHandler {

        public static String PREMIUMUSER="premiumuser";
        public static String BASISUSER="normaluser";
        public static String INCORRECTACCESS="login fehlgeschlagen";
        public static String XMLERROR="xmlerror";
        public static String LOGINURL="https://www.fenrevex.de/secure/genericAppLogin.cfm?";


        /**
         * Used by endDocument to parse validuntil; text that doesn't match raises ParseException,
         * which is caught and printed, so state keeps the value set during parsing.
         */
        private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.S");

        // Variablen für die Abfrage
        Boolean loginSuccess=false;
        public String personId=null;
        public String validuntil=null;
        /**
         * Holds one of the constants above; startDocument sets BASISUSER, so a reply with no
         * recognized status element leaves the user as a basic user.
         */
        public String state=null;
        public String errorText=null;

        public void characters(char[] ch, int start, int length)
        throws SAXException {
        }

        /**
         * Runs after the whole document, so validuntil is already known whichever order the
         * elements came in. If validuntil is now or later, state becomes PREMIUMUSER; if it is
         * earlier, state stays as startElement left it.
         */
        public void endDocument() throws SAXException {
        if (state != INCORRECTACCESS)
            if (loginSuccess) {
                Date validDate;
                try {
                    validDate = formatter.parse(this.validuntil);
                    Date now = new Date();
                    // Hat Premium-Account
                    if (now.getTime() <=  validDate.getTime() )
                        this.state=PREMIUMUSER;

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        public void endElement(String uri, String localName, String qName)
        throws SAXException {
        }

        public void endPrefixMapping(String prefix) throws SAXException {
        }

        public void ignorableWhitespace(char[] ch, int start, int length)
        throws SAXException {
        }

        public void processingInstruction(String target, String data)
        throws SAXException {
        }

        public void setDocumentLocator(Locator locator) {
        }

        public void skippedEntity(String name) throws SAXException {
        }

        public void startDocument() throws SAXException {
            this.state=BASISUSER;
        }

        /**
         * Branches are tried in order, and the first three match only the genericAppLogin element.
         * Code 20 with tag error counts only before a success and keeps the server's text. Code 22
         * keeps the basic state. Code 99 with tag success and that exact text sets loginSuccess. A
         * missing code or tag attribute makes getValue return null and the comparison throw;
         * GetXMLData.Login catches this and returns the handler as it was filled so far.
         */
        public void startElement(String uri, String localName, String qName,
                                 Attributes atts) throws SAXException {

            // Benutzer nicht eingeloggt
            if (localName.equals("genericAppLogin") && !(this.loginSuccess) && atts.getValue("code").equalsIgnoreCase("20") && atts.getValue("tag").equalsIgnoreCase("error")) {
                this.state=INCORRECTACCESS;
                this.errorText=atts.getValue("text");
            }
            // Basisbenutzer
            else if (localName.equals("genericAppLogin") && atts.getValue("code").equalsIgnoreCase("22") && atts.getValue("tag").equalsIgnoreCase("error")) {
                this.state=BASISUSER;
            }

            else if (localName.equals("genericAppLogin") && atts.getValue("code").equalsIgnoreCase("99") && atts.getValue("tag").equalsIgnoreCase("success") && atts.getValue("text").equalsIgnoreCase("Login erfolgreich")) {
                this.loginSuccess=true;
                }
            // Nachlesen, bis wann Premium Status besteht
            else if (this.loginSuccess && localName.equals("login") ) {
                // Read only once success has been seen, so a login element that comes before the
                // success status is ignored.
                this.validuntil= atts.getValue("validuntil");
                this.personId = atts.getValue("personid");
            }
        }

        public void startPrefixMapping(String prefix, String uri) throws SAXException {
        }
}
