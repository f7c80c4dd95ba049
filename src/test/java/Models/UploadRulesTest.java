/*
 * Builds the upload JSON with Inspection.jsonFromInspections and asserts on its
 * inspections_services_attributes rows, which rows() flattens into short strings. start() logs in
 * against the stub server, loads procedure 1 with its services and selects a new inspection in
 * AppController's static list. Each test selects an inspection before building, and the payload
 * reflects whichever one is selected. Plain services send one row once answered; light services
 * send one row per pressed light or a single ok row. The last two tests save the inspection
 * locally, reopen it by temp_id and build again, which covers updates of a stored inspection.
 */
package Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import Models.Service.Light;
import Models.Service.LightService;
import Models.Service.Service;
import Models.Service.ServiceAux;

import Utils.Utilities;

import cherry.android.com.tcsinspect.AppController;
import cherry.android.com.tcsinspect.AppTestBase;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The upload payload of Inspection.jsonFromInspections (lights and submit). */
public class UploadRulesTest extends AppTestBase {
    /**
     * Auth token of the admin login; start() sets it and the destroy test reuses it for the
     * submit.
     */
    private String token;

    @Test
    public void onlyAnsweredServicesAreSentWithTheirQuantityRules() throws Exception {
        List<Service> s = start();
        s.get(0).setQty("7");
        s.get(0).setItemType("rec");
        s.get(1).setItemType("rec");
        s.get(1).setQty("many");
        s.get(2).setItemType("att");
        s.get(2).setQty("-3");
        JSONObject json = Inspection.jsonFromInspections(app);
        // A new inspection has no server id, so the payload must leave out "id"; vehicle 1 and
        // mileage 1200 come from start().
        assertFalse(json.has("id"));
        assertEquals("1 1 1 1200", json.getInt("store_id") + " " + json.getInt("vehicle_id") + " "
                + json.getInt("procedure_id") + " " + json.getString("mileage"));
        // "rec" forced 1 over 7; "many" on rec -> 1; -3 -> 0; service 4 and both lights unanswered
        assertEquals(List.of("1 rec 1", "2 rec 1", "3 att 0"), rows(json));

        s.get(2).setQty("many");
        s.get(3).setItemType("na");
        s.get(3).setQty("2");
        // "many" on att -> 0; a number is kept
        assertEquals(List.of("1 rec 1", "2 rec 1", "3 att 0", "4 na 2"), rows(Inspection.jsonFromInspections(app)));
    }

    @Test
    public void lightServicesSendOneRowPerPressedLightOrOneOkRow() throws Exception {
        List<Service> s = start();
        // Index 4 is service 152 and index 5 is service 153, the two light services of procedure
        // 1.
        LightService back = (LightService) s.get(5);
        // Qty is set before the type and still reads 3 afterwards, and the payload keeps 3, so
        // "rec" does not force 1 here as it does for service 1.
        back.setQty("3");
        back.setItemType("rec");
        assertEquals("3", back.getQty());
        back.setChosenComment("cracked lens");
        HashMap<Integer, Light> chosen = lights("139", "140");
        // Light 141 is never set pressed, so it stays out of the payload.
        chosen.put(9, new Light("141", app));
        back.saveLights(chosen, "rec");
        s.get(4).setItemType("ok");
        JSONObject json = Inspection.jsonFromInspections(app);
        // one row for the ok service; the pressed lights (not 141) with the parent's qty and comment
        assertEquals(List.of("152 ok 0", "139 rec 3", "140 rec 3"), rows(json));
        // Rows 1 and 2 are the light rows; each carries the comment chosen on the parent service.
        JSONArray array = json.getJSONArray("inspections_services_attributes");
        assertEquals("cracked lens", array.getJSONObject(1).getString("comment"));
        assertEquals("cracked lens", array.getJSONObject(2).getString("comment"));
    }

