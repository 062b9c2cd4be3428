/*
 * Checks how GetXMLData fetches a ranking from the stub server of the test base. An asynchronous
 * request is followed by a request for its job, and a running job is polled with pauses. An empty
 * job result falls back to a synchronous request built from the filters saved by an earlier call
 * on the same object. Each test logs in first, then reads the stub's recorded request paths to
 * count and inspect the ranking requests.
 */
package Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fenrevex.de.rangliste.RankingServiceTestBase;

@RunWith(RobolectricTestRunner.class)
public class GetXMLDataTest extends RankingServiceTestBase {

    private final Map<String, String> filter = new HashMap<String, String>();

    /**
     * Turns the parsed ranking into "lastname ttr" strings, so a whole list is compared in one
     * assertion.
     */
    private List<String> names(XMLParserNURanking ranking) {
        List<String> names = new ArrayList<String>();
        for (RankingItem item : ranking.rankingItems) names.add(item.getPersonLastname() + " " + item.getTtr());
        return names;
    }

    /**
     * Keeps only the ranking requests from the stub's log, so other requests the stub received do
     * not change the counts below.
     */
    private List<String> rankingRequests() {
        List<String> requests = new ArrayList<String>();
        for (String r : stub.requests()) if (r.startsWith("genericJoolaRanglisteNURanking.cfm")) requests.add(r);
        return requests;
    }

    @Test
    public void asynchronousRankingFollowsTheStatusUrl() {
        storeLogin("premium", "topspin1", "1013");
        filter.put("regionPattern", "DE.TTVN");
        filter.put("currentRanking", "yes");

        XMLParserNURanking ranking = new GetXMLData(app).getRanking(filter, "yes", "");

        assertEquals("[Hoffmann 1980, Schulz 1815, Wolf 1610, Berg 1390, Demir 1180]", names(ranking).toString());
        List<String> requests = rankingRequests();
        // The first request asks for an asynchronous job and the second fetches that job's result.
        assertEquals(2, requests.size());
        assertTrue(requests.get(0).contains("&asynchronous=yes"));
        assertTrue(requests.get(1).contains("job="));
    }

    @Test
    public void runningJobIsPolledWithPauses() {
        storeLogin("premium", "topspin1", "1013");
        filter.put("regionPattern", "DE.TTVN");
        // Sets the stub's job time to 1500 ms, so a single fetch of the job is not enough.
        stub.jobMillis = 1500;

        XMLParserNURanking ranking = new GetXMLData(app).getRanking(filter, "yes", "");

        assertEquals(5, ranking.rankingItems.size());
        // polled without a pause, the running job would be asked for hundreds of times
        assertTrue(rankingRequests().size() <= 3);
    }

    @Test
    public void emptyAsynchronousResultIsFetchedSynchronously() {
        storeLogin("premium", "topspin1", "1013");
        filter.put("regionPattern", "DE.WTTV.2");
        filter.put("sex", "male");
        GetXMLData getXMLData = new GetXMLData(app);
        getXMLData.getRanking(filter, "yes", "");
        // the result of a job is delivered once; fetching its url again gives an empty list
        String used = "http://127.0.0.1:" + stub.port() + "/" + rankingRequests().get(1);

        // Null filters and a used URL: the empty result must be repeated as a synchronous query
        // with the filters this same GetXMLData kept from its first call.
        XMLParserNURanking ranking = getXMLData.getRanking(null, "yes", used);

        assertEquals("[Wagner 1870, Braun 1655, Petersen 1320]", names(ranking).toString());
        List<String> requests = rankingRequests();
        // Four requests: two from the first call, one re-fetch of the used URL and one synchronous
        // retry.
        assertEquals(4, requests.size());
        assertFalse(requests.get(3).contains("job="));
        assertTrue(requests.get(3).contains("&asynchronous=no"));
        assertTrue(requests.get(3).contains("&regionPattern=DE.WTTV.2"));

        // without saved filters (as for the demo) the empty list is the answer: no retry
        ranking = new GetXMLData(app).getRanking(null, "yes", used);
        assertEquals(0, ranking.rankingItems.size());
        // Only the one re-fetch of the used URL is added: four plus one.
        assertEquals(5, rankingRequests().size());
    }
}
