/*
 * Keeps inspections in a local SQLite database through SqlHelper, across three tables:
 * Inspections, Services and Lights, with the child rows tied to an inspection by its local temp
 * id. Save writes the instance's inspection and services, first removing the rows already stored
 * under the same temp id. The static readers rebuild Inspection, Service, LightService and Light
 * objects from those rows, and deleteInspection removes every row for a temp id. Each method that
 * touches the database opens its own writable handle and closes it at the end.
 * get_LatestInspections lists inspections by status and moves stale Recent rows to Hide.
 */
package Models;

import Models.Service.Light;
import Models.Service.LightService;
import Models.Service.Service;
import Models.Service.ServiceAux;

import Utils.SqlHelper;
import Utils.Utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * An instance pairs one inspection with the services to write under it. Only Save uses the
 * instance fields; every other member is static and works from ids passed in.
 */
public class LastestInspections{
    /**
     * Must be set before Save. Its temp_id picks the rows Save replaces and is then overwritten
     * with the new row id. Its id, the server id, is copied into every child row.
     */
    public Inspection inspection ;
    /**
     * Services that Save writes, in list order. Starts empty, so a Save with no services writes
     * only the Inspections row. Items with a light type must be LightService instances.
     */
    public List<Service> services = new ArrayList<Service>();

