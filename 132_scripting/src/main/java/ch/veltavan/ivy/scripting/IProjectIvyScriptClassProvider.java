package ch.veltavan.ivy.scripting;

import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IProjectSpecificIvyClass;

import java.util.Collection;

/**
 * Provides classes that belongs to a project
 *
 */
public interface IProjectIvyScriptClassProvider
{
  /**
   * Provide runtime available {@link IProjectSpecificIvyClass IProjectSpecificIvyClasses} that belongs to the project. 
   * <b>Please note:</b> The current {@link ClassLoader} in context of the executing thread is not the project {@link ClassLoader}!
   * Therefore you can not access any project specific class or resource. To resolve the types you have to use
   * the {@link ClassLoader} that is provided by the given parameter <code>classLoaderHolder</code>.
   * 
   * @param classRepository the global (not project) specific class repository, used to get information about global (java) classes
   * @param classLoaderHolder the class loader holder for the project
   * @return all classes provided that are specific to the project
   */
  Collection<IProjectSpecificIvyClass<?>> provideProjectIvyClasses(IIvyScriptClassRepository classRepository, IIvyScriptProjectClassLoaderHolder classLoaderHolder);

}
