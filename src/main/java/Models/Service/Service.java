/*
 * Models one service line of an inspection and the local table that stores it. loadServiceFromJSON
 * fills the object from a server record, setters fill it from the UI, and get_CreationText builds
 * the table from the ServicesEntry column names. The type comes from a constructor: passed
 * directly, defaulted to NORMAL_TYPE, or looked up per theme through LightInfo. A photo is kept as
 * a Bitmap, shrunk by savePictureToServiceBitmap when large, and turned into a Base64 data URI by
 * getLocalPhotoStringForUpload. The literal string "null" is treated as absent for the chosen
 * comment and the photo URL.
 */
package Models.Service;

import Models.InspectionViewModels.InspectionButtonImage;

import Utils.LightInfo;
import Utils.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.BaseColumns;
import android.util.Base64;
import android.util.Log;

import cherry.android.com.tcsinspect.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Service {
    // *****************  Constants ****************
    public static final String ID = "id";
    /**
     * JSON key names. loadServiceFromJSON reads the same spellings ("id", "service_id", "qty",
     * "comment", "service_name", "item_type", "image_url") but writes them as literals, so
     * renaming a constant here does not change parsing.
     */
    public static final String SERVICE_ID = "service_id";
    public static final String INSPECTION_ID = "inspection_id";
    public static final String HEADER = "service";
    public static final String PARENT = "procedure_services";
    public static final String QUANTITY = "qty";
    public static final String COMMENT = "comment";
    public static final String PHOTO = "image";
    public static final String _DESTROY = "_destroy";
    public static final String NAME = "name";
    public static final String DESC = "description";
    public static final String MIN_PRICE = "min_price";
    public static final String MAX_PRICE = "max_price";
    public static final String SERVICE_NAME = "service_name";
    public static final String CHOSEN_COMMENT = "chosen_comment";

    public static final String DEFAULT_COMMENT = "default_comment";
    public static final String DEFAULT_COMMENT2= "default_comment_2";

    public static final String STATUS = "status";
    public static final String ICON = "icon";

    public static final String IMAGE_URL = "image_url";

    public static final String ITEM_TYPE = "item_type";


    // Service States
    public static final int NORMAL_TYPE = 1;
    public static final int CUSTOMER_TYPE = 2;
    public static final int FRONT_LIGHT_TYPE = 3;
    public static final int BACK_LIGHT_TYPE = 4;

    //Service Table - Class
    public static class ServicesEntry implements BaseColumns {
        /**
         * Column names for the Services table, used by get_CreationText.
         */
        public static final String TABLE_NAME = "Services";
        public static final String temp_id ="temp_id";
        public static final String inspection_temp_id = "inspection_temp_id";
        /**
         * The service id column is named "service_id", while the server's record id is kept in the
         * service_inspection_id column.
         */
        public static final String id = "service_id";
        public static final String inspection_id = "inspection_id";
        public static final String service_inspection_id = "service_inspection_id";
        public static final String description = "description";
        public static final String qty = "qty";
        public static final String type = "type";
        public static final String comment = "comment";
        public static final String itemtype = "itemtype";
        public static final String itemtype_aux = "itemtype_aux";
        public static final String photo = "photo";
        public static final String ico = "ico";
        public static final String name = "name";
        public static final String local_photo = "local_photo";

    }
    //************** Database utils*********
    public static String get_CreationText(){
        // Builds the statement by concatenation, giving "create table Services( temp_id INTEGER
        // PRIMARY KEY AUTOINCREMENT,inspection_temp_id int,…,name text )". Every column except the
        // last ends in a comma, so a column added after name needs a comma put on the name line.
        String creation_text="";
        creation_text+= "create table " + ServicesEntry.TABLE_NAME +"( ";
        // The database fills temp_id itself, apart from the server ids held in service_id and
        // service_inspection_id.
        creation_text+= ServicesEntry.temp_id + " INTEGER PRIMARY KEY AUTOINCREMENT,";
        creation_text+= ServicesEntry.inspection_temp_id + " int" + ",";
        creation_text+= ServicesEntry.id + " int" + ",";
        creation_text+= ServicesEntry.inspection_id + " int"+",";
        creation_text+= ServicesEntry.description + " text"+",";
        creation_text+= ServicesEntry.qty + " int"+",";
        creation_text+= ServicesEntry.type + " int"+",";
        creation_text+= ServicesEntry.comment + " text"+",";
        creation_text+= ServicesEntry.itemtype + " text"+" , ";
        creation_text+= ServicesEntry.itemtype_aux + " text" + ",";
        creation_text+= ServicesEntry.photo + " text"+",";
        creation_text+= ServicesEntry.local_photo + " BLOB"+",";
        creation_text+= ServicesEntry.ico + " text"+",";
        creation_text+= ServicesEntry.service_inspection_id + " int"+",";
        creation_text+= ServicesEntry.name + " text"+" ";

        creation_text+= ")";
        return creation_text;
    }

    //**************Properties**********************************
    private String inspection_id;
    /**
     * Ids, prices and qty are held as strings, the form JSONObject.getString gives them in.
     */
    private String service_inspection_id;
    private String service_id;
    private String name;
    private String description;
    private String min_price;
    private String max_price;
    private String qty;
    private String chosen_comment;
    private String status;
    private String icon;
    private String item_type;
    //Local Pictures
    private String photo;
    private String photo_url;
    /**
     * transient keeps this UI button out of Java serialization and out of serializers that honor
     * the modifier.
     */
    public transient InspectionButtonImage camera_button;
    private Bitmap local_photo;
    private String default_comment;
    private String default_comment2;
    private File photo_file;

    /**
     * Holds one of NORMAL_TYPE, CUSTOMER_TYPE, FRONT_LIGHT_TYPE or BACK_LIGHT_TYPE. The int
     * constructor takes it directly, the no-arg one picks NORMAL_TYPE, and the Context one reads
     * it from LightInfo.
     */
    private int type;
    private Boolean _destroy =false;

    //**********************************************
    public  Service(){
        setType(NORMAL_TYPE);
    }
    // **********************************************
    public  Service(int type){
        setType(type);
    }

    // **********************************************
    public  Service(String service_id,Context context){
        // frontBackLightMap is looked up with the string Utilities.getStringAttr reads for
        // R.attr.themeId, and that map is then looked up with service_id. Themes with no map give
        // NORMAL_TYPE. service_id is used only for the lookup and is not stored, so setService_id
        // is still needed.
        LightInfo light_info = new LightInfo();
        //Set Type of Service Button
        Map<String, LightInfo.FrontBackLight> light_temp = light_info.frontBackLightMap.get(Utilities.getStringAttr(context, R.attr.themeId));
        if(light_temp!=null) {
            setType(light_temp.get(service_id).type);
        }else {
            setType(NORMAL_TYPE);
        }


    }

    /*****************Setters and getters****************************
     ******************************************************************/
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getInspection_id() {
        return inspection_id;
    }

    public void setInspection_id(String inspection_id) {
        this.inspection_id = inspection_id;
    }

    public String getService_inspection_id() {
        return service_inspection_id;
    }

    public void setService_inspection_id(String service_inspection_id) {
        this.service_inspection_id = service_inspection_id;
    }

    /**
     * A service counts as new while service_inspection_id is null. loadServiceFromJSON sets that
     * field only when the record has an "id" key.
     */
    public boolean isNewService(){
        if(this.service_inspection_id==null) return true;
        else return false;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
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

    public String getMin_price() {
        return min_price;
    }

    public void setMin_price(String min_price) {
        this.min_price = min_price;
    }

    public String getMax_price() {
        return max_price;
    }

    public void setMax_price(String max_price) {
        this.max_price = max_price;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }


    /**
     * Turns a stored literal "null" into a real null and writes that back into the field, so this
     * getter changes state. Example: "null" returns null and leaves the field null, while "Needs
     * wipers" is returned unchanged.
     */
    public String getChosenComment() {
        String temp_comment = null;
        if(chosen_comment!=null) {
            if (chosen_comment.equals("null")) this.chosen_comment = null;
            temp_comment = this.chosen_comment;
        }
        return temp_comment;
    }
    public void setLocal_photo(Bitmap photobpm){
        this.local_photo = photobpm;

    }
    //Return Bitmap
    public Bitmap getLocalPhoto(){
        return this.local_photo;
    }
    /**
     * Compresses local_photo to JPEG at quality 100 in memory, then Base64-encodes it with DEFAULT
     * flags, which break the output into lines. local_photo must be non-null here;
     * getLocalPhotoStringForUpload checks that first.
     */
    public String getLocalPhotoString(){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        this.local_photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    public String getLocalPhotoStringForUpload(){
        // Returns "data:image/jpg;base64," followed by the encoded photo when a bitmap is set, and
        // null otherwise.
        return getLocalPhoto() !=null ? "data:image/jpg;base64,"+getLocalPhotoString() : null;
    }
    public void setChosenComment(String chosen_comment) {
        this.chosen_comment = chosen_comment;
    }
    public String getDefault_comment() {
        return default_comment;
    }
    public void setDefault_comment(String default_comment) {
        this.default_comment = default_comment;
    }
    public String getDefault_comment2() {
        return default_comment2;
    }
    public void setDefault_comment2(String default_comment) {
        this.default_comment2 = default_comment;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public String getPhoto() {
        return photo;
    }
    public void setPhoto(String photo) { this.photo = photo;}

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        // The literal string "null" is treated as no URL
        if(photo_url!=null&&photo_url.equals("null")) this.photo_url=null;
        else this.photo_url = photo_url;
    }

    public String getItemType() {
        return item_type;
    }

    public void setItemType(String item_type_p) {
        this.item_type = item_type_p;
        // For every class except LightService, item type "rec" forces qty to "1". A later setQty
        // overrides that, and loadServiceFromJSON assigns item_type directly, so this rule does
        // not run on load.
        if((!(this instanceof LightService))&&"rec".equals(item_type_p)){
            setQty("1");
        }
    }

    public Boolean get_destroy() {
        return _destroy;
    }

    public void set_destroy(Boolean _destroy) {
        this._destroy = _destroy;
    }

    //**********************************
    public void loadServiceFromJSON(JSONObject jsonService) {
        // getString throws on a missing key and the catch only logs. Fields read before the
        // missing key keep their new values, and the rest keep their old ones. On Android
        // getString turns a JSON null into the string "null", which getChosenComment and
        // setPhoto_url turn back into null.
        try{
            if (jsonService.has("id"))
                this.service_inspection_id = jsonService.getString("id");
            this.service_id = jsonService.getString("service_id");
            this.qty =jsonService.getString("qty");
            this.chosen_comment =jsonService.getString("comment");
            this.name =jsonService.getString("service_name");
            this.item_type = jsonService.getString("item_type");
            setPhoto_url(jsonService.getString("image_url"));
        }catch (JSONException ex){
            Log.d("Load Service",ex.getMessage(),ex);
        }

    }


    /**
     * size is the byte length, and integer division turns it into KB. Example: 700,000 bytes gives
     * 683 KB, which is over 600, so the bitmap goes through getResizedBitmap with 800. 614,400
     * bytes gives exactly 600 and is kept as is. A null bitmap is stored as null, clearing the
     * photo. size must be non-null because it is unboxed.
     */
    public void savePictureToServiceBitmap(Bitmap mbitmap,Long size){
        Long kbsize = size/1024;
        //If picture > 600 KB
        if(mbitmap!=null&&kbsize>600)
            mbitmap = Utilities.getResizedBitmap(mbitmap,800);
        setLocal_photo(mbitmap);
    }


}