    public LastestInspections()
    {
    }
    /**
     * Removes one inspection and its child rows by local temp id. Lights and Services are matched
     * on inspection_temp_id and the Inspections row on temp_id. Deleting an id that has no rows is
     * not an error. Any exception is logged, and it is shown as a toast only when show_message is
     * true; Save passes false, so replacing rows is silent.
     */
    public static void deleteInspection(Context context, int inspection_temp_id, boolean show_message)
    {
        SqlHelper mDbHelper = (new SqlHelper(context));
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String[] selectionArgs;
        String whereClause;
        try{
            whereClause = "inspection_temp_id = ?";
            selectionArgs = new String[] {Integer.toString(inspection_temp_id) };
            db.delete("Lights", whereClause, selectionArgs);
            db.delete("Services", whereClause, selectionArgs);
            // Only the column changes here; selectionArgs still holds the same temp id, e.g. "12"
            // for temp id 12.
            whereClause = "temp_id = ?";
            db.delete("Inspections", whereClause, selectionArgs);
            if (show_message)
                Toast.makeText(context,"deleted successfully",Toast.LENGTH_SHORT).show();
        }catch(Exception ex)
        {
            Log.d("DeleteError", "Error on delete from database the id:" + inspection_temp_id + " : " + ex.getMessage()) ;
            if (show_message)
                Toast.makeText(context,"Non expected error ocurred: " + ex.getMessage(),Toast.LENGTH_LONG).show();
        }
        // Reached after success and after a caught exception alike, since the catch does not
        // rethrow.
        db.close();
    }
    /**
     * Inserts a fresh Inspections row with the status ordinal, then one Services row per item,
     * then Lights rows for light services that have an answer. With a null inspection nothing is
     * written and a toast is shown. No transaction is opened, so each insert commits on its own.
     */
    public void Save(Context context, Utilities.StatusType situation){

        SqlHelper mDbHelper = (new SqlHelper(context));
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        if (inspection != null) {
            ContentValues values = new ContentValues();
            long temp_id = 0;
            // Delete-then-insert: every stored row under inspection.temp_id is removed first, so
            // saving twice never leaves duplicate services or lights. inspection.temp_id is then
            // set to the id returned by the insert, which the child rows below reference too.
            deleteInspection(context , inspection.temp_id, false);
            values.put("inspection_id",inspection.getId());
            values.put("customer_id", inspection.getCustomer().getId());
            values.put("customer", inspection.getCustomer().getFullName());
            // Stored as epoch milliseconds. get_LatestInspections sorts on it, and loadDate turns
            // it back into a Date.
            values.put("date", (new Date()).getTime());
            // velhicle_id is left out when the vehicle id is null. parseInt throws
            // NumberFormatException for a non-numeric id. get_InspectionById reads the column with
            // getInt, so a missing value comes back as "0".
            if (inspection.getVehicle().getVehicleId() != null)
                values.put("velhicle_id", Integer.parseInt(inspection.getVehicle().getVehicleId()));
            values.put("velhicle", inspection.getVehicle().getModel());
            values.put("year", inspection.getVehicle().getYear());
            values.put("vin", inspection.getVehicle().getVin());
            values.put("license", inspection.getVehicle().getLicense());
            values.put("factory", inspection.getVehicle().getMake());
            values.put("miles", inspection.getVehicle().getMileage());
            values.put("country", inspection.getCustomer().getCountry());
            values.put("state", inspection.getCustomer().getState());
            values.put("license_plate_state", inspection.getVehicle().getLicenseState());
            values.put("license_date_expiration", inspection.getVehicle().getLicenseStateExpiration());
            values.put("engine", inspection.getVehicle().getDescription());
            values.put("procedure_desc", inspection.getCustomer().getProcedure().getDescription());
            values.put("procedure_id", inspection.getCustomer().getProcedure().getId());
            values.put("procedure_name", inspection.getCustomer().getProcedure().getName());
            // get_LatestInspections matches on this ordinal, so reordering StatusType constants
            // changes which stored rows each status finds.
            values.put("status",situation.ordinal());
            // insert returns the new row id, or -1 if the row could not be inserted. The value is
            // narrowed to int and becomes the inspection_temp_id of every child row below.
            temp_id = db.insert("Inspections", null, values);
            inspection.temp_id = (int) temp_id;
            Log.d("Inspection Saved", inspection.getVehicle().getModel() + " - " + inspection.getCustomer().getFullName() );
            for(Service item : services)
            {
                ContentValues values1 = new ContentValues();
                values1.put("service_id", item.getService_id());
                values1.put("comment", item.getChosenComment());
                values1.put("description", item.getDescription());
                // inspection_id holds the server id, which may be null. get_OldItemTypeValue
                // queries Services by this column, while loading by temp id goes through
                // inspection_temp_id.
                values1.put("inspection_id", inspection.getId());
                values1.put("photo", item.getPhoto());
                values1.put("qty", item.getQty());
                values1.put("itemtype", item.getItemType());
                values1.put("name", item.getName());
                values1.put("ico", item.getIcon());
                values1.put("type", item.getType());
                values1.put("inspection_temp_id", temp_id);
                // The bitmap is stored as a blob only when one is present.
                // get_ServicesByInspection restores it from local_photo.
                if (item.getLocalPhoto() != null)
                    values1.put("local_photo", Utilities.getByteArrayFromBitmap(item.getLocalPhoto()));
                // The server-side link service_inspection_id is looked up only when the inspection
                // already has a server id. If no match is found, the miss is logged and the id the
                // service already holds is kept.
                if ( inspection.getId() != null)
                {
                    // Takes the first ServiceAux whose service_id is equal; e.g. service "15" gets
                    // the id of the first aux entry with service_id "15".
                    ServiceAux saved_service_by_service = GetServiceAux(item.getService_id(), inspection.inspections_services);
                    if (saved_service_by_service != null)
                        values1.put("service_inspection_id", saved_service_by_service.id);
                    else {
                        values1.put("service_inspection_id", item.getService_inspection_id());
                        Log.d("ServiceNotFound", "Error: Service not found by service_id " + item.getService_id() +  " - " + item.getName());
                    }
                }
                db.insert("Services", null, values1);
                Log.d("Service Saved", item.getDescription() );

                // Front and back light types are light services. Their lights are stored only when
                // the item type is set and is not "ok". The cast expects every such item to be a
                // LightService, which is how get_ServicesByInspection builds them on load.
                if ((item.getType() == Service.BACK_LIGHT_TYPE || item.getType() == Service.FRONT_LIGHT_TYPE) && item.getItemType() != null && !item.getItemType().equals("ok"))
                {
                    LightService light_service = (LightService) item;
                    // Only the list stored under the key that get_service_status returns for this
                    // service is written; lists under any other key in the map are not saved. A
                    // null list writes no lights.
                    ArrayList<Light> lights = light_service.getLights().get(Utilities.get_service_status(light_service));

                    if (lights != null)
                    for(Light light : lights)
                    {
                        ContentValues values2 = new ContentValues();
                        // The light's own id goes into column id, and the owning service's id into
                        // service_id. get_LightsFromService_Inspection selects on service_id and
                        // rebuilds each Light from id.
                        values2.put("id", light.getService_id());
                        values2.put("service_id", light_service.getService_id());
                        values2.put("desc", light.getDesc());
                        values2.put("name", light.getLightName());
                        values2.put("type", item.getType());
                        // The pressed flag is stored as an int through get_int_From_bolean and
                        // read back with get_bool_from_int.
                        values2.put("value", Utilities.get_int_From_bolean(light.isPressed()));
                        values2.put("inspection_id", inspection.getId());
                        // Each light row keeps the light's item type. On load, the value from the
                        // last row read becomes the map key.
                        values2.put("itemtype", light.getItemType());
                        values2.put("inspection_temp_id",temp_id);

                        if ( inspection.getId() != null)
                        {
                            ServiceAux saved_lightservice_by_service = GetServiceAux(light.getService_id(), inspection.inspections_services);
                            if (saved_lightservice_by_service != null)
                                values2.put("service_inspection_id", saved_lightservice_by_service.id);
                            else {
                                values2.put("service_inspection_id", light.getService_inspection_id());
                                Log.d("ServiceNotFound", "Error: LightService not found by service_id " + item.getService_id() +  " - " + item.getName());
                            }
                        }

                        db.insert("Lights", null, values2);
                        Log.d("Light Saved", light.getLightName() + " - " + light.isPressed() );
                    }
                }
            }


        }
        else
        {
            Toast.makeText(context,"Inspection is null, try again",Toast.LENGTH_LONG).show();
        }
        db.close();

    }

