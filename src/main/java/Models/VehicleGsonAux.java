/*
 * Plain holder of string fields for a vehicle record, including owner name and user_id alongside
 * vin, make, model and year.
 */
package Models;

public class VehicleGsonAux {
    public String name;
    public String user_id;
    public String id;
    public String description;
    public String engine_size;
    public String drivetrain;
    public String num_doors;
    public String year;
    public String model;
    public String make;
    public String min_brake_thickness;
    public String status;
    public String vin;
}
