/*
 * Configures a third-party program interface element. One script model is shared across its
 * timeout and user config scripting and every sub-configurator it creates, including the Java
 * bean, program exception and technical timeout configurators.
 */
package ch.veltavan.ivy.process.config.activity.pi;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.activity.pi.bean.JavaBeanConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.element.activity.ThirdPartyProgramInterface;

public class ThirdPartyProgramInterfaceConfigurator
        extends AbstractProxyElementConfigurator<ThirdPartyProgramInterface>
        implements TechnicalTimeoutConfigurator.ConfigurableTechnicalTimeout {

  /**
   * The field initializer runs before the constructor body, so the model already exists when it is
   * registered below.
   */
  public final IvyScriptInscriptionModel scriptModel = scriptModelBuilder().toModel();

  public ThirdPartyProgramInterfaceConfigurator(ThirdPartyProgramInterface element,
          ElementConfiguratorContext ctx) {
    super(element, ctx);
    // Both keys map to the same model instance, so timeout and user config scripts share one
    // context.
    scriptingImpl.put("timeout", scriptModel);
    scriptingImpl.put("userConfig", scriptModel);
  }

  /**
   * Each to* method builds a new configurator from this element and the shared model; none of them
   * is cached.
   */
  public JavaBeanConfigurator toJavaBeanConfigurator() {
    return new JavaBeanConfigurator(this, scriptModel);
  }

  public ProgramExceptionConfigurator toProgramExceptionConfigurator() {
    return new ProgramExceptionConfigurator(this);
  }

  @Override
  public TechnicalTimeoutConfigurator toTechnicalTimeoutConfigurator() {
    return new TechnicalTimeoutConfigurator(this, scriptModel);
  }
}
