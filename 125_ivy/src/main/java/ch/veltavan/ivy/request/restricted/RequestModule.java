package ch.veltavan.ivy.request.restricted;

import ch.veltavan.ivy.request.di.scope.ScopeModule;
import ch.veltavan.ivy.request.internal.di.IvyScriptContextProvider;
import ch.veltavan.ivy.scripting.dataclass.impl.DataClassModule;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.workflow.restricted.di.WorkflowModule;

import com.google.inject.AbstractModule;

public class RequestModule extends AbstractModule
{
  @Override
  protected void configure()
  {
    install(new DataClassModule());
    install(new WorkflowModule());
    install(new ScopeModule());
    // The data class, workflow and scope modules are installed first; IIvyScriptContext is bound
    // to a provider, so Guice asks it for the context on each injection.
    bind(IIvyScriptContext.class).toProvider(IvyScriptContextProvider.class);
  }
}
