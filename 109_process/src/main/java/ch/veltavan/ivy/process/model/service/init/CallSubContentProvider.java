/*
 * Seeds a new callable-sub diagram with a start event linked to an end event by one edge. The
 * start first gets the creation signature and callee mappings through
 * StartInputInfo.applyCreationParams. Its name then comes from a unique-name rule when the
 * signature is empty, or is synchronised with the signature otherwise.
 */
package ch.veltavan.ivy.process.model.service.init;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.create.ProcessCreationMappingParams;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.element.event.end.CallSubEnd;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.service.defaults.event.start.CallSubStartEventRule;
import ch.veltavan.ivy.process.model.service.update.rule.SynchNameWithSignature;

public class CallSubContentProvider extends DefaultContentProvider
{
  private final ProcessCreationMappingParams creationParams;

  public CallSubContentProvider(ProcessCreationMappingParams creationParams)
  {
    super(ProcessKind.CALLABLE_SUB);
    this.creationParams = creationParams;
  }

  @Override
  public void addDefaultContent(Diagram subProcess)
  {
    DiagramShape start = subProcess.add().shape(CallSubStart.class).at(DefaultPositions.START);
    CallSubStart element = (CallSubStart) start.getElement();
    StartInputInfo.applyCreationParams(element, creationParams);
    // The branch depends on the signature after the creation params were applied. It stays empty
    // when no params were given.
    if (element.getSignature().isEmpty())
    {
      CallSubStartEventRule.setUniqueName(element);
    }
    else
    {
      new SynchNameWithSignature(element).synchWithSimpleSignature();
    }
    // END_FAR sits at (352, 64), eight grid cells (256 px) right of the start on the same row.
    DiagramShape end = subProcess.add().shape(CallSubEnd.class).at(DefaultPositions.END_FAR);
    start.edges().connectTo(end);
  }
}
