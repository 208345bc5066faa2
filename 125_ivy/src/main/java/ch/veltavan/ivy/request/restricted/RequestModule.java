/*
 * A Guice module that installs the data class, workflow and scope modules, then binds the
 * request-related interfaces to their providers. Because these provider bindings declare no scope,
 * Guice calls the provider on every injection.
 */
package ch.veltavan.ivy.request.restricted;

import ch.veltavan.ivy.request.IHttpProcessModelVersionRequest;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.di.scope.ScopeModule;
import ch.veltavan.ivy.request.internal.di.HttpProcessModelVersionRequestProvider;
import ch.veltavan.ivy.request.internal.di.HttpRequestProvider;
import ch.veltavan.ivy.request.internal.di.HttpResponseProvider;
import ch.veltavan.ivy.request.internal.di.IvyScriptContextProvider;
import ch.veltavan.ivy.request.internal.di.ProcessRequestProvider;
import ch.veltavan.ivy.request.internal.di.RequestProvider;
import ch.veltavan.ivy.request.internal.di.ResponseProvider;
import ch.veltavan.ivy.scripting.dataclass.impl.DataClassModule;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.workflow.restricted.di.WorkflowModule;

import com.google.inject.AbstractModule;

public class RequestModule extends AbstractModule
{
  @Override
  protected void configure()
  {
    // Installing these here means that anyone who installs RequestModule also gets their bindings.
    // A second module binding the same key would make Guice fail at injector creation.
    install(new DataClassModule());
    install(new WorkflowModule());
    install(new ScopeModule());
    // IIvyScriptContext is bound here, whereas IIvyScriptContextRequest relies on its @ProvidedBy
    // annotation instead.
    bind(IIvyScriptContext.class).toProvider(IvyScriptContextProvider.class);
    bind(IRequest.class).toProvider(RequestProvider.class);
    bind(IResponse.class).toProvider(ResponseProvider.class);
    // The HTTP-specific interfaces get their own providers instead of being derived from the
    // IRequest and IResponse bindings.
    bind(IHttpRequest.class).toProvider(HttpRequestProvider.class);
    bind(IHttpResponse.class).toProvider(HttpResponseProvider.class);
    bind(IProcessRequest.class).toProvider(ProcessRequestProvider.class);
    bind(IHttpProcessModelVersionRequest.class).toProvider(HttpProcessModelVersionRequestProvider.class);
  }
}
