package ch.veltavan.ivy.process.validate;

/**
 * Implementations are looked up by configurator type in ElementValidatorFactory.
 */
public interface ElementValidator {

    /**
     * Validates the element.
     *
     * @param ctx the process validation context
     */
    void validate(ProcessValidationContext ctx);

}
