package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.internal.NameInfoExtended;
import ch.veltavan.ivy.datawrapper.internal.NodeInfo;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every hook does nothing by default, so subclasses override only the steps their element type
 * needs.
 */
public abstract class DataWrapperNode<N extends BaseElement> extends DataWrapper<N> {

  /** The infos of this node, in the order they registered themselves. */
  private final List<NodeInfo<?>> actionInfos = new ArrayList<>();

  protected DataWrapperNode(N element, IIvyProject ivyProject) {
    super(element, ivyProject);
  }

  protected DataWrapperNode(ZObject zObject, IIvyProject ivyProject) {
    super(zObject, ivyProject);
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

  public void addActionInfo(NodeInfo<?> actionInfo) {
    actionInfos.add(actionInfo);
  }

  /**
   * Subclasses validate their own infos after calling this.
   */
  public void validate(IvyValidationEvent event, IvyValidationResult result) {
    // has nothing to validate
  }

  public INameInfoExtended getNameInfoExtended() {
    return new NameInfoExtended(this);
  }

}
