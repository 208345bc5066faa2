// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.shared;

/** Codes of the errors that data types report when a text cannot be converted. */
public final class ErrorCodes
{
  public static final String ERROR_CODE_BAD_FORMAT = "BadFormat";
  public static final String ERROR_CODE_BAD_NUMBER_FORMAT = "BadNumberFormat";
  public static final String ERROR_CODE_BAD_DOUBLE_FORMAT = "BadDoubleFormat";
  public static final String ERROR_CODE_BAD_DOUBLE_OR_LONG_FORMAT = "BadDoubleOrLongFormat";
  public static final String ERROR_CODE_BAD_DATE_FORMAT = "BadDateFormat";
  public static final String ERROR_CODE_INTEGER_OVERFLOW_FORMAT = "IntegerOverflow";
  public static final String ERROR_CODE_VALUE_DOES_NOT_MATCH = "ValueDoesNotMatch";
  public static final String ERROR_CODE_OUT_OF_RANGE = "OutOfRange";

  private ErrorCodes()
  {
  }
}
