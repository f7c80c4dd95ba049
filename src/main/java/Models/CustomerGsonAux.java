/*
 * Plain data holder for a customer mapped to and from JSON, keeping vehicles to save and vehicles
 * received in separate lists.
 */
package Models;

import java.util.ArrayList;
import java.util.List;

public class CustomerGsonAux {
    public String id,country;
    public String full_name, state;

    public String license_plate_state,license_expiration_date,license;
    public Integer store_id;
    public List<VehicleForSave> vehicles_attributes;
    public List<VehicleGsonAux> vehicles;
    public CustomerGsonAux(){
        this.vehicles_attributes=new ArrayList<VehicleForSave>();
        this.vehicles=new ArrayList<VehicleGsonAux>();
    }

    /**
     * Returns the vehicle with the largest numeric id: ids 3, 7, 5 give 7. An empty list, or ids
     * that are all zero or below, give null, and a non-numeric id throws NumberFormatException.
     */
    public VehicleGsonAux get_last_vehicle()
    {
        int biggest_id=0;
        VehicleGsonAux returnedLastVehicle=null;
        for (VehicleGsonAux item :vehicles){
            if(biggest_id<Integer.parseInt(item.id)){
                returnedLastVehicle=item;
                biggest_id=Integer.parseInt(item.id);
            }
        }

        return  returnedLastVehicle;
    }

}
