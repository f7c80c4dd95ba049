/*
 * Checked exception subtype of CherryBaseException, also without message or cause.
 */
package ValreLin;

public class NetworkException extends CherryBaseException {
    public NetworkException() {
        super();
    }
}
