package ch.veltavan.ivy.webservice.datamodel;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.webservice.datamodel.internal.WebServiceConfigManager;

import com.google.inject.ImplementedBy;

@ImplementedBy(WebServiceConfigManager.class)
public interface IWebserviceConfigManager
        extends IResourceDataModelProvider<IProjectWebserviceProvider, IWebserviceConfigs> {

  /**
   * File name, with extension, of the YAML file holding a project's client configurations.
   */
  String CONFIG_FILE_NAME_WITH_EXTENSION = "webservice-clients.yaml";

  /**
   * Get the current instance of the web service config manager
   *
   * @return the web service config manager
   */
  public static IWebserviceConfigManager instance() {
    // Looked up on every call. ImplementedBy binds WebServiceConfigManager when no other binding
    // exists.
    return DiCore.getGlobalInjector().getInstance(IWebserviceConfigManager.class);
  }
}
