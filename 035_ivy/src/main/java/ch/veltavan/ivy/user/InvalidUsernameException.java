/*
 * Exception for an invalid username, extending IvyRuntimeException with a no-argument and a
 * message constructor.
 */
package ch.veltavan.ivy.user;

import ch.veltavan.util.IvyRuntimeException;

public class InvalidUsernameException extends IvyRuntimeException {

    private static final long serialVersionUID = -8111832482326230109L;

    public InvalidUsernameException() {
        super();
    }

    public InvalidUsernameException(String message) {
        super(message);
    }

}