    @Test
    public void lightsChangingToOrFromOkDestroyTheOldRows() throws Exception {
        List<Service> s = start();
        s.get(0).setItemType("att");
        answer(s.get(4), "rec", "127", "128");
        s.get(5).setItemType("ok");
        // submitted and stored as InspectionActivity does with the server's reply
        String reply = http("POST", "/v1/inspections", token, Inspection.jsonFromInspections(app).toString());
        // http() puts the three-digit status and a space before the body, so substring(4) leaves
        // the JSON.
        JSONObject saved = new JSONObject(reply.substring(4));
        LastestInspections last = new LastestInspections();
        last.inspection = AppController.getSelectedInspection();
        last.services = s;
        last.inspection.setId(saved.getString("id"));
        // The server's stored rows, with their ids, become inspections_services, so the next
        // payload can point at those rows and destroy them by id.
        List<ServiceAux> savedRows = Arrays.asList(new Gson().fromJson(
                saved.getJSONArray("inspections_services").toString(), ServiceAux[].class));
        last.inspection.inspections_services = savedRows;
        // Stored under Recent; the list is read back below, and its first entry's temp_id reopens
        // a fresh copy.
        last.Save(app, Utilities.StatusType.Recent);
        // reopened from the local list, then the light statuses change
        int tempId = LastestInspections.get_LatestInspections(app, Utilities.StatusType.Recent).get(0).temp_id;
        select(LastestInspections.get_InspectionById(app, tempId));
        List<Service> r = AppController.getSelectedInspection().getCustomer().getProcedure().getServices();
        r.get(4).setItemType("ok");
        answer(r.get(5), "att", "139");

        JSONObject json = Inspection.jsonFromInspections(app);
        // rec -> ok: the old lights go with _destroy, then the ok row; ok -> att: the old ok row
        // goes with _destroy, then the new light
        assertEquals(saved.getInt("id"), json.getInt("id"));
        // Service 1 keeps its att row and now carries its server id. Light 139 is new, so it has
        // no id.
        assertEquals(List.of("1 att 0 id=" + id(savedRows, "1"),
                "127 rec 1 destroy id=" + id(savedRows, "127"), "128 rec 1 destroy id=" + id(savedRows, "128"), "152 ok 0",
                "153 att 0 destroy id=" + id(savedRows, "153"), "139 att 0"), rows(json));
    }

    @Test
    public void unansweredLightsOfAReopenedInspectionAreNotSent() throws Exception {
        List<Service> s = start();
        s.get(0).setItemType("att");
        LastestInspections last = new LastestInspections();
        last.inspection = AppController.getSelectedInspection();
        last.services = s;
        // Stored as Incomplete with only service 1 answered; reopening must not turn the
        // unanswered light services into rows.
        last.Save(app, Utilities.StatusType.Incomplete);
        int tempId = LastestInspections.get_LatestInspections(app, Utilities.StatusType.Incomplete).get(0).temp_id;
        select(LastestInspections.get_InspectionById(app, tempId));
        assertEquals(List.of("1 att 0"), rows(Inspection.jsonFromInspections(app)));
    }

    /** A new inspection of procedure 1 (services 1, 2, 3, 4, 152, 153) for vehicle 1, selected in AppController. */
    private List<Service> start() throws Exception {
        token = logIn(ADMIN).getAuth_token();
        // substring(4) strips http()'s status prefix; the same body fills both the procedure
        // fields and its services.
        String body = http("GET", "/v1/procedures/1?store_id=1", token, null).substring(4);
        Procedure procedure = new Procedure();
        procedure.loadProcedureFromJSON(new JSONObject(body));
        procedure.loadServicesFromString(body, app);
        Inspection inspection = new Inspection(procedure);
        inspection.getVehicle().setVehicleId("1");
        inspection.getVehicle().setMileage("1200");
        select(inspection);
        return inspection.getCustomer().getProcedure().getServices();
    }

    /**
     * Replaces AppController's static list with this single inspection and selects index 0, which
     * the payload builder then reads.
     */
    private static void select(Inspection inspection) {
        ArrayList<Inspection> list = new ArrayList<>();
        list.add(inspection);
        AppController.setInspections(list);
        AppController.setSelectedInspection(0);
    }

    /** Picks a non-ok status on a light service and presses these lights in its modal. */
    private void answer(Service service, String type, String... ids) {
        service.setItemType(type);
        ((LightService) service).saveLights(lights(ids), type);
    }

    /**
     * Keys run 0, 1, 2 in insertion order, because each key is the map's size before the put;
     * every light added here is pressed.
     */
    private HashMap<Integer, Light> lights(String... ids) {
        HashMap<Integer, Light> lights = new HashMap<>();
        for (String id : ids) {
            Light light = new Light(id, app);
            light.setPressed(true);
            lights.put(lights.size(), light);
        }
        return lights;
    }

    /**
     * Finds the server's row id for a service and fails the test if the saved reply has no such
     * row.
     */
    private static int id(List<ServiceAux> rows, String serviceId) {
        for (ServiceAux row : rows)
            if (row.service_id.equals(serviceId))
                return row.id;
        throw new AssertionError("no row for service " + serviceId);
    }

    /** Each row as "service_id item_type qty[ destroy][ id=N]". */
    private static List<String> rows(JSONObject json) throws Exception {
        // service_id and qty are read with getInt, so a payload holding a non-numeric qty would
        // throw here instead of failing the list comparison.
        JSONArray array = json.getJSONArray("inspections_services_attributes");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject row = array.getJSONObject(i);
            out.add(row.getInt("service_id") + " " + row.getString("item_type") + " " + row.getInt("qty")
                    + (row.has("_destroy") ? " destroy" : "") + (row.has("id") ? " id=" + row.getInt("id") : ""));
        }
        return out;
    }
}
