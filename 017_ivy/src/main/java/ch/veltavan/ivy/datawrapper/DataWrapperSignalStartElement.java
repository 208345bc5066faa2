/*
 * Wraps a signal start event and reports its raw signal code and output code in the summary map;
 * updating, pasting and validation use the inherited defaults.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.event.start.SignalStartEvent;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

public class DataWrapperSignalStartElement extends DataWrapperNode<SignalStartEvent> {

  public DataWrapperSignalStartElement(SignalStartEvent signalStart, IIvyProject ivyProject) {
    super(signalStart, ivyProject);
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    SignalStartEvent start = getElement();
    infoMap.put("Signal Code", start.getSignalCode().getRawCode());
    infoMap.put("Code", start.getOutput().getCode());
  }
}
