/*
 * Holds a fixed table of US, Canadian and Mexican subdivisions, each pairing a country tag, a
 * short code and a display name, and offers two lookups over it. get_States builds the table,
 * GetStateInitials maps a name to its code, and GetFullStateName maps a code to a "code - name"
 * label. Both lookups rebuild the whole table on each call and scan it in order, returning the
 * first entry that fits. Country tags are compared case-sensitively, so callers must pass "USA",
 * "CANADA" or "MEXICO" exactly as written here.
 */
package Models;

import java.util.ArrayList;
import java.util.List;

public class StateClass
{
    /**
     * Display name, matched by GetStateInitials and placed after the code by GetFullStateName.
     */
    public String Name;
    /**
     * Short code, not unique across countries (CA, HI and NL each appear under two countries), so
     * every lookup pairs it with Country.
     */
    public String Initials;
    /**
     * Country tag, always upper case in the table below.
     */
    public String Country;

    /**
     * Arguments come in the order country, code, name, which differs from the field order above;
     * swapping the last two would silently put names into Initials.
     */
    public StateClass(String Country_p, String shortName_p, String name_p)
    {
        this.Name = name_p;
        this.Initials = shortName_p;
        this.Country = Country_p;
    }

    /**
     * Builds a new list of 101 entries on every call, grouped USA, then Canada, then Mexico.
     * Because the list is fresh, a caller may add or remove entries without affecting later calls,
     * but each lookup pays for rebuilding it.
     */
    public static List<StateClass> get_States()
    {
        List<StateClass> temp = new ArrayList<StateClass>();
        temp.add(new StateClass("USA","U.S","Government"));
        temp.add(new StateClass("USA","AK","Alaska"));
        temp.add(new StateClass("USA","AL","Alabama"));
        temp.add(new StateClass("USA","AR","Arkansas"));
        temp.add(new StateClass("USA","AS","American Samoa"));
        temp.add(new StateClass("USA","AZ","Arizona"));
        temp.add(new StateClass("USA","CA","California"));
        temp.add(new StateClass("USA","CO","Colorado"));
        temp.add(new StateClass("USA","CT","Connecticut"));
        temp.add(new StateClass("USA","DC","District of Columbia"));
        temp.add(new StateClass("USA","DE","Delaware"));
        temp.add(new StateClass("USA","FL","Florida"));
        temp.add(new StateClass("USA","GA","Georgia"));
        temp.add(new StateClass("USA","GU","Guam"));
        temp.add(new StateClass("USA","HI","Hawaii"));
        temp.add(new StateClass("USA","IA","Iowa"));
        temp.add(new StateClass("USA","ID","Idaho"));
        temp.add(new StateClass("USA","IL","Illinois"));
        temp.add(new StateClass("USA","IN","Indiana"));
        temp.add(new StateClass("USA","KS","Kansas"));
        temp.add(new StateClass("USA","KY","Kentucky"));
        temp.add(new StateClass("USA","LA","Louisiana"));
        temp.add(new StateClass("USA","MA","Massachusetts"));
        temp.add(new StateClass("USA","MD","Maryland"));
        temp.add(new StateClass("USA","ME","Maine"));
        temp.add(new StateClass("USA","MI","Michigan"));
        temp.add(new StateClass("USA","MN","Minnesota"));
        temp.add(new StateClass("USA","MO","Missouri"));
        temp.add(new StateClass("USA","MS","Mississippi"));
        temp.add(new StateClass("USA","MT","Montana"));
        temp.add(new StateClass("USA","NC","North Carolina"));
        temp.add(new StateClass("USA","ND","North Dakota"));
        temp.add(new StateClass("USA","NE","Nebraska"));
        temp.add(new StateClass("USA","NH","New Hampshire"));
        temp.add(new StateClass("USA","NJ","New Jersey"));
        temp.add(new StateClass("USA","NM","New Mexico"));
        temp.add(new StateClass("USA","NV","Nevada"));
        temp.add(new StateClass("USA","NY","New York"));
        temp.add(new StateClass("USA","OH","Ohio"));
        temp.add(new StateClass("USA","OK","Oklahoma"));
        temp.add(new StateClass("USA","OR","Oregon"));
        temp.add(new StateClass("USA","PA","Pennsylvania"));
        temp.add(new StateClass("USA","PR","Puerto Rico"));
        temp.add(new StateClass("USA","RI","Rhode Island"));
        temp.add(new StateClass("USA","SC","South Carolina"));
        temp.add(new StateClass("USA","SD","South Dakota"));
        temp.add(new StateClass("USA","TN","Tennessee"));
        temp.add(new StateClass("USA","TX","Texas"));
        temp.add(new StateClass("USA","UT","Utah"));
        temp.add(new StateClass("USA","VA","Virginia"));
        temp.add(new StateClass("USA","VI","Virgin Islands"));
        temp.add(new StateClass("USA","VT","Vermont"));
        temp.add(new StateClass("USA","WA","Washington"));
        temp.add(new StateClass("USA","WI","Wisconsin"));
        temp.add(new StateClass("USA","WV","West Virginia"));
        temp.add(new StateClass("USA","WY","Wyoming"));

        temp.add(new StateClass("CANADA", "AB","Alberta"));
        temp.add(new StateClass("CANADA", "BC","British Columbia"));
        temp.add(new StateClass("CANADA", "MB","Manitoba"));
        temp.add(new StateClass("CANADA", "NB","New Brunswick"));
        temp.add(new StateClass("CANADA", "NL","Newfoundland and Labrador"));
        temp.add(new StateClass("CANADA", "NT","Northwest Territories"));
        temp.add(new StateClass("CANADA", "NS","Nova Scotia"));
        temp.add(new StateClass("CANADA", "NU","Nunavut"));
        temp.add(new StateClass("CANADA", "PE","Prince Edward Island"));
        temp.add(new StateClass("CANADA", "SK","Saskatchewan"));
        temp.add(new StateClass("CANADA", "ON","Ontario"));
        temp.add(new StateClass("CANADA", "QC","Quebec"));
        temp.add(new StateClass("CANADA", "YT","Yukon"));

        temp.add(new StateClass("MEXICO","AG","Aguascalientes"));
        temp.add(new StateClass("MEXICO","BN","Baja California"));
        temp.add(new StateClass("MEXICO","BS","Baja California Sur"));
        temp.add(new StateClass("MEXICO","CM","Campeche"));
        temp.add(new StateClass("MEXICO","CP","Chiapas"));
        temp.add(new StateClass("MEXICO","CH","Chihuahua"));
        temp.add(new StateClass("MEXICO","CA","Coahuila"));
        temp.add(new StateClass("MEXICO","CL","Colima"));
        temp.add(new StateClass("MEXICO","DF","Federal District"));
        temp.add(new StateClass("MEXICO","DU","Durango"));
        temp.add(new StateClass("MEXICO","GT","Guanajuato"));
        temp.add(new StateClass("MEXICO","GR","Guerrero"));
        temp.add(new StateClass("MEXICO","HI","Hidalgo"));
        temp.add(new StateClass("MEXICO","JA","Jalisco"));
        temp.add(new StateClass("MEXICO","MX","México"));
        temp.add(new StateClass("MEXICO","MC","Michoacán"));
        temp.add(new StateClass("MEXICO","MR","Morelos"));
        temp.add(new StateClass("MEXICO","NA","Nayarit"));
        temp.add(new StateClass("MEXICO","NL","Nuevo León"));
        temp.add(new StateClass("MEXICO","OA","Oaxaca"));
        temp.add(new StateClass("MEXICO","PU","Puebla"));
        temp.add(new StateClass("MEXICO","QE","Querétaro"));
        temp.add(new StateClass("MEXICO","QR","Quintana Roo"));
        temp.add(new StateClass("MEXICO","SL","San Luis Potosí"));
        temp.add(new StateClass("MEXICO","SI","Sinaloa"));
        temp.add(new StateClass("MEXICO","SO","Sonora"));
        temp.add(new StateClass("MEXICO","TB","Tabasco"));
        temp.add(new StateClass("MEXICO","TM","Tamaulipas"));
        temp.add(new StateClass("MEXICO","TL","Tlaxcala"));
        temp.add(new StateClass("MEXICO","VE","Veracruz"));
        temp.add(new StateClass("MEXICO","YU","Yucatán"));
        temp.add(new StateClass("MEXICO","ZA","Zacatecas"));
        return temp;
    }

    public static String GetStateInitials(String country_p, String name_p)
    {
        // Linear scan over the table; & does not short-circuit, so both comparisons run for each
        // entry. Example: ("USA", "Texas") returns "TX", while ("CANADA", "Texas") finds no match.
        for(StateClass item : get_States())
        {
            if(item.Name.equals(name_p) & item.Country.equals(country_p))
            { return item.Initials; }
        }
        // Null when no entry matches both name and country, which includes differences in case or
        // accents, so "Queretaro" or "Mexico" as the country find nothing; callers must handle
        // null.
        return null;
    }

    public static String GetFullStateName(String country_p, String initials)
    {
        for(StateClass item : get_States())
        {
            // The country check resolves shared codes. Example: ("CANADA", "NL") returns "NL -
            // Newfoundland and Labrador", while ("MEXICO", "NL") returns "NL - Nuevo León".
            if(item.Initials.equals(initials) & item.Country.equals(country_p))
            { return item.Initials+" - "+item.Name; }
        }
        // Null when the code is unknown for that country.
        return null;
    }
}
