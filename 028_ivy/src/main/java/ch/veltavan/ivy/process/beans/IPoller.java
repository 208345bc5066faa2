package ch.veltavan.ivy.process.beans;

import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.objects.Time;

import java.time.Duration;
import java.time.LocalTime;

/**
 * Configures the poll strategy an {@link IRunnableProcessStartEventBean} should use for its
 * process start.
 */
public interface IPoller
{
  /**
   * Poll process start in repeated fixed rates. <br>
   * A non-reentrant period is guaranteed, which means that each invocation
   * re-schedules the next run.
   * 
   * @param interval period in which this Poller triggers process starts
   */
  void every(Duration interval);
  
  /**
   * Overloaded Poll process start in repeated fixed rates. <br>
   * A non-reentrant period is guaranteed, which means that each invocation
   * re-schedules the next run.
   * 
   * @param interval period in which this Poller triggers process starts
   */
  void every(ch.veltavan.ivy.scripting.objects.Duration interval);

  /**
   * Daily Poll process start at the chosen time. <br>
   * A non-reentrant period is guaranteed, which means that each invocation
   * re-schedules the next run.
   * 
   * @param at execution time of this Poller triggers process starts
   */
  void dailyAt(LocalTime at);
  
  /**
   * Daily Poll process start at the chosen time. <br>
   * A non-reentrant period is guaranteed, which means that each invocation
   * re-schedules the next run.
   * 
   * @param at execution time of this Poller triggers process starts
   */
  void dailyAt(Time at);
  
  /**
   * Register a cron expression for the poller.<br>
   * 
   * @param cron expression to specify trigger times. e.g. Unix cron expression: 0 1 * * *
   * @throws IllegalArgumentException when the expression is not a valid cron expression
   */
  void atCron(String cron);

  /**
   * Register the polling duration via a variable.
   * 
   * @param confName
   *          name of the variable that will be used to define the start interval for
   *          this poller
   */
  void asDefinedByVariable(String confName);

  
  /**
   * <p>
   * Register the polling duration as any kind of expression (duration, time, seconds, cron or variable)
   * </p>
   * It may be used when parsing configuration from an application configuration.
   * 
   * @param expression
   *          duration (e.g 00:05:00, 5 min), a configuration variable e.g. <code>ivy.var.myPollInterval</code>,
   *          a number of seconds, a time or a cron expression
   */
  void asDefinedByExpression(String expression);

  /**
   * Poll process start at the execution time given by an IvyScript expression. <br>
   * 
   * @param expression Must result in a `long` value, representing the polling duration in seconds.  
   * @throws IvyScriptRuntimeException has a problem while evaluating the expression
   * @throws IvyScriptParserException if the expression is not well defined for the evaluation engine
   */
  void asDefinedByIvyScript(String expression) throws IvyScriptRuntimeException, IvyScriptParserException ;
  
  /**
   * Prevents this Poller from call the process.<br>
   * <br>
   * No further calls to the IProcessStartBean.execute() method will be triggered. <br>
   * Possible field changes are ignored.
   */
  void disable();
}
