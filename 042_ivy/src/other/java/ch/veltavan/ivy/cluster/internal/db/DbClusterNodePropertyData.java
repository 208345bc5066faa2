/*
 * Maps rows of IWA_ClusterNodeProperty, name and value pairs tied to a cluster node, to and from
 * ClusterNodePropertyData through the same base class, here declaring ClusterNodeId as the parent
 * foreign key column. Rows are read by positions 1 to 4 in the order of the constructor's name
 * array, and both writers bind the same four values, differing only in where the key goes.
 */
package ch.veltavan.ivy.cluster.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.cluster.internal.data.ClusterNodePropertyData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbClusterNodePropertyData extends DatabaseTableClassPersistencyService<ClusterNodePropertyData> {

  public static final String TABLENAME = "IWA_ClusterNodeProperty";
  public static final String QUERY_TABLENAME = TABLENAME;
  private static final String PREFIX_TABLENAME = "IWA_";
    private static final String PRIMARY_KEY_COLUMN_NAME = "ClusterNodePropertyId";
    public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(QUERY_TABLENAME, PRIMARY_KEY_COLUMN_NAME);
    /**
     * Same text as COLUMN_NAME_CLUSTER_NODE_ID, so PARENT_FOREIGN_KEY_COLUMN and
     * COLUMN_CLUSTER_NODE_ID describe one column, whose name matches the node table's key.
     */
    private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "ClusterNodeId";
    public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(QUERY_TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_CLUSTER_NODE_PROPERTY_ID = "ClusterNodePropertyId";
  public static final ColumnName COLUMN_CLUSTER_NODE_PROPERTY_ID = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CLUSTER_NODE_PROPERTY_ID);
  private static final String COLUMN_NAME_CLUSTER_NODE_ID = "ClusterNodeId";
  public static final ColumnName COLUMN_CLUSTER_NODE_ID = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CLUSTER_NODE_ID);
  private static final String COLUMN_NAME_PROPERTY_NAME = "PropertyName";
  public static final ColumnName COLUMN_PROPERTY_NAME = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_PROPERTY_NAME);
  private static final String COLUMN_NAME_PROPERTY_VALUE = "PropertyValue";
  public static final ColumnName COLUMN_PROPERTY_VALUE = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_PROPERTY_VALUE);

  /**
   * Passes ClusterNodeId as the parent key column where the node mapper passes null; the name
   * array fixes positions 1 to 4 as property id, node id, property name and property value.
   */
  public DbClusterNodePropertyData(DatabasePersistencyService db) {
    super(db,
            ClusterNodePropertyData.class,
            PREFIX_TABLENAME,
            TABLENAME,
            QUERY_TABLENAME,
            KeyType.LONG,
            PRIMARY_KEY_COLUMN_NAME,
            PARENT_FOREIGN_KEY_COLUMN_NAME,
      new String[] {
            COLUMN_NAME_CLUSTER_NODE_PROPERTY_ID,
            COLUMN_NAME_CLUSTER_NODE_ID,
            COLUMN_NAME_PROPERTY_NAME,
            COLUMN_NAME_PROPERTY_VALUE
      },
            new String[0], new String[] {}, null, null, null);
  }

  /**
   * Reads the two long ids at 1 and 2, the name as text at 3 and the value as a CLOB at 4, in the
   * order the name array lists them.
   */
  @Override
  protected ClusterNodePropertyData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result)
          throws PersistencyException, SQLException {
    return new ClusterNodePropertyData(database.getLong(result, 1),
            database.getLong(result, 2),
            database.getString(result, 3, false, false),
            database.getClob(result, 4, false, false));
  }

  /**
   * Binds the parent ClusterNodeId first, then name and value, and the property's own key last at
   * 4; the insert writer starts with the key instead, so there each value sits one position
   * further on, for example PropertyName at 2 here and 3 on insert.
   */
  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction,
          ClusterNodePropertyData data,
          PreparedStatement stmt) throws PersistencyException {

    // setting values for dependent object identifiers
    database.setLong(stmt, 1, data.getClusterNodeId(), "IWA_ClusterNodeProperty.ClusterNodeId");
    database.setString(stmt, 2, data.getPropertyName(), false, false, false, 50, "IWA_ClusterNodeProperty.PropertyName");
    // The value goes through setClob with no length argument, while the name at 2 is bound with a
    // length of 50.
    database.setClob(stmt, 3, data.getPropertyValue(), false, false, "IWA_ClusterNodeProperty.PropertyValue");
    database.setLong(stmt, 4, data.getClusterNodePropertyId(), "IWA_ClusterNodeProperty.ClusterNodePropertyId");

  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction,
          ClusterNodePropertyData data,
          PreparedStatement stmt) throws PersistencyException {
    // Binds the four columns in name-array order, key first, taking the property id from the data
    // object.
    database.setLong(stmt, 1, data.getClusterNodePropertyId(), "IWA_ClusterNodeProperty.ClusterNodePropertyId");
    database.setLong(stmt, 2, data.getClusterNodeId(), "IWA_ClusterNodeProperty.ClusterNodeId");
    database.setString(stmt, 3, data.getPropertyName(), false, false, false, 50, "IWA_ClusterNodeProperty.PropertyName");
    database.setClob(stmt, 4, data.getPropertyValue(), false, false, "IWA_ClusterNodeProperty.PropertyValue");
  }
}
