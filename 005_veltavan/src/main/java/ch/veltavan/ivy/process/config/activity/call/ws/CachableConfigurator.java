/*
 * Wraps the Cachable process element of a parent proxy configurator together with an IvyScript
 * inscription model, and declares an interface for types that can supply such a configurator.
 */
package ch.veltavan.ivy.process.config.activity.call.ws;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.Cachable;

public class CachableConfigurator extends AbstractElementHolder<Cachable> {

  public final IvyScriptInscriptionModel scriptModel;

  public CachableConfigurator(AbstractProxyElementConfigurator<? extends Cachable> parent,
          IvyScriptInscriptionModel scriptModel) {
    // The held element comes from the parent configurator rather than being created here.
    super(parent.processElement);
    this.scriptModel = scriptModel;
  }

  /**
   * Implementers expose their cache settings through a CachableConfigurator.
   */
  public interface ConfigurableCache {
    CachableConfigurator toCacheableConfigurator();
  }

}
