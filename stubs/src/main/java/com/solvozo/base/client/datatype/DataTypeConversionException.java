// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.datatype;

import com.solvozo.base.shared.ErrorObject;

/** A text could not be converted to a value; the error object tells why. */
public class DataTypeConversionException extends Exception
{
  private static final long serialVersionUID = 1L;

  private final ErrorObject errorObject;

  public DataTypeConversionException(String message, ErrorObject errorObject)
  {
    this(message, null, errorObject);
  }

  public DataTypeConversionException(String message, Throwable cause, ErrorObject errorObject)
  {
    super(message, cause);
    this.errorObject = errorObject;
  }

  public ErrorObject getErrorObject()
  {
    return errorObject;
  }
}
