/*
 * Unchecked exception for a value that failed a format check, keeping the rejected value for
 * callers.
 */
package ch.veltavan.checking;

import ch.veltavan.util.IvyRuntimeException;

public class InvalidFormatException extends IvyRuntimeException
{
  private static final long serialVersionUID = -546411514745435874L;
  private Object invalidObject;
  
  public InvalidFormatException() {
  }

  public InvalidFormatException(Object invalid) {
    super("<"+invalid+"> has wrong format.");
    this.invalidObject = invalid;
  }
  
  public InvalidFormatException(Object invalid, String formatName) {
    this(invalid, formatName, null);
  }
  
  /**
   * Example: invalid "a b", formatName "Name" and reason null give "<a b> didn't match format:
   * <Name>"; a non-null reason appends ". Reason: " and the reason.
   */
  public InvalidFormatException(Object invalid, String formatName, String reason) {
    super("<" + invalid + "> didn't match format: <" + formatName+ ">"+
        (reason == null ? "" : ". Reason: "+reason));
    this.invalidObject = invalid;
  }
  
  public Object getInvalidObject() {
    return invalidObject;
  }

}
