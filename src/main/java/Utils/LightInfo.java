package Utils;

import Models.Service.Service;

import android.content.Context;

import cherry.android.com.tcsinspect.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LightInfo
{
    /**
     * Outer keys are theme ids and match the ThemeChecker values. Inner keys are service ids
     * treated as lights. The inner maps are read-only.
     */
    public Map<String, Map<String, FrontBackLight>> frontBackLightMap = new HashMap();

    public LightInfo() {
        Map<String, FrontBackLight> myMap1 = new HashMap<>();
        myMap1.put("153", new FrontBackLight(4,"153"));
        myMap1.put("152", new FrontBackLight(3,"152"));
        myMap1 = Collections.unmodifiableMap(myMap1);
        frontBackLightMap.put("cherry", myMap1);

        Map<String, FrontBackLight> myMap2 = new HashMap<>();
        myMap2.put("153", new FrontBackLight(4,"153"));
        myMap2.put("152", new FrontBackLight(3,"152"));
        myMap2 = Collections.unmodifiableMap(myMap2);
        frontBackLightMap.put("tcs", myMap2);

        Map<String, FrontBackLight> myMap3 = new HashMap<>();
        myMap3.put("153", new FrontBackLight(4,"153"));
        myMap3.put("152", new FrontBackLight(3,"152"));
        myMap3 = Collections.unmodifiableMap(myMap3);
        frontBackLightMap.put("tirePros", myMap3);
    }


    public static class FrontBackLight{
        public String id;
        public int type;
        FrontBackLight(int type, String id){
            this.type = type;
            this.id = id;
        }
    }

    public boolean serviceIsLight(Service service, Context context){
        // The themeId attribute must be one of the outer keys. Otherwise get returns null and
        // containsKey throws.
        return frontBackLightMap.get(Utilities.getStringAttr(context, R.attr.themeId)).containsKey(service.getService_id());
    }

    public boolean serviceIdIsLight(String id, Context context){
        return frontBackLightMap.get(Utilities.getStringAttr(context, R.attr.themeId)).containsKey(id);
    }
}
