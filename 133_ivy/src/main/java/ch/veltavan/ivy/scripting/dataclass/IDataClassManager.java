/*
 * Gives access to data classes through the resource data model provider API. Guice binds it to
 * DataClassManager by default, and instance() fetches that binding from the global injector.
 */
package ch.veltavan.ivy.scripting.dataclass;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.scripting.dataclass.internal.DataClassManager;

import com.google.inject.ImplementedBy;

@ImplementedBy(DataClassManager.class)
public interface IDataClassManager extends IResourceDataModelProvider<IProjectDataClassManager, IDataClass> {

  public static IDataClassManager instance() {
    return DiCore.getGlobalInjector().getInstance(IDataClassManager.class);
  }
  
}
