/*
 * Seeds a NORMAL process with a RequestStart at START and a TaskEnd at END_FAR, joined by a single
 * edge from start to end.
 */
package ch.veltavan.ivy.process.init;

import ch.veltavan.ivy.components.ProcessKind;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.element.event.end.TaskEnd;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;

class NormalProcessContentProvider extends DefaultContentProvider
{

  NormalProcessContentProvider(ZFacade zFacade, IProcessConfigurator configurator)
  {
    super(zFacade, configurator, ProcessKind.NORMAL);
  }

  @Override
  void addDefaultContent(Diagram process)
  {
    // create start request
    DiagramShape start = process.add().shape(RequestStart.class).at(DefaultPositions.START);
    // Only the start element is handed to the configurator; the end element is not passed to it.
    configurator.updateElement(start.getElement().getLegacyAPI().getZObject());
    
    // create end
    DiagramShape end = process.add().shape(TaskEnd.class).at(DefaultPositions.END_FAR);

    // connect start - end.
    start.edges().connectTo(end);
  }
}
