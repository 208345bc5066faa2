/*
 * Wraps a signal boundary event: its summary lists the raw signal code and the output code, and
 * pasting it brings its figure to the front instead of running the inherited update.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.components.ZFSendToCommand;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.event.boundary.SignalBoundaryEvent;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

public class DataWrapperSignalBoundaryElement extends DataWrapperNode<SignalBoundaryEvent> {

  public DataWrapperSignalBoundaryElement(SignalBoundaryEvent signalBoundary, IIvyProject ivyProject) {
    super(signalBoundary, ivyProject);
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    SignalBoundaryEvent signal = getElement();
    infoMap.put("Signal Code", signal.getSignalCode().getRawCode());
    infoMap.put("Code", signal.getOutput().getCode());
  }

  @Override
  protected void updateElementPasted(IProcessConfigurator configurator,
          CopiedFields oldToNewPastedFields) {
    // Does not call super, so the inherited updateElement path is skipped on paste; only the
    // z-order of the element's field is changed through the command, which runs at once.
    var toFront = ZFSendToCommand.sendToFront(getZObject().getField(), getZFacade());
    toFront.execute();
  }
}
