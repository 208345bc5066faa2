/*
 * Maps RichDialogUserContextData objects to and from rows of the IWA_RichDialogUserContext table
 * for the generic table persistence base class. The constructor gives the base class the table
 * names, a long primary key, the user id as parent foreign key and the ordered column list. The
 * three overrides rely on that order for result set and statement parameter positions. Reads build
 * a new data object from one row. Inserts bind all five columns in list order, while updates bind
 * the four data columns first and the id last.
 */
package ch.veltavan.ivy.security.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.security.internal.data.RichDialogUserContextData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbRichDialogUserContextData extends DatabaseTableClassPersistencyService<RichDialogUserContextData>
{
  public final static String TABLENAME = "IWA_RichDialogUserContext";
  public final static String QUERY_TABLENAME = "IWA_RichDialogUserContext";
  private final static String PREFIX_TABLENAME = "IWA_";

  ////////////////////////////////////////////////////////////////////////////
  // keys:

  private final static String PRIMARY_KEY_COLUMN_NAME = "RichDialogUserContextId";
  /**
   * The key and parent key columns are declared again below as COLUMN_RICH_DIALOG_USER_CONTEXT_ID
   * and COLUMN_USER_ID, with the same column names.
   */
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "UserId";
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  // Columns
  private final static String COLUMN_NAME_USER_ID                     = "UserId";
  public final static ColumnName COLUMN_USER_ID                       = new ColumnName(TABLENAME, COLUMN_NAME_USER_ID);
  private final static String COLUMN_NAME_RICH_DIALOG_USER_CONTEXT_ID = "RichDialogUserContextId";
  public final static ColumnName COLUMN_RICH_DIALOG_USER_CONTEXT_ID   = new ColumnName(TABLENAME, COLUMN_NAME_RICH_DIALOG_USER_CONTEXT_ID);
  private final static String COLUMN_NAME_COMPONENT_NAME              = "ComponentName";
  public final static ColumnName COLUMN_COMPONENT_NAME                = new ColumnName(TABLENAME, COLUMN_NAME_COMPONENT_NAME);
  private final static String COLUMN_NAME_CONTEXT_NAME                = "ContextName";
  public final static ColumnName COLUMN_CONTEXT_NAME                  = new ColumnName(TABLENAME, COLUMN_NAME_CONTEXT_NAME);
  private final static String COLUMN_NAME_CONTEXT_STORE               = "ContextStore";
  public final static ColumnName COLUMN_CONTEXT_STORE                 = new ColumnName(TABLENAME, COLUMN_NAME_CONTEXT_STORE);

  public DbRichDialogUserContextData(DatabasePersistencyService db)
  {
    // The column order (id, user id, component name, context name, context store) sets the
    // positions used when reading rows and binding inserts, so changing it means changing those
    // methods too. The remaining arguments are passed empty or null.
    super(db, RichDialogUserContextData.class, PREFIX_TABLENAME, TABLENAME,
            QUERY_TABLENAME, KeyType.LONG, PRIMARY_KEY_COLUMN_NAME,
            PARENT_FOREIGN_KEY_COLUMN_NAME, new String[]
            {
              PRIMARY_KEY_COLUMN_NAME,
              PARENT_FOREIGN_KEY_COLUMN_NAME,
              COLUMN_NAME_COMPONENT_NAME,
              COLUMN_NAME_CONTEXT_NAME,
              COLUMN_NAME_CONTEXT_STORE
            }, new String[]
            {
            }, new String[0], null,
            null, null);
  }

  @Override
  protected RichDialogUserContextData createObjectFromResultSet(
          IPersistentTransaction transaction, ResultSet resultSet)
          throws PersistencyException, SQLException
  {
    // Positions 1 to 5 follow the constructor's column list; the two names are read as strings and
    // the context store as a CLOB.
    return new RichDialogUserContextData(
            database.getLong(resultSet, 1),
            database.getLong(resultSet, 2),
            database.getString(resultSet, 3,
            false, true),
            database.getString(resultSet, 4,
            false, true),
            database.getClob(resultSet, 5,
            false, false));
  }

  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction,
          RichDialogUserContextData object, PreparedStatement preparedStatement)
          throws PersistencyException
  {
    // The update binds the data columns as parameters 1 to 4 and the id as parameter 5, so the id
    // comes after every updated value.
    database.setLong(preparedStatement,
            1, object.getUserId(),
            "IWA_RichDialogUserContext.UserId");
    // Both name columns pass the same flags and the number 255 in insert and update alike; the
    // last argument gives the qualified column name.
    database.setString(preparedStatement, 2,
            object.getComponentName(),
            false, true, false, 255,
            "IWA_RichDialogUserContext.ComponentName");
    database.setString(preparedStatement, 3,
            object.getContextName(),
            false, true, false, 255,
            "IWA_RichDialogUserContext.ContextName");
    // ContextStore is written with setClob, which matches the getClob used when reading the row.
    database.setClob(preparedStatement, 4,
            object.getContextStore(),
            false, false, "IWA_RichDialogUserContext.ContextStore");
    database.setLong(preparedStatement,
            5, object.getRichDialogUserContextId(),
            "IWA_RichDialogUserContext.RichDialogUserContextId");

  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction,
          RichDialogUserContextData object, PreparedStatement preparedStatement)
          throws PersistencyException
  {
    // Insert parameters follow the constructor's column list exactly, with the id first.
    database.setLong(preparedStatement, 1,
            object.getRichDialogUserContextId(),
            "IWA_RichDialogUserContext.RichDialogUserContextId");
    database.setLong(preparedStatement,
            2, object.getUserId(),
            "IWA_RichDialogUserContext.UserId");
    database.setString(preparedStatement,
            3, object.getComponentName(),
            false, true, false, 255,
            "IWA_RichDialogUserContext.ComponentName");
    database.setString(preparedStatement, 4,
            object.getContextName(),
            false, true, false, 255,
            "IWA_RichDialogUserContext.ContextName");
    // The context store is bound last, as a CLOB, as it is in the update.
    database.setClob(preparedStatement, 5,
            object.getContextStore(),
            false, false, "IWA_RichDialogUserContext.ContextStore");
  }
}
