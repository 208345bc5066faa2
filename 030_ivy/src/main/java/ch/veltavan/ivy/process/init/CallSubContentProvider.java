/*
 * Fills a new callable sub process diagram, for the CALLABLE_SUB kind only, with a CallSubStart
 * connected to a CallSubEnd.
 */
package ch.veltavan.ivy.process.init;

import ch.veltavan.ivy.components.ProcessKind;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.element.event.end.CallSubEnd;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;

class CallSubContentProvider extends DefaultContentProvider
{
  CallSubContentProvider(ZFacade zFacade, IProcessConfigurator configurator)
  {
    super(zFacade, configurator, ProcessKind.CALLABLE_SUB);
  }

  @Override
  void addDefaultContent(Diagram subProcess)
  {
    DiagramShape start = subProcess.add().shape(CallSubStart.class).at(DefaultPositions.START);
    // The start's underlying object goes to the configurator before the end is added and the two
    // are linked.
    configurator.updateElement(start.getElement().getLegacyAPI().getZObject());
    
    // END_FAR is grid(11) = 352 on x, on the same grid(2) = 64 line as START at grid(3) = 96.
    DiagramShape end = subProcess.add().shape(CallSubEnd.class).at(DefaultPositions.END_FAR);

    start.edges().connectTo(end);
  }

}
