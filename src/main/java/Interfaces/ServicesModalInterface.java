package Interfaces;

import Models.Service.Light;

import java.util.HashMap;

/**
 * Receiver for modal saves; both methods identify their target by service and procedure ids.
 */
public interface ServicesModalInterface {
    void lightModalSave(HashMap<Integer, Light> lights, int serviceId, int procedureId, int collectionType);
    void modalSave(String modalId, int serviceId, int procedureId);
}
