/*
 * Validates a third-party program start element by running, in order, an optional contributed
 * validator, then the link-name, Java bean and protected-start checks, all reporting into the same
 * ProcessValidationContext.
 */
package ch.veltavan.ivy.process.config.event.start.pi;

import ch.veltavan.ivy.process.config.activity.pi.bean.JavaBeanValidator;
import ch.veltavan.ivy.process.config.event.start.protect.ProtectedElementValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class ThirdPartyProgramStartValidator implements ElementValidator {
    private final ThirdPartyProgramStartConfigurator configurator;
    /**
     * Null until contribute is called; only one is kept, and a later call replaces the earlier
     * one.
     */
    private ElementValidator contributed;

    public ThirdPartyProgramStartValidator(ThirdPartyProgramStartConfigurator configurator) {
        this.configurator = configurator;
    }

    public void contribute(ElementValidator thirdPartyValidator) {
        this.contributed = thirdPartyValidator;
    }

    @Override
    public void validate(ProcessValidationContext result) {
        // Contributed checks run before the built-in ones and are skipped when none was given.
        if (contributed != null) {
            contributed.validate(result);
        }
        new LinkNameValidator(configurator, result).validate();
        // Builds a fresh bean configurator from the shared configurator on each validation.
        new JavaBeanValidator(configurator.toJavaBeanConfigurator(), result).validate();
        new ProtectedElementValidator(configurator.toProtectedStartConfigurator(), result).validate();
    }
}
