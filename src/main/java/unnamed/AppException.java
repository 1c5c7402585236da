/*
 * Checked exception that carries only a message and serves as the base for the application's
 * exceptions.
 */
package unnamed;

public class AppException extends Exception
{
    public AppException(final String message) {
        super(message);
    }
}
