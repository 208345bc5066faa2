/*
 * A global manager that hands out each project's IProjectRestClientsManager, and names the YAML
 * file that holds the configurations.
 */
package ch.veltavan.ivy.rest.client.config.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.rest.client.config.internal.RestClientsManager;

import com.google.inject.ImplementedBy;

@ImplementedBy(RestClientsManager.class)
public interface IRestClientsManager extends IManager, IResourceDataModelProvider<IProjectRestClientsManager, IRestClients>
{
  public static final String CONFIG_FILE_NAME_WITH_EXTENSION = "rest-clients.yaml";

  public static IRestClientsManager instance() 
  {
    return DiCore.getGlobalInjector().getInstance(IRestClientsManager.class);
  }
}
