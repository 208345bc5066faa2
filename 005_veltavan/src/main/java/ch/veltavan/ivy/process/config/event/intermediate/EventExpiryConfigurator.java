/*
 * Wraps an intermediate timeout element for configuration, exposing the shared script model and an
 * exception configurator whose reads and writes go directly to the element's timeout exception
 * setting. Classes that implement the nested interface hand out an instance on request.
 */
package ch.veltavan.ivy.process.config.event.intermediate;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateTimeout;

public class EventExpiryConfigurator extends AbstractElementHolder<IntermediateTimeout>
{
  public final IvyScriptInscriptionModel scriptModel;
  public final StaticWaitExceptionConfigurator exception;

  public <P extends IntermediateTimeout> EventExpiryConfigurator(
          AbstractProxyElementConfigurator<P> parent,
          IvyScriptInscriptionModel scriptModel)
  {
    super(parent.processElement);
    this.scriptModel = scriptModel;
    var wait = parent.processElement;
    // The reader fetches the current timeout on every call, and the writer passes the value
    // returned by setException back through setTimeout.
    var config = new ExceptionConfigAccess(
            () -> wait.getTimeout().getException(),
            ex -> wait.setTimeout(wait.getTimeout().setException(ex)));
    this.exception = new StaticWaitExceptionConfigurator(wait, config);
  }

  public interface ConfigurableEventExpiry
  {
    EventExpiryConfigurator toExpiryConfigurator();
  }

}
