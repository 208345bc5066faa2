/*
 * Guice module that binds two scope annotations. IvyRequestScoped objects live in the store of
 * RequestContext.current, and IvyRootRequestScoped objects live in the store of
 * RequestContext.getRoot.
 */
package ch.veltavan.ivy.request.di.scope;

import ch.veltavan.di.scope.IvyRequestScoped;
import ch.veltavan.di.scope.IvyRootRequestScoped;
import ch.veltavan.ivy.request.di.scope.impl.IvyScopeRequestScope;
import ch.veltavan.ivy.request.di.scope.impl.IvyScopeRootRequestScope;

import com.google.inject.AbstractModule;

/**
 * Dependency Injection module delivering Ivy-specific scopes
 */
public class ScopeModule extends AbstractModule
{
  @Override
  protected void configure()
  {
    bindIvyScopeRequestScope();
  }

  private void bindIvyScopeRequestScope()
  {
    // Each scope object is created once per configure call, so every binding that uses the
    // annotation goes through that same scope instance.
    IvyScopeRequestScope requestScope = new IvyScopeRequestScope();
    this.bindScope(IvyRequestScoped.class, requestScope);

    IvyScopeRootRequestScope rootRequestScope = new IvyScopeRootRequestScope();
    this.bindScope(IvyRootRequestScoped.class, rootRequestScope);
  }
}
