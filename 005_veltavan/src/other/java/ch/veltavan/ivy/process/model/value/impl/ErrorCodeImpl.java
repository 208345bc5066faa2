/*
 * Implements error codes as a record over the raw string. It plugs a fixed format checker into the
 * shared event code defaults for splitting, matching, normalizing and appending. Only the format
 * checker, create and empty are specific to this record. Every derived code goes through create,
 * so each result is a new ErrorCodeImpl, apart from the shared empty code.
 */
package ch.veltavan.ivy.process.model.value.impl;

import ch.veltavan.checking.FormatChecker;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.EventCode;

public record ErrorCodeImpl(String raw)
	      implements ErrorCode, EventCodeImpl<ErrorCode>
{
  private static final String JAVA_IDENTIFIER_OR_WILDCARD_PATTERN = "("+CommonFormats.JAVA_IDENTIFIER.getPattern()+"|\\"+EventCode.WILDCARD_STRING+")";
  private static final String CHILD_EVENT_CODE_OR_WILDCARD_PATTERN = "([\\p{Alnum}_]+|\\"+EventCode.WILDCARD_STRING+")";

  /**
   * Accepts an empty code, or a first part that is a Java identifier or "*", followed by
   * ':'-separated parts made of letters, digits and underscores or a lone "*". So
   * "ivy:error:system" is valid, while "error:syst*" is not, because a wildcard must be a whole
   * part.
   */
  private static final FormatChecker ERROR_CODE_FORMAT = new FormatChecker("Error code format", "$|(" +JAVA_IDENTIFIER_OR_WILDCARD_PATTERN + "(\\"+EventCode.SEPARATOR + CHILD_EVENT_CODE_OR_WILDCARD_PATTERN + ")*)");

  public static boolean isValid(String errorCode)
  {
    return new ErrorCodeImpl(errorCode).isValid();
  }

  public static String getValidationMessage(String errorCode)
  {
    return new ErrorCodeImpl(errorCode).getValidationMessage();
  }

  @Override
  public FormatChecker getFormatChecker()
  {
    return ERROR_CODE_FORMAT;
  }

  @Override
  public ErrorCodeImpl empty()
  {
    // Returns the shared EMPTY constant; the cast holds because ErrorCode.of builds an
    // ErrorCodeImpl.
    return (ErrorCodeImpl)ErrorCode.EMPTY;
  }

  @Override
  public ErrorCodeImpl create(String errorCode)
  {
    return new ErrorCodeImpl(errorCode);
  }

  @Override
  public String toString()
  {
    return raw;
  }
}
