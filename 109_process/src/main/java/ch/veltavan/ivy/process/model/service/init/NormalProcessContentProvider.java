/*
 * Seeds a normal process with a request start event wired to a task end event. The start first
 * takes the signature parameters and callee mappings from the creation params. It is filled with
 * default inscription values only when its signature name is still blank afterwards.
 */
package ch.veltavan.ivy.process.model.service.init;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.create.ProcessCreationMappingParams;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.element.event.end.TaskEnd;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;

import org.apache.commons.lang3.StringUtils;

public class NormalProcessContentProvider extends DefaultContentProvider
{
  private final ProcessCreationMappingParams creationParams;

  public NormalProcessContentProvider(ProcessCreationMappingParams creationParams)
  {
    super(ProcessKind.NORMAL);
    this.creationParams = creationParams;
  }

  @Override
  public void addDefaultContent(Diagram process)
  {
    DiagramShape start = process.add().shape(RequestStart.class).at(DefaultPositions.START);
    RequestStart element = (RequestStart) start.getElement();
    StartInputInfo.applyCreationParams(element, creationParams);
    // isBlank treats null, empty and whitespace-only names alike. Any real name already on the
    // start is kept and not overwritten by defaults.
    if (StringUtils.isBlank(element.getSignature().getName()))
    {
      DefaultInscriptionService.setDefaultValues(element);
    }
    // The end sits at END_FAR, eight grid cells to the right of the start.
    DiagramShape end = process.add().shape(TaskEnd.class).at(DefaultPositions.END_FAR);
    start.edges().connectTo(end);
  }
}
