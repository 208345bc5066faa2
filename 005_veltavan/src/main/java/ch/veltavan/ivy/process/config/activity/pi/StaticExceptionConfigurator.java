/*
 * Builds the choices for how an element reacts to an exception, and gives each choice a label for
 * display. At construction it reads the current error code through the access and collects every
 * ErrorStartEvent found deep in the element's root process. It then returns a fixed list with the
 * default and ignore choices first, followed by one handled choice per error start.
 */
package ch.veltavan.ivy.process.config.activity.pi;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.value.ErrorCode;

import java.util.List;
import java.util.stream.Collectors;

/**
 * provides the selectable {@link IgnoreableExceptionConfig}s of an element's process
 */
public class StaticExceptionConfigurator {

  private final List<IgnoreableExceptionConfig> exceptions;

  private final NodeElement element;

  private final IgnoreableExceptionAccess config;

  public <N extends NodeElement> StaticExceptionConfigurator(N element, IgnoreableExceptionAccess config) {
    this.element = element;
    this.config = config;
    // Must run after element and config are assigned, because the list builder reads both.
    this.exceptions = toIgnoreableExceptions();
  }

  private List<IgnoreableExceptionConfig> toIgnoreableExceptions() {
    // Each choice reuses the error code currently stored, so switching choices keeps that code.
    ErrorCode errorCode = config.get().getErrorCode();
    List<IgnoreableExceptionConfig> exs = getErrorStartEvents().stream()
            .map(error -> IgnoreableExceptionConfig.createHandled(error.getPid(), errorCode))
            .collect(Collectors.toList());
    // With error starts A and B, the result is [default, ignored, handled(A), handled(B)].
    exs.add(0, IgnoreableExceptionConfig.createDefault(errorCode));
    exs.add(1, IgnoreableExceptionConfig.createIgnored(errorCode));
    return exs;
  }

  /**
   * Runs a new deep search on each call, unlike the exceptions list, which is cached.
   */
  public List<ErrorStartEvent> getErrorStartEvents() {
    var process = element.getRootProcess();
    return process.search().type(ErrorStartEvent.class).findDeep();
  }

  public List<IgnoreableExceptionConfig> getExceptions() {
    return exceptions;
  }

  public IgnoreableExceptionAccess getConfig() {
    return config;
  }

  /**
   * The ignore check runs first, so an ignored entry always gets the fixed label whatever its
   * target is.
   */
  public String getDisplayName(IgnoreableExceptionConfig exception) {
    if (exception.isIgnored()) {
      return ">> Ignore Exception";
    }
    // An entry without a target is shown by its raw error code.
    if (exception.getTarget() == null) {
      return exception.getErrorCode().getRawCode();
    }
    // Shows "process name -> name and pid" of the matching error start; if no error start has that
    // pid, falls back to the raw pid.
    return getErrorStartEvents().stream()
            .filter(error -> error.getPid().equals(exception.getTarget())).map(errorStart -> errorStart.getRootProcess()
                            .getName() + " -> " + errorStart.format().optionalNameAndPid())
            .findFirst()
            .orElseGet(() -> exception.getTarget().getRawPid());
  }
}
