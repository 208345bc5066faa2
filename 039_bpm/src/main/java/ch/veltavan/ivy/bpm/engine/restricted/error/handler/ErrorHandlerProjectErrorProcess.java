/*
 * Falls back to the project's error processes. If nothing later in the chain handled an error
 * raised in a normal or web service process, the catchers of each error process are searched in
 * order and the first match is used.
 */
package ch.veltavan.ivy.bpm.engine.restricted.error.handler;

import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.model.ErrorCatcher;
import ch.veltavan.ivy.bpm.engine.restricted.model.ITopLevelProcess;
import ch.veltavan.ivy.process.model.ProcessKind;

public class ErrorHandlerProjectErrorProcess implements IBpmErrorHandler {

  @Override
  public Result handle(Input input, BpmErrorHandlerChain chain) {
    // An error raised inside an error process gets the default result at once, without running the
    // rest of the chain, so it is not routed to an error process again.
    if (alreadyInProjectErrorProcess(input)) {
      return Result.handleDefaultError(input.getError());
    }
    var result = chain.handle(input);
    if (!result.isHandled() && isInBusinessProcess(input.getProcessElement())) {
      ProcessElementInput catcherInErrorProcesses = findCatcherInErrorProcesses(input);
      if (catcherInErrorProcesses != null) {
        return Result.handleByProcessElementInput(result.getError(), catcherInErrorProcesses);
      }
    }

    return result;
  }

  private static boolean alreadyInProjectErrorProcess(Input input) {
    var process = input.getProcessElement().getProcess();
    var topLevel = input.getProcessElement().getTopLevelProcess();
    // True when the element's top-level process is one of the execution model's error processes.
    return process.getExecutionModel().getErrorProcesses().contains(topLevel);
  }

  private static boolean isInBusinessProcess(ProcessElement element) {
    return isBusinessProcess(element.getProcess().getKind());
  }

  private static boolean isBusinessProcess(ProcessKind processKind) {
    if ((processKind == ProcessKind.NORMAL) || (processKind == ProcessKind.WEB_SERVICE)) {
      return true;
    } else {
      return false;
    }
  }

  private static ProcessElementInput findCatcherInErrorProcesses(Input input) {
    var errorProcesses = input.getProcessElement().getProcess().getExecutionModel().getErrorProcesses();
    // The list order of the error processes decides priority; the first non-null catcher wins.
    for (ITopLevelProcess errorProcess : errorProcesses) {
      var catchingErrorInput =
              ErrorCatcher.findCatcher(errorProcess.getErrorCatchers(), input.getError());
      if (catchingErrorInput != null) {
        return catchingErrorInput;
      }
    }
    return null;
  }
}
