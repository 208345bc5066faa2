/*
 * Guice module for the request layer. It installs the application, content-management, workflow
 * and scope modules, then binds IIvyScriptContext to IvyScriptContextProvider, so injected script
 * contexts come from that provider instead of being constructed directly.
 */
package ch.veltavan.ivy.request.restricted;

import ch.veltavan.ivy.application.di.impl.ApplicationModule;
import ch.veltavan.ivy.cm.exec.internal.ContentManagementModule;
import ch.veltavan.ivy.request.di.scope.ScopeModule;
import ch.veltavan.ivy.request.internal.di.IvyScriptContextProvider;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.workflow.restricted.di.WorkflowModule;

import com.google.inject.AbstractModule;

public class RequestModule extends AbstractModule
{
  @Override
  protected void configure()
  {
    install(new ApplicationModule());
    install(new ContentManagementModule());
    install(new WorkflowModule());
    install(new ScopeModule());

    bind(IIvyScriptContext.class).toProvider(IvyScriptContextProvider.class);
  }

}
