/*
 * Static values shared across the app; XMLParserNURanking writes userPositionInRankingList and
 * reads the row cap maxRows.
 */
package Server;

public class StoreData {

    public static String url = "http://fenrevex.de/public/home";
    public static String joolaUrl = "http://www.joola.de/de/home.htm";

    public static int userPositionInRankingList = 0;
    public static int maxRows=100;
    public StoreData() {
    }

}
