/*
 * Wraps an error code in a record whose raw text always starts with the ignore prefix, so it stays
 * distinct from any real error code. The constructor adds the prefix, and create and empty both go
 * back through it. The format checker uses a catch-everything pattern, so appends are not held to
 * the error code format.
 */
package ch.veltavan.ivy.process.model.value;

import ch.veltavan.checking.FormatChecker;
import ch.veltavan.ivy.process.model.value.impl.EventCodeImpl;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public record IgnoredErrorCode(String raw)
	      implements ErrorCode, EventCodeImpl<ErrorCode>
{
  private static final FormatChecker ANY_FORMAT = new FormatChecker("Error code format", ".*");
  public static final String IGNORE_PREFIX = ">> Ignore ";

  public IgnoredErrorCode()
  {
    this(null);
  }

  public IgnoredErrorCode(String raw)
  {
    this.raw = withPrefix(raw);
  }

  /**
   * Null or blank input gives the bare prefix. An existing prefix is kept as it is, so re-creating
   * from a raw value (as append does through create) does not double it: "foo" becomes ">> Ignore
   * foo", and ">> Ignore foo" stays unchanged.
   */
  private static String withPrefix(String value)
  {
    if (StringUtils.isBlank(value))
    {
      return IGNORE_PREFIX;
    }
    if (Strings.CS.startsWith(value, IGNORE_PREFIX))
    {
      return value;
    }
    return IGNORE_PREFIX + value;
  }

  @Override
  public FormatChecker getFormatChecker()
  {
    return ANY_FORMAT;
  }

  @Override
  public ErrorCode create(String eventCode)
  {
    return new IgnoredErrorCode(eventCode);
  }

  @Override
  public ErrorCode empty()
  {
    return new IgnoredErrorCode();
  }

  @Override
  public String toString()
  {
    return raw;
  }
}
