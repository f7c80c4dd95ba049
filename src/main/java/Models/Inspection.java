/*
 * Models one vehicle inspection: a Customer that carries the Procedure and its services, a
 * Vehicle, a server id, a creation date and a completion flag. get_CreationText and
 * InspectionEntry describe the local SQLite table. retrieveInspections builds completed Inspection
 * objects from a server JSON array. jsonFromInspections serializes the inspection currently
 * selected in AppController into the upload payload, passing each service through serviceToJSON.
 * For light services it compares the new result with the value stored locally for the earlier
 * inspection to decide which rows to send and which to mark for deletion.
 */
package Models;

import Models.Service.Light;
import Models.Service.LightService;
import Models.Service.Service;
import Models.Service.ServiceAux;

import Utils.Utilities;

import android.provider.BaseColumns;

import cherry.android.com.tcsinspect.AppController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Inspection {
    private boolean isCompleted = false;

    /**
     * JSON key for the server id, used both when reading and when writing inspections.
     */
    private static String ID = "id";
    private String id;
    public long latest_date;
    public Date show_date;
    private Date created;
    public int temp_id;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public List<ServiceAux> inspections_services=new ArrayList<ServiceAux>();


    private Customer customer;
    private Vehicle vehicle;

        //SQL statement that creates the local inspections table.
        public static String get_CreationText(){
            // temp_id is the autoincrementing local key, kept apart from the inspection_id column
            // that holds the server id; all column names come from InspectionEntry, so the schema
            // and queries share one spelling.
            return "create table Inspections( "+
                    InspectionEntry.temp_id+" INTEGER PRIMARY KEY AUTOINCREMENT," +
                    InspectionEntry.id+ " int," +
                    InspectionEntry.customer_id+ " int," +
                    InspectionEntry.customer+ " text," +

                    InspectionEntry.velhicle+ " text," +
                    InspectionEntry.velhicle_id+ " int," +

            InspectionEntry.date+ " int," +
                    InspectionEntry.year+ " int," +
                    InspectionEntry.factory+ " text," +
                    InspectionEntry.state+ " text," +

            InspectionEntry.miles+ " text," +
                    InspectionEntry.license+ " text," +
                    InspectionEntry.procedure_desc+ " text," +
                    InspectionEntry.procedure_name+ " text," +

                    InspectionEntry.engine+ " text," +
                    InspectionEntry.country+ " text," +
                    InspectionEntry.license_plate_state+ " text," +
                    InspectionEntry.license_date_expiration+ " text," +

                    InspectionEntry.vin+ " text,"+
                    InspectionEntry.procedure_id+ " int,"+
                    InspectionEntry.status+ " int"+

                    ");";

        }
        /**
         * Column name constants for the Inspections table; BaseColumns adds _ID and _COUNT, but
         * the table created above keys rows on temp_id.
         */
        public static class InspectionEntry implements BaseColumns {
            public static final String TABLE_NAME = "Inspections";

            public static final String id = "inspection_id";
            public static final String procedure_id = "procedure_id";
            public static final String procedure_name = "procedure_name";
            public static final String procedure_desc = "procedure_desc";
            public static final String status = "status";
            public static final String date = "date";
            public static final String year = "year";

            public static final String factory = "factory";
            public static final String state = "state";

            public static final String country = "country";
            public static final String customer = "customer";
            public static final String customer_id = "customer_id";

            public static final String velhicle = "velhicle";
            public static final String velhicle_id = "velhicle_id";

            public static final String miles = "miles";
            public static final String license = "license";
            public static final String license_plate_state="license_plate_state";
            public static final String license_date_expiration="license_date_expiration";

            public static final String vin = "vin";
            public static final String engine = "engine";

            public static final String temp_id="temp_id";//Local Key
        }


    /**
     * Gives the customer a new Procedure constructed from the argument rather than the argument
     * itself, and starts with an empty Vehicle.
     */
    public Inspection(Procedure procedure) {
        customer = new Customer(new Procedure(procedure));
        vehicle = new Vehicle();
    }

    public Inspection() {
        customer=new Customer();
        vehicle = new Vehicle();
    }

    /**
     * A null id means the inspection has no server id; the JSON writers then leave out every id
     * key.
     */
    public boolean isNewInspection() {
        return id == null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public Date getCreated() {
        return created;
    }
    /**
     * Returns an empty string when no creation date was set, for example when the server date
     * failed to parse.
     */
    public String getStringCreated() {
        return getCreated() != null ? dateFormat.format(getCreated()) : "";
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public boolean isCompleted() {
        return this.isCompleted;
    }

    public void setCompleted(boolean completed) {
        this.isCompleted = completed;
    }

    /**
     * Parses JSON array text into completed inspections. Invalid text yields an empty list, and a
     * JSONException on any element stops the loop, so the list holds only the elements parsed
     * before it.
     */
    public static ArrayList<Inspection> retrieveInspections(String response) {
        ArrayList<Inspection> recentInspections = new ArrayList<>();
        try {
            org.json.JSONArray jsonArray = new org.json.JSONArray(response);
            for(int i = 0; i < jsonArray.length(); i++) {
                org.json.JSONObject jsonInspection = jsonArray.getJSONObject(i);
                Procedure procedure = new Procedure();
                procedure.loadProcedureFromJSON(jsonInspection.getJSONObject("procedure"));
                procedure.loadServicesFromJSON(jsonInspection.getJSONArray("inspections_services"));
                Inspection inspection = new Inspection(procedure);

                // DateFormat.parse reads from the start and stops after year-month-day, so any
                // time portion that follows in created_at is ignored; a parse failure only logs
                // and leaves created null.
                java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                java.util.Calendar cal = java.util.Calendar.getInstance();
                try {
                    cal.setTime(formatter.parse(jsonInspection.getString("created_at")));
                    inspection.setCreated(cal.getTime());
                }
                catch (java.text.ParseException exception){
                    android.util.Log.d("Formatter",exception.getMessage(),exception);
                }

                inspection.setId(jsonInspection.getString(Inspection.ID));

                // The customer id and name are read from the vehicle object, through its user_id
                // and name keys.
                inspection.customer.loadCustomerFromJson(jsonInspection.getJSONObject("vehicle"));
                inspection.vehicle.setVehicle(jsonInspection.getJSONObject("vehicle"));

                // Every inspection fetched from the server is marked completed.
                inspection.setCompleted(true);

                recentInspections.add(inspection);
            }
        } catch (org.json.JSONException jsonException) {
            android.util.Log.d("retrieveInspections",jsonException.getMessage(),jsonException);
        }
        return recentInspections;
    }

    /**
     * Reads the inspection selected in AppController, not any instance, and uses the context only
     * to look up earlier item types locally. store_id and vehicle_id must parse as integers or a
     * NumberFormatException escapes; a bad procedure id is logged and simply left out.
     */
    static public org.json.JSONObject jsonFromInspections(android.content.Context context) {
        org.json.JSONObject jsonAllServices = new org.json.JSONObject();
        try {
            if (! AppController.getSelectedInspection().isNewInspection()) {
                jsonAllServices.put(ID, Integer.parseInt(AppController.getSelectedInspection().getId()));
            }
            jsonAllServices.put("store_id", Integer.parseInt(AppController.getCurrentUser().getSelectedStore().getId()));
            jsonAllServices.put("vehicle_id", Integer.parseInt(AppController.getSelectedInspection().getVehicle().getVehicleId()));
            jsonAllServices.put("mileage", AppController.getSelectedInspection().getVehicle().getMileage());
            try {
                jsonAllServices.put("procedure_id", Integer.parseInt(AppController.getSelectedInspection().getCustomer().getProcedure().getId()));
            }
            catch (NumberFormatException e) {
                android.util.Log.d("Procedure_id", "Invalid procedure id"); }
            org.json.JSONArray servicesArray=new org.json.JSONArray();
            // NORMAL_TYPE services are sent only when they have an item type. Every other type is
            // cast to LightService, so it must be one.
            for (Service service: AppController.getSelectedInspection().getCustomer().getProcedure().getServices()) {

                if(service.getType() == Service.NORMAL_TYPE) {
                    if(service.getItemType()!=null) {
                        servicesArray.put(serviceToJSON(service));
                    }
                }
                else {
                    LightService lightService = (LightService) service;
                    // A light service's effective item type is its own, or else the status
                    // Utilities derives from it; when both are null, nothing is sent for that
                    // service.
                    String itemtype;
                    if(lightService.getItemType() != null){
                        itemtype = lightService.getItemType();
                    }else{
                        itemtype = Utilities.get_service_status(lightService);
                    }
                    if (itemtype != null) {
                        // old_type is the item type stored locally for this service under its
                        // earlier inspection id; without an inspection id there is nothing to
                        // compare, so no deletion rows are sent.
                        String old_type = null;
                        if(service.getInspection_id()!=null){
                            old_type = LastestInspections.get_OldItemTypeValue(context,Integer.parseInt(service.getInspection_id()),Integer.parseInt(service.getService_id()));
                        }

                        if (old_type != null) {
                            // Changing from ok to another value: the service-level row is sent
                            // again with _destroy set, and the individual light rows sent below
                            // replace it.
                            if (old_type.equals("ok") && !old_type.equals(itemtype)) {

                                lightService.set_destroy(true);

                                servicesArray.put(serviceToJSON(lightService));
                            }

                            // Changing from another value to ok: each light that has an item type
                            // is sent with _destroy, so the earlier per-light rows are removed
                            // alongside the single ok row sent below.
                            if(itemtype.equals("ok") && !old_type.equals(itemtype)){
                                for (ArrayList<Light> lights:lightService.getLights().values()) {
                                    for (int i = 0; i < lights.size(); i++) {
                                        if (lights.get(i).getItemType() != null) {
                                        lights.get(i).set_destroy(true);
                                        servicesArray.put(serviceToJSON(lights.get(i)));
                                    }
                                }
                                }


                            }

                        }

                        // An ok result is sent as one service row. Otherwise each light with an
                        // item type becomes its own row, taking the parent's comment, quantity and
                        // photo. For example, old ok and new rec give the destroyed service row
                        // followed by one row per light that has an item type.
                        if(itemtype.equals("ok")) {
                            servicesArray.put(serviceToJSON(lightService));
                        }
                        else {
                            for (ArrayList<Light> lights:lightService.getLights().values()){
                                for (int i = 0; i < lights.size(); i++) {
                                    if(lights.get(i).getItemType()!=null) {

                                lights.get(i).setChosenComment(lightService.getChosenComment());
                                lights.get(i).setQty(lightService.getQty());
                                lights.get(i).setLocal_photo(lightService.getLocalPhoto());
                                servicesArray.put(serviceToJSON(lights.get(i)));
                            }
                        }

                            }

                        }
                    }
                }
            }
            jsonAllServices.put("inspections_services_attributes", servicesArray);
        }
        catch (org.json.JSONException jsonException) {
            android.util.Log.d("jsonFromInspections", jsonException.getMessage(), jsonException);
        }
        return jsonAllServices;
    }

    /**
     * Builds the same fields as serviceToJSON for a LightService, with the same id, qty, _destroy
     * and item_type rules.
     */
    private static org.json.JSONObject lightserviceToJSON(LightService service) {
        org.json.JSONObject jsonService = new org.json.JSONObject();
            try {

                    if (! AppController.getSelectedInspection().isNewInspection() && service.getService_inspection_id() != null) {
                        jsonService.put("id", Integer.parseInt(service.getService_inspection_id()));
                    }

                    jsonService.put("service_id", Integer.parseInt(service.getService_id()));
                    try {
                        int quantity = Integer.parseInt(service.getQty());
                        if (quantity <= -1){
                            jsonService.put("qty", 0);
                        }else{
                            jsonService.put("qty", quantity);
                        }
                    } catch (NumberFormatException e) {
                        if (service.getItemType() != null && service.getItemType().equals("rec")) {
                            jsonService.put("qty", 1);
                        }else{
                            jsonService.put("qty", 0);
                        }
                    }
                    if(service.get_destroy()) {
                         jsonService.put("_destroy", 1);
                    }
                    jsonService.put("status", 1);
                    jsonService.put("comment", service.getChosenComment());

                    if (service.getItemType() != null) {
                        jsonService.put("item_type", service.getItemType());
                    }else{
                        jsonService.put("item_type", "ok");
                    }

                    jsonService.put("image",service.getLocalPhotoStringForUpload());
                } catch (org.json.JSONException jsonException) {
                android.util.Log.d("jsonServiceToJSON", jsonException.getMessage(), jsonException);
            }


        return jsonService;
    }

    /**
     * Turns one service or light into an upload row. The id goes in only for a saved inspection
     * with a known service-inspection id. qty is the parsed quantity with negatives set to 0 (-1
     * gives 0, 3 gives 3); unparseable text gives 1 for item type rec and 0 otherwise. A missing
     * item type is sent as ok, status is always 1, and a non-numeric service_id throws
     * NumberFormatException.
     */
    private static org.json.JSONObject serviceToJSON(Service service) {
        org.json.JSONObject jsonService = new org.json.JSONObject();
        try {

            if (! AppController.getSelectedInspection().isNewInspection() && service.getService_inspection_id() != null) {
                jsonService.put("id", Integer.parseInt(service.getService_inspection_id()));
            }

            jsonService.put("service_id", Integer.parseInt(service.getService_id()));
            try {
                int quantity = Integer.parseInt(service.getQty());
                if (quantity <= -1){
                    jsonService.put("qty", 0);
                }else{
                    jsonService.put("qty", quantity);
                }

            } catch (NumberFormatException e) {
                if (service.getItemType() != null && service.getItemType().equals("rec")) {
                    jsonService.put("qty", 1);
                }else{
                    jsonService.put("qty", 0);
                }
            }
            if(service.get_destroy()) {
                jsonService.put("_destroy",1);
            }
            jsonService.put("status", 1);
            jsonService.put("comment", service.getChosenComment());


            if (service.getItemType() != null) {
                jsonService.put("item_type", service.getItemType());
            }else{
                jsonService.put("item_type", "ok");
            }

            jsonService.put("image",service.getLocalPhotoStringForUpload());
        } catch (org.json.JSONException jsonException) {
            android.util.Log.d("jsonServiceToJSON", jsonException.getMessage(), jsonException);
        }
        return jsonService;
    }

}
