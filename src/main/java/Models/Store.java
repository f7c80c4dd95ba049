package Models;

import ValreLin.ProcedureException;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store of the user, with the procedures loaded for it. selectedProcedure is a list index.
 */
public class Store {

    public static final String ID = "id";
    public static final String NAME = "name";
    private String id;
    private String name;
    private List<Procedure> procedures = new ArrayList<Procedure>();
    private int selectedProcedure;

    public Store(JSONObject jsonStore) throws JSONException {
        id = jsonStore.getString(ID);
        name = jsonStore.getString(NAME);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Procedure> getProcedures() {
        return procedures;
    }

    /**
     * Replaces the procedures with those of the reply, a JSON array of {id, name, description}. A
     * reply that is not such an array throws ProcedureException and keeps the old list.
     */
    public void loadProceduresFromString(String response) throws ProcedureException {
        try {
            JSONArray jsonProcedures = new JSONArray(response);
            List<Procedure> temp = new ArrayList<Procedure>();
            for (int i = 0; i < jsonProcedures.length(); i++) {
                Procedure procedure = new Procedure();
                procedure.loadProcedureFromJSON(jsonProcedures.getJSONObject(i));
                temp.add(procedure);
            }
            procedures = temp;
        } catch (JSONException je) {
            Log.d("StringToProcedures", je.getMessage(), je);
            throw new ProcedureException();
        }
    }

    public Procedure getSelectedProcedure() {
        return procedures.get(selectedProcedure);
    }

    public void setSelectedProcedure(int index) {
        selectedProcedure = index;
    }
}
