package ch.veltavan.ivy.bpm.engine.restricted.history;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.List;

/**
 * Contains history of an {@link IProcessElement}
 */
public interface IElementHistory
{
  /**
   * @return A list ordered as the processed requests of this element.
   * Might be empty if no requests were processed on the current Element.
   */
  List<IElementRequestHistory> getRequests();
  
  /**
   * @return processElementId
   */
  PID getProcessElementId();
  
  /**
   * @return the process model version of this history object
   */
  IProcessModelVersion getPmv();

}
