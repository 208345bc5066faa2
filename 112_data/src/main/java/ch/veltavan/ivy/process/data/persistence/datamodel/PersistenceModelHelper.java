/*
 * Supplies a persistence unit's properties element, creating an empty one when it is absent, so
 * callers can add properties without a null check.
 */
package ch.veltavan.ivy.process.data.persistence.datamodel;

import ch.veltavan.ivy.process.data.persistence.model.ObjectFactory;
import ch.veltavan.ivy.process.data.persistence.model.Persistence.PersistenceUnit;

public class PersistenceModelHelper
{
  public static PersistenceUnit.Properties getPropertiesFromUnit(PersistenceUnit persistenceUnit)
  {
    PersistenceUnit.Properties properties = persistenceUnit.getProperties();
    if (properties == null)
    {
      properties = new ObjectFactory().createPersistencePersistenceUnitProperties();
      // Attached to the unit so the next call returns this same instance.
      persistenceUnit.setProperties(properties);
    }
    return properties;
  }
}
