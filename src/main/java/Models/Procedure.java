package Models;

import Models.Service.LightService;
import Models.Service.Service;

import Utils.LightInfo;
import Utils.Utilities;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Procedure {

	private int selectedSerivce;
	private String id;
	public static final String ID = "id";
	private String description;
	public static final String DESC = "description";
	private String name;
	public static final String NAME = "name";
	private ArrayList<Service> inspectionItems ;
	
	public Procedure() {}
	/**
	 * The copy shares the same services list object, so changes made through either procedure are
	 * seen by both.
	 */
	public Procedure(Procedure anotherObject) 
	{
		id = anotherObject.getId();
		name = anotherObject.getName();
		description = anotherObject.getDescription();
		inspectionItems = anotherObject.getServices();

	}
	/**
	 * True if any service has an answer. A BACK_LIGHT_TYPE LightService with no item type falls
	 * back to get_service_status. Throws NullPointerException if the services list was never set.
	 */
	public boolean get_HaveServiceDone()
	{
		boolean service_done_found = false ;
		for (Service item : inspectionItems) {
    		if ( item.getType() == Service.BACK_LIGHT_TYPE )
    		{
    			LightService lightService =(LightService) item;
    			String item_value_temp = null;
    			if (lightService.getItemType() != null )
    				item_value_temp = lightService.getItemType();
    	    	else
    	    		item_value_temp = Utilities.get_service_status(lightService);
				if (item_value_temp != null)
                    service_done_found = true;
    		}
    		else 
    		{
                if (item.getItemType() != null )
                    service_done_found = true;
    		}
		}

		return service_done_found;
	}
	public ArrayList<Service> getServices()
	{
		return inspectionItems;
	}

	public void setServices(ArrayList<Service> inspectionItems)
	{
		this.inspectionItems = inspectionItems;
	}
	public void setSelectedService(int id)
	{
		selectedSerivce = id;
	}
	/**
	 * selectedSerivce is a list index, not a service id, and defaults to 0. An index outside the
	 * list throws.
	 */
	public Service getSelectedService() {
		return inspectionItems.get(selectedSerivce);
	}
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Rebuilds the list in the server's order while carrying over saved answers from existing
	 * entries: light services through loadLightItems, other services through updateService.
	 * Entries missing from the response are dropped. A JSONException inside the loop leaves the
	 * old list unchanged.
	 */
	public void addMissingServices(String response, Context context){
		try {
			JSONObject mainObject = new JSONObject(response);


			JSONArray jsonServicesContainer = mainObject.getJSONArray("procedure_services");

			if (inspectionItems==null) inspectionItems = new ArrayList<Service>() ;

			//create temporal services container to compare later
			ArrayList<Service> temp = new ArrayList<Service>();

			//iterate the received procedure services
			for(int i=0; i<jsonServicesContainer.length(); i++) {
				JSONObject jsonService = jsonServicesContainer.getJSONObject(i).getJSONObject("service");

				//get the service id to verify if it is a light service
				String serviceId = jsonService.getString("id");
				Service service;
				LightInfo lightInfo = new LightInfo();

				if(lightInfo.serviceIdIsLight(serviceId, context)) {

					service = buildServiceFromJSON(jsonService,new LightService(serviceId, context));

					//Check in original array if it already has that light service
					LightService lightService = (LightService) service;

					//load items from original services
					lightService.loadLightItems(inspectionItems, context);

				} else {
					service = buildServiceFromJSON(jsonService,new Service());

					//Check in original array if it already has that service
					updateService(service);
				}

				temp.add(service);

			}

			// The clear happens only after all lookups, because those lookups read the old
			// entries. The list is changed in place, so any object sharing it, such as a copy made
			// by the copy constructor, sees the new contents.
			inspectionItems.clear();

			inspectionItems.addAll(temp);



		} catch (JSONException je){
			Log.d("StringToBean", je.getMessage(), je);
		}
	}

	//method used to get the previous data and update it with new data when an update is requested
	private void updateService(Service serviceToUpdate){

		//get list of services from original array
		for(Service serviceItem : inspectionItems){

			//get service that needs to be update
			if(serviceItem.getService_id() == null || !serviceItem.getService_id().equals(serviceToUpdate.getService_id())){

				continue;
			}

			//get saved service inspection id from original array
			serviceToUpdate.setService_inspection_id(serviceItem.getService_inspection_id());
			//get saved comment from original array
			serviceToUpdate.setChosenComment(serviceItem.getChosenComment());
			//get saved name from original array
			serviceToUpdate.setName(serviceItem.getName());
			//get saved item type from original array
			serviceToUpdate.setItemType(serviceItem.getItemType());
			//get saved quantity from original array
			serviceToUpdate.setQty(serviceItem.getQty());
			//get saved photo url from original array
			serviceToUpdate.setPhoto_url(serviceItem.getPhoto_url());

			// The literal text "null" is treated as no comment.
			if(serviceToUpdate.getChosenComment() != null && serviceToUpdate.getChosenComment().equals("null"))
				serviceToUpdate.setChosenComment(null);
			break;
		}

	}

	/**
	 * Replaces the list with fresh services built from the response, without any saved answers.
	 * Since the list is cleared first, a JSONException midway leaves it partly filled.
	 */
	public void loadServicesFromString(String response, Context context){
		try {
			JSONObject mainObject = new JSONObject(response);

			JSONArray jsonServicesContainer = mainObject.getJSONArray("procedure_services");

			if (inspectionItems==null) inspectionItems = new ArrayList<Service>() ;

			inspectionItems.clear();
			for(int i=0; i<jsonServicesContainer.length(); i++) {
				JSONObject jsonService = jsonServicesContainer.getJSONObject(i).getJSONObject("service");

				//get the service id to verify if it is a Light service
				String serviceId = jsonService.getString("id");
				Service service;

				LightInfo lightInfo = new LightInfo();

				if(lightInfo.serviceIdIsLight(serviceId, context)) {
					//create Light service
					service = buildServiceFromJSON(jsonService,new LightService(serviceId, context));

				} else {
					//create Service object
					service = buildServiceFromJSON(jsonService,new Service());
				}

				inspectionItems.add(service);
			}


		} catch (JSONException je){
			Log.d("StringToBean", je.getMessage(), je);
		}
	}

	/**
	 * A missing key stops filling at that field. Fields set before it are kept, and the service is
	 * returned anyway.
	 */
	private Service buildServiceFromJSON(JSONObject jsonService, Service service){
		try {
			service.setService_id(jsonService.getString("id"));
			service.setName(jsonService.getString("name"));
			service.setDescription(jsonService.getString("description"));
			service.setMin_price(jsonService.getString("min_price"));
			service.setMax_price(jsonService.getString("max_price"));
			service.setDefault_comment(jsonService.getString("default_comment"));
			service.setDefault_comment2(jsonService.getString("default_comment_2"));
			service.setStatus(jsonService.getString("status"));
			service.setIcon(jsonService.getString("icon"));

		} catch (JSONException je){
			Log.d("StringToBean", je.getMessage(), je);
		}
		return service;

	}

	/**
	 * Appends to the existing list without clearing it. A bad element stops the loop, keeping the
	 * services already added.
	 */
	public void loadServicesFromJSON(JSONArray jsonArray)
	{
		if (inspectionItems==null) inspectionItems = new ArrayList<Service>() ;

		try {
			for(int i=0; i<jsonArray.length(); i++) {
				Service service = new Service();
				service.loadServiceFromJSON(jsonArray.getJSONObject(i));
				inspectionItems.add(service);
			}
		}
		catch (JSONException je)
		{
			Log.d("Load Services",je.getMessage() , je) ;
		}
	}

	/**
	 * A missing key leaves that field and the fields after it unchanged.
	 */
	public void loadProcedureFromJSON(JSONObject jobj)
	{
		try
		{
			this.id = jobj.getString("id");
			this.description = jobj.getString("description");
			this.name = jobj.getString("name");

		} catch (JSONException je){
			Log.d("Load Services", je.getMessage(), je);
		}
	}

}
