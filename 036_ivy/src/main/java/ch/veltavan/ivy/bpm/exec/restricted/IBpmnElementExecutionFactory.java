package ch.veltavan.ivy.bpm.exec.restricted;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.process.model.NodeElement;

/**
 * <p>
 * This extension point can be used to plug external BPMN element executors.
 */
public interface IBpmnElementExecutionFactory<E extends NodeElement> {

  IBpmnElementMetaInfo<?, ?> createElementMetaInfo(E node);

  /**
   * The first responsible factory found is the one used for the node.
   */
  boolean isResponsibleFor(NodeElement node);

}
