/*
 * Plain public-field holder for one service record, with numeric values as ints and three image
 * URL strings.
 */
package Models.Service;

public class ServiceAux {
    public int inspection_id;
    public int id;
    public String item_type;
    public int qty;
    public int min_price;
    public int max_price;
    public String comment;
    public String image_medium_url;
    public String image_thumb_url;
    public String image_url;
    public String service_name;
    public String service_id;
    public int status;
}
