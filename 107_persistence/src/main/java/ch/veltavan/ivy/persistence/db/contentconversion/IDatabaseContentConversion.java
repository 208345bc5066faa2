/*
 * Converts a database's table contents; Guice uses DatabaseContentConversion when no other binding
 * is given.
 */
package ch.veltavan.ivy.persistence.db.contentconversion;

import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;

import com.google.inject.ImplementedBy;

@ImplementedBy(DatabaseContentConversion.class)
public interface IDatabaseContentConversion
{

  void convert(DatabasePersistencyService databasePersistencyService);
  
}
