/*
 * Gets the provider of REST client models from the global dependency injector, which binds it to
 * RestClientsManager by default; the provider hands out one IProjectRestClientsManager per
 * project.
 */
package ch.veltavan.ivy.rest.client.config.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.rest.client.config.internal.RestClientsManager;

import com.google.inject.ImplementedBy;

@ImplementedBy(RestClientsManager.class)
public interface IRestClientsManager extends //
    IResourceDataModelProvider<IProjectRestClientsManager, IRestClients>
{
  String CONFIG_FILE_NAME_WITH_EXTENSION = "rest-clients.yaml";

  static IRestClientsManager instance() {
    return DiCore.getGlobalInjector().getInstance(IRestClientsManager.class);
  }
}
