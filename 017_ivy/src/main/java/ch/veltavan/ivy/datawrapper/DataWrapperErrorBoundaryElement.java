/*
 * Wraps an error boundary event. It reports the event's error code and output code, and after a
 * paste it executes a send-to-front command on the pasted object's field.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.components.ZFSendToCommand;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.event.boundary.ErrorBoundaryEvent;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

/**
 * DataWrapper for error boundary events.
 *
 *
 */
public class DataWrapperErrorBoundaryElement
        extends DataWrapperNode<ErrorBoundaryEvent> {

  /**
   * Construct DataWrapperErrorBoundaryElement.
   *
   * @param errorBoundaryEvent the error boundary event.
   * @param motherProject project the errorBoundaryEvent belongs to.
   */
  public DataWrapperErrorBoundaryElement(
          ErrorBoundaryEvent errorBoundaryEvent,
          IIvyProject motherProject) {
    super(errorBoundaryEvent, motherProject);
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    ErrorBoundaryEvent element = getElement();
    // Error Code is the raw code as entered on the event, and Code is the event's output script.
    infoMap.put("Error Code", element.getErrorCode().getRawCode());
    infoMap.put("Code", element.getOutput().getCode());
  }

  /**
   * The command is built and executed at once against this wrapper's facade; the configurator and
   * the old-to-new field mapping are not used.
   */
  @Override
  protected void updateElementPasted(IProcessConfigurator processConfigurator, CopiedFields oldToNewPastedFields) {
    ZFSendToCommand.sendToFront(getZObject().getField(), getZFacade()).execute();
  }
}
