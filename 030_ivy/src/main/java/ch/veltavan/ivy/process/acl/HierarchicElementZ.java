/*
 * A process element that sits inside a parent node. Both parent lookups resolve the legacy
 * supernode and wrap it through ProcessElementFactory, either generically or as a Process.
 */
package ch.veltavan.ivy.process.acl;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory;

public class HierarchicElementZ extends BaseElementZ implements HierarchicElement {

  public HierarchicElementZ(ZObject object) {
    super(object);
  }


  @Override
  public BaseElement getParent() {
    ZObject supernode = getSuperNode();
    return ProcessElementFactory.create(supernode);
  }


  @Override
  public ch.veltavan.ivy.process.model.Process getParentProcess() {
    ZObject supernode = getSuperNode();
    return ProcessElementFactory.create(supernode, ch.veltavan.ivy.process.model.Process.class);
  }


  /**
   * Fails fast with IllegalStateException for a top-level object, which has no supernode, instead
   * of passing null to the factory.
   */
  private ZObject getSuperNode() {
    ZObject supernode = legacyZObject.getSupernodeOrNull();
    if (supernode == null) {
      throw new IllegalStateException("This process element has no parent process where it is embedded.");
    }
    return supernode;
  }

}
