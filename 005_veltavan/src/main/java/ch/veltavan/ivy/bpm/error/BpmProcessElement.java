package ch.veltavan.ivy.bpm.error;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.process.model.value.PID;

/**
 * An identifiable process element in a Process.
 * May be used as caller ({@link BpmErrorBuilder#caller(BpmProcessElement)}) or error handler ({@link BpmErrorBuilder#errorHandler(BpmProcessElement)}).
 */
@PublicAPI
public interface BpmProcessElement
{
  /**
   * @return the PID of the element, may be used to uniquely identify this element in a process.
   */
  @PublicAPI
  String getId();

  /**
   * @return the PID object of the element
   */
  PID getPid();

  /**
   * @return the fully qualified name of the parent process
   */
  String getProcessName();
  
  /**
   * Optional. User readable name of this element, may be used to identify this element.
   * @return the name of the element or {@code null}
   */
  @PublicAPI
  String getName();
}
