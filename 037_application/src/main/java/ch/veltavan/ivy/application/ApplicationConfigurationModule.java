/*
 * Guice module that installs the persistence module and makes ApplicationConfigurationManager
 * serve IProjectProvider requests. It also registers the custom scope for the
 * ProcessModelVersionScoped annotation.
 */
package ch.veltavan.ivy.application;

import ch.veltavan.ivy.application.internal.ApplicationConfigurationManager;
import ch.veltavan.ivy.application.internal.ProcessModelVersionScopeImpl;
import ch.veltavan.ivy.application.internal.di.ProjectProvider;
import ch.veltavan.ivy.application.restricted.ProcessModelVersionScoped;
import ch.veltavan.ivy.persistence.PersistencyModule;
import ch.veltavan.ivy.persistence.filesystem.IProjectProvider;

import com.google.inject.AbstractModule;

import org.eclipse.core.resources.IProject;

public class ApplicationConfigurationModule extends AbstractModule
{
  
  @Override
  protected void configure()
  {
    install(new PersistencyModule());
    bind(IProjectProvider.class).to(ApplicationConfigurationManager.class);
    bindProcessModelVersionScope();
  }

  private void bindProcessModelVersionScope()
  {
    // One scope instance is created each time the module is configured and used for every
    // ProcessModelVersionScoped binding.
    ProcessModelVersionScopeImpl pmvScope = new ProcessModelVersionScopeImpl();
    bindScope(ProcessModelVersionScoped.class, pmvScope);
    // IProject is supplied by ProjectProvider instead of a fixed instance.
    bind(IProject.class).toProvider(ProjectProvider.class);
  }

}
