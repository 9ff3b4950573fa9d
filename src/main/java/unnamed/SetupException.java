/*
 * Checked exception that carries only a message string, with no cause.
 */
package unnamed;

public class SetupException extends Exception {

    public SetupException(String str) {
        super(str);
    }
}
