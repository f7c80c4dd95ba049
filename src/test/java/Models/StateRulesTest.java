/*
 * Checks StateClass's state table and the Utilities string helpers that the customer screen and
 * the VIN scan rely on. The Enclosed runner runs the two nested classes separately. Lookups uses
 * plain JUnit and calls the lookups directly. ResourceArrays needs Robolectric to load the app's
 * string arrays, then compares each array entry by entry with the table.
 */
package Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Utils.Utilities;

import android.content.res.Resources;

import cherry.android.com.tcsinspect.R;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The state tables and state-name helpers behind the customer screen and the VIN scan. */
@RunWith(Enclosed.class)
public class StateRulesTest {

    public static class Lookups {
        @Test
        public void lookupsMatchTheCountryAsWellAsTheInitials() {
            // The same initials NL resolve to a different province in each country, so a lookup
            // keyed on initials alone would be ambiguous.
            assertEquals("NL - Newfoundland and Labrador", StateClass.GetFullStateName("CANADA", "NL"));
            assertEquals("NL - Nuevo León", StateClass.GetFullStateName("MEXICO", "NL"));
            assertEquals("CA - California", StateClass.GetFullStateName("USA", "CA"));
            assertEquals("CA - Coahuila", StateClass.GetFullStateName("MEXICO", "CA"));
            // A pair that exists in no country gives null rather than throwing, and the country
            // match is case-sensitive, so "Canada" also finds nothing.
            assertNull(StateClass.GetFullStateName("USA", "NL"));
            assertNull(StateClass.GetFullStateName("Canada", "NL"));
            assertEquals("CA", StateClass.GetStateInitials("MEXICO", "Coahuila"));
            assertEquals("HI", StateClass.GetStateInitials("USA", "Hawaii"));
            assertNull(StateClass.GetStateInitials("USA", "Coahuila"));
        }

        @Test
        public void namesMatchExactlyWithAccents() {
            // Names are compared exactly: the unaccented spelling, the lower-case spelling and a
            // null name all return null.
            assertEquals("QE", StateClass.GetStateInitials("MEXICO", "Querétaro"));
            assertEquals("YU", StateClass.GetStateInitials("MEXICO", "Yucatán"));
            assertNull(StateClass.GetStateInitials("MEXICO", "Queretaro"));
            assertNull(StateClass.GetStateInitials("MEXICO", "querétaro"));
            assertNull(StateClass.GetStateInitials("MEXICO", null));
        }

        @Test
        public void fullNameSplitsIntoInitialsAndName() {
            // Index 0 is the part before " - " and index 1 the part after it. Splitting off the
            // name and looking it up again gives back the same initials, as the round trip below
            // shows.
            assertEquals("UT", Utilities.getNameFromState("UT - Utah", 0));
            assertEquals("Utah", Utilities.getNameFromState("UT - Utah", 1));
            String full = StateClass.GetFullStateName("MEXICO", "NL");
            assertEquals("NL", Utilities.getNameFromState(full, 0));
            assertEquals("NL", StateClass.GetStateInitials("MEXICO", Utilities.getNameFromState(full, 1)));
        }

        @Test
        public void scanResultGivesTheVin() {
            // A URL gives the VIN after its query parameter, but 16 characters there give "". A
            // leading "I" is dropped, a bare VIN passes through, text with extra characters and no
            // URL comes back unchanged, and null gives "".
            String vin = "1HGCM82633A004352";
            assertEquals(vin, Utilities.processScanResult("https://vin.example/decode?vin=" + vin + "&src=tag"));
            assertEquals(vin, Utilities.processScanResult("http://a.example/?v=" + vin));
            assertEquals("", Utilities.processScanResult("http://a.example/?v=" + vin.substring(1)));
            assertEquals(vin, Utilities.processScanResult("I" + vin));
            assertEquals(vin, Utilities.processScanResult(vin));
            assertEquals("X" + vin + "Y", Utilities.processScanResult("X" + vin + "Y"));
            assertEquals("", Utilities.processScanResult(null));
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class ResourceArrays {
        @Test
        public void stateArraysAgreeWithTheStateTable() {
            // Robolectric builds the Application from the app's own resources, so these R.array
            // values are the real ones.
            Resources res = RuntimeEnvironment.getApplication().getResources();
            assertEquals("[USA, CANADA, MEXICO]",
                    java.util.Arrays.toString(res.getStringArray(R.array.country_array)));
            check(res.getStringArray(R.array.usa_states_array), "USA");
            check(res.getStringArray(R.array.canada_state_array), "CANADA");
            check(res.getStringArray(R.array.mexico_state_array), "MEXICO");
        }

        /**
         * Counts the table rows for the country and requires the array to have exactly that many
         * entries. Then each entry must equal the table's full name for its own initials, so a
         * missing, extra or misspelt entry fails. The country doubles as the assertion message.
         */
        private static void check(String[] entries, String country) {
            int inTable = 0;
            for (StateClass state : StateClass.get_States())
                if (state.Country.equals(country))
                    inTable++;
            assertEquals(country, inTable, entries.length);
            for (String entry : entries)
                assertEquals(entry, StateClass.GetFullStateName(country, Utilities.getNameFromState(entry, 0)));
        }
    }
}
