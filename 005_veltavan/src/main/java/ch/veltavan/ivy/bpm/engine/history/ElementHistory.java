package ch.veltavan.ivy.bpm.engine.history;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.List;

public interface ElementHistory
{
  /**
   * Ordered by request id; the returned list cannot be modified.
   */
  List<ElementRequestHistory> getRequests();

  /**
   * @return The {@link PID} of the connected element.
   */
  PID getProcessElementId();
  
  /**
   * @return The {@link Project} where this element is implemented in.
   */
  Project project();
}
