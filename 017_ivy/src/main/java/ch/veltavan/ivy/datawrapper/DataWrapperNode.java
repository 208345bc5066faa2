package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.datawrapper.internal.NameInfoExtended;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

/**
 * Every hook does nothing by default, so subclasses override only the steps their element type
 * needs.
 */
public abstract class DataWrapperNode<N extends BaseElement> extends DataWrapper<N> {

  protected DataWrapperNode(N element, IIvyProject ivyProject) {
    super(element, ivyProject);
  }

  public void updateElement(IProcessConfigurator procConfig) {
    // has nothing to update
  }

  /**
   * Without an override, a paste is handled the same as a normal update.
   */
  protected void updateElementPasted(IProcessConfigurator configurator,
          CopiedFields oldToNewPastedFields) {
    updateElement(configurator);
  }

  public void cleanUpElement(IProcessConfigurator procConfig) {
    // has nothing to clean
  }

  public void getCompleteInfo(Map<String, String> infoMap) {
    // has nothing to add
  }

  public INameInfoExtended getNameInfoExtended() {
    return new NameInfoExtended(this);
  }

}
