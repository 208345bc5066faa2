/*
 * Wraps a join gateway. Updating it hands the element to ConnectionUpdateService, and its info
 * reports the output code.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.gateway.Join;
import ch.veltavan.ivy.process.model.service.connect.ConnectionUpdateService;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

/**
 * DataWrapper for multi merges
 *
 */
public class DataWrapperJoin extends DataWrapperNode<Join> {

  /**
   * Construct DataWrapperJoin
   *
   * @param join The Join element
   * @param motherProject The mother project
   */
  public DataWrapperJoin(Join join, IIvyProject motherProject) {
      super(join, motherProject);
  }

  @Override
  public void updateElement(IProcessConfigurator processEditor) {
    // The configurator passed in is ignored; the connection update works on the element alone.
    ConnectionUpdateService.update(getElement());
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    // Code holds the join's output script.
    infoMap.put("Code", getElement().getOutput().getCode());
  }

}
