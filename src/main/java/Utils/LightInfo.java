/*
 * Answers whether a service id is a light service for the theme in use. It keeps, per theme id, a
 * map from service id to its front or back light type, and finds the current theme through the
 * themeId style attribute. All three registered themes map the same two ids: "152" as front and
 * "153" as back.
 */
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
     * Keyed by ThemeChecker constants; each inner map is wrapped read-only.
     */
    public Map<String, Map<String, FrontBackLight>> frontBackLightMap = new HashMap();

    public LightInfo() {
        Map<String, FrontBackLight> cherryLights = new HashMap<>();
        cherryLights.put("153", new FrontBackLight(Service.BACK_LIGHT_TYPE,"153"));
        cherryLights.put("152", new FrontBackLight(Service.FRONT_LIGHT_TYPE,"152"));
        cherryLights = Collections.unmodifiableMap(cherryLights);
        frontBackLightMap.put(ThemeChecker.CHERRY, cherryLights);

        Map<String, FrontBackLight> tcsLights = new HashMap<>();
        tcsLights.put("153", new FrontBackLight(Service.BACK_LIGHT_TYPE,"153"));
        tcsLights.put("152", new FrontBackLight(Service.FRONT_LIGHT_TYPE,"152"));
        tcsLights = Collections.unmodifiableMap(tcsLights);
        frontBackLightMap.put(ThemeChecker.TCS, tcsLights);

        Map<String, FrontBackLight> tireProsLights = new HashMap<>();
        tireProsLights.put("153", new FrontBackLight(Service.BACK_LIGHT_TYPE,"153"));
        tireProsLights.put("152", new FrontBackLight(Service.FRONT_LIGHT_TYPE,"152"));
        tireProsLights = Collections.unmodifiableMap(tireProsLights);
        frontBackLightMap.put(ThemeChecker.TIREPROS, tireProsLights);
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
        // If the themeId string isn't one of the three keys, get returns null and this throws
        // NullPointerException. Only key presence is checked; the FrontBackLight type is not
        // consulted.
        return frontBackLightMap.get(Utilities.getStringAttr(context, R.attr.themeId)).containsKey(service.getService_id());
    }

    public boolean serviceIdIsLight(String id, Context context){
        // Same lookup as serviceIsLight but with a raw id; for example "152" gives true under any
        // registered theme.
        return frontBackLightMap.get(Utilities.getStringAttr(context, R.attr.themeId)).containsKey(id);
    }
}
