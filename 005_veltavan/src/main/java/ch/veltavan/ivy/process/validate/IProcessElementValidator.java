package ch.veltavan.ivy.process.validate;

/**
 * Defines a method to register one or more {@link ElementValidator} for {@link ThirdPartyElement}.
 * <p>
 * Implementations register their validators on the passed {@link IElementValidatorFactory}
 * by calling its <code>registerValidator</code> method.
 * </p>
 */
@Deprecated(since = "9.2", forRemoval = true)
public interface IProcessElementValidator {
  /**
   * Providers are called once, while ElementValidatorFactory initializes, and register through the
   * factory passed in.
   */
  void registerValidators(IElementValidatorFactory factory);
}
