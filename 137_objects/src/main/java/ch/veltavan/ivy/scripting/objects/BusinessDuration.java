package ch.veltavan.ivy.scripting.objects;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.scripting.objects.util.IIvyObjectVisitor;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.objects.util.Mutable;

import java.io.IOException;

/**
 * A length of working time (time that counts in a business calendar), in hours, minutes and
 * seconds. Hours do not carry over into days, since a working day has no fixed length. Instances of
 * this class are unmodifiable (immutable).<br>
 * The parts are kept as given (e.g. 0 hours and 90 minutes); {@link #normalize()} carries them over
 * so that minutes and seconds lie in 0..59. The arithmetic methods return normalized results, where a
 * negative business duration has all parts zero or negative.
 */
@Mutable(false)
@PublicAPI
public final class BusinessDuration implements IIvyDataObject, Comparable<BusinessDuration>
{
  private static final long serialVersionUID = 1L;

  /**
   * Represents an undefined business duration (of zero length).
   */
  @PublicAPI
  public static final BusinessDuration UNINITIALIZED_BUSINESS_DURATION = new BusinessDuration(0L);

  private final int hours;
  private final int minutes;
  private final int seconds;

  /**
   * @param durationInSeconds the length in seconds, split into normalized hours, minutes and seconds
   */
  @PublicAPI
  public BusinessDuration(long durationInSeconds)
  {
    // Division truncates toward zero, so every part keeps the sign of the whole.
    hours = Math.toIntExact(durationInSeconds / 3600);
    minutes = (int) (durationInSeconds % 3600 / 60);
    seconds = (int) (durationInSeconds % 60);
  }

  /**
   * @param hours hours
   * @param minutes minutes
   * @param seconds seconds
   */
  @PublicAPI
  public BusinessDuration(int hours, int minutes, int seconds)
  {
    this.hours = hours;
    this.minutes = minutes;
    this.seconds = seconds;
  }

  @PublicAPI
  public int getHours()
  {
    return hours;
  }

  @PublicAPI
  public int getMinutes()
  {
    return minutes;
  }

  @PublicAPI
  public int getSeconds()
  {
    return seconds;
  }

  /**
   * @return the length in seconds
   */
  @PublicAPI
  public long toNumber()
  {
    return hours * 3600L + minutes * 60L + seconds;
  }

  /**
   * @return the same length with the parts carried over, e.g. 0h 90m 75s gives 1h 31m 15s
   */
  @PublicAPI
  public BusinessDuration normalize()
  {
    return new BusinessDuration(toNumber());
  }

  @PublicAPI
  public BusinessDuration add(BusinessDuration other)
  {
    return new BusinessDuration(toNumber() + other.toNumber());
  }

  @PublicAPI
  public BusinessDuration subtract(BusinessDuration other)
  {
    return new BusinessDuration(toNumber() - other.toNumber());
  }

  /**
   * @param factor the factor
   * @return this business duration multiplied, rounded to whole seconds
   */
  @PublicAPI
  public BusinessDuration multiply(Number factor)
  {
    return new BusinessDuration(Math.round(toNumber() * factor.doubleValue()));
  }

  /**
   * @param divisor the divisor
   * @return this business duration divided, rounded to whole seconds
   */
  @PublicAPI
  public BusinessDuration divide(Number divisor)
  {
    double d = divisor.doubleValue();
    if (d == 0)
    {
      throw new ArithmeticException("Division of a business duration by zero");
    }
    return new BusinessDuration(Math.round(toNumber() / d));
  }

  /**
   * Formats this business duration with the default format of the current script object
   * environment.
   *
   * @return the formatted business duration
   */
  @PublicAPI
  public String format()
  {
    return format(null);
  }

  /**
   * @param pattern format pattern or name
   * @return the formatted business duration
   * @see ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment#format(String, Object)
   */
  @PublicAPI
  public String format(String pattern)
  {
    return IIvyScriptObjectEnvironment.current().format(pattern, this);
  }

  @PublicAPI
  @Override
  public int compareTo(BusinessDuration other)
  {
    return Long.compare(toNumber(), other.toNumber());
  }

  @PublicAPI
  @Override
  public boolean equals(Object object)
  {
    if (this == object)
    {
      return true;
    }
    return object instanceof BusinessDuration other && toNumber() == other.toNumber();
  }

  @PublicAPI
  @Override
  public int hashCode()
  {
    return Long.hashCode(toNumber());
  }

  /**
   * @return the normalized hours, minutes and seconds, e.g. "8h 30m 0s" (negative: "-8h 30m 0s")
   */
  @PublicAPI
  @Override
  public String toString()
  {
    BusinessDuration n = normalize();
    String sign = toNumber() < 0 ? "-" : "";
    return sign + Math.abs(n.hours) + "h " + Math.abs(n.minutes) + "m " + Math.abs(n.seconds) + "s";
  }

  /**
   * If this is {@link #UNINITIALIZED_BUSINESS_DURATION}, this is returned.
   */
  @PublicAPI
  @Override
  public BusinessDuration clone()
  {
    if (this == UNINITIALIZED_BUSINESS_DURATION)
    {
      return this;
    }
    return new BusinessDuration(hours, minutes, seconds);
  }

  @Override
  public BusinessDuration deepClone()
  {
    return clone();
  }

  @Override
  public <T> T acceptVisitor(IIvyObjectVisitor<T> visitor) throws IOException
  {
    return visitor.visitBusinessDuration(this);
  }
}
