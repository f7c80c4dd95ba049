/*
 * Exercises the local SQLite copy of inspections through LastestInspections: saving, reading back,
 * replacing, deleting and listing by status and age. Each test builds inspections of procedure 1
 * from the reply fetched in loadProcedure, fills in answers with answer and stores them with save.
 * It then checks the Inspections, Services and Lights tables by direct SQL through count and age.
 * save takes the largest temp_id as the new row's id, so each inspection is saved and its id read
 * before the next one.
 */
package Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Models.Service.Light;
import Models.Service.LightService;
import Models.Service.Service;

import Utils.SqlHelper;
import Utils.Utilities.StatusType;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cherry.android.com.tcsinspect.AppTestBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The local store of LastestInspections (stored after submit or on back, local lists). */
public class LocalStoreTest extends AppTestBase {
    private String procedureJson;

    @Before
    public void loadProcedure() throws Exception {
        // Logs in as admin and fetches procedure 1 of store 1 before each test. The first four
        // characters of the body are dropped before the rest is used as JSON.
        procedureJson = http("GET", "/v1/procedures/1?store_id=1", logIn(ADMIN).getAuth_token(), null).substring(4);
    }

    @Test
    public void savedInspectionComesBackWithItsAnswersAndLights() throws Exception {
        Inspection inspection = inspection("Ana Ruiz");
        List<Service> s = inspection.getCustomer().getProcedure().getServices();
        // Indices 0 to 3 are plain services with type, quantity and comment. Indices 4 and 5 are
        // the light services 152 and 153.
        s.get(0).setItemType("att");
        s.get(0).setQty("2");
        s.get(0).setChosenComment("worn");
        s.get(1).setItemType("rec");
        s.get(1).setQty("3");
        // An ok light service with no lights still keeps its type, which comes back as the single
        // light key [ok].
        s.get(4).setItemType("ok");
        answer(s.get(5), "rec", "139", "140");
        Inspection loaded = LastestInspections.get_InspectionById(app, save(inspection, StatusType.Incomplete));

        Customer c = loaded.getCustomer();
        assertEquals("5 Ana Ruiz USA UT", c.getId() + " " + c.getFullName() + " " + c.getCountry() + " " + c.getState());
        Vehicle v = loaded.getVehicle();
        assertEquals("1 1HGCM82633A004352 Honda Accord 2003 2.4L 1200 ABC123 UT - Utah 2026-05-31",
                String.join(" ", v.getVehicleId(), v.getVin(), v.getMake(), v.getModel(), v.getYear(),
                        v.getDescription(), v.getMileage(), v.getLicense(), v.getLicenseState(), v.getLicenseStateExpiration()));
        Procedure p = c.getProcedure();
        assertEquals("1 " + new JSONObject(procedureJson).getString("name"), p.getId() + " " + p.getName());
        List<String> answers = new ArrayList<>();
        for (Service service : p.getServices())
            answers.add(service.getService_id() + " " + service.getItemType() + " " + service.getQty() + " " + service.getChosenComment());
        // Fields never set come back as null: service 2 has no comment, and service 153 has no
        // quantity.
        assertEquals(List.of("1 att 2 worn", "2 rec 3 null", "3 null null null", "4 null null null",
                "152 ok null null", "153 rec null null"), answers);
        assertEquals("[ok]", ((LightService) p.getServices().get(4)).getLights().keySet().toString());
        HashMap<String, ArrayList<Light>> lights = ((LightService) p.getServices().get(5)).getLights();
        assertEquals("[rec]", lights.keySet().toString());
        List<String> pressed = new ArrayList<>();
        for (Light light : lights.get("rec"))
            pressed.add(light.getService_id() + " " + light.isPressed() + " " + light.getItemType());
        // Both lights of service 153 come back under the chosen rec status, pressed and carrying
        // that status.
        assertEquals(List.of("139 true rec", "140 true rec"), pressed);
    }

    @Test
    public void savingAResumedInspectionReplacesItsStoredCopy() throws Exception {
        Inspection inspection = inspection("Ana Ruiz");
        answer(inspection.getCustomer().getProcedure().getServices().get(5), "att", "139", "140");
        Inspection resumed = LastestInspections.get_InspectionById(app, save(inspection, StatusType.Incomplete));
        resumed.getCustomer().getProcedure().getServices().get(0).setItemType("na");
        // The resumed copy was loaded from the store, and saving it is expected to replace that
        // row. The tables still hold one inspection, its 6 services and the 2 lights.
        int tempId = save(resumed, StatusType.Incomplete);

        assertEquals(1, count("Inspections", null));
        assertEquals(6, count("Services", null));
        assertEquals(2, count("Lights", null));
        Inspection loaded = LastestInspections.get_InspectionById(app, tempId);
        // tempId is the largest temp id after the second save, so it points at the rewritten copy
        // with the na change.
        assertEquals("na", loaded.getCustomer().getProcedure().getServices().get(0).getItemType());
    }

