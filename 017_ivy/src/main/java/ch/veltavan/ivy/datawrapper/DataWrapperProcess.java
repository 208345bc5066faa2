/*
 * Wraps a process, built from a process model element, from a ZObject, or from an embedded process
 * element. On update or paste, it hands the work to the process configurator so that the subnodes
 * of its ZObject are updated too.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.project.IIvyProject;

public class DataWrapperProcess extends DataWrapperNode<ch.veltavan.ivy.process.model.BaseProcess> {

  public DataWrapperProcess(ch.veltavan.ivy.process.model.BaseProcess process, IIvyProject ivyProject) {
    super(process, ivyProject);
  }

  public DataWrapperProcess(ZObject zObject, IIvyProject ivyProject) {
    super(zObject, ivyProject);
  }

  /**
   * Unwraps the embedded element to its inner process, so this constructor ends up wrapping the
   * same kind of element as the first one.
   */
  public DataWrapperProcess(EmbeddedProcessElement embeddedProcessElement, IIvyProject ivyProject) {
    this(embeddedProcessElement.getEmbeddedProcess(), ivyProject);
  }

  @Override
  public void updateElement(IProcessConfigurator procConfig) {
    procConfig.updateSubnodesOf(getZObject());
  }

  @Override
  protected void updateElementPasted(IProcessConfigurator configurator,
          CopiedFields oldToNewPastedFields) {
    // Unlike the inherited version, this does not fall back to updateElement; the copied-fields
    // mapping is passed on to the configurator with the ZObject.
    configurator.updateSubnodesOfPasted(getZObject(), oldToNewPastedFields);
  }

}
