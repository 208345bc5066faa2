/*
 * Holds an immutable poll schedule built only through static factories. At most one of a fixed
 * delay, a cron expression or a variable name is set, and the all-null instance means disabled.
 * Daily times are stored as cron expressions, and Ivy Duration and Time values are converted to
 * java.time first. asDefinedByExpression tries number, duration, time, cron and ivy.var.* formats
 * in that order, and asDefinedByIvyScript evaluates a script and sends its result type to the
 * matching factory.
 */
package ch.veltavan.ivy.process.beans.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.job.cron.CronExpression;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.Time;

import java.time.Duration;
import java.time.LocalTime;

import org.apache.commons.lang3.StringUtils;

final class PollConfig
{
  final Duration delay;
  final CronExpression cronExpression;
  final String variableName;
 
  static final PollConfig DEFAULT = every(Duration.ofMinutes(1));
  /**
   * Shared all-null instance returned by disable() for blank expressions and null script results.
   */
  static final PollConfig DISABLED=new PollConfig();
  
   private PollConfig()
  {
    this(null, null, null);
  }
  private PollConfig(Duration delay)
  {
    this(delay, null, null);
  }
  private PollConfig(CronExpression cronExpression)
  {
    this(null, cronExpression, null);
  }
  private PollConfig(String variableName)
  {
    this(null, null, variableName);
  }
  /**
   * The other constructors delegate here, and each factory passes at most one non-null argument.
   */
  private PollConfig(Duration delay, CronExpression cronExpression, String variableName)
  {
    this.delay = delay;
    this.cronExpression = cronExpression;
    this.variableName = variableName;
  }

  static PollConfig every(Duration delay)
  {
    API.checkParameterNotNull(delay, "delay");
    // Zero is rejected as well, so Duration.ZERO and Duration.ofSeconds(-5) both throw
    // IllegalArgumentException.
    if (delay.isNegative() || delay.isZero())
    {
      throw new IllegalArgumentException("Parameter delay must not be negative or zero but was "+delay);
    }
    return new PollConfig(delay);
  }

  static PollConfig every(ch.veltavan.ivy.scripting.objects.Duration delay)
  {
    API.checkParameterNotNull(delay, "delay");
    return every(ivyToJava(delay));
  }

  static PollConfig dailyAt(LocalTime time)
  {
    API.checkParameterNotNull(time, "time");
    // A daily time leaves delay null and is kept only as cronExpression.
    return atCron(CronExpression.dailyAt(time));
  }

  static PollConfig dailyAt(Time time)
  {
    API.checkParameterNotNull(time, "time");
    return dailyAt(ivyToJava(time));
  }

  static PollConfig atCron(String cron)
  {
    // Blank input is rejected here; parseCron below relies on CronExpression.parse throwing
    // IllegalArgumentException for bad syntax.
    API.checkParameterNotBlank(cron, "cron");
    return atCron(CronExpression.parse(cron));
  }

  private static PollConfig atCron(CronExpression cron)
  {
    return new PollConfig(cron);
  }

  static PollConfig asDefinedByVariable(String variableName)
  {
    API.checkParameterNotBlank(variableName, "variableName");
    return new PollConfig(variableName);
  }
  
  static PollConfig asDefinedByExpression(String expression)
  {
    API.checkParameterNotNull(expression, "expression");
    // Blank input means disabled here, whereas atCron and asDefinedByVariable reject blank input.
    if (StringUtils.isBlank(expression)) {
      return disable();
    }

    // The number is tried first, so "300" gives a 300-second delay. "0" or "-5" are not positive
    // and fall through to the next parsers.
    Long seconds = parseNumber(expression);
    if (seconds != null && seconds > 0)
    {
      return every(Duration.ofSeconds(seconds));
    }

    // Zero or negative durations also fall through instead of throwing.
    Duration d = parseDuration(expression);
    if (d != null && !d.isNegative() && !d.isZero())
    {
      return every(d);
    }

    LocalTime time = parseTime(expression);
    if (time != null)
    {
      return dailyAt(time);
    }
    
    CronExpression cron = parseCron(expression);
    if (cron != null)
    {
      return atCron(cron);
    }

    // Tried last; "ivy.var.myPollInterval" is stored as the variable name myPollInterval.
    String v = parseVariable(expression);
    if (v != null)
    {
      return asDefinedByVariable(v);
    }
    throw new IllegalArgumentException("Cannot parse expression '"+expression+"'. It must either be blank, a positive number, a positive duration, a time, a cron or a ivy.var.* expression.");
  }