    @Test
    public void savingTheSameInspectionTwiceKeepsOneCopy() throws Exception {
        Inspection inspection = inspection("Ana Ruiz");
        answer(inspection.getCustomer().getProcedure().getServices().get(5), "att", "139", "140");
        save(inspection, StatusType.Incomplete);
        // A second save of the same object must also leave one inspection, 6 services and 2
        // lights.
        save(inspection, StatusType.Incomplete);

        assertEquals(1, count("Inspections", null));
        assertEquals(6, count("Services", null));
        assertEquals(2, count("Lights", null));
    }

    @Test
    public void okLightWithNoServerRowComesBackWithNoRowId() throws Exception {
        Inspection inspection = inspection("Ana Ruiz");
        inspection.setId("20");
        inspection.getCustomer().getProcedure().getServices().get(4).setItemType("ok");
        Inspection loaded = LastestInspections.get_InspectionById(app, save(inspection, StatusType.Recent));
        // else the upload sends it as the server row with id 0
        assertNull(loaded.getCustomer().getProcedure().getServices().get(4).getService_inspection_id());
    }

    @Test
    public void deleteRemovesTheInspectionWithItsServicesAndLights() throws Exception {
        Inspection first = inspection("Ana Ruiz");
        answer(first.getCustomer().getProcedure().getServices().get(5), "att", "139");
        int firstId = save(first, StatusType.Incomplete);
        Inspection second = inspection("Bo Lee");
        answer(second.getCustomer().getProcedure().getServices().get(5), "rec", "140", "141");
        int secondId = save(second, StatusType.Incomplete);

        // Deleting by the first temp id must leave the second inspection's rows, counted by
        // inspection_temp_id, as they were.
        LastestInspections.deleteInspection(app, firstId, false);
        assertNull(LastestInspections.get_InspectionById(app, firstId));
        assertEquals(0, count("Services", firstId) + count("Lights", firstId));
        assertEquals(6, count("Services", secondId));
        assertEquals(2, count("Lights", secondId));
        assertEquals("Bo Lee", LastestInspections.get_InspectionById(app, secondId).getCustomer().getFullName());
    }

    @Test
    public void latestListsNewestFirstAndHidesRecentOnesAfter29Minutes() throws Exception {
        String[] names = {"A", "B", "C", "D", "E", "F"};
        // A to D get server ids 20 to 23 and status Recent, while E and F get no id and
        // Incomplete. Recent lists B (1), A (5) and C (29) newest first, and D at 30 minutes falls
        // into Hide. Incomplete lists F (2) then E (60), with no age cut.
        int[] minutesAgo = {5, 1, 29, 30, 60, 2};
        for (int i = 0; i < names.length; i++) {
            Inspection inspection = inspection(names[i]);
            inspection.setId(i < 4 ? Integer.toString(20 + i) : null);
            age(save(inspection, i < 4 ? StatusType.Recent : StatusType.Incomplete), minutesAgo[i]);
        }
        List<Inspection> recent = LastestInspections.get_LatestInspections(app, StatusType.Recent);
        assertEquals("[B, A, C]", names(recent));
        // List rows carry the full vehicle data, including the license expiration.
        assertEquals("2026-05-31", recent.get(0).getVehicle().getLicenseStateExpiration());
        assertEquals("[D]", names(LastestInspections.get_LatestInspections(app, StatusType.Hide)));
        // Asking for Recent again after Hide gives the same list, so listing Hide does not change
        // the stored rows.
        assertEquals("[B, A, C]", names(LastestInspections.get_LatestInspections(app, StatusType.Recent)));
        assertEquals("[F, E]", names(LastestInspections.get_LatestInspections(app, StatusType.Incomplete)));
    }

