/*
 * Guice module that pulls in the persistence bindings and gives ProjectScoped its behaviour
 * through one ProjectScopeImpl instance.
 */
package ch.veltavan.ivy.application.di.impl;

import ch.veltavan.ivy.application.di.ProjectScoped;
import ch.veltavan.ivy.persistence.PersistencyModule;

import com.google.inject.AbstractModule;

public class ApplicationModule extends AbstractModule
{
  @Override
  protected void configure()
  {
    install(new PersistencyModule());
    bindScope(ProjectScoped.class, new ProjectScopeImpl());
  }
}
