/*
 * Validates a program interface element by running the Java bean, exception-handler and
 * technical-timeout checks in that order against one validation context. Each check gets a newly
 * created sub-configurator from the wrapped configurator.
 */
package ch.veltavan.ivy.process.config.activity.pi;

import ch.veltavan.ivy.process.config.activity.pi.bean.JavaBeanValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class ProgramInterfaceValidator implements ElementValidator
{
  private final ProgramInterfaceConfigurator configurator;

  public ProgramInterfaceValidator(ProgramInterfaceConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    new JavaBeanValidator(configurator.toJavaBeanConfigurator(), ctx).validate();
    new ProgramExceptionValidator(configurator.toProgramExceptionConfigurator(), ctx).validate();
    new TechnicalTimeoutValidator(configurator.toTechnicalTimeoutConfigurator(), ctx).validate();
  }

}
