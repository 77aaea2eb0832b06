/* Stand-in for the Kingdee Cosmic platform (kd.bos): a business exception (unchecked). */
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
