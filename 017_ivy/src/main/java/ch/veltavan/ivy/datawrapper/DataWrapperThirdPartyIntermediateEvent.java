/*
 * Wraps a third-party wait event and reports in the summary map the class name of its Java class
 * and the raw expression for its event ID; the other hooks keep the inherited defaults.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.event.intermediate.ThirdPartyWaitEvent;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

public class DataWrapperThirdPartyIntermediateEvent extends DataWrapperNode<ThirdPartyWaitEvent> {

  public DataWrapperThirdPartyIntermediateEvent(ThirdPartyWaitEvent thirdPartyWaitEvent,
          IIvyProject ivyProject) {
    super(thirdPartyWaitEvent, ivyProject);
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    ThirdPartyWaitEvent waitEvent = getElement();
    infoMap.put("External Class", waitEvent.getJavaClass().getClassName());
    infoMap.put("Event ID", waitEvent.getEventId().getRawExpression());
  }
}
