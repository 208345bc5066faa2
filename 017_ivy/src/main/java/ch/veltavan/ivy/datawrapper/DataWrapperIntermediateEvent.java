package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.event.intermediate.WaitEvent;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

/**
 * DataWrapper for Wait elements
 *
 *
 */
public class DataWrapperIntermediateEvent extends DataWrapperNode<WaitEvent> {

  /**
   * Construct DataWrapperIntermediateEvent.
   *
   * @param waitEvent WaitEvent element
   * @param motherProject The project the element is into
   */
  public DataWrapperIntermediateEvent(WaitEvent waitEvent,
          IIvyProject motherProject) {
    super(waitEvent, motherProject);
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    WaitEvent waitEvent = getElement();
    // Keys contain spaces. The event id is stored as its raw expression, not evaluated.
    infoMap.put("External Class", waitEvent.getJavaClass().getClassName());
    infoMap.put("Event ID", waitEvent.getEventId().getRawExpression());
  }

}
