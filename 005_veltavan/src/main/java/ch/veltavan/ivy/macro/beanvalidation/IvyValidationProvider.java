/*
 * Bean validation provider that lets Hibernate Validator handle both configuration methods and
 * changes only how the factory is built. The factory Hibernate builds is passed to
 * IvyValidatorFactory.getInstance, which returns the shared IvyValidatorFactory.
 */
package ch.veltavan.ivy.macro.beanvalidation;

import javax.validation.Configuration;
import javax.validation.ValidatorFactory;
import javax.validation.spi.BootstrapState;
import javax.validation.spi.ConfigurationState;
import javax.validation.spi.ValidationProvider;

import org.hibernate.validator.HibernateValidator;
import org.hibernate.validator.HibernateValidatorConfiguration;

public class IvyValidationProvider implements ValidationProvider<HibernateValidatorConfiguration> {

  private final HibernateValidator defaultValidationProvider = new HibernateValidator();

  @Override
  public HibernateValidatorConfiguration createSpecializedConfiguration(BootstrapState state) {
    return defaultValidationProvider.createSpecializedConfiguration(state);
  }

  @Override
  public Configuration<?> createGenericConfiguration(BootstrapState state) {
    return defaultValidationProvider.createGenericConfiguration(state);
  }

  @Override
  public ValidatorFactory buildValidatorFactory(ConfigurationState configurationState) {
    ValidatorFactory defaultFactory = defaultValidationProvider.buildValidatorFactory(configurationState);
    // Once a shared instance exists, getInstance returns it and ignores the newly built factory.
    // Only the first factory's interpolator is ever used.
    return IvyValidatorFactory.getInstance(defaultFactory);
  }

}
