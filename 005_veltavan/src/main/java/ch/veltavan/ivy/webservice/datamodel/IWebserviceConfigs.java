/*
 * Holds a project's webservice client configurations as a savable resource model: it looks clients
 * up by name, creates and removes them, and reads or replaces them all at once as generated
 * WsConfig lists.
 */
package ch.veltavan.ivy.webservice.datamodel;

import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsConfig;

import java.util.List;
import java.util.Set;

public interface IWebserviceConfigs extends ISavableResourceDataModel {

  Set<IWebServiceConfig> getWebServiceConfigurations();

  IWebServiceConfig findWebServiceConfig(String clientName);

  IWebServiceConfig createClient(String ivyClientName);

  void removeClient(IWebServiceConfig serviceClient);

  List<WsConfig> webServiceClients();

  void webServiceClients(List<WsConfig> configs);
}
