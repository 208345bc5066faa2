/*
 * Exception for an invalid additional property name, extending IvyRuntimeException with a
 * no-argument and a message constructor.
 */
package ch.veltavan.ivy.user;

import ch.veltavan.util.IvyRuntimeException;

public class InvalidPropertyNameException extends IvyRuntimeException {

    private static final long serialVersionUID = 7824035169122808211L;

    public InvalidPropertyNameException() {
        super();
    }

    public InvalidPropertyNameException(String message) {
        super(message);
    }

}
