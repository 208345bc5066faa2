package ch.veltavan.ivy.persistence.db.contentconversion;

import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;

/**
 * Alternative binding that leaves all table content as it is.
 */
public class NoDatabaseContentConversion implements IDatabaseContentConversion
{
  @Override
  public void convert(DatabasePersistencyService databasePersistencyService)
  {
    // do not convert table content at all
  }
}
