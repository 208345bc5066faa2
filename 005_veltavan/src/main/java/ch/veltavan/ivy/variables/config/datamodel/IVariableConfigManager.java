package ch.veltavan.ivy.variables.config.datamodel;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.variables.config.datamodel.impl.VariableConfigManager;

import com.google.inject.ImplementedBy;

@ImplementedBy(VariableConfigManager.class)
/**
 * The Manager to handle {@link ProjectModel} to {@link IProjectVariableProvider}.
 * Use this manager to get variable config abstract data models for individual {@link ProjectModel}.
 *
 */
public interface IVariableConfigManager extends IResourceDataModelProvider<IProjectVariableProvider, IVariableConfig>
{

  /**
   * Resolves that single instance of the {@link IVariableConfigManager}
   * It is a singleton and works like a factory itself.
   * @return that singleton factory
   */
  static IVariableConfigManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(IVariableConfigManager.class);
  }
}
