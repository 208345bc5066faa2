/*
 * Maps rows of the IWA_ClusterNode table to and from ClusterNodeData objects by handing table
 * metadata and three JDBC binding callbacks to DatabaseTableClassPersistencyService. The
 * constructor gives the base class the table names, a long key and an ordered array of seventeen
 * column names. createObjectFromResultSet reads a row back by column position, and the two write
 * methods bind a ClusterNodeData onto an insert or update statement by parameter position. All
 * three methods follow the column order of that name array, so adding, removing or reordering a
 * column means changing the array, the reader and both writers together.
 */
package ch.veltavan.ivy.cluster.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.cluster.internal.data.ClusterNodeData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Passes null where DbClusterNodePropertyData passes its ClusterNodeId parent column, so no parent
 * key column is declared for node rows.
 */
public class DbClusterNodeData extends DatabaseTableClassPersistencyService<ClusterNodeData> {

  public static final String TABLENAME = "IWA_ClusterNode";
  /**
   * The query name is the same string as the table name, so every ColumnName constant below pairs
   * its column with IWA_ClusterNode.
   */
  public static final String QUERY_TABLENAME = TABLENAME;
  private static final String PREFIX_TABLENAME = "IWA_";
  /**
   * Same text as COLUMN_NAME_CLUSTER_NODE_ID, so PRIMARY_KEY_COLUMN and COLUMN_CLUSTER_NODE_ID
   * describe one column; renaming only one of them would split them.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "ClusterNodeId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(QUERY_TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_CLUSTER_NODE_ID = "ClusterNodeId";
  public static final ColumnName COLUMN_CLUSTER_NODE_ID = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CLUSTER_NODE_ID);
  private static final String COLUMN_NAME_HOST_NAME = "HostName";
  public static final ColumnName COLUMN_HOST_NAME = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_HOST_NAME);
  private static final String COLUMN_NAME_LOCAL_IDENTIFIER = "LocalIdentifier";
  public static final ColumnName COLUMN_LOCAL_IDENTIFIER = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_LOCAL_IDENTIFIER);
  private static final String COLUMN_NAME_IP_ADDRESS = "IpAddress";
  public static final ColumnName COLUMN_IP_ADDRESS = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_IP_ADDRESS);
  private static final String COLUMN_NAME_IP_PORT = "IpPort";
  public static final ColumnName COLUMN_IP_PORT = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_IP_PORT);
  private static final String COLUMN_NAME_STATE = "State";
  public static final ColumnName COLUMN_STATE = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_STATE);
  private static final String COLUMN_NAME_MASTER_CLUSTER_NODE_ID = "MasterClusterNodeId";
  public static final ColumnName COLUMN_MASTER_CLUSTER_NODE_ID = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_MASTER_CLUSTER_NODE_ID);
  private static final String COLUMN_NAME_OPERATING_SYSTEM_NAME = "OperatingSystemName";
  public static final ColumnName COLUMN_OPERATING_SYSTEM_NAME = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_OPERATING_SYSTEM_NAME);
  private static final String COLUMN_NAME_OPERATING_SYSTEM_VERSION = "OperatingSystemVersion";
  public static final ColumnName COLUMN_OPERATING_SYSTEM_VERSION = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_OPERATING_SYSTEM_VERSION);
  private static final String COLUMN_NAME_OPERATING_SYSTEM_ARCHITECTURE = "OperatingSystemArchitecture";
  public static final ColumnName COLUMN_OPERATING_SYSTEM_ARCHITECTURE = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_OPERATING_SYSTEM_ARCHITECTURE);
  private static final String COLUMN_NAME_JAVA_VERSION = "JavaVersion";
  public static final ColumnName COLUMN_JAVA_VERSION = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_JAVA_VERSION);
  private static final String COLUMN_NAME_JAVA_VIRTUAL_MACHINE_NAME = "JavaVirtualMachineName";
  public static final ColumnName COLUMN_JAVA_VIRTUAL_MACHINE_NAME = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_JAVA_VIRTUAL_MACHINE_NAME);
  private static final String COLUMN_NAME_XPERT_IVY_VERSION = "XpertIvyVersion";
  public static final ColumnName COLUMN_XPERT_IVY_VERSION = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_XPERT_IVY_VERSION);
  private static final String COLUMN_NAME_LAST_START_TIMESTAMP = "LastStartTimestamp";
  public static final ColumnName COLUMN_LAST_START_TIMESTAMP = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_LAST_START_TIMESTAMP);
  private static final String COLUMN_NAME_LAST_STOP_TIMESTAMP = "LastStopTimestamp";
  public static final ColumnName COLUMN_LAST_STOP_TIMESTAMP = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_LAST_STOP_TIMESTAMP);
  private static final String COLUMN_NAME_LAST_FAIL_TIMESTAMP = "LastFailTimestamp";
  public static final ColumnName COLUMN_LAST_FAIL_TIMESTAMP = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_LAST_FAIL_TIMESTAMP);
  /**
   * Unlike the other three timestamps, this one is read and written with the flag false rather
   * than true, both in the reader and in the two writers.
   */
  private static final String COLUMN_NAME_LAST_LIFE_CHECK_TIME_STAMP = "LastLifeCheckTimeStamp";
  public static final ColumnName COLUMN_LAST_LIFE_CHECK_TIME_STAMP = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_LAST_LIFE_CHECK_TIME_STAMP);

  /**
   * Declares a long key named ClusterNodeId; the name array fixes positions 1 to 17, with
   * ClusterNodeId first and the four timestamps last, which the reader and the insert writer
   * follow position for position.
   */
  public DbClusterNodeData(DatabasePersistencyService db) {
    super(db,
            ClusterNodeData.class,
            PREFIX_TABLENAME,
            TABLENAME,
            QUERY_TABLENAME,
            KeyType.LONG,
            PRIMARY_KEY_COLUMN_NAME,
            null,
            new String[] {
                COLUMN_NAME_CLUSTER_NODE_ID,
                COLUMN_NAME_HOST_NAME,
                COLUMN_NAME_LOCAL_IDENTIFIER,
                COLUMN_NAME_IP_ADDRESS,
                COLUMN_NAME_IP_PORT,
                COLUMN_NAME_STATE,
                COLUMN_NAME_MASTER_CLUSTER_NODE_ID,
                COLUMN_NAME_OPERATING_SYSTEM_NAME,
                COLUMN_NAME_OPERATING_SYSTEM_VERSION,
                COLUMN_NAME_OPERATING_SYSTEM_ARCHITECTURE,
                COLUMN_NAME_JAVA_VERSION,
                COLUMN_NAME_JAVA_VIRTUAL_MACHINE_NAME,
                COLUMN_NAME_XPERT_IVY_VERSION,
                COLUMN_NAME_LAST_START_TIMESTAMP,
                COLUMN_NAME_LAST_STOP_TIMESTAMP,
                COLUMN_NAME_LAST_FAIL_TIMESTAMP,
                COLUMN_NAME_LAST_LIFE_CHECK_TIME_STAMP
            },
            new String[0], new String[] {}, null, null, null);
  }

  /**
   * Builds a ClusterNodeData from the current row by position: 1 ClusterNodeId and 7
   * MasterClusterNodeId as longs, 3 LocalIdentifier, 5 IpPort and 6 State as ints, 2, 4 and 8 to
   * 13 as text, and 14 to 17 as the start, stop, fail and life-check timestamps. Several arguments
   * share a type, so swapping two would still compile but would load values into the wrong fields.
   */
  @Override
  protected ClusterNodeData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result)
          throws PersistencyException, SQLException {
    return new ClusterNodeData(
            database.getLong(result, 1),
            database.getString(result, 2, false, false),
            database.getInt(result, 3),
            database.getString(result, 4, false, false),
            database.getInt(result, 5),
            database.getInt(result, 6),
            database.getLong(result, 7),
            database.getString(result, 8, false, false),
            database.getString(result, 9, false, false),
            database.getString(result, 10, false, false),
            database.getString(result, 11, false, false),
            database.getString(result, 12, false, false),
            database.getString(result, 13, false, false),
            database.getDate(result, 14, true),
            database.getDate(result, 15, true),
            database.getDate(result, 16, true),
            database.getDate(result, 17, false)
            );
  }

  /**
   * Binds the sixteen non-key columns to parameters 1 to 16 and the key to 17, so each value sits
   * one position lower than in the insert writer: HostName is 1 here but 2 on insert, and
   * LastLifeCheckTimeStamp is 16 here but 17 there. Positions that do not match the statement's
   * placeholders would put values into the wrong columns.
   */
  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction,
          ClusterNodeData data,
          PreparedStatement stmt) throws PersistencyException {
    // Text columns are bound with a length of 50 and their table.column name as the last argument;
    // the three false flags are the same for every text column in this class.
    database.setString(stmt, 1, data.getHostName(), false, false, false, 50, "IWA_ClusterNode.HostName");
    database.setInt(stmt, 2, data.getLocalIdentifier(), "IWA_ClusterNode.LocalIdentifier");
    // IpAddress is the one text column bound with length 39 instead of 50.
    database.setString(stmt, 3, data.getIpAddress(), false, false, false, 39, "IWA_ClusterNode.IpAddress");
    database.setInt(stmt, 4, data.getIpPort(), "IWA_ClusterNode.IpPort");
    database.setInt(stmt, 5, data.getState(), "IWA_ClusterNode.State");
    // MasterClusterNodeId is bound at 6 here and at 7 on insert, matching its place after State in
    // the name array.
    database.setLong(stmt, 6, data.getMasterClusterNodeId(), "IWA_ClusterNode.MasterClusterNodeId");
    database.setString(stmt, 7, data.getOperatingSystemName(), false, false, false, 50, "IWA_ClusterNode.OperatingSystemName");
    database.setString(stmt, 8, data.getOperatingSystemVersion(), false, false, false, 50,
            "IWA_ClusterNode.OperatingSystemVersion");
    database.setString(stmt, 9, data.getOperatingSystemArchitecture(), false, false, false, 50,
            "IWA_ClusterNode.OperatingSystemArchitecture");
    database.setString(stmt, 10, data.getJavaVersion(), false, false, false, 50, "IWA_ClusterNode.JavaVersion");
    database.setString(stmt, 11, data.getJavaVirtualMachineName(), false, false, false, 50, "IWA_ClusterNode.JavaVirtualMachineName");
    database.setString(stmt, 12, data.getXpertIvyVersion(), false, false, false, 50, "IWA_ClusterNode.XpertIvyVersion");
    // The start, stop and fail timestamps pass true; LastLifeCheckTimeStamp below passes false, as
    // does the reader at position 17.
    database.setDate(stmt, 13, data.getLastStartTimestamp(), true, "IWA_ClusterNode.LastStartTimestamp");
    database.setDate(stmt, 14, data.getLastStopTimestamp(), true, "IWA_ClusterNode.LastStopTimestamp");
    database.setDate(stmt, 15, data.getLastFailTimestamp(), true, "IWA_ClusterNode.LastFailTimestamp");
    database.setDate(stmt, 16, data.getLastLifeCheckTimeStamp(), false, "IWA_ClusterNode.LastLifeCheckTimeStamp");

    // setting values for object identifiers
    database.setLong(stmt, 17, data.getClusterNodeId(), "IWA_ClusterNode.ClusterNodeId");
  }

  /**
   * Binds all seventeen columns in the exact order of the constructor's name array, taking
   * ClusterNodeId from the data object rather than producing one here.
   */
  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction,
          ClusterNodeData data,
          PreparedStatement stmt) throws PersistencyException {
    // The key comes first here, unlike the update writer, because ClusterNodeId is the first entry
    // of the name array.
    database.setLong(stmt, 1, data.getClusterNodeId(), "IWA_ClusterNode.ClusterNodeId");
    database.setString(stmt, 2, data.getHostName(), false, false, false, 50, "IWA_ClusterNode.HostName");
    database.setInt(stmt, 3, data.getLocalIdentifier(), "IWA_ClusterNode.LocalIdentifier");
    database.setString(stmt, 4, data.getIpAddress(), false, false, false, 39, "IWA_ClusterNode.IpAddress");
    database.setInt(stmt, 5, data.getIpPort(), "IWA_ClusterNode.IpPort");
    database.setInt(stmt, 6, data.getState(), "IWA_ClusterNode.State");
    database.setLong(stmt, 7, data.getMasterClusterNodeId(), "IWA_ClusterNode.MasterClusterNodeId");
    database.setString(stmt, 8, data.getOperatingSystemName(), false, false, false, 50, "IWA_ClusterNode.OperatingSystemName");
    database.setString(stmt, 9, data.getOperatingSystemVersion(), false, false, false, 50,
            "IWA_ClusterNode.OperatingSystemVersion");
    database.setString(stmt, 10, data.getOperatingSystemArchitecture(), false, false, false, 50,
            "IWA_ClusterNode.OperatingSystemArchitecture");
    database.setString(stmt, 11, data.getJavaVersion(), false, false, false, 50, "IWA_ClusterNode.JavaVersion");
    database.setString(stmt, 12, data.getJavaVirtualMachineName(), false, false, false, 50, "IWA_ClusterNode.JavaVirtualMachineName");
    database.setString(stmt, 13, data.getXpertIvyVersion(), false, false, false, 50, "IWA_ClusterNode.XpertIvyVersion");
    database.setDate(stmt, 14, data.getLastStartTimestamp(), true, "IWA_ClusterNode.LastStartTimestamp");
    database.setDate(stmt, 15, data.getLastStopTimestamp(), true, "IWA_ClusterNode.LastStopTimestamp");
    database.setDate(stmt, 16, data.getLastFailTimestamp(), true, "IWA_ClusterNode.LastFailTimestamp");
    // Parameter 17 is the last column; a new column needs a position here, in the update writer,
    // in the reader and in the name array.
    database.setDate(stmt, 17, data.getLastLifeCheckTimeStamp(), false, "IWA_ClusterNode.LastLifeCheckTimeStamp");
  }
}
