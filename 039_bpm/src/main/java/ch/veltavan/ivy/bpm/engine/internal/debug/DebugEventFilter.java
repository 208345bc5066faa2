/*
 * A predicate that passes every pre-execution event except one for a Call element entered through
 * its default error input, so those events are dropped before breakpoint handling.
 */
package ch.veltavan.ivy.bpm.engine.internal.debug;

import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.Call;
import ch.veltavan.ivy.bpm.engine.restricted.event.PreElementExecutionEvent;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;

import java.util.function.Predicate;

/**
 * Filters out some debug events:
 * 
 * <ul>
 * <li>calls that return with an error</li>
 * </ul>
 */
public class DebugEventFilter implements Predicate<PreElementExecutionEvent> {

  @Override
  public boolean test(PreElementExecutionEvent event) {
    return !isCallErrorReturn(event);
  }

  private boolean isCallErrorReturn(PreElementExecutionEvent event) {
    if (isCallProcessElement(event.getProcessElement()) && isErrorInput(event.getInputName())) {
      return true;
    }
    return false;
  }

  private boolean isCallProcessElement(IProcessElement processElement) {
    return processElement instanceof Call;
  }

  private boolean isErrorInput(InputName inputName) {
    // Calling equals on the constant makes a null input name count as not an error input.
    return InputName.ERROR_DEFAULT.equals(inputName);
  }
}
