/*
 * Presents an embedded subprocess as a process. Its parent, root and environment come from the
 * EmbeddedProcessElement built over the same ZObject, so it shares the enclosing root process's
 * environment instead of keeping its own.
 */
package ch.veltavan.ivy.process.acl;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.wrap.ElementInfoAccess;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.env.ProcessEnvironmentZ;
import ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory;

/**
 * Implementation of the {@link EmbeddedProcess} Interface
 *
 */
@SuppressWarnings("restriction")
public class EmbeddedProcessZ extends ProcessZ implements EmbeddedProcess {

  public EmbeddedProcessZ(ZObject embeddedProcessZObject) {
    super(embeddedProcessZObject);
  }

  @Override
  public ProcessZ getParentProcess() {
    var element = getEmbeddedProcessElement();
    return (ProcessZ) element.getParentProcess();
  }

  @Override
  public ProcessZ getRootProcess() {
    var element = getEmbeddedProcessElement();
    return (ProcessZ) element.getRootProcess();
  }

  /**
   * Reads the size from the ZClass internal view, meaning the inner net rather than the box drawn
   * in the parent diagram.
   */
  public Size getNetSize() {
    return legacyZField.getZClass().getInternalView().getSize();
  }

  @Override
  public EmbeddedProcessElement getEmbeddedProcessElement() {
    // Builds a new element wrapper on each call, which is cheap because equality depends only on
    // the wrapped field.
    return ProcessElementFactory.create(legacyZObject, EmbeddedProcessElement.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  protected ElementInfoAccess getLegacyXmlPort() {
    // Uses the field's own XML access instead of the prototype access that ProcessZ uses.
    return legacyZField.getXMLAccessObject();
  }

  @Override
  public ProcessEnvironmentZ internal() {
    return getRootProcess().internal();
  }


}
