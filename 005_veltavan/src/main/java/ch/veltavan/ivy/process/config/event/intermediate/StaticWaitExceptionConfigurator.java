/*
 * Builds the exception targets a wait element can route to. The first entry holds only the
 * configured error code, and one entry follows for each error start event found under the
 * element's root process, all sharing that code. The list is computed once at construction, so it
 * does not follow later changes to the process, while display names search the process again on
 * each call.
 */
package ch.veltavan.ivy.process.config.event.intermediate;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;

import java.util.List;
import java.util.stream.Collectors;

public class StaticWaitExceptionConfigurator
{
  private final List<ExceptionConfig> exceptions;
  private final NodeElement element;
  private final ExceptionConfigAccess config;

  public <N extends NodeElement> StaticWaitExceptionConfigurator(N element, ExceptionConfigAccess config)
  {
    this.element = element;
    this.config = config;
    // toExceptions reads config, so config has to be assigned before this line.
    this.exceptions = toExceptions();
  }

  private List<ExceptionConfig> toExceptions()
  {
    var errorCode = config.get().getErrorCode();
    var exs = getErrorStartEvents().stream().map(error -> new ExceptionConfig(error.getPid(), errorCode))
            .collect(Collectors.toList());
    // Inserting at index 0 puts the target-less entry first, so two error start events give three
    // entries with the code-only entry leading.
    exs.add(0, new ExceptionConfig(errorCode));
    return exs;
  }

  public List<ErrorStartEvent> getErrorStartEvents()
  {
    var process = element.getRootProcess();
    return process.search().type(ErrorStartEvent.class).findDeep();
  }

  public List<ExceptionConfig> getExceptions()
  {
    return exceptions;
  }

  public ExceptionConfigAccess getConfig()
  {
    return config;
  }

  public String getDisplayName(ExceptionConfig exception)
  {
    // A null target marks the code-only entry, which is shown by its raw error code.
    if (exception.getTarget() == null)
    {
      return exception.getErrorCode().getRawCode();
    }
    // If no error start event with that pid exists any longer, the raw pid is shown instead of the
    // process and element name.
    return getErrorStartEvents().stream()
            .filter(error -> error.getPid().equals(exception.getTarget()))
            .map(errorStart -> errorStart.getRootProcess().getName() + " -> " + errorStart.format().optionalNameAndPid())
            .findFirst()
            .orElseGet(exception.getTarget()::getRawPid);
  }
}
