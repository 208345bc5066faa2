/*
 * Applies each table content conversion to a given database: convert builds the four conversions
 * bound to that service and calls convertIfRequired on each in list order. Each conversion decides
 * from its own stored version whether any work is needed.
 */
package ch.veltavan.ivy.persistence.db.contentconversion;

import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;

import java.util.List;

public class DatabaseContentConversion implements IDatabaseContentConversion
{
  public static List<IContentConversion> getConverters()
  {
    return getConverters(null);
  }

  private static List<IContentConversion> getConverters(DatabasePersistencyService db)
  {
    return List.of(
      new PasswordHashConversion(db),
      new UpdateDefaultRolesDisplayNameAndDescriptionConversion(db),
      new UploadedFilePathConversion(db),
      new UserFullNameConversion(db)
    );
  }

  @Override
  public void convert(DatabasePersistencyService db)
  {
    for (IContentConversion conversion : getConverters(db))
    {
      conversion.convertIfRequired();
    }
  }
}
