/*
 * Declares a savable data model that holds the configuration tree under one root group. It
 * supports lookup by node path or by web service id, and it can refresh and save.
 */
package ch.veltavan.ivy.webservice.datamodel;

import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IWebserviceConfig extends ISavableResourceDataModel
{

  public IWebServiceGroupConfiguration getRootNode();

  /**
   * Takes a node list of the same form that getPath returns.
   */
  public IWebServiceNodeConfiguration findNode(List<IWebServiceNodeConfiguration> path);

  public Set<IWebServiceConfiguration> getWebServiceConfigurations();

  public IWebServiceConfiguration findWebServiceConfiguration(String id);

  public void doRefresh() throws ResourceDataModelException;

  public void doSave(IProgressMonitor monitor) throws ResourceDataModelException;

}
