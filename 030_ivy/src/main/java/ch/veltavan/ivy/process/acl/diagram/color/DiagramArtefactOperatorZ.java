/*
 * Colours one diagram artefact by finding its element by pid in the artefact's process and writing
 * the colour name as its COLOR attribute.
 */
package ch.veltavan.ivy.process.acl.diagram.color;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.BaseElementZ;
import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefact;
import ch.veltavan.ivy.process.model.diagram.color.DiagramArtefactOperator;

public class DiagramArtefactOperatorZ implements DiagramArtefactOperator
{
  private final HierarchicElement element;

  public DiagramArtefactOperatorZ(DiagramArtefact any)
  {
    var parent = any.getDiagram().getProcess();
    // Resolved once at construction, so the lookup runs even if colorize is never called.
    this.element = parent.search().type(HierarchicElement.class).pid(any.getPid()).findOne();
  }

  @Override
  public void colorize(String name)
  {
    // Elements that are not BaseElementZ are left unchanged, and no error is raised.
    if (element instanceof BaseElementZ)
    {
      var baseZ = (BaseElementZ)element;
      baseZ.attributes().put(Aspects.COLOR, name);
    }
  }

}
