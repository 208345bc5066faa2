package ch.veltavan.commandInOut;

import ch.veltavan.util.IvyException;

/**
 * Signals malformed command input. The constructors are package-private, so only this package
 * creates it.
 */
@SuppressWarnings("nls")
public class CommandException extends IvyException {

  private static final long serialVersionUID = 1L;

  /**
   * Constructs a new CommandException without any detail message.
   */
  CommandException() {
    super();
  }

  /**
   * Constructs a new CommandException with the specified detail message.
   * 
   * @param msg The detail message.
   */
  CommandException(String msg) {
    super(msg);
  }
}
