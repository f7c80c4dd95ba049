/*
 * Checked exception extending NetworkException that adds no fields or message.
 */
package ValreLin;

public class ProcedureException extends NetworkException {
    public ProcedureException() {
        super();
    }
}
