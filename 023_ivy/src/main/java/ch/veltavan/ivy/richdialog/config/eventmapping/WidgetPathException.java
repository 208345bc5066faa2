package ch.veltavan.ivy.richdialog.config.eventmapping;

import ch.veltavan.util.IvyRuntimeException;

/**
 * Exception thrown when something goes wrong while working with a {@link WidgetPath}.
 */
public class WidgetPathException extends IvyRuntimeException {

  private static final long serialVersionUID = 7214874300701941557L;
  
  /**
   * Unchecked, so methods such as mount, navigate and getChildPath can throw it without declaring
   * it.
   */
  public WidgetPathException(String message) {
    super(message);
  }
}
