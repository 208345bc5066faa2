/*
 * Holds configuration for a request start element by taking the parent configurator's process
 * element and pairing it with an IvyScript inscription model and a protected-start configurator
 * built from that same parent.
 */
package ch.veltavan.ivy.process.config.event.start.request;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.event.start.protect.ProtectedStartConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;

public class RequestModifierConfigurator extends AbstractElementHolder<RequestStart> {

  public final IvyScriptInscriptionModel scriptModel;

  public final ProtectedStartConfigurator permission;

  /**
   * The type parameter lets a configurator of any RequestStart subtype serve as the parent.
   */
  public <P extends RequestStart> RequestModifierConfigurator(AbstractProxyElementConfigurator<P> parent,
          IvyScriptInscriptionModel scriptModel) {
    super(parent.processElement);
    this.scriptModel = scriptModel;
    // This is built from the parent configurator itself, not from the extracted element.
    this.permission = new ProtectedStartConfigurator(parent);
  }

}
