/*
 * Wraps a ProgramInterface process element and hands out sub-configurators for its Java bean,
 * exception-handler and technical-timeout settings. One IvyScript model is built at construction
 * and registered under the timeout and userConfig keys. The same model is passed to the bean and
 * timeout configurators, so their scripts are checked against that model.
 */
package ch.veltavan.ivy.process.config.activity.pi;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.activity.pi.bean.JavaBeanConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.element.activity.ProgramInterface;

public class ProgramInterfaceConfigurator extends AbstractProxyElementConfigurator<ProgramInterface>
        implements TechnicalTimeoutConfigurator.ConfigurableTechnicalTimeout
{
  /**
   * Built once per configurator; each toJavaBeanConfigurator and toTechnicalTimeoutConfigurator
   * call reuses it.
   */
  private final IvyScriptInscriptionModel scriptModel;

  public ProgramInterfaceConfigurator(ProgramInterface processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);
    this.scriptModel = scriptModelBuilder().toModel();

    this.scriptingImpl.put("timeout", scriptModel);
    this.scriptingImpl.put("userConfig", scriptModel);
  }

  public JavaBeanConfigurator toJavaBeanConfigurator()
  {
    return new JavaBeanConfigurator(this, this.scriptModel);
  }

  public ProgramExceptionConfigurator toProgramExceptionConfigurator()
  {
    // Unlike the bean and timeout configurators, the exception configurator receives only this
    // wrapper and not the script model.
    return new ProgramExceptionConfigurator(this);
  }

  @Override
  public TechnicalTimeoutConfigurator toTechnicalTimeoutConfigurator()
  {
    return new TechnicalTimeoutConfigurator(this, this.scriptModel);
  }
}
