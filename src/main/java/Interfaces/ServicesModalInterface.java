package Interfaces;

import Models.Service.Light;

import java.util.HashMap;

/**
 * Receiver for modal saves; both methods identify their target by the service's position in the
 * list, and modal is the modal code of the dialog that saves.
 */
public interface ServicesModalInterface {
    void lightModalSave(HashMap<Integer, Light> lights, int selectedServicePosition, int modal, int res_id);
    void modalSave(String data, int selectedServicePosition, int modal);
}