  /**
   * Variable references are detected before evaluation, so "ivy.var.x" is stored as a name instead
   * of being executed to its current value.
   */
  public static PollConfig asDefinedByIvyScript(IIvyScriptEngine engine, String ivyScriptExpression) throws IvyScriptRuntimeException, IvyScriptParserException
  {
    API.checkParameterNotNull(engine, "engine");
    API.checkParameterNotNull(ivyScriptExpression, "ivyScriptExpression");

    String v = parseVariable(ivyScriptExpression);
    if (v != null)
    {
      return asDefinedByVariable(v);
    }
    // A null result disables polling; types not matched below are converted with toString and
    // parsed by asDefinedByExpression.
    Object result = engine.execute(ivyScriptExpression);
    if (result == null)
    {
      return disable();
    }
    if (result instanceof Number nb)
    {
      // Unlike asDefinedByExpression, zero or negative numbers are not skipped and make every()
      // throw. A fractional value such as 2.9 is truncated to 2 seconds.
      return every(Duration.ofSeconds(nb.longValue()));
    }
    if (result instanceof Duration d)
    {
      return every(d);
    }
    if (result instanceof ch.veltavan.ivy.scripting.objects.Duration d)
    {
      return every(d);
    }
    if (result instanceof LocalTime lt)
    {
      return dailyAt(lt);
    }
    if (result instanceof Time t)
    {
      return dailyAt(t);
    }
    return asDefinedByExpression(result.toString());
  }
  
  static PollConfig disable()
  {
    return DISABLED;
  }
  
  /**
   * Accepts plain integers only: "5 min", "1.5" and " 5" give null, because parseLong does not
   * trim.
   */
  private static Long parseNumber(String expression)
  {
    try
    {
      return Long.parseLong(expression);
    }
    catch (NumberFormatException ex)
    {
      return null;
    }
  }
  
  /**
   * Relies on the Ivy Duration constructor throwing IllegalArgumentException for unreadable text;
   * other exception types propagate to the caller.
   */
  private static Duration parseDuration(String expression)
  {
    try
    {
      ch.veltavan.ivy.scripting.objects.Duration d = new ch.veltavan.ivy.scripting.objects.Duration(expression);
      return ivyToJava(d);
    }
    catch (IllegalArgumentException ex)
    {
      return null;
    }
  }
  
  private static LocalTime parseTime(String expression)
  {
    try
    {
      Time t = new Time(expression);
      return ivyToJava(t);
    }
    catch (IllegalArgumentException ex)
    {
      return null;
    }
  }
  
  private static CronExpression parseCron(String expression)
  {
    try
    {
      return CronExpression.parse(expression);
    }
    catch (IllegalArgumentException ex)
    {
      return null;
    }
  }
  
  /**
   * Trims, splits on dots and requires exactly three parts. " ivy.var.poll " gives "poll", while
   * "ivy.var.a.b", "ivy.vars.x" and "ivy.var." give null, since split drops the trailing empty
   * part.
   */
  private static String parseVariable(String expression)
  {
    expression = expression.trim();
    // "ivy.x.y"
    String[] parts = expression.split("\\.");
    if (parts.length != 3)
    {
      return null;
    }
    if ("ivy".equals(parts[0].trim()) && "var".equals(parts[1].trim()))
    {
      return parts[2].trim(); // onlyTheVar = "y"
    }
    return null;
  }

  /**
   * Only hours, minutes and seconds are carried over.
   */
  private static LocalTime ivyToJava(Time t)
  {
    return LocalTime.of(t.getHours(), t.getMinutes(), t.getSeconds());
  }

  /**
   * Treats toNumber() as a count of whole seconds.
   */
  private static Duration ivyToJava(ch.veltavan.ivy.scripting.objects.Duration d)
  {
    return Duration.ofSeconds(d.toNumber());
  }
  
}
