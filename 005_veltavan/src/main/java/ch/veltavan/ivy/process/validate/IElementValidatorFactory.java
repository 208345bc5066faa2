package ch.veltavan.ivy.process.validate;

/**
 * Defines a method to register one or more {@link ElementValidator} for {@link ThirdPartyElement}.
 *
 */
public interface IElementValidatorFactory {

  /**
   * Connect a {@link ThirdPartyElement#getThirdPartyId} with a validator
   * @param processElementIdentifier
   * @param programInterfaceBeanValidatorClass
   */
  public void registerValidator(String processElementIdentifier, Class<? extends ElementValidator> programInterfaceBeanValidatorClass);
}
