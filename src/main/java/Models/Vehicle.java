/*
 * Vehicle record whose string fields are filled from several JSON response layouts and then
 * checked by validateCustomer. Each parser reads its own layout: carfaxToCustomer uses
 * MakeName-style keys, versionOneCustomerSearch a flat record, dataFromCustomerSearch a record
 * with a nested user object, and dataFromCustomerSave a reply holding one vehicle or a vehicles
 * array, which it hands to setVehicle. The search and save parsers also write customer id, name
 * and location into the customer of AppController's selected inspection, so they depend on one
 * being selected. Parse failures are logged and swallowed, leaving whatever fields were set before
 * the failing key.
 */
package Models;

import Utils.Constants;
import Utils.Utilities;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cherry.android.com.tcsinspect.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vehicle {
	/**
	 * JSON key names shared by the parsers below; VEHICLE and VEHICLES distinguish the
	 * single-object and array forms of a save reply.
	 */
	public static final  String VEHICLE = "vehicle";
	public static final  String VEHICLES = "vehicles";
	public static final  String VEHICLE_ID = "vehicle_id";
	public static final  String USER_ID = "user_id";
	public static final  String VEHICLE_ATTRIBUTES = "vehicles_attributes";
	public static final  String LICENSE = "license";
	public static final  String LICENSE_STATE = "license_plate_state";
	public static final  String LICENSE_EXPIRATION = "license_expiration_date";
	public static final  String VIN = "vin";
	public static final  String MAKEID = "make";
	public static final  String MODELID = "model";
	public static final  String YEAR = "year";
	public static final  String DESCRIPTION = "description";
	public static final  String MILEAGE = "mileage";
	/**
	 * Used to strip the text "null" that getString yields for JSON null values.
	 */
	public static final String BLANK = "";
	/**
	 * Every field is a string, year and mileage included, so numeric JSON values are kept in their
	 * text form.
	 */
	private String vehicleId;
	private String license ;
	private String licenseState;
	private String licenseStateExpiration;
	private String vin ;
	private String make ;
	private String model;
	private String year;
	private String description ;
	private String mileage;

    //region getters and setters
	public String getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getLicenseState() {
		return licenseState;
	}

	public void setLicenseState(String licenseState) {
		this.licenseState = licenseState;
	}

	public String getLicenseStateExpiration() {
		return licenseStateExpiration;
	}

	public void setLicenseStateExpiration(String licenseStateExpiration) {
		this.licenseStateExpiration = licenseStateExpiration;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	//endregion

    public void carfaxToCustomer(String response){
        try{
            JSONObject jsonVehicle = new JSONObject(response);
            setMake(jsonVehicle.getString("MakeName"));
            setModel(jsonVehicle.getString("ModelName"));
            setYear(jsonVehicle.getString("Year"));
            setDescription(jsonVehicle.getString("EngineDescription"));
            setVin(jsonVehicle.getString(Constants.VIN));
        }catch (JSONException e){
            Log.d("StringToBean", e.getMessage(), e);
        }
    }

	/**
	 * Flat layout where the owner's user_id and name sit beside the vehicle fields. Values are
	 * stored as returned, so a JSON null arrives as the text "null", unlike in
	 * dataFromCustomerSearch.
	 */
	public void versionOneCustomerSearch(String response){
		try{
			JSONObject jsonVehicle = new JSONObject(response);
			setVehicleId(jsonVehicle.getString("id"));
			setVin(jsonVehicle.getString(VIN));
			AppController.getSelectedInspection().getCustomer().setId(jsonVehicle.getString(USER_ID));
			AppController.getSelectedInspection().getCustomer().setFullName(jsonVehicle.getString("name"));
			setMake(jsonVehicle.getString(MAKEID));
			setModel(jsonVehicle.getString(MODELID));
			setYear(jsonVehicle.getString(YEAR));
			setDescription(jsonVehicle.getString(DESCRIPTION));
		}catch (JSONException e){
			Log.d("StringToBean", e.getMessage(), e);
		}
	}


	/**
	 * Each replace removes every occurrence of "null", so a null first_name with last_name "Smith"
	 * yields the full name " Smith". The country value is stored without this cleanup.
	 */
	public void dataFromCustomerSearch(String response){
        try{
            JSONObject jsonVehicle = new JSONObject(response);
            setVehicleId(jsonVehicle.getString("id"));
            setVin(jsonVehicle.getString(VIN).replace("null",BLANK));
			JSONObject jsonUser = jsonVehicle.getJSONObject("user");
			AppController.getSelectedInspection().getCustomer().setId(jsonUser.getString("id"));
			AppController.getSelectedInspection().getCustomer().setFullName(jsonUser.getString("first_name").replace("null", BLANK) +
					" " + jsonUser.getString("last_name").replace("null", BLANK));
			AppController.getSelectedInspection().getCustomer().setState(jsonUser.getString("state").replace("null",BLANK));
			AppController.getSelectedInspection().getCustomer().setCountry(jsonUser.getString("country"));
            setLicense(jsonVehicle.getString(LICENSE).replace("null",BLANK));
			setLicenseState(jsonVehicle.getString(LICENSE_STATE).replace("null",BLANK));
			setLicenseStateExpiration(jsonVehicle.getString(LICENSE_EXPIRATION).replace("null",BLANK));
            setMake(jsonVehicle.getString(MAKEID).replace("null",BLANK));
            setModel(jsonVehicle.getString(MODELID).replace("null",BLANK));
            setYear(jsonVehicle.getString(YEAR).replace("null",BLANK));
            setDescription(jsonVehicle.getString(DESCRIPTION).replace("null",BLANK));
        }catch (JSONException e){
            // Fields already written above stay unless the flat parse overwrites them; if the flat
            // parse fails too, it only logs.
            Log.d("StringToBean", e.getMessage(), e);
			// fall back to the older flat response format
			versionOneCustomerSearch(response);
        }
    }

    /**
     * The customer id is set first, so it survives a failure in the vehicle part. An empty
     * vehicles array throws at index 0 and is logged, leaving the vehicle unchanged.
     */
    public void dataFromCustomerSave(String response){
        try{
            JSONObject jsonResponse = new JSONObject(response);
			AppController.getSelectedInspection().getCustomer().setId(jsonResponse.getString("id"));
			if(jsonResponse.has(VEHICLE)){
				JSONObject jsonVehicle = jsonResponse.getJSONObject(VEHICLE);
				setVehicle(jsonVehicle);
			}else{
				JSONArray jsonVehicles = jsonResponse.getJSONArray(VEHICLES);
				JSONObject jsonVehicle = jsonVehicles.getJSONObject(0);
				setVehicle(jsonVehicle);
			}
        }catch (JSONException e){
            Log.d("StringToBean", e.getMessage(), e);
        }
    }

	/**
	 * Has its own catch, so a missing key stops only the vehicle fill, and the caller's catch is
	 * never reached. License fields are not read here.
	 */
	public void setVehicle(JSONObject jsonVehicle){
		try{
			setVehicleId(jsonVehicle.getString("id"));
			setVin(jsonVehicle.getString(VIN));
			setMake(jsonVehicle.getString(MAKEID));
			setModel(jsonVehicle.getString(MODELID));
			setYear(jsonVehicle.getString(YEAR));
			setDescription(jsonVehicle.getString(DESCRIPTION));
		}catch(JSONException e){
			Log.d("setVehicle",e.getMessage(),e);
		}

	}
    /**
     * Valid when vin is set, or both license and licenseState are set. Null and empty strings,
     * as a null-cleaned response or an empty customer form leaves them, count as missing. Shows a
     * toast when invalid.
     */
    public boolean validateCustomer(Context context) {
        boolean isValid = false;
        // Both license checks are evaluated. Example: empty vin with license "ABC123" and
        // licenseState "TX" passes, but an empty licenseState fails.
        if(!TextUtils.isEmpty(vin) || (!TextUtils.isEmpty(licenseState) & !TextUtils.isEmpty(license))){
            isValid = true;
        }
        if(isValid == false){
            String message = "vin or license plate number and state required on customer information";
            Utilities.showToast(context, message);
        }
        return isValid;
    }

}
