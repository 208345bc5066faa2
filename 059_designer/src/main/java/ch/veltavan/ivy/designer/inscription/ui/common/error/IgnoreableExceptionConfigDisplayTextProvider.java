/*
 * Turns an IgnoreableExceptionConfig into the text shown for it, choosing in priority order: the
 * target error start event, the ignore marker, or the raw error code. The target event is looked
 * up by PID anywhere under the root process of the element given at construction.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.error;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.function.Function;

public class IgnoreableExceptionConfigDisplayTextProvider implements Function<IgnoreableExceptionConfig, String> {

  /**
   * The prefix sets the ignore entry apart from ordinary code names, giving '>> Ignore Exception'.
   */
  private static final String IGNORE_EXCEPTION_BEGINNING = ">> ";
  private static final String IGNORE_EXCEPTION = IGNORE_EXCEPTION_BEGINNING+"Ignore Exception";
  private final BaseElement model;

  public IgnoreableExceptionConfigDisplayTextProvider(BaseElement model) {
    this.model = model;
  }

  @Override
  public String apply(IgnoreableExceptionConfig exceptionConfig) {
    // Checked first, so a config with a start target shows the target even if it is also flagged
    // ignored.
    if (exceptionConfig.hasExceptionStart()) {
      PID pid = exceptionConfig.getTarget();
      BaseElement errorStartEvent = model.getRootProcess().search()
          .pid(pid)
          .findOneDeep();
      // A PID that no element in the process matches shows as the raw PID followed by ' (not
      // available)'.
      if (errorStartEvent == null) {
        return exceptionConfig.getTarget().getRawPid()+" (not available)";
      }
      return errorStartEvent.format().path().nameOrPid();
    }
    else if (exceptionConfig.isIgnored()) {
      return IGNORE_EXCEPTION;
    }
    else {
      return exceptionConfig.getErrorCode().getRawCode();
    }
  }
}
