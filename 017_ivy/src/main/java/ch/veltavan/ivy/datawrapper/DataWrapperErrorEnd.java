/*
 * Wraps an error end event. It reports the error code and script code, and after a paste it
 * executes a send-to-front command on the pasted object's field.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.components.ZFSendToCommand;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

/**
 * DataWrapper for error end events.
 *
 *
 */
public class DataWrapperErrorEnd extends DataWrapperNode<ErrorEnd> {

  /**
   * Construct DataWrapperErrorEnd.
   *
   * @param errorEnd the error end element.
   * @param motherProject the project the errorEnd is into
   */
  public DataWrapperErrorEnd(ErrorEnd errorEnd,
          IIvyProject motherProject) {
    super(errorEnd, motherProject);
  }



  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    ErrorEnd end = getElement();
    // The code is read through the end's error definition, whereas the boundary and start wrappers
    // read it from the element directly.
    infoMap.put("Error Code", end.getErrorDefinition().getErrorCode().getRawCode());
    infoMap.put("Code", end.getScriptCode());
  }

  /**
   * Executes at once with this wrapper's facade; neither parameter is used.
   */
  @Override
  protected void updateElementPasted(IProcessConfigurator processConfigurator, CopiedFields oldToNewPastedFields) {
    ZFSendToCommand.sendToFront(getZObject().getField(), getZFacade()).execute();
  }

}
