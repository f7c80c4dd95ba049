/*
 * Models one light button of the inspection, together with the theme tables that describe each
 * light. The static block fills a table per theme that maps a service id to its front or back
 * type, its name and its description, and the constructor and LightService read these tables
 * through lightsByTheme. A Light keeps its own pressed flag and Button. onStart and then onPress
 * repaint that button, flip the flag and, for a service that is not new, the destroy mark.
 * get_CreationText and LightsEntry give the SQLite table layout and its column names.
 */
package Models.Service;

import Utils.ThemeChecker;
import Utils.Utilities;

import android.content.Context;
import android.provider.BaseColumns;
import android.support.v4.content.ContextCompat;
import android.widget.Button;

import cherry.android.com.tcsinspect.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Light extends Service {
    /**
     * The view that toggleBackgroundColor paints; it must be set with setButton before onStart or
     * onPress, which use it directly.
     */
    private Button button;
    /**
     * This light's own pressed state, false after construction; toggleBackgroundColor inverts it
     * and setPressed overwrites it.
     */
    private boolean isPressed;
    /**
     * Both are filled from the theme table in the constructor: desc is the position text such as
     * Driver Rear, and lightName is the lamp name.
     */
    private String desc, lightName;

    /**
     * In these tables, BACK_LIGHT_TYPE holds the rear entries plus High Mount and FRONT_LIGHT_TYPE
     * the front ones plus Hood. loadLightItems compares this type with the service's getType().
     */
    public static class LightItem{
        int type;
        String name, desc, id;
        /**
         * The id repeats the map key the item is stored under, so an item carries its own service
         * id.
         */
        LightItem(int type, String name, String desc, String id){
            this.type = type;
            this.name = name;
            this.desc = desc;
            this.id = id;
        }
    }

    /**
     * Keyed by the ThemeChecker theme constants. The Light constructor and
     * LightService.loadLightItems look up the current theme's table here, so that theme must be
     * one of the three keys added below, or the lookup gives null.
     */
    public static Map<String, Map<String, LightItem>> lightsByTheme = new HashMap<>();

    static {
        // Each table maps a service id string to its LightItem, so the constructor can fill name
        // and desc from an id alone; the three tables below share this layout.
        Map<String, LightItem> lightCherryItems = new HashMap<>();
        lightCherryItems.put("139", new LightItem(BACK_LIGHT_TYPE, "Turn Signal", "Driver Rear", "139"));
        lightCherryItems.put("138", new LightItem(BACK_LIGHT_TYPE, "High Mount", "High Mount", "138"));

        lightCherryItems.put("144", new LightItem(BACK_LIGHT_TYPE, "Turn Signal", "Pass Rear", "144"));

        lightCherryItems.put("140", new LightItem(BACK_LIGHT_TYPE, "Tail Light", "Driver Rear", "140"));
        lightCherryItems.put("142", new LightItem(BACK_LIGHT_TYPE, "Driver Cargo", "Driver Rear", "142"));
        lightCherryItems.put("147", new LightItem(BACK_LIGHT_TYPE, "Pass Cargo", "Pass Rear", "147"));
        lightCherryItems.put("145", new LightItem(BACK_LIGHT_TYPE, "Tail Light", "Pass Rear", "145"));
        lightCherryItems.put("141", new LightItem(BACK_LIGHT_TYPE, "Reverse", "Driver Rear", "141"));
        lightCherryItems.put("143", new LightItem(BACK_LIGHT_TYPE, "Drive License", "Driver Rear", "143"));
        lightCherryItems.put("148", new LightItem(BACK_LIGHT_TYPE, "Pass License", "Pass Rear", "148"));
        lightCherryItems.put("146", new LightItem(BACK_LIGHT_TYPE, "Reverse", "Pass Rear", "146"));

        lightCherryItems.put("127", new LightItem(FRONT_LIGHT_TYPE, "Corner", "Driver Front", "127"));
        lightCherryItems.put("128", new LightItem(FRONT_LIGHT_TYPE, "Bright", "Driver Front", "128"));
        lightCherryItems.put("133", new LightItem(FRONT_LIGHT_TYPE, "Bright", "Pass Front", "133"));
        lightCherryItems.put("132", new LightItem(FRONT_LIGHT_TYPE, "Corner", "Pass Front", "132"));

        lightCherryItems.put("129", new LightItem(FRONT_LIGHT_TYPE, "Sideturn", "Driver Front", "129"));
        lightCherryItems.put("130", new LightItem(FRONT_LIGHT_TYPE, "Headlight", "Driver Front", "130"));
        lightCherryItems.put("135", new LightItem(FRONT_LIGHT_TYPE, "Headlight", "Pass Front", "135"));
        lightCherryItems.put("134", new LightItem(FRONT_LIGHT_TYPE, "Sideturn", "Pass Front", "134"));

        lightCherryItems.put("131", new LightItem(FRONT_LIGHT_TYPE, "Turn Signal", "Driver Front", "131"));
        lightCherryItems.put("137", new LightItem(FRONT_LIGHT_TYPE, "Hood", "Hood", "137"));
        lightCherryItems.put("136", new LightItem(FRONT_LIGHT_TYPE, "Turn Signal", "Pass Front", "136"));

        // Same entries as the table above; this one is wrapped read-only once it is filled.
        Map<String, LightItem> lightTcsItems = new HashMap<>();
        lightTcsItems.put("139", new LightItem(BACK_LIGHT_TYPE, "Turn Signal", "Driver Rear", "139"));
        lightTcsItems.put("138", new LightItem(BACK_LIGHT_TYPE, "High Mount", "High Mount", "138"));

        lightTcsItems.put("144", new LightItem(BACK_LIGHT_TYPE, "Turn Signal", "Pass Rear", "144"));

        lightTcsItems.put("140", new LightItem(BACK_LIGHT_TYPE, "Tail Light", "Driver Rear", "140"));
        lightTcsItems.put("142", new LightItem(BACK_LIGHT_TYPE, "Driver Cargo", "Driver Rear", "142"));
        lightTcsItems.put("147", new LightItem(BACK_LIGHT_TYPE, "Pass Cargo", "Pass Rear", "147"));
        lightTcsItems.put("145", new LightItem(BACK_LIGHT_TYPE, "Tail Light", "Pass Rear", "145"));
        lightTcsItems.put("141", new LightItem(BACK_LIGHT_TYPE, "Reverse", "Driver Rear", "141"));
        lightTcsItems.put("143", new LightItem(BACK_LIGHT_TYPE, "Drive License", "Driver Rear", "143"));
        lightTcsItems.put("148", new LightItem(BACK_LIGHT_TYPE, "Pass License", "Pass Rear", "148"));
        lightTcsItems.put("146", new LightItem(BACK_LIGHT_TYPE, "Reverse", "Pass Rear", "146"));

        lightTcsItems.put("127", new LightItem(FRONT_LIGHT_TYPE, "Corner", "Driver Front", "127"));
        lightTcsItems.put("128", new LightItem(FRONT_LIGHT_TYPE, "Bright", "Driver Front", "128"));
        lightTcsItems.put("133", new LightItem(FRONT_LIGHT_TYPE, "Bright", "Pass Front", "133"));
        lightTcsItems.put("132", new LightItem(FRONT_LIGHT_TYPE, "Corner", "Pass Front", "132"));

        lightTcsItems.put("129", new LightItem(FRONT_LIGHT_TYPE, "Sideturn", "Driver Front", "129"));
        lightTcsItems.put("130", new LightItem(FRONT_LIGHT_TYPE, "Headlight", "Driver Front", "130"));
        lightTcsItems.put("135", new LightItem(FRONT_LIGHT_TYPE, "Headlight", "Pass Front", "135"));
        lightTcsItems.put("134", new LightItem(FRONT_LIGHT_TYPE, "Sideturn", "Pass Front", "134"));

        lightTcsItems.put("131", new LightItem(FRONT_LIGHT_TYPE, "Turn Signal", "Driver Front", "131"));
        lightTcsItems.put("137", new LightItem(FRONT_LIGHT_TYPE, "Hood", "Hood", "137"));
        lightTcsItems.put("136", new LightItem(FRONT_LIGHT_TYPE, "Turn Signal", "Pass Front", "136"));
        lightTcsItems = Collections.unmodifiableMap(lightTcsItems);

        // Holds twenty-one entries, every key of the other two tables except 131. Under this
        // theme, loadLightItems skips a service with id 131, and the constructor must not be given
        // that id.
        Map<String, LightItem> lightTirePros = new HashMap<>();
        lightTirePros.put("139", new LightItem(BACK_LIGHT_TYPE, "Turn Signal", "Driver Rear", "139"));
        lightTirePros.put("138", new LightItem(BACK_LIGHT_TYPE, "High Mount", "High Mount", "138"));

        lightTirePros.put("144", new LightItem(BACK_LIGHT_TYPE, "Turn Signal", "Pass Rear", "144"));

        lightTirePros.put("140", new LightItem(BACK_LIGHT_TYPE, "Tail Light", "Driver Rear", "140"));
        lightTirePros.put("142", new LightItem(BACK_LIGHT_TYPE, "Driver Cargo", "Driver Rear", "142"));
        lightTirePros.put("147", new LightItem(BACK_LIGHT_TYPE, "Pass Cargo", "Pass Rear", "147"));
        lightTirePros.put("145", new LightItem(BACK_LIGHT_TYPE, "Tail Light", "Pass Rear", "145"));
        lightTirePros.put("141", new LightItem(BACK_LIGHT_TYPE, "Reverse", "Driver Rear", "141"));
        lightTirePros.put("143", new LightItem(BACK_LIGHT_TYPE, "Drive License", "Driver Rear", "143"));

        lightTirePros.put("148", new LightItem(BACK_LIGHT_TYPE, "Pass License", "Pass Rear", "148"));
        lightTirePros.put("146", new LightItem(BACK_LIGHT_TYPE, "Reverse", "Pass Rear", "146"));

        lightTirePros.put("127", new LightItem(FRONT_LIGHT_TYPE, "Corner", "Driver Front", "127"));
        lightTirePros.put("128", new LightItem(FRONT_LIGHT_TYPE, "Bright", "Driver Front", "128"));
        lightTirePros.put("133", new LightItem(FRONT_LIGHT_TYPE, "Bright", "Pass Front", "133"));
        lightTirePros.put("132", new LightItem(FRONT_LIGHT_TYPE, "Corner", "Pass Front", "132"));

        lightTirePros.put("129", new LightItem(FRONT_LIGHT_TYPE, "Sideturn", "Driver Front", "129"));
        lightTirePros.put("130", new LightItem(FRONT_LIGHT_TYPE, "Headlight", "Driver Front", "130"));
        lightTirePros.put("135", new LightItem(FRONT_LIGHT_TYPE, "Headlight", "Pass Front", "135"));
        lightTirePros.put("134", new LightItem(FRONT_LIGHT_TYPE, "Sideturn", "Pass Front", "134"));

        lightTirePros.put("137", new LightItem(FRONT_LIGHT_TYPE, "Hood", "Hood", "137"));
        lightTirePros.put("136", new LightItem(FRONT_LIGHT_TYPE, "Turn Signal", "Pass Front", "136"));
        lightTirePros = Collections.unmodifiableMap(lightTirePros);
        // Only these three themes have tables, and lookups use the theme's themeId attribute as
        // the key.
        lightsByTheme.put(ThemeChecker.CHERRY, lightCherryItems);
        lightsByTheme.put(ThemeChecker.TCS, lightTcsItems);
        lightsByTheme.put(ThemeChecker.TIREPROS, lightTirePros);
    }

    /**
     * Builds the CREATE TABLE statement for Lights from the LightsEntry names. temp_id is the
     * auto-incrementing primary key, and every other column except itemtype, desc and name is an
     * int.
     */
    public static String get_CreationText(){ return "create table Lights( "
            + LightsEntry.temp_id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + LightsEntry.inspection_temp_id + " int,"
            + LightsEntry.id + " int,"
            + LightsEntry.service_id + " int,"
            + LightsEntry.inspection_id + " int,"
            + LightsEntry.type + " int,"
            + LightsEntry.itemtype + " text,"
            + LightsEntry.desc + " text,"
            + LightsEntry.name + " text,"
            + LightsEntry.value + " int,"
            + LightsEntry.service_inspection_id + " int"
            + ")";
    }

    public Button getButton(){
        return button;
    }

    public void setButton(Button button){
        this.button = button;
    }

    public boolean isPressed(){
        return isPressed;
    }

    public void setPressed(boolean isPressed){
        this.isPressed = isPressed;
    }

    public String getLightName(){
        return lightName;
    }

    public void setLightName(String name){
        lightName = name;
    }

    public String getDesc(){
        return desc;
    }

    public void setDesc(String desc){
        this.desc = desc;
    }

    /**
     * Picks the current theme's table through its themeId attribute, then fills name and desc for
     * serviceId. The theme and the id must both be present, since a missing entry gives null and
     * the field reads then throw NullPointerException.
     */
    public Light(String serviceId, Context context){
        Map<String, LightItem> lightItems = lightsByTheme.get(Utilities.getStringAttr(context, R.attr.themeId));
        lightName = lightItems.get(serviceId).name;
        desc = lightItems.get(serviceId).desc;
        // Only the id is set here; the caller copies the other service fields, as loadLightItems
        // does right after construction.
        setService_id(serviceId);
        isPressed = false;
    }

    /**
     * TABLE_NAME matches the literal in get_CreationText, so the two must change together.
     */
    public static class LightsEntry implements BaseColumns
    {
        public static final String desc = "desc";
        public static final String inspection_id = "inspection_id";
        public static final String itemtype = "itemtype";
        public static final String name = "name";
        public static final String TABLE_NAME = "Lights";
        public final static String service_id = "service_id";
        public final static String type = "type";
        public final static String value = "value";
        public final static String id = "id";
        public final static String temp_id = "temp_id";
        public final static String inspection_temp_id = "inspection_temp_id";
        public final static String service_inspection_id = "service_inspection_id";
    }

    /**
     * Resolves the theme's accent attribute through Utilities.getAttrId; toggleBackgroundColor
     * passes the result to ContextCompat.getColor, so it has to be a colour resource id.
     */
    public static int getPressedColor(Context context){
        return Utilities.getAttrId(context, R.attr.accent);
    }

    /**
     * The same lookup for colorBackground, used for the unpressed look.
     */
    public static int getUnpressedColor(Context context){
        return Utilities.getAttrId(context, R.attr.colorBackground);
    }

    /**
     * Paints the opposite of the current state and then flips the flag, so an unpressed light
     * turns accent and becomes pressed.
     */
    private void toggleBackgroundColor(Context context){
        button.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        if (isPressed)
            button.setBackgroundColor(ContextCompat.getColor(context, getUnpressedColor(context)));
        else
            button.setBackgroundColor(ContextCompat.getColor(context, getPressedColor(context)));
        isPressed = !isPressed;
        // Existing services are marked for deletion when deselected
        if(!isNewService())
            set_destroy(!isPressed);
    }

    /**
     * Each tap flips the look and the flag, and for a stored service also the destroy mark.
     */
    public void onPress(Context context){
        toggleBackgroundColor(context);
    }

    /**
     * Paints the first look: the light starts unpressed, so one toggle shows it pressed. The
     * condition reduces to "new or not destroyed", so a stored light already marked for deletion
     * stays unpressed, and a second call would toggle it back.
     */
    public void onStart(Context context){
        if(isNewService() || (!isNewService() && !get_destroy())) {
            toggleBackgroundColor(context);
        }
    }
}
