/*
 * Starts a process on a schedule taken from an IvyScript expression in the "time" configuration.
 * initialize passes that expression to the runtime's poll scheduler, which decides when poll is
 * called. Each poll then starts one process and records the configured expression in its reason.
 * An expression that fails to parse or evaluate makes initialize throw, so a bad configuration is
 * reported when the bean is set up. The nested Editor offers a script field for the expression,
 * and the IconDecorator part shows the timer symbol.
 */
package ch.veltavan.ivy.process.eventstart.beans;

import ch.veltavan.ivy.process.eventstart.IProcessStartEventBean;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanRuntime;
import ch.veltavan.ivy.process.extension.ProgramConfig;
import ch.veltavan.ivy.process.extension.ui.ExtensionUiBuilder;
import ch.veltavan.ivy.process.extension.ui.UiEditorExtension;
import ch.veltavan.ivy.process.model.diagram.icon.IconDecorator;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.util.IvyRuntimeException;

import java.net.URI;

public class TimerBean implements IProcessStartEventBean, IconDecorator {

  private static final String TIME = "time";
  private IProcessStartEventBeanRuntime runtime;
  /**
   * Kept only so that poll can quote the configured expression in each start reason.
   */
  private ProgramConfig config;

  @Override
  public String getDescription() {
    return "Starts a process periodically or at certain times";
  }

  @Override
  public void initialize(IProcessStartEventBeanRuntime eventRuntime, ProgramConfig programConfig) {
    this.runtime = eventRuntime;
    this.config = programConfig;
    String time = config.get(TIME);
    try {
      // The runtime derives the schedule from the expression; this bean does no timing of its own.
      eventRuntime.poll().asDefinedByIvyScript(time);
    } catch (IvyScriptParserException | IvyScriptRuntimeException e) {
      // Wraps both script failures in an unchecked exception that names the offending expression,
      // so setup fails.
      throw new IvyRuntimeException("Cannot evaluate the ivyScript configuration '" + time + "'", e);
    }
  }

  @Override
  public void poll() {
    try {
      // Each call starts exactly one process, and the reason repeats the raw configuration text.
      runtime.processStarter()
        .withReason("Time elapsed or reached " + config.get(TIME))
        .start();
    } catch(RequestException ex) {
      // A failed start is rethrown as an unchecked exception instead of being logged and skipped.
      throw new IvyRuntimeException("Cannot start process", ex);
    }
  }

  public static class Editor extends UiEditorExtension {

    @Override
    public void initUiFields(ExtensionUiBuilder ui) {
      ui.label("Duration period, daily time or CRON expression").create();
      // Requiring Object accepts every form listed in the help text: numbers, durations, times,
      // CRON strings and variables.
      ui.scriptField(TIME).requireType(Object.class).create();
      ui.label("""
          Starts a process periodically or at certain times. The following configurations are supported:
          - Number - Duration in seconds. The process is started every given duration.
            Example: 10
          - Ivy Duration - IvyScript Duration. The process is started every given duration.
            Example.: '10S'
          - java.time.Duration - Java Duration. The process is started every given duration.
            Example: java.time.Duration.ofSeconds(10)
          - Ivy Time - IvyScript Time. Daily at the given time the process is started.
            Example: '10:15'
          - java.time.Time - Java Time. Daily at the given time the process is started.
            Example: java.time.LocalTime.of(10, 15)
          - String - CRON expression. The process is started if the given CRON expression matches.
            Example: "15 10 * * MON"
          - Variable - The configuration is read from the value of the given variable.
            Example: ivy.var.processStartTime.
          
          If you use a variable, then the configuration is updated automatically if the variable changes.
          Supported formats in variable values are:
          - Number - Duration in seconds.
            Example: 10
          - Duration - Duration given in ISO 8601 format.
            Examples: 10S, PT10M30S
          - Time - Daily at the given time.
            Examples: 10:15, 23:45:30
          - CRON expression - Whenever the CRON expression matches.
            Example: 15 10 * * MON
          """)
        .multiline()
        .create();
    }
  }

  @Override
  public URI icon() {
    // Marks the start element with the BPMN timer symbol in the process diagram.
    return Decorator.Bpmn.TIMER.uri();
  }

}
