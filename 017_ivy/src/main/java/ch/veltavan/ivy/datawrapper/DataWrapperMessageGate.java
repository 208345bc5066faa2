package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.project.IIvyProject;

/**
 * DataWrapper for Gate elements
 *
 *
 */
public class DataWrapperMessageGate extends DataWrapperNode<NodeElement> {

  /**
   * Construct DataWrapperMessageGate.
   *
   * @param nodeElement The given gate.
   * @param motherProject the project the gate is into
   */
  public DataWrapperMessageGate(NodeElement nodeElement, IIvyProject motherProject) {
    // Because it takes any NodeElement, the factory's constructor match succeeds for any node
    // type.
    super(nodeElement, motherProject);
  }

}
