/*
 * Root checked exception type, carrying no message or cause.
 */
package ValreLin;

public class CherryBaseException extends java.lang.Exception {
    public CherryBaseException() {
    }
}
