package ch.veltavan.ivy.scripting.dataclass;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.scripting.dataclass.internal.DataClassManager;

import com.google.inject.ImplementedBy;

/**
 * Manager managing the data classes used by IvyScript data classes.
 */
@ImplementedBy(DataClassManager.class)
public interface IDataClassManager extends IResourceDataModelProvider<IProjectDataClassManager, IDataClass>
{

  /**
   * Gets the instance of the data class manager.
   * @return the data class manager
   */
  static IDataClassManager instance()
  {
    // Resolved from the global injector on every call. Without an explicit binding, the injector
    // falls back to DataClassManager through @ImplementedBy.
    return DiCore.getGlobalInjector().getInstance(IDataClassManager.class);
  }

}