    /**
     * Returns the itemtype stored for one service under a server inspection id, not the local temp
     * id. Gives null when no row matches or the column is NULL. If several rows match, the first
     * one the cursor yields is used.
     */
    public static String get_OldItemTypeValue(Context context, int inspection_id_p, int service_id_p)
    {

        SqlHelper mDbHelper = (new SqlHelper(context));
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String selection;
        String[] selectionArgs;
        Cursor res ;
        String retorno ;
        String[] projection = {
                "itemtype"
        };
        selection = "inspection_id = ? and service_id = ?";
        // Both ids are bound as strings; e.g. inspection 40 and service 3 give {"40", "3"}.
        selectionArgs = new String[] {
                Integer.toString(inspection_id_p),
                Integer.toString(service_id_p)
        };
        String sortOrder =
                "";
        res = db.query(
                "Services",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        if (res.getCount() > 0) {
            res.moveToFirst();
            retorno = res.getString(0);
        }
        else
        {
            retorno = null;
        }
        res.close();
        db.close();

        return retorno ;
    }

    /**
     * Linear search that returns the first entry whose service_id equals service_id_p, or null
     * when nothing matches or the list is empty. A null service_id_p never matches. A null list
     * throws NullPointerException, and so does an entry with a null service_id reached before a
     * match.
     */
    private static ServiceAux GetServiceAux(String service_id_p, List<ServiceAux> services)
    {
        ServiceAux return_value = null ;
        for(ServiceAux item_temp2: services)
        {
            if (item_temp2.service_id.equals(service_id_p))
            {
                return_value = item_temp2;
                break;
            }
        }
        return return_value ;
    }
    /**
     * Rebuilds one full Inspection from its Inspections row by local temp id, with its procedure
     * and, through get_ServicesByInspection, its services. Returns null when no row has that
     * temp_id. The getString and getInt indexes follow the projection order, so the two must
     * change together.
     */
    public static Inspection get_InspectionById(Context context, int inspection_id_temp_p)
    {
        SqlHelper mDbHelper = (new SqlHelper(context));
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String selection;
        String[] selectionArgs;
        Cursor res ;
        Inspection return_inspection ;
        String[] projection = {
                "inspection_id",
                "customer",
                "velhicle",
                "miles",
                "state",
                "year",
                "factory",
                "license",
                "procedure_id",
                "procedure_name",
                "procedure_desc",
                "velhicle_id",
                "country",
                "license_plate_state",
                "engine",
                "vin",
                "customer_id",
                "license_date_expiration"
        };
        // Example: temp id 9 is bound as "9". Only the first matching row is read.
        selection = "temp_id = ?";
        selectionArgs = new String[] {
                Integer.toString(inspection_id_temp_p),
        };
        String sortOrder =
                "";
        res = db.query(
                "Inspections",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        if (res.getCount() > 0) {
            res.moveToFirst();

            String id =  res.getString(0);
            String customer =  res.getString(1);
            String velhicle =  res.getString(2);
            String miles =  res.getString(3);
            String state =  res.getString(4);
            String year =  res.getString(5);
            String factory =  res.getString(6);
            String license =  res.getString(7);
            String procedure_id =  res.getString(8);
            String procedure_name =  res.getString(9);
            String procedure_desc =  res.getString(10);
            // getInt yields 0 for a NULL velhicle_id, so in that case the vehicle id set below is
            // "0" rather than null.
            int vehicle_id =  res.getInt(11);
            String country =  res.getString(12);
            String license_plate_state =  res.getString(13);
            String engine =  res.getString(14);
            String vin =  res.getString(15);
            String customer_id =  res.getString(16);
            String license_expiration =  res.getString(17);
            Procedure procedure = new Procedure();
            procedure.setId(procedure_id);
            procedure.setName(procedure_name);
            procedure.setDescription(procedure_desc);

            return_inspection = new Inspection(procedure);
            return_inspection.setId(id);
            // The temp id is kept so that a later Save on this object replaces these same rows.
            return_inspection.temp_id = inspection_id_temp_p;
            return_inspection.getCustomer().setId(customer_id);
            return_inspection.getCustomer().setFullName(customer);
            return_inspection.getCustomer().setCountry(country);
            return_inspection.getCustomer().setState(state);
            return_inspection.getVehicle().setVehicleId(Integer.toString(vehicle_id));
            return_inspection.getVehicle().setLicense(license);
            return_inspection.getVehicle().setModel(velhicle);
            return_inspection.getVehicle().setLicenseState(license_plate_state);
            return_inspection.getVehicle().setLicenseStateExpiration(license_expiration);
            return_inspection.getVehicle().setMileage(miles);
            return_inspection.getVehicle().setMake(factory);
            return_inspection.getVehicle().setVin(vin);
            return_inspection.getVehicle().setDescription(engine);
            return_inspection.getVehicle().setYear(year);

            // Services are read through a second handle that get_ServicesByInspection opens,
            // before this cursor and handle are closed. The list is attached to the procedure that
            // the customer holds.
            ArrayList<Service> temp_services = get_ServicesByInspection(context, inspection_id_temp_p);
            return_inspection.getCustomer().getProcedure().setServices(temp_services);

        }
        else
        {
            return_inspection = null ;
        }
        res.close();
        db.close();

        return return_inspection ;

    }

    // cursor for  Services
    public static ArrayList<Service> get_ServicesByInspection(Context context, int inspection_id_temp_p)
    {
        // Builds one Service per Services row stored under the local temp id. No sort is given, so
        // the list follows whatever order the query returns. Light types become LightService
        // objects with their lights reloaded, and all other types become plain Service objects. No
        // rows give an empty list, never null.
        SqlHelper mDbHelper = (new SqlHelper(context));
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ArrayList<Service> resultList = new ArrayList<Service>();
        String selection;
        String[] selectionArgs;
        Cursor res ;
        String[] projection = {
                "service_id",
                "comment",
                "description",
                "photo",
                "qty",
                "itemtype",
                "name",
                "ico",
                "type",
                "service_inspection_id",
                "inspection_id",
                "local_photo"

        };
        String sortOrder = null;
        selection = "inspection_temp_id = ?";
        selectionArgs = new String[] { Integer.toString(inspection_id_temp_p)} ;


        res = db.query(
                "Services",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
                );
        // The count check only skips the loop. moveToNext on a fresh cursor lands on the first
        // row, so every row is visited.
        if (res.getCount() > 0) {
            while (res.moveToNext()) {
                Service return_service;

                String service_id =  res.getString(0);
                String comment =  res.getString(1);
                String description =  res.getString(2);
                String photo =  res.getString(3);
                String qty =  res.getString(4);
                String itemtype =  res.getString(5);
                String name =  res.getString(6);
                String ico =  res.getString(7);
                // type picks the branch below. It is the value Save wrote from getType.
                int type =  res.getInt(8);
                // A NULL service_inspection_id reads as 0. Plain services and lights map 0 back to
                // null, while light services keep a non-zero value only when itemtype is "ok".
                int service_inspection_id =  res.getInt(9);
                int inspection_id =  res.getInt(10);
                // getBlob returns null for a NULL local_photo, which leaves the photo unset.
                byte[] imageBytes = res.getBlob(11);

                if ((type == Service.BACK_LIGHT_TYPE || type == Service.FRONT_LIGHT_TYPE))
                {

                    return_service = new LightService(service_id, context);
                    return_service.setService_id(service_id);
                    return_service.setChosenComment(comment);
                    return_service.setDescription(description);
                    return_service.setPhoto(photo);
                    return_service.setQty(qty);
                    return_service.setName(name);
                    return_service.setIcon(ico);
                    return_service.setType(type);
                    // Only light services get status "true" and an inspection_id here. Plain
                    // services get neither.
                    return_service.setStatus("true");
                    return_service.setItemType(itemtype);

                    if (imageBytes != null)
                        return_service.setLocal_photo(Utilities.getBitmapFromByteArray(imageBytes));

                    // For example, inspection_id 0, which is what a NULL column reads as, becomes
                    // null, and 52 becomes "52".
                    if (inspection_id == 0)
                        return_service.setInspection_id(null);
                    else
                        return_service.setInspection_id(Integer.toString(inspection_id));

                    // Example: itemtype "ok" with service_inspection_id 88 sets "88". Itemtype
                    // "bad" with 88 leaves the field as the new LightService holds it.
                    if (itemtype != null && itemtype.equals("ok") && service_inspection_id != 0) {
                        return_service.setService_inspection_id(Integer.toString(service_inspection_id));
                    }
                    // Lights are fetched by the local temp id, matching how Save wrote them. An
                    // unanswered service keeps the empty map it has when new, since its empty list
                    // would come back under "ok" and be uploaded as ok.
                    HashMap<String, ArrayList<Light>>  temp_hashMap  = get_LightsFromService_Inspection(context, service_id, Integer.toString(inspection_id_temp_p));

                    if (itemtype != null)
                        ((LightService)return_service).setLights(temp_hashMap);

                }
                else {
                    return_service = new Service();
                    return_service.setService_id(service_id);
                    return_service.setChosenComment(comment);
                    return_service.setDescription(description);
                    return_service.setPhoto(photo);
                    return_service.setItemType(itemtype);
                    return_service.setQty(qty);
                    return_service.setName(name);
                    return_service.setIcon(ico);
                    return_service.setType(type);
                    if (imageBytes != null)
                    {
                        return_service.setLocal_photo(Utilities.getBitmapFromByteArray(imageBytes));
                    }
                    // For example, 0 gives null and 31 gives "31", whatever the itemtype.
                    if (service_inspection_id == 0)
                        return_service.setService_inspection_id(null);
                    else
                        return_service.setService_inspection_id(Integer.toString(service_inspection_id));

                }

                resultList.add(return_service);

            }

        }
        res.close();
        db.close();

        return resultList ;
    }
    //cursor for Lights from Service
    public static HashMap<String, ArrayList<Light>> get_LightsFromService_Inspection(Context context,  String service_id_p, String inspection_id_temp  )
    {
        // Returns a map with one entry for one light service under a local temp id. The entry
        // holds that service's Light rows ordered by temp_id and is keyed by the itemtype of the
        // last row read. With no rows, or a NULL itemtype on the last row, the key is "ok".
        // Example: two rows with itemtype "bad" give {"bad": [2 lights]}, and no rows give {"ok":
        // []}.
        SqlHelper mDbHelper = (new SqlHelper(context));
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String selection;
        HashMap<String,  ArrayList<Light>> resultList = new HashMap<String,ArrayList<Light>>();
        String[] selectionArgs;
        Cursor res ;

        String[] projection = {
                "id",
                "temp_id",
                "name",
                "desc",
                "type",
                "value",
                "inspection_id",
                "service_id",
                "itemtype",
                "service_inspection_id"
        };

        // The temp id arrives as a string and is bound as it is, so callers convert it first, as
        // get_ServicesByInspection does with Integer.toString.
        selection = "inspection_temp_id = ? and service_id = ?" ;
        selectionArgs = new String[] {
                inspection_id_temp,
                service_id_p };
        String sortOrder =
                "temp_id";
        res = db.query(
                "Lights",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );

        ArrayList<Light> light_services = new ArrayList<Light>() ;
        String buttonType = null ;
        if (res.getCount() > 0) {
            while(res.moveToNext())
            {
                String id =  res.getString(0);
                int type =  res.getInt(4);
                int ispressed =  res.getInt(5);
                // Overwritten on every row, so only the value from the final row survives the
                // loop.
                buttonType =  res.getString(8);
                int service_inspection_id =  res.getInt(9);
                // The id column holds the light's own service id as Save wrote it. The Light is
                // built from that id and gets it back as its service_id.
                Light return_light = new Light(id, context);
                return_light.setPressed(Utilities.get_bool_from_int(ispressed));
                return_light.setType(type);
                return_light.setItemType(buttonType);
                return_light.setService_id(id);
                return_light.setStatus("true");
                // A NULL service_inspection_id reads as 0 and maps back to null, as for plain services.
                if (service_inspection_id == 0)
                    return_light.setService_inspection_id(null);
                else
                    return_light.setService_inspection_id(Integer.toString(service_inspection_id));
                light_services.add(return_light);
            }
        }

        res.close();
         if (buttonType == null)
             buttonType = "ok";
        resultList.put(buttonType,light_services) ;
        db.close();
        return resultList;
    }
    /**
     * Lists summary Inspections with the given status, newest date first. For Recent, rows for
     * which getDateDiff from the stored date to now exceeds 29 minutes are left out and then
     * switched to the Hide status, so they stop showing under Recent on later calls. Other
     * statuses return every matching row and change nothing. Only the projected columns are filled
     * in and no services are loaded; the full record comes from get_InspectionById with temp_id.
     */
    public static List<Inspection> get_LatestInspections(Context context, Utilities.StatusType situation)
    {
        SqlHelper mDbHelper = (new SqlHelper(context));
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String selection;
        List<String> table_hide = new ArrayList<String>();
        List<Inspection> resultList = new ArrayList<Inspection>();
        Cursor res ;

        String[] projection = {
                "inspection_id",
                "customer",
                "velhicle",
                "miles",
                "state",
                "year",
                "factory",
                "license",
                "date",
                "temp_id",
                "license_date_expiration"

        };

        selection = "status = ?";
        java.util.Date dt = new java.util.Date();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(dt);
        c.add(java.util.Calendar.MINUTE, 30);
        dt = c.getTime();
        String[] selectionArgs = new String[] {
                Integer.toString(situation.ordinal())
        };
        String sortOrder =
                "date DESC";
        res = db.query(
                "Inspections",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        if (res.getCount() > 0) {
            while (res.moveToNext())
            {
                // recent inspections older than 29 minutes get hidden
                boolean make_hide = ((situation == Utilities.StatusType.Recent))
                        & (Utilities.getDateDiff(loadDate(res, 8), new Date(), TimeUnit.MINUTES) > 29);
                // Because & does not short-circuit, loadDate and getDateDiff run for every row,
                // not only under Recent. The flag is true only when both sides are true.
                if (make_hide)
                {
                    // The hidden row's temp_id is kept as a string for the bound update after the
                    // loop.
                    table_hide.add(res.getString(9));
                    continue;
                }
                String id = res.getString(0);
                String customer = res.getString(1);
                String vehicle = res.getString(2);
                String miles = res.getString(3);
                String state =res.getString(4);
                String year =res.getString(5);
                String factory = res.getString(6);
                String license = res.getString(7);
                // date is read twice: as raw epoch milliseconds into latest_date, and through
                // loadDate as a Date for show_date.
                long date_inserted = res.getLong(8);
                int temp_id = res.getInt(9);
                String license_expiration = res.getString(10);
                Inspection inspection = new Inspection();
                inspection.temp_id = temp_id;
                inspection.setId(id);
                inspection.getCustomer().setFullName(customer);
                inspection.getVehicle().setLicense(license);
                inspection.getVehicle().setModel(vehicle);
                inspection.getVehicle().setLicenseState(state);
                inspection.getVehicle().setLicenseStateExpiration(license_expiration);
                inspection.getVehicle().setMileage(miles);
                inspection.getVehicle().setMake(factory);
                inspection.getVehicle().setYear(year);
                inspection.latest_date = date_inserted ;
                inspection.show_date = loadDate(res, 8);
                inspection.temp_id = temp_id;
                resultList.add(inspection);
            }
        }
        res.close();
        // Status updates run only after the cursor is closed. The update matches on the local
        // temp_id, so only the rows left out above change status.
        if (table_hide.size() > 0)
        {
            for(String id : table_hide)
            {
                // The status ordinal is joined into the SQL because it is an int taken from the
                // enum. Only the temp id is bound as an argument.
                db.execSQL("update Inspections set status = " + Utilities.StatusType.Hide.ordinal() + " where temp_id = ?", new Object[] { id });
            }
        }
        db.close();
        return resultList;
    }
    /**
     * Turns an epoch-millisecond column into a Date. Returns null for SQL NULL rather than a Date
     * at zero.
     */
    public static Date loadDate(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
    }
}
