/*
 * Walks a trial user through the census against the stub server and checks that the answers reach
 * the user's record as tags. With PrefStore.censusTarget set, launching MainActivity is expected
 * to start CensusActivity, which the test builds from the captured intent. It then starts the
 * survey and answers eight pages in order through each page's list adapter. Afterwards it reads
 * the server's user record by reflection, checks the completion flag in PrefStore and checks that
 * the census hands control back to MainActivity.
 */
package com.melrero.dr.wallet.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.api.BackendTest;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.activity.CensusActivity;
import com.melrero.dr.wallet.ui.activity.MainActivity;
import com.melrero.dr.wallet.ui.fragment.CensusFragment;
import com.melrero.dr.wallet.util.PrefStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Map;

import app.account.ui.TextItemAdapter;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CensusActivityTest {

    @After
    public void stopServer() throws Exception {
        // Waits for outstanding backend calls before stopping the server, so no request is still
        // running against a stopped server.
        BackendTest.awaitIdle();
        StubServer.stop();
    }

    /** Picks answer `index` on the page the pager shows. */
    private static void answer(CensusActivity activity, int index) throws Exception {
        // Asks the pager adapter for the page at the current position and expects its view to
        // exist already; the answer is given by calling the adapter's listener directly, not by
        // clicking a row.
        CensusFragment page = (CensusFragment) activity.adapter.createPage(activity.pager.getCurrentItem(), activity.pager);
        TextItemAdapter answers = (TextItemAdapter) ((RecyclerView) page.getView().findViewById(R.id.list)).getAdapter();
        answers.listener.onSelected(answers.getItem(index));
        // Lets the pager move on to the next page before the next answer is given.
        SettingsTestSupport.settle();
    }

    @Test
    public void theAnswersReachTheStandInAsTags() throws Exception {
        SettingsTestSupport.startWithTrialUser();
        // A newly registered user is sent to the census from the main screen.
        PrefStore.censusTarget.put(true);
        // The intent MainActivity started during setup; the census activity is built from it so it
        // receives whatever extras the main screen passed.
        Intent census = Shadows.shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        CensusActivity activity = Robolectric.buildActivity(CensusActivity.class, census).setup().get();
        activity.findViewById(R.id.start_census).performClick();
        SettingsTestSupport.settle();
        // gender, birth year 1990, March, Tokyo, married, no children, employee, income band 0
        for (int index : new int[] {1, 29, 2, 12, 0, 1, 1, 0}) {
            answer(activity, index);
        }

        // An unchecked cast; the user record is expected to hold its tags as a string map.
        Map<String, String> tags = (Map<String, String>) SettingsTestSupport.standInRecord(SettingsTestSupport.userId(), "tags");
        assertEquals("女性", tags.get("census_gender"));
        // The birth year and month answers (positions 29 and 2) are expected to combine into the
        // single year-month value "199003".
        assertEquals("199003", tags.get("census_birth_month"));
        assertEquals("東京都", tags.get("census_prefecture"));
        assertEquals("true", tags.get("census_married"));
        assertEquals("false", tags.get("census_children"));
        assertEquals("true", tags.get("census_done"));
        assertTrue(PrefStore.completeCensus.get());
        // After the last answer the census starts MainActivity.
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
