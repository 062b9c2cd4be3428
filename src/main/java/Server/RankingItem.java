/*
 * Plain data holder for one row of a ranking list. XMLParserNURanking creates one per accepted
 * ranking element and sets the club name, first and last name, sex, TTR and person id from that
 * element's attributes. The remaining fields keep Java defaults (null or 0) unless other code in
 * the Server package sets them. Most accessors are package-private, so only code inside Server can
 * reach them.
 */
package Server;

public class RankingItem {

    /**
     * Filled from the club-name attribute; its getter and setter are both public, unlike most
     * members here.
     */
    private String clubName;
    private String clubNr;
    private String federationNickname;
    private String fewGames;
    private int germanRank;
    private int germanSexRank;
    private String lastYearNoGames;
    private int matchCount;
    private String personFirstname;
    /**
     * Kept as text; the parser compares the stored person id with this attribute
     * case-insensitively to find the user's own row.
     */
    private String personId;
    private String personLastname;
    private String personSex;
    private int position;
    private int rank;
    /**
     * Parsed from the ttr attribute with Integer.parseInt, so the text must be a valid integer.
     */
    private int ttr;

    // Getter / Setter
    String getClubNr() {
        return clubNr;
    }

    String getFederationNickname() {
        return federationNickname;
    }

    String getFewGames() {
        return fewGames;
    }

    int getGermanRank() {
        return germanRank;
    }

    int getGermanSexRank() {
        return germanSexRank;
    }

    String getLastYearNoGames() {
        return lastYearNoGames;
    }

    int getMatchCount() {
        return matchCount;
    }

    /**
     * Public, like the other person getters, getTtr and getClubName, so code outside the Server
     * package can read these values.
     */
    public String getPersonFirstname() {
        return personFirstname;
    }

    public String getPersonId() {
        return personId;
    }

    public String getPersonLastname() {
        return personLastname;
    }

    public String getPersonSex() {
        return personSex;
    }

    int getPosition() {
        return position;
    }

    int getRank() {
        return rank;
    }

    public int getTtr() {
        return ttr;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public String getClubName() {
        return clubName;
    }

    void setClubNr(String clubNr) {
        this.clubNr = clubNr;
    }

    void setFederationNickname(String federationNickname) {
        this.federationNickname = federationNickname;
    }

    void setFewGames(String fewGames) {
        this.fewGames = fewGames;
    }

    void setGermanRank(int germanRank) {
        this.germanRank = germanRank;
    }

    void setGermanSexRank(int germanSexRank) {
        this.germanSexRank = germanSexRank;
    }

    void setLastYearNoGames(String lastYearNoGames) {
        this.lastYearNoGames = lastYearNoGames;
    }

    void setMatchCount(int matchCount) {
        this.matchCount = matchCount;
    }

    void setPersonFirstname(String personFirstname) {
        this.personFirstname = personFirstname;
    }

    void setPersonId(String personId) {
        this.personId = personId;
    }

    void setPersonLastname(String personLastname) {
        this.personLastname = personLastname;
    }

    void setPersonSex(String personSex) {
        this.personSex = personSex;
    }

    void setPosition(int position) {
        this.position = position;
    }

    void setRank(int rank) {
        this.rank = rank;
    }

    void setTtr(int ttr) {
        this.ttr = ttr;
    }

}
