/*
 * Looks for a catcher for the error in the process around the failing element, without leaving the
 * current call level. It first picks the responsible element, then searches that element's own
 * catchers, then the error starts of its process, and then each enclosing embedding element and
 * its process, moving outward. A match becomes a result pointing at that element input; otherwise
 * the error goes on down the chain.
 */
package ch.veltavan.ivy.bpm.engine.restricted.error.handler;

import ch.veltavan.ivy.bpm.engine.internal.model.EmbeddedProcess;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.CallEndEvent;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.EmbeddedEndEvent;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.EndEvent;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.model.ErrorCatcher;
import ch.veltavan.ivy.bpm.engine.restricted.model.IEmbeddedProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcess;
import ch.veltavan.ivy.bpm.error.BpmError;

public class ErrorHandlerLocalProcess implements IBpmErrorHandler {

  @Override
  public Result handle(Input input, BpmErrorHandlerChain chain) {
    ProcessElement responsibleProcessElement = getFirstResponsibleCatchHandlerElement(input);
    if (responsibleProcessElement != null) {
      ProcessElementInput catchingErrorInput = findErrorInput(responsibleProcessElement, input.getError());
      if (catchingErrorInput != null) {
        return Result.handleByProcessElementInput(input.getError(), catchingErrorInput);
      }
    }
    return chain.handle(input);
  }

  private static ProcessElement getFirstResponsibleCatchHandlerElement(Input input) {
    var processElement = input.getProcessElement();
    var process = processElement.getProcess();

    // An error raised at an end event belongs to whatever contains the process: the embedding
    // element for an embedded process. Inside a called process nothing local is responsible, and
    // the null return hands the error on down the chain.
    boolean isEnd = processElement instanceof EndEvent
            || processElement instanceof EmbeddedEndEvent
            || processElement instanceof CallEndEvent;
    if (isEnd) {
      if (process instanceof EmbeddedProcess) {
        return ((EmbeddedProcess) process).getEmbeddedIn();
      }
      if (input.isInCallProcess()) {
        return null;
      }
    }
    return processElement;
  }

  /**
   * Search order decides which catcher wins: the element's own catchers come before the error
   * starts of its process, and both come before enclosing levels.
   */
  private static ProcessElementInput findErrorInput(ProcessElement element, BpmError error) {
    var catchingErrorInput = findErrorInputOnProcessElement(element, error);
    if (catchingErrorInput != null) {
      return catchingErrorInput;
    }
    catchingErrorInput = findErrorStartNextToProcessElement(element, error);
    if (catchingErrorInput != null) {
      return catchingErrorInput;
    }
    catchingErrorInput = findErrorInputOnEmbeddeds(element, error);
    if (catchingErrorInput != null) {
      return catchingErrorInput;
    }
    return null;
  }

  private static ProcessElementInput findErrorStartNextToProcessElement(ProcessElement element, BpmError error) {
    // An end event flagged to throw one level up skips the error starts of its own process, so the
    // search continues with the embedding levels.
    if (goOneLevelUp(element)) {
      return null;
    }
    return findErrorStartInProcess(element.getProcess(), error);
  }

  private static boolean goOneLevelUp(ProcessElement element) {
    if (element instanceof EndEvent) {
      var endEvent = (EndEvent) element;
      return endEvent.isThrowErrorOneLevelUp();
    }
    return false;
  }

  private static ProcessElementInput findErrorStartInProcess(IProcess process, BpmError error) {
    // A null process yields no catcher rather than failing.
    if (process == null) {
      return null;
    }
    return ErrorCatcher.findCatcher(process.getErrorCatchers(), error);
  }

  private static ProcessElementInput findErrorInputOnEmbeddeds(ProcessElement element, BpmError error) {
    var embeddedProcessElement = getEmbeddedProcessElement(element);
    if (embeddedProcessElement == null) {
      return null;
    }
    var catchingErrorInput = findErrorInputOnProcessElement(embeddedProcessElement, error);
    if (catchingErrorInput != null) {
      return catchingErrorInput;
    }
    catchingErrorInput = findErrorStartInProcess(embeddedProcessElement.getProcess(), error);
    if (catchingErrorInput != null) {
      return catchingErrorInput;
    }
    // Recursion climbs one embedding level per call and stops when an element's process is not
    // embedded.
    return findErrorInputOnEmbeddeds(embeddedProcessElement, error);
  }

  /**
   * Returns null for a process that is not embedded, which ends the outward search.
   */
  private static ProcessElement getEmbeddedProcessElement(ProcessElement element) {
    IProcess process = element.getProcess();
    if (process instanceof IEmbeddedProcess) {
      IEmbeddedProcess embeddedProcess = (IEmbeddedProcess) process;
      return (ProcessElement) embeddedProcess.getEmbeddedIn();
    }
    return null;
  }

  private static ProcessElementInput findErrorInputOnProcessElement(ProcessElement element, BpmError error) {
    return ErrorCatcher.findCatcher(element.getErrorCatchers(), error);
  }
}
