/*
 * Plain holder of vehicle fields in public members; year is an Integer here, while Vehicle keeps
 * it as a string.
 */
package Models;

public class VehicleForSave {
    public String id;
    public String vin;
    public String make;
    public String model;
    public Integer year;
    public String description;
    public String license;
    public String license_plate_state;
    public String license_expiration_date;
}
