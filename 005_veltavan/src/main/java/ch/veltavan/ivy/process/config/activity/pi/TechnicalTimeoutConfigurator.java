/*
 * Gives a PiTimeout element's script model and its timeout exception choice to callers. The
 * exception config sits inside the element's timeout value, so it is read from that value and
 * written back by replacing the whole timeout.
 */
package ch.veltavan.ivy.process.config.activity.pi;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.activity.pi.PiTimeout;

public class TechnicalTimeoutConfigurator extends AbstractElementHolder<PiTimeout> {

  public final IvyScriptInscriptionModel scriptModel;
  public final StaticExceptionConfigurator exception;

  public TechnicalTimeoutConfigurator(
          AbstractProxyElementConfigurator<? extends PiTimeout> configurator,
          IvyScriptInscriptionModel scriptModel) {
    super(configurator.processElement);
    this.scriptModel = scriptModel;
    PiTimeout pi = configurator.processElement;
    // The writer stores the value returned by setException(ex) through setTimeout, rather than
    // relying on the getter's object being changed.
    exception = new StaticExceptionConfigurator(pi,
            new IgnoreableExceptionAccess(() -> pi.getTimeout().getException(),
                    ex -> pi.setTimeout(pi.getTimeout().setException(ex))));
  }

  /**
   * enables the generic process Validator to work with elements that have technical timeouts
   */
  public interface ConfigurableTechnicalTimeout {

    /**
     * ThirdPartyProgramInterfaceConfigurator returns a new configurator on each call, so the
     * exception choices reflect the process at that moment.
     */
    TechnicalTimeoutConfigurator toTechnicalTimeoutConfigurator();
  }
}
