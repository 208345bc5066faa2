package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.project.IIvyProject;

/**
 * Data wrapper for embedded sub process.
 */
public class DataWrapperEmbeddedProcess extends DataWrapperNode<EmbeddedProcessElement> {

  /**
   * @param process The Embedded process.
   * @param motherProject the project related to the element
   */
  public DataWrapperEmbeddedProcess(EmbeddedProcessElement process, IIvyProject motherProject) {
    super(process, motherProject);
  }

  @Override
  public void updateElement(IProcessConfigurator processConfigurator) {
    // Updates the nodes inside the embedded process through the configurator, not the element
    // itself.
    processConfigurator.updateSubnodesOf(getZObject());
  }

  @Override
  protected void updateElementPasted(IProcessConfigurator processConfigurator, CopiedFields oldToNewPastedFields) {
    // Passes the old-to-new field mapping so the inner nodes are updated against the pasted
    // copies.
    processConfigurator.updateSubnodesOfPasted(getZObject(), oldToNewPastedFields);
  }
}
