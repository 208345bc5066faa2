package ch.veltavan.ivy.process.model.value;

import ch.veltavan.checking.FormatChecker;

import org.apache.commons.lang3.StringUtils;

/**
 * Error code whose value always starts with the ignore prefix. Its format check accepts any
 * string, so the value validates despite the spaces and the ">>" marker.
 */
public class IgnoredErrorCode extends ErrorCode
{
  private static final FormatChecker ANY_FORMAT = new FormatChecker("Error code format", ".*");
  public static final String IGNORE_PREFIX=">> Ignore ";

  public IgnoredErrorCode()
  {
    this(null);
  }

  public IgnoredErrorCode(String value)
  {
    super(withPrefix(value));
  }

  private static String withPrefix(String value)
  {
    // Null or blank input gives the bare prefix, and an already prefixed value is kept as is, so
    // the prefix is never doubled.
    if (StringUtils.isBlank(value))
    {
      return IGNORE_PREFIX;
    }
    if (StringUtils.startsWith(value,IGNORE_PREFIX))
    {
      return value;
    }
    return IGNORE_PREFIX+value;
  }
  
  @Override
  protected FormatChecker getFormatChecker()
  {
    return ANY_FORMAT;
  }
}
