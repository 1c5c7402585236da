/*
 * Final AppException subtype that carries only a message.
 */
package unnamed;

public final class SimpleAppException extends AppException
{
    public SimpleAppException(final String s) {
        super(s);
    }
}
