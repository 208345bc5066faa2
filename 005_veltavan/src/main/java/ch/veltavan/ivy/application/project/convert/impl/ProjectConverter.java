/*
 * Converts a runtime project's model when the project state reports that it can be converted. The
 * caller receives conversion messages through a string consumer, and the same messages go to the
 * logger. Afterwards the project state is refreshed and the application config reloaded, whether
 * or not a conversion ran.
 */
package ch.veltavan.ivy.application.project.convert.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.impl.ProjectImpl;
import ch.veltavan.ivy.application.project.impl.ProjectStateEvaluator;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.conversion.ProjectConversionLog;
import ch.veltavan.log.Logger;

import java.util.function.Consumer;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ProjectConverter {

  private final ProjectImpl project;

  private ProjectConverter(Project project) {
    // The cast throws ClassCastException for any Project that is not a ProjectImpl.
    this.project = (ProjectImpl)project;
  }

  public static ProjectConverter of(Project project) {
    return new ProjectConverter(project);
  }

  public void run(Consumer<String> log) {
    // Built before the check because its constructor reloads the app config and captures the
    // active environment; this happens even when no conversion runs.
    var env = new ActiveEnvSupplier(project.app());
    if (canConvert()) {
      convert(env, log);
    }
    // Refreshes state and reloads config after the conversion so that the new model state is
    // picked up.
    project.state().refresh();
    project.app().config().reload();
  }

  public boolean canConvert() {
    return project.state().canBeConverted();
  }

  private void convert(ProjectConversionContext.EnvSupplier env, Consumer<String> log) {
    // Configures the library converter on the project model with a fixed minimum version, the
    // wrapping log, the environment supplier and a backup step, then runs it.
    ch.veltavan.ivy.project.conversion.ProjectConverter.create(project.model())
      .minimumVersion(140022)
      .log(new Log(log))
      .env(env)
      .backup()
      .run();
  }

  /**
   * Forwards each message to the caller with an INFO, WARN or ERROR prefix, sends any stack trace
   * as a separate message, and also writes to a logger named after ProjectStateEvaluator.
   */
  private static class Log implements ProjectConversionLog {

    private static final Logger LOGGER = Logger.getLogger(ProjectStateEvaluator.class);
    private final Consumer<String> wrapped;

    private Log(Consumer<String> log) {
      wrapped = log;
    }

    @Override
    public void info(String msg) {
      wrapped.accept("INFO: " + msg);
      LOGGER.info(msg);
    }

    @Override
    public void warn(String msg) {
      wrapped.accept("WARN: " + msg);
      LOGGER.warn(msg);
    }

    @Override
    public void warn(String msg, Throwable throwable) {
      wrapped.accept("WARN: " + msg);
      wrapped.accept(ExceptionUtils.getStackTrace(throwable));
      LOGGER.warn(msg, throwable);
    }

    @Override
    public void error(String msg, Throwable throwable) {
      wrapped.accept("ERROR: " + msg);
      wrapped.accept(ExceptionUtils.getStackTrace(throwable));
      LOGGER.error(msg, throwable);
    }
  }

}
