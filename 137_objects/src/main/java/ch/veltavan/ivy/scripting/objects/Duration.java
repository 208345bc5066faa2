package ch.veltavan.ivy.scripting.objects;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.scripting.objects.util.IIvyObjectVisitor;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.objects.util.Mutable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A length of time in years, months, days, hours, minutes and seconds. Instances of this class are
 * unmodifiable (immutable).<br>
 * <br>
 * The parts are normalized: seconds and minutes lie within 0..59, hours within 0..23 and months
 * within 0..11, carrying over into the next bigger part (days never carry into months, because a
 * month has no fixed number of days). A negative duration has all parts zero or negative.<br>
 * <br>
 * For {@link #toNumber()} a year counts 365 days and a month 30 days.
 */
@Mutable(false)
@PublicAPI
public final class Duration implements IIvyDataObject, Comparable<Duration>
{
  private static final long serialVersionUID = 1L;

  private static final long SECONDS_PER_MINUTE = 60L;
  private static final long SECONDS_PER_HOUR = 60L * SECONDS_PER_MINUTE;
  private static final long SECONDS_PER_DAY = 24L * SECONDS_PER_HOUR;
  private static final long SECONDS_PER_MONTH = 30L * SECONDS_PER_DAY;
  private static final long SECONDS_PER_YEAR = 365L * SECONDS_PER_DAY;

  /**
   * Represents an undefined duration (of zero length).
   */
  @PublicAPI
  public static final Duration UNINITIALIZED_DURATION = new Duration(0L);

  /**
   * Duration literal: the ISO 8601 form P[n]Y[n]M[n]DT[n]H[n]M[n]S (e.g. P5DT4H20M55S) or a short form
   * without 'P' and 'T', e.g. 10S or 12h20m; letters in any case, optional blanks between the parts
   * and an optional leading '-'. An 'M' before any 'T' or 'H' part means months, after them minutes.
   */
  public static final Pattern PATTERN = Pattern.compile(
          "(?i)(?=.*\\d)\\s*(-)?\\s*P?\\s*(?:(\\d+)\\s*Y)?\\s*(?:(\\d+)\\s*M)?\\s*(?:(\\d+)\\s*D)?\\s*T?\\s*"
                  + "(?:(\\d+)\\s*H)?\\s*(?:(\\d+)\\s*M)?\\s*(?:(\\d+)\\s*S)?\\s*");

  private int years;
  private int months;
  private int days;
  private int hours;
  private int minutes;
  private int seconds;

  /**
   * Creates a duration of the given number of seconds, split into days, hours, minutes and seconds.
   *
   * @param durationInSeconds the length in seconds
   */
  @PublicAPI
  public Duration(long durationInSeconds)
  {
    this(0, 0, 0, 0, 0, durationInSeconds);
  }

  /**
   * Creates a duration from its parts; the parts are normalized (see class comment).
   *
   * @param _years years
   * @param _months months
   * @param _days days
   * @param _hours hours
   * @param _minutes minutes
   * @param _seconds seconds
   */
  @PublicAPI
  public Duration(int _years, int _months, int _days, int _hours, int _minutes, int _seconds)
  {
    this(_years, _months, _days, _hours, _minutes, (long) _seconds);
  }

  private Duration(long _years, long _months, long _days, long _hours, long _minutes, long _seconds)
  {
    long totalMonths = _years * 12L + _months;
    long totalSeconds = _days * SECONDS_PER_DAY + _hours * SECONDS_PER_HOUR + _minutes * SECONDS_PER_MINUTE + _seconds;
    // Parts of different signs cannot both be kept: a negative day part of a positive month part is
    // not representable, so the sign of the bigger part rules and months swallow whole 30 days.
    if (totalMonths > 0 && totalSeconds < 0 || totalMonths < 0 && totalSeconds > 0)
    {
      totalSeconds += totalMonths * SECONDS_PER_MONTH;
      totalMonths = 0;
    }
    // Division truncates toward zero, so every part keeps the sign of the whole.
    years = Math.toIntExact(totalMonths / 12);
    months = (int) (totalMonths % 12);
    days = Math.toIntExact(totalSeconds / SECONDS_PER_DAY);
    long rest = totalSeconds % SECONDS_PER_DAY;
    hours = (int) (rest / SECONDS_PER_HOUR);
    rest %= SECONDS_PER_HOUR;
    minutes = (int) (rest / SECONDS_PER_MINUTE);
    seconds = (int) (rest % SECONDS_PER_MINUTE);
  }

  /**
   * Parses a duration literal (see {@link #PATTERN}), e.g. "P1Y2M3DT4H5M6S", "PT10M30S", "10S" or
   * "12h20m".
   *
   * @param literal the duration literal
   */
  @PublicAPI
  public Duration(String literal)
  {
    this(parse(literal));
  }

  private Duration(long[] parts)
  {
    this(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5]);
  }

  private static long[] parse(String literal)
  {
    Matcher matcher = PATTERN.matcher(literal);
    if (!matcher.matches())
    {
      throw new IllegalArgumentException("Illegal duration format '" + literal
              + "'. Expected P[n]Y[n]M[n]DT[n]H[n]M[n]S, e.g. P5DT4H20M55S or 12h20m.");
    }
    long sign = matcher.group(1) != null ? -1L : 1L;
    long[] parts = new long[6];
    try
    {
      for (int i = 0; i < parts.length; i++)
      {
        String group = matcher.group(i + 2);
        parts[i] = group == null ? 0L : sign * Long.parseLong(group);
      }
    }
    catch (NumberFormatException ex)
    {
      throw new IllegalStateException("Could not parse duration '" + literal + "'. ", ex);
    }
    return parts;
  }

  @PublicAPI
  public int getYears()
  {
    return years;
  }

  @PublicAPI
  public int getMonths()
  {
    return months;
  }

  @PublicAPI
  public int getDays()
  {
    return days;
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
   * @return the length in seconds; a year counts 365 days, a month 30 days
   */
  @PublicAPI
  public long toNumber()
  {
    return years * SECONDS_PER_YEAR + months * SECONDS_PER_MONTH + secondsBelowMonths();
  }

  private long secondsBelowMonths()
  {
    return days * SECONDS_PER_DAY + hours * SECONDS_PER_HOUR + minutes * SECONDS_PER_MINUTE + seconds;
  }

  private long totalMonths()
  {
    return years * 12L + months;
  }

  /**
   * @param other the duration to add
   * @return the part-wise sum
   */
  @PublicAPI
  public Duration add(Duration other)
  {
    return new Duration(0L, totalMonths() + other.totalMonths(), 0L, 0L, 0L, secondsBelowMonths() + other.secondsBelowMonths());
  }

  /**
   * @param other the duration to subtract
   * @return the part-wise difference
   */
  @PublicAPI
  public Duration minus(Duration other)
  {
    return new Duration(0L, totalMonths() - other.totalMonths(), 0L, 0L, 0L, secondsBelowMonths() - other.secondsBelowMonths());
  }

  /**
   * @param factor the factor
   * @return this duration multiplied; the months and the seconds below them are each rounded
   */
  @PublicAPI
  public Duration multiply(Number factor)
  {
    double f = factor.doubleValue();
    return new Duration(0L, Math.round(totalMonths() * f), 0L, 0L, 0L, Math.round(secondsBelowMonths() * f));
  }

  /**
   * @param divisor the divisor
   * @return this duration divided; the months and the seconds below them are each rounded
   */
  @PublicAPI
  public Duration divide(Number divisor)
  {
    double d = divisor.doubleValue();
    if (d == 0)
    {
      throw new ArithmeticException("Division of a duration by zero");
    }
    return new Duration(0L, Math.round(totalMonths() / d), 0L, 0L, 0L, Math.round(secondsBelowMonths() / d));
  }

  /**
   * @return the ISO 8601 form, e.g. "P1Y2M3DT4H5M6S", "-PT30M" or "PT0S" for a zero duration
   */
  @PublicAPI
  public String toIsoFormat()
  {
    if (years == 0 && months == 0 && secondsBelowMonths() == 0)
    {
      return "PT0S";
    }
    boolean negative = years < 0 || months < 0 || secondsBelowMonths() < 0;
    StringBuilder sb = new StringBuilder();
    if (negative)
    {
      sb.append('-');
    }
    sb.append('P');
    appendPart(sb, years, 'Y');
    appendPart(sb, months, 'M');
    appendPart(sb, days, 'D');
    if (hours != 0 || minutes != 0 || seconds != 0)
    {
      sb.append('T');
      appendPart(sb, hours, 'H');
      appendPart(sb, minutes, 'M');
      appendPart(sb, seconds, 'S');
    }
    return sb.toString();
  }

  private static void appendPart(StringBuilder sb, int value, char unit)
  {
    if (value != 0)
    {
      sb.append(Math.abs(value)).append(unit);
    }
  }

  /**
   * Formats this duration with the default format of the current script object environment.
   *
   * @return the formatted duration
   */
  @PublicAPI
  public String format()
  {
    return format(null);
  }

  /**
   * @param pattern format pattern or name
   * @return the formatted duration
   * @see ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment#format(String, Object)
   */
  @PublicAPI
  public String format(String pattern)
  {
    return IIvyScriptObjectEnvironment.current().format(pattern, this);
  }

  /**
   * Compares by {@link #toNumber()}.
   */
  @PublicAPI
  @Override
  public int compareTo(Duration other)
  {
    return Long.compare(toNumber(), other.toNumber());
  }

  /**
   * Two durations are equal if all their (normalized) parts are equal; so one month is not equal to
   * 30 days.
   */
  @PublicAPI
  @Override
  public boolean equals(Object object)
  {
    if (this == object)
    {
      return true;
    }
    if (object instanceof Duration other)
    {
      return years == other.years && months == other.months && days == other.days && hours == other.hours
              && minutes == other.minutes && seconds == other.seconds;
    }
    return false;
  }

  @PublicAPI
  @Override
  public int hashCode()
  {
    return Long.hashCode(toNumber()) * 31 + months;
  }

  /**
   * @return the ISO 8601 form, see {@link #toIsoFormat()}
   */
  @PublicAPI
  @Override
  public String toString()
  {
    return toIsoFormat();
  }

  /**
   * If this is {@link #UNINITIALIZED_DURATION}, this is returned.
   */
  @PublicAPI
  @Override
  public Duration clone()
  {
    if (this == UNINITIALIZED_DURATION)
    {
      return this;
    }
    return new Duration(years, months, days, hours, minutes, seconds);
  }

  @Override
  public Duration deepClone()
  {
    return clone();
  }

  @Override
  public <T> T acceptVisitor(IIvyObjectVisitor<T> visitor) throws Exception
  {
    return visitor.visitDuration(this);
  }
}
