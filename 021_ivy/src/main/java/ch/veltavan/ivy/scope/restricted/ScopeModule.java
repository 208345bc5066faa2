/*
 * Registers both request scopes with Guice, so that annotated types get their instances from the
 * store of the current or the root request.
 */
package ch.veltavan.ivy.scope.restricted;

import ch.veltavan.di.scope.IvyRequestScoped;
import ch.veltavan.di.scope.IvyRootRequestScoped;
import ch.veltavan.ivy.scope.internal.IvyScopeRequestScope;
import ch.veltavan.ivy.scope.internal.IvyScopeRootRequestScope;

import com.google.inject.AbstractModule;

public class ScopeModule extends AbstractModule
{

  @Override
  protected void configure()
  {
    bindIvyScopeRequestScope();
  }

  private void bindIvyScopeRequestScope()
  {
    // This single scope instance serves every binding that carries the annotation.
    IvyScopeRequestScope requestScope = new IvyScopeRequestScope();
    bindScope(IvyRequestScoped.class, requestScope);
    
    IvyScopeRootRequestScope rootRequestScope = new IvyScopeRootRequestScope();
    bindScope(IvyRootRequestScoped.class, rootRequestScope);
  }
}
