/*
 * Runs a bean's poll method on a schedule through a job, driven by a poll configuration. Each
 * configuration setter stores a new raw config and calls reschedule. Reschedule checks the
 * pollee's service state, binds a change listener to the named variable, if any, and resolves that
 * variable into an evaluated config. It then schedules the job by fixed delay, schedules it by
 * cron, or cancels it. The JMX attributes report the evaluated config once one exists and the raw
 * config before that.
 */
package ch.veltavan.ivy.process.beans.impl;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.configuration.restricted.IConfigBindHandle;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.job.ScheduleInfo;
import ch.veltavan.ivy.process.beans.IPoller;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.service.restricted.ServiceState;
import ch.veltavan.ivy.vars.Variables;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MOperation;

import java.time.Duration;
import java.time.LocalTime;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class Poller implements IPoller {

  private final Pollee pollee;
  /**
   * Raw configuration as last set through a setter; it may only name a variable whose value must
   * still be read.
   */
  private PollConfig config = PollConfig.DEFAULT;
  /**
   * Result of resolving config, stays null until the first reschedule; getCurrentConfig prefers it
   * over config.
   */
  private PollConfig evaluatedConfig;

  private final IJob job;
  private IConfigBindHandle configBindHandle;
  /**
   * Name of the variable that configBindHandle listens to; unbindVariable clears both together.
   */
  private String bindedVariable;

  public Poller(Pollee pollee) {
    this.pollee = pollee;
    job = new Job();
  }

  /**
   * A stopping or stopped service also loses its variable binding through cancel. Binding happens
   * before evaluation, so a later change of the variable calls reschedule again. A delay wins over
   * a cron expression; with neither, the job is cancelled.
   */
  public void reschedule() {
    var serviceState = pollee.getServiceState();
    if (ServiceState.STOPPED.equals(serviceState) || ServiceState.STOPPING.equals(serviceState)) {
      cancel();
      return;
    }

    bindVariable();
    evaluatedConfig = evaluateVariable();
    if (evaluatedConfig.delay != null) {
      job.schedule().withDelay(evaluatedConfig.delay).between().starts();
    } else if (evaluatedConfig.cronExpression != null) {
      job.schedule().cron(evaluatedConfig.cronExpression);
    } else {
      job.cancel();
    }
  }

  public void cancel() {
    unbindVariable();
    job.cancel();
  }

  @MOperation(impact = MOperation.Impact.ACTION, description = "Execute the beans poll method now.")
  public void pollNow() {
    // Runs the job one extra time without touching config or evaluatedConfig.
    job.schedule().once();
  }

  private void poll() {
    pollee.poll();
  }

  /**
   * The variable's value is parsed as a poll expression. It must not point to another variable
   * again, so at most one level of indirection is allowed. A bad value is logged and yields
   * DISABLED instead of an exception. Only IllegalArgumentException is caught.
   */
  private PollConfig evaluateVariable() {
    if (config.variableName != null) {
      var expression = Variables.of(getApplication()).get(config.variableName);
      Logger logger = pollee.getRuntimeLog();
      try {
        var evalConfig = PollConfig.asDefinedByExpression(expression);
        if (evalConfig.variableName != null) {
          throw new IllegalArgumentException("Expression '" + expression
              + " not allowed in variable '" + config.variableName + "'");
        }
        logger.info(
            "{0} read poll configuration ''{1}'' from variable ''{2}''",
            new Object[] {pollee.getBeanDescriptor(), expression, config.variableName});
        return evalConfig;
      } catch (IllegalArgumentException ex) {
        logger.error(
            "{0} cannot evaluate poll configuration ''{1}'' from variable ''{2}''. Poll is disabled.",
            ex, new Object[] {pollee.getBeanDescriptor(), expression, config.variableName});
        return PollConfig.DISABLED;
      }
    }
    return config;
  }

  private IApplication getApplication() {
    return pollee.getProcessModelVersion().getApplication();
  }

  @Override
  public void every(Duration delay) {
    updateConfig(PollConfig.every(delay));
  }

  @Override
  public void every(ch.veltavan.ivy.scripting.objects.Duration delay) {
    updateConfig(PollConfig.every(delay));
  }

  @Override
  public void dailyAt(LocalTime time) {
    updateConfig(PollConfig.dailyAt(time));
  }

  @Override
  public void dailyAt(Time time) {
    updateConfig(PollConfig.dailyAt(time));
  }

  @Override
  public void atCron(String cron) {
    updateConfig(PollConfig.atCron(cron));
  }

  @Override
  public void asDefinedByVariable(String variable) {
    updateConfig(PollConfig.asDefinedByVariable(variable));
  }

  @Override
  public void asDefinedByExpression(String expression) {
    updateConfig(PollConfig.asDefinedByExpression(expression));
  }

  @Override
  public void asDefinedByIvyScript(String expression)
      throws IvyScriptRuntimeException, IvyScriptParserException {
    // The script engine comes from the data class model of the pollee's process model version.
    IProjectDataClassManager dataClassManager = IDataClassManager.instance()
        .getProjectDataModelFor(pollee.getProcessModelVersion());
    IIvyScriptEngine scriptEngine = dataClassManager.getIvyScriptEngine();
    updateConfig(PollConfig.asDefinedByIvyScript(scriptEngine, expression));
  }

  @Override
  public void disable() {
    updateConfig(PollConfig.disable());
  }

  @MAttribute(description = "The next poll method execution time.")
  Date getNextPollTime() {
    ScheduleInfo scheduleInfo = IJobManager.instance().scheduleInfoFor(job);
    // No schedule info for the job is reported as null.
    if (scheduleInfo == null) {
      return null;
    }
    return scheduleInfo.getNextExecutionTime();
  }

  @MAttribute(
      description = "The remaining time in milliseconds, until the poll method is called")
  long getTimeUntilNextPoll() {
    ScheduleInfo scheduleInfo = IJobManager.instance().scheduleInfoFor(job);
    if (scheduleInfo == null) {
      // Returns -1 when the job has no schedule info.
      return -1L;
    }
    return scheduleInfo.getTimeUntilNextExecution();
  }

  @Deprecated
  @MAttribute(
      isWritable = true,
      description = "[Deprecated] Interval time in milli seconds in which the poll method is called."
          + " If 0, the poll method will not be called.")
  long getPollTimeInterval() {
    // Only delay configs have an interval; cron and variable configs report 0.
    PollConfig cnf = getCurrentConfig();
    if (cnf.delay != null) {
      return cnf.delay.toMillis();
    }
    return 0;
  }

  @Deprecated
  void setPollTimeInterval(long pollInterval) {
    every(Duration.ofMillis(pollInterval));
  }

  @MAttribute(
      isWritable = true,
      description = "Defines when or how often the poll method is called.")
  String getPollConfiguration() {
    // A delay uses Duration.toString, so five minutes reads "PT5M"; a variable config reads
    // "ivy.var." plus its name.
    PollConfig cnf = getCurrentConfig();
    if (cnf.delay != null) {
      return cnf.delay.toString();
    }
    if (cnf.cronExpression != null) {
      return cnf.cronExpression.toString();
    }
    if (cnf.variableName != null) {
      return "ivy.var." + cnf.variableName;
    }
    return "Disabled";
  }

  void setPollConfiguration(String pollConfiguration) {
    // The written string is parsed as a poll expression and replaces config, which reschedules the
    // job.
    asDefinedByExpression(pollConfiguration);
  }

  @MAttribute(description = "Explains when or how often the poll method is called.")
  String getHumanReadablePollConfiguration() {
    PollConfig cnf = getCurrentConfig();
    if (cnf.delay != null) {
      return toHumanReadableDuration(cnf.delay);
    }
    if (cnf.cronExpression != null) {
      return cnf.cronExpression.toHumanReadableString();
    }
    if (cnf.variableName != null) {
      return "As defined by value of variable " + cnf.variableName;
    }
    return "Never";
  }

  /**
   * first stays true until a non-zero unit is appended. For example, 90 minutes gives hours 1 and
   * then minutes 30, producing "Every hour 30 minutes". Two days give "Every 2 days". Milliseconds
   * are ignored, and a zero duration gives just "Every".
   */
  private String toHumanReadableDuration(Duration duration) {
    StringBuilder builder = new StringBuilder();
    builder.append("Every");
    var first = true;
    first &= append(builder, duration.toDaysPart(), "day", first);
    first &= append(builder, duration.toHoursPart(), "hour", first);
    first &= append(builder, duration.toMinutesPart(), "minute", first);
    first &= append(builder, duration.toSecondsPart(), "second", first);
    return builder.toString();
  }

  /**
   * A unit of 1 written first drops its number ("Every minute"), while later units keep it ("1
   * minute"). Returns false once something was appended, otherwise passes first through.
   */
  private boolean append(StringBuilder builder, long amount, String unit, boolean first) {
    if (amount > 0) {
      builder.append(' ');
      if (amount > 1 || !first) {
        builder.append(amount);
        builder.append(' ');
      }
      builder.append(unit);
      if (amount > 1) {
        builder.append('s');
      }
      return false;
    }
    return first;
  }

  PollConfig getConfig() {
    return config;
  }

  PollConfig getEvaluatedConfig() {
    return evaluatedConfig;
  }

  private PollConfig getCurrentConfig() {
    if (evaluatedConfig != null) {
      return evaluatedConfig;
    }
    return config;
  }

  IJob getJob() {
    return job;
  }

  /**
   * Every public configuration setter ends here, so each change reschedules at once.
   */
  private void updateConfig(PollConfig newConfig) {
    this.config = newConfig;
    reschedule();
  }

  /**
   * Re-binding the same variable is skipped, which keeps a single listener. When the variable does
   * not exist in the application, nothing is bound and bindedVariable stays null, so the next
   * reschedule looks it up again. On any change of the bound key, reschedule re-reads the value.
   */
  private void bindVariable() {

    // unbind old variable
    if (Objects.equals(bindedVariable, config.variableName)) {
      return;
    }
    unbindVariable();

    if (config.variableName == null) {
      return;
    }

    var application = getApplication();
    var variable = Variables.of(application).variable(config.variableName);
    if (variable == null) {
      return;
    }
    bindedVariable = config.variableName;

    // bind new variable
    configBindHandle = getConfiguration()
            .bind("Variables." + variable.name())
            .to(value -> reschedule());
  }

  /**
   * Does nothing unless a handle is held, so calling it repeatedly is harmless.
   */
  private void unbindVariable() {
    if (configBindHandle != null) {
      var cnfg = getConfiguration();
      cnfg.unbind(configBindHandle);
      configBindHandle = null;
      bindedVariable = null;
    }
  }

  private IConfiguration getConfiguration() {
    // The configuration is only reachable through the internal application interface; the cast
    // fails if the application does not implement it.
    IApplicationInternal app = (IApplicationInternal) getApplication();
    return app.getConfiguration();
  }

  /**
   * Job identity comes from the pollee's bean descriptors, uncapitalized after "Poller for ", and
   * each execution calls the pollee's poll.
   */
  private class Job implements IJob {

    @Override
    public String getName() {
      return "Poller for " + StringUtils.uncapitalize(pollee.getBeanDescriptor());
    }

    @Override
    public String getDescription() {
      return "Poller for " + StringUtils.uncapitalize(pollee.getFullBeanDescriptor());
    }

    @Override
    public void execute() {
      poll();
    }
  }
}
