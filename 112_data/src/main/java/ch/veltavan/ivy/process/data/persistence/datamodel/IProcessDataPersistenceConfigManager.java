/*
 * Declares the global provider of persistence configuration models, bound by default to the
 * internal implementation through Guice's ImplementedBy.
 */
package ch.veltavan.ivy.process.data.persistence.datamodel;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.process.data.persistence.datamodel.internal.ProcessDataPersistenceConfigManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;

import com.google.inject.ImplementedBy;

@ImplementedBy(ProcessDataPersistenceConfigManager.class)
public interface IProcessDataPersistenceConfigManager extends IResourceDataModelProvider<IProjectProcessDataPersistenceConfigManager, IProcessDataPersistenceConfig>
{

  /**
   * Fetches the provider from the global injector on every call instead of caching it.
   */
  static IProcessDataPersistenceConfigManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(IProcessDataPersistenceConfigManager.class);
  }

}
