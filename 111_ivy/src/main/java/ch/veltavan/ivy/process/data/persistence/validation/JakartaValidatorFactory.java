package ch.veltavan.ivy.process.data.persistence.validation;

import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import jakarta.validation.Validation;
import jakarta.validation.ValidatorFactory;

/**
 * The Jakarta Bean Validation factory the persistence provider validates entities with. It is built
 * once, from the validation provider of the engine's class path, whatever class loader a project
 * sets as context class loader.
 */
public final class JakartaValidatorFactory
{
  private JakartaValidatorFactory()
  {
  }

  public static ValidatorFactory instance()
  {
    return Holder.FACTORY;
  }

  private static final class Holder
  {
    private static final ValidatorFactory FACTORY = build();

    private static ValidatorFactory build()
    {
      try
      {
        return new ThreadContextClassLoaderContext(JakartaValidatorFactory.class)
                .callInContext(Validation::buildDefaultValidatorFactory);
      }
      catch (Exception ex)
      {
        throw new IllegalStateException("Could not build the Jakarta validator factory", ex);
      }
    }
  }
}
