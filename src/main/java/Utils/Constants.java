package Utils;

public class Constants {
    // Key of the VIN in the vehicle-data reply {MakeName, ModelName, Year, EngineDescription, VIN}.
    public static final String VIN = "VIN";
}
