/*
 * Wraps a split gateway; updating it refreshes its connections through the connection update
 * service, and its summary holds only the output code.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.gateway.Split;
import ch.veltavan.ivy.process.model.service.connect.ConnectionUpdateService;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

public class DataWrapperSplit extends DataWrapperNode<Split> {

  public DataWrapperSplit(Split split, IIvyProject ivyProject) {
    super(split, ivyProject);
  }

  @Override
  public void updateElement(IProcessConfigurator processConfigurator) {
    // The process configurator is not used here; only the element's connections are refreshed.
    ConnectionUpdateService.update(getElement());
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    infoMap.put("Code", getElement().getOutput().getCode());
  }

}
