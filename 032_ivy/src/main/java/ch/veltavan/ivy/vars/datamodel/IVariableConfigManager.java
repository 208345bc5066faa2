/*
 * Declares the manager of the variables data models and gets its instance from the global
 * injector, which builds a VariableConfigManager by default because of ImplementedBy.
 */
package ch.veltavan.ivy.vars.datamodel;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.vars.internal.datamodel.VariableConfigManager;

import com.google.inject.ImplementedBy;

@ImplementedBy(VariableConfigManager.class)
public interface IVariableConfigManager extends IResourceDataModelProvider<IProjectVariableProvider, IVariableConfig>
{
  static IVariableConfigManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(IVariableConfigManager.class);
  }
}
