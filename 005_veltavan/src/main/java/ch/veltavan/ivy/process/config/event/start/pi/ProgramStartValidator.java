/*
 * Validates a ProgramStart by running four checks in order against one context: link name
 * uniqueness, the Java bean settings, the protection settings, and the allowed process kinds.
 * Every check adds its messages to the context's result. Each check gets its view of the element
 * from the same ProgramStartConfigurator.
 */
package ch.veltavan.ivy.process.config.event.start.pi;

import ch.veltavan.ivy.process.config.activity.pi.bean.JavaBeanValidator;
import ch.veltavan.ivy.process.config.event.start.protect.ProtectedElementValidator;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.validate.AllowedInProcessValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class ProgramStartValidator implements ElementValidator
{
  private final ProgramStartConfigurator configurator;
  /**
   * Reported by the AllowedInProcessValidator below when the process kind is neither NORMAL nor
   * CALLABLE_SUB.
   */
  public static final String NOT_ALLOWED_IN_PROCESS_MESSAGE = "A Program Start should only be used inside a Normal or Sub Process.";

  public ProgramStartValidator(ProgramStartConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    new LinkNameValidator(configurator, ctx).validate();
    // toJavaBeanConfigurator builds a new configurator on each call, but always with the script
    // model created in the ProgramStartConfigurator constructor.
    new JavaBeanValidator(configurator.toJavaBeanConfigurator(), ctx).validate();
    new ProtectedElementValidator(configurator.toProtectedStartConfigurator(), ctx).validate();
    new AllowedInProcessValidator(configurator, ctx)
            .onlyAllowedIn(NOT_ALLOWED_IN_PROCESS_MESSAGE,
                    ProcessKind.NORMAL, ProcessKind.CALLABLE_SUB)
            .validate();
  }
}
