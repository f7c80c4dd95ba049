/*
 * A light service that groups its Light children by item type. loadLightItems builds Lights from
 * stored services that belong to this service's front or back set and files them through addLight.
 * saveLights rebuilds the map from the screen's lights under a single type.
 */
package Models.Service;

import Utils.Utilities;

import android.content.Context;

import cherry.android.com.tcsinspect.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LightService extends Service {
    /**
     * Maps an item type to its lights, and addLight keeps at most one type at a time.
     */
    private HashMap<String, ArrayList<Light>> lights = new HashMap<>();

    public LightService(String serviceId, Context context) {
        super(serviceId, context);
    }

    public HashMap<String, ArrayList<Light>> getLights(){
        return lights;
    }

    public void setLights(HashMap<String, ArrayList<Light>> lightMap){
        this.lights = lightMap;
    }

    /**
     * Copies the light's type, comment, quantity and photo onto this service, so after a load the
     * service reflects the last light added.
     */
    private void addLight(String lightType, Light light){
        setItemType(lightType);
        setChosenComment(light.getChosenComment());
        setQty(light.getQty());
        setPhoto_url(light.getPhoto_url());
        if(lights == null) {
            lights = new HashMap<>();
            lights.put(lightType, new ArrayList<Light>());
        }
        else if (!lights.containsKey(lightType)) {
            lights.clear();
            lights.put(lightType, new ArrayList<Light>());
        }
        lights.get(lightType).add(light);
    }

    public void loadLightItems(ArrayList<Service> services, Context context){
        Map<String, Light.LightItem> lightItems = Light.lightsByTheme.get(Utilities.getStringAttr(context, R.attr.themeId));
        for(Service service : services)
        {
            // Takes only ids in the theme table whose front or back type equals this service's
            // getType().
            if(lightItems.containsKey(service.getService_id())
                    && lightItems.get(service.getService_id()).type == getType()) {
                Light light = new Light(service.getService_id(), context);
                light.setService_inspection_id(service.getService_inspection_id());
                light.setItemType(service.getItemType());
                light.setQty(service.getQty());
                light.setChosenComment(service.getChosenComment());
                light.setPhoto_url(service.getPhoto_url());
                addLight(light.getItemType(), light);
            }
        }
    }

    /**
     * Rebuilds the map under lightType alone, adding lights in HashMap order.
     */
    public void saveLights(HashMap<Integer, Light> savedLights, String lightType){
        getLights().clear();
        getLights().put(lightType, new ArrayList<Light>());
        for (Light light : savedLights.values()) {
            if (light.isPressed()) {
                light.setQty("1");
                light.setItemType(lightType);
                getLights().get(lightType).add(light);
            } else if(light.getService_inspection_id() != null && !light.isPressed())
                getLights().get(lightType).add(light);
        }
    }
}
