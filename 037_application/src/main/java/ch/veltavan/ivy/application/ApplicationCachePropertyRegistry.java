/*
 * Registers a named integer cache property and its default value as a system property through the
 * SystemPropertyIntValue builder.
 */
package ch.veltavan.ivy.application;

import ch.veltavan.ivy.application.property.restricted.SystemPropertyIntValue;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.base.ICachePropertyRegistry;

import javax.inject.Singleton;

@Singleton
public class ApplicationCachePropertyRegistry implements ICachePropertyRegistry
{
  @Override
  public void registerCacheProperty(String propertyName, int defaultValue) throws PersistencyException
  {
    // The default is set on the builder before registerOnly is called, so the property is declared
    // with defaultValue; the method returns nothing.
    SystemPropertyIntValue.build(propertyName).withDefaultValue(defaultValue).registerOnly();    
  }

}
