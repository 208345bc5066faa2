/*
 * Marks an error code as ignored by storing it behind a fixed prefix, and accepts any text because
 * the prefix itself fails ErrorCode's format.
 */
package ch.veltavan.ivy.process.model.value;

import ch.veltavan.checking.FormatChecker;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class IgnoredErrorCode extends ErrorCode
{
  private static final FormatChecker ANY_FORMAT = new FormatChecker("Error code format", ".*");

  public static final String IGNORE_PREFIX = ">> Ignore ";

  public IgnoredErrorCode()
  {
    this(null);
  }

  public IgnoredErrorCode(String code)
  {
    super(withPrefix(code));
  }

  /**
   * Blank or null gives the bare prefix, an already prefixed value is kept so it is not doubled,
   * and "foo" becomes ">> Ignore foo".
   */
  private static String withPrefix(String code)
  {
    if (StringUtils.isBlank(code))
    {
      return IGNORE_PREFIX;
    }
    else if (Strings.CS.startsWith(code, IGNORE_PREFIX))
    {
      return code;
    }
    return IGNORE_PREFIX + code;
  }

  @Override
  protected FormatChecker getFormatChecker()
  {
    return ANY_FORMAT;
  }

}