    @Test
    public void recentListKeepsTheSavedTimeAndHidesOnlyTheOldRows() throws Exception {
        String[] names = {"A", "B", "C"};
        // A and B share server id 20, and C has none. A (40 minutes) and C (50) are past the cut,
        // while B (1) is not.
        String[] ids = {"20", "20", null};
        int[] minutesAgo = {40, 1, 50};
        for (int i = 0; i < names.length; i++) {
            Inspection inspection = inspection(names[i]);
            inspection.setId(ids[i]);
            age(save(inspection, StatusType.Recent), minutesAgo[i]);
        }
        List<Inspection> recent = LastestInspections.get_LatestInspections(app, StatusType.Recent);
        assertEquals("[B]", names(recent));
        // The Recent row's show_date holds the same millisecond time as its latest_date.
        assertEquals(recent.get(0).show_date.getTime(), recent.get(0).latest_date);
        // The older copy with id 20 is still stored and is listed under Hide, newest first, ahead
        // of C.
        assertEquals("[A, C]", names(LastestInspections.get_LatestInspections(app, StatusType.Hide)));
        assertEquals("[B]", names(LastestInspections.get_LatestInspections(app, StatusType.Recent)));
    }

    /** A new inspection of procedure 1 (services 1, 2, 3, 4, 152, 153) for vehicle 1. */
    private Inspection inspection(String customer) throws Exception {
        Procedure procedure = new Procedure();
        procedure.loadProcedureFromJSON(new JSONObject(procedureJson));
        // The same reply supplies the procedure's id and name and then its services.
        procedure.loadServicesFromString(procedureJson, app);
        Inspection inspection = new Inspection(procedure);
        Customer c = inspection.getCustomer();
        c.setId("5");
        c.setFullName(customer);
        c.setCountry("USA");
        c.setState("UT");
        Vehicle v = inspection.getVehicle();
        v.setVehicleId("1");
        v.setVin("1HGCM82633A004352");
        v.setMake("Honda");
        v.setModel("Accord");
        v.setYear("2003");
        v.setDescription("2.4L");
        v.setMileage("1200");
        v.setLicense("ABC123");
        v.setLicenseState("UT - Utah");
        v.setLicenseStateExpiration("2026-05-31");
        return inspection;
    }

    /** Picks a non-ok status on a light service and presses these lights in its modal. */
    private void answer(Service service, String type, String... ids) {
        HashMap<Integer, Light> lights = new HashMap<>();
        for (String id : ids) {
            Light light = new Light(id, app);
            light.setPressed(true);
            // Keys are 0, 1, 2 in the order the ids are given, e.g. 139 then 140.
            lights.put(lights.size(), light);
        }
        // The service's type is set first, and saveLights gets the same type that the lights are
        // stored under.
        service.setItemType(type);
        ((LightService) service).saveLights(lights, type);
    }

    /** Saves as InspectionActivity does and returns the new local temp id. */
    private int save(Inspection inspection, StatusType status) {
        LastestInspections last = new LastestInspections();
        last.inspection = inspection;
        last.services = inspection.getCustomer().getProcedure().getServices();
        last.Save(app, status);
        SQLiteDatabase db = new SqlHelper(app).getReadableDatabase();
        // The newest row has the largest temp id, e.g. 2 after a second save. A result of 0 means
        // nothing was stored and fails the assertion below.
        int tempId = (int) DatabaseUtils.longForQuery(db, "select max(temp_id) from Inspections", null);
        db.close();
        assertTrue(tempId > 0);
        return tempId;
    }

    private long count(String table, Integer tempId) {
        SQLiteDatabase db = new SqlHelper(app).getReadableDatabase();
        // A null temp id counts the whole table; otherwise only rows whose inspection_temp_id
        // matches are counted.
        long n = tempId == null ? DatabaseUtils.queryNumEntries(db, table)
                : DatabaseUtils.queryNumEntries(db, table, "inspection_temp_id = ?", new String[] {tempId.toString()});
        db.close();
        return n;
    }

    private void age(int tempId, int minutes) {
        SQLiteDatabase db = new SqlHelper(app).getWritableDatabase();
        // Sets the stored date to now minus minutes × 60000 ms, e.g. 30 minutes gives a time
        // 1,800,000 ms earlier. The long literal keeps the product a long.
        db.execSQL("update Inspections set date = ? where temp_id = ?",
                new Object[] {System.currentTimeMillis() - minutes * 60000L, tempId});
        db.close();
    }

    private static String names(List<Inspection> inspections) {
        List<String> out = new ArrayList<>();
        for (Inspection inspection : inspections)
            out.add(inspection.getCustomer().getFullName());
        // Customer names in list order, e.g. [B, A, C].
        return out.toString();
    }
}
