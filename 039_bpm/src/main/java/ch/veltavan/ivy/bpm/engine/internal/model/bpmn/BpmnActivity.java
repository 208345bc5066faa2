package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.model.Process;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessElementInfo;

/**
 * <p>
 * BPMN activity is a {@link BpmnProcessElement} that represents an activity with BPMN semantics.
 * </p>
 *
 */
public abstract class BpmnActivity extends BpmnProcessElement {

  /**
   * Creates a <code>BpmnActivity</code>.
   * 
   * @param process The parent process of this activity
   * @param info Most common parameters for process elements
   * @param adapter Adapter implementation for the activity
   * 
   */
  protected BpmnActivity(Process process,
                         ProcessElementInfo info,
                         ProcessElementExecutorAdapter<?, ?> adapter) {
    // Adds no setup of its own. Config seeding and adapter wiring happen in BpmnProcessElement.
    super(process, info, adapter);
  }
  
}
