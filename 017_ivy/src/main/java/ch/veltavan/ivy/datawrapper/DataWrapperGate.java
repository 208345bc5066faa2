package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;
import ch.veltavan.ivy.project.IIvyProject;

/**
 * DataWrapper for Gate elements
 *
 *
 */
public class DataWrapperGate extends DataWrapperNode<EmbeddedEvent> {

  /**
   * Construct DataWrapperGate.
   *
   * @param embeddedEvent The given Gate.
   * @param motherProject the project the gate is into
   */
  public DataWrapperGate(EmbeddedEvent embeddedEvent, IIvyProject motherProject){
    // Adds nothing to DataWrapperNode. Its constructor accepts EmbeddedEvent elements.
    super(embeddedEvent, motherProject);
  }

}
