/*
 * Holds one customer's identity and location fields, an optional Procedure and a creation
 * timestamp taken when the object is built. saveCustomer turns a Customer plus a Vehicle into the
 * nested JSON save payload, with the vehicle placed under vehicles_attributes, while
 * loadCustomerFromJson fills the id and name back in from a server response. A null id marks a
 * customer with no server id yet, and that flag decides whether ids are written into the outgoing
 * JSON.
 */
package Models;

import cherry.android.com.tcsinspect.AppController;

public class Customer
{
    public static final String BLANK = "";

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String FULL_NAME = "full_name";
    public static final String CITY = "city";
    public static final String STATE = "state";
    public static final String COUNTRY = "country";
    public static final String ZIP = "zipcode";

    private String id;
    private String fullName;
    private String city;
    private String state;
    private String country;
    private String zip;
    private java.sql.Date created_at;

    /**
     * Formats only hour, minute and AM/PM marker, so getStringCreated_at shows the time of day of
     * creation and no calendar date.
     */
    private java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("h:mm a");
    private Procedure procedure;

    public Customer(Procedure procedure) {
        this.procedure = procedure;
        created_at = new java.sql.Date(new java.util.GregorianCalendar().getTime().getTime());
    }

    public Customer () {
        procedure = null;
        created_at = new java.sql.Date(new java.util.GregorianCalendar().getTime().getTime());
    }

    /**
     * A null id means the customer has no server id yet; saveCustomer then leaves out both the
     * customer id key and the vehicle id key.
     */
    public boolean isNewCustomer() {
        return getId() == null;
    }

    public Procedure getProcedure() {
        return procedure;
    }

    public void setProcedure(Procedure procedure) {
        this.procedure = procedure;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public java.sql.Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(java.sql.Date created_at) {
        this.created_at = created_at;
    }

    public String getStringCreated_at() {
        return dateFormat.format(created_at);
    }

    /**
     * Only JSONException is caught here, so a non-numeric customer id, vehicle id or store id
     * throws NumberFormatException to the caller. A JSON failure is logged, and the object filled
     * up to that point is returned.
     */
    public static org.json.JSONObject saveCustomer(Customer customer, Vehicle vehicle) {
        org.json.JSONObject customerObject = new org.json.JSONObject();
        try {
            if (! customer.isNewCustomer()) {
                customerObject.put(ID, Integer.parseInt(customer.getId()));
            }
            customerObject.put(FULL_NAME, customer.getFullName());
            customerObject.put(STATE, customer.getState());
            customerObject.put(COUNTRY, customer.getCountry());
            customerObject.put("license", vehicle.getLicense());
            customerObject.put("license_plate_state", vehicle.getLicenseState());
            customerObject.put("license_expiration_date", vehicle.getLicenseStateExpiration());
            customerObject.put("store_id", Integer.parseInt(AppController.getCurrentUser().getSelectedStore().getId()));

            org.json.JSONArray vehicleArray = new org.json.JSONArray();
            org.json.JSONObject vehicleObject = new org.json.JSONObject();
            vehicleObject.put("vin", vehicle.getVin());
            // Whether the vehicle id is sent depends on the customer being saved, not on the
            // vehicle, so a saved customer needs a numeric vehicle id.
            if (! customer.isNewCustomer()) {
                vehicleObject.put(ID, Integer.parseInt(vehicle.getVehicleId()));
            }
            vehicleObject.put("license", vehicle.getLicense());
            vehicleObject.put("license_plate_state", vehicle.getLicenseState());
            vehicleObject.put("license_expiration_date", vehicle.getLicenseStateExpiration());
            vehicleObject.put("make", vehicle.getMake());
            vehicleObject.put("model", vehicle.getModel());
            try {
                // A blank year is left out; a non-numeric year such as "abc" is logged and also
                // left out, and the rest of the payload is still built.
                if (!vehicle.getYear().equals(BLANK))
                    vehicleObject.put("year", Integer.parseInt(vehicle.getYear()));
            }
            catch (NumberFormatException e) {
                android.util.Log.d("Procedure_id", "Invalid procedure id"); }
            vehicleObject.put("description", vehicle.getDescription());
            vehicleArray.put(vehicleObject);
            customerObject.put("vehicles_attributes", vehicleArray);
        }
        catch (org.json.JSONException jsonException) {
            android.util.Log.d("SaveCustomer Inspection", jsonException.getMessage(), jsonException);
        }
        return customerObject;
    }

    /**
     * Reads the id from user_id and the name from name. If user_id is missing, both fields stay
     * unchanged; if only name is missing, the id is set but the name is not.
     */
    public void loadCustomerFromJson(org.json.JSONObject jsonCustomer) {
        try {
            this.id = jsonCustomer.getString("user_id");
            this.fullName = jsonCustomer.getString(Customer.NAME);
        }
        catch (org.json.JSONException jsonException) {
            android.util.Log.d("Customer Load JSON:",jsonException.getMessage(),jsonException);
        }

    }
}
