/*
 * Wires the application layer into Guice: it installs the persistence bindings, serves the current
 * application and process model version from thread context through providers, and registers a
 * custom scope for ProcessModelVersionScoped together with an IProject binding that follows the
 * current process model version.
 */
package ch.veltavan.ivy.application.internal.di;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.internal.ApplicationConfigurationManager;
import ch.veltavan.ivy.application.internal.ProcessModelVersionScopeImpl;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionScoped;
import ch.veltavan.ivy.persistence.PersistencyModule;
import ch.veltavan.ivy.persistence.filesystem.IProjectProvider;

import com.google.inject.AbstractModule;

import org.eclipse.core.resources.IProject;

/**
 * Registers services for {@link ApplicationConfigurationManager}
 */
public class ApplicationConfigurationModule extends AbstractModule
{
  @Override
  protected void configure()
  {
    install(new PersistencyModule());
    bind(IProjectProvider.class).to(ApplicationConfigurationManager.class);
    bind(IApplication.class).toProvider(ApplicationProvider.class);
    bind(IProcessModelVersion.class).toProvider(ProcessModelVersionProvider.class);
    bindProcessModelVersionScope();
  }

  private void bindProcessModelVersionScope()
  {
    // One scope instance is created per configure run and is shared by every binding annotated
    // ProcessModelVersionScoped in this injector.
    var pmvScope = new ProcessModelVersionScopeImpl();
    bindScope(ProcessModelVersionScoped.class, pmvScope);
    bind(IProject.class).toProvider(ProjectProvider.class);
  }
}
