package ch.veltavan.ivy.persistence.db;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides globally unique, increasing long numbers. The long numbers are globally unique across
 * Ivy sessions and restarts. This class requires the DB table IWA_Identifier.
 *
 */
public class DbIdentifier extends DatabaseClassPersistencyService<Identifier>
{

  /**
   * One entry per registered class. The map allows concurrent registration and lookup, and each
   * entry's counters are guarded by synchronizing on that entry.
   */
  private final Map<Class<?>, IdentifierInfo> identifiers = new ConcurrentHashMap<>();

  /**
   *
   * Take care to only change this value when you modify the implementation
   */
  static final long RESERVE_DB_ID_IN_ADVANCE = 100;

  protected static final String TABLENAME = "IWA_Identifier";
  protected static final String COL_NAME = "IdentifierName";
  protected static final String COL_VALUE = "IdentifierValue";
  /**
   * FOR UPDATE locks the row until commit, so concurrent increments of the same counter run one
   * after another and cannot both read the same value.
   */
  private static final String SELECT_INCR_SQL =
          "SELECT " + COL_NAME + ", " + COL_VALUE + " FROM " + TABLENAME + " WHERE " + COL_NAME + " = ? FOR UPDATE";
  protected final String selectIncrSql;
  protected static final String INSERT_SQL = "INSERT INTO " + TABLENAME + " VALUES(?,?)";


  /**
   * DbIdentifier constructor using the default select statement.
   */
  protected DbIdentifier(DatabasePersistencyService database)
  {
    this(database, SELECT_INCR_SQL);
  }

  protected DbIdentifier(DatabasePersistencyService database, String selectIncrSql)
  {
    super(database, Identifier.class);
    this.selectIncrSql = selectIncrSql;
  }

  /**
   * Write Identifier if current value from DB is smaller
   *
   * @param tx
   * @param identifier
   */
  protected void writeIfSmaller(DatabaseTransaction tx, Identifier identifier)
  {
    PreparedStatement stmt = null;
    // Allows one failed insert, for the case where another transaction inserts the row between the
    // select and the insert. The loop then returns to the select and takes the update path.
    boolean retry = true;
    while (true)
    {
      try
      {
        // CONCUR_UPDATABLE is needed so that updateLong and updateRow can write through the result
        // set.
        stmt = getPreparedStatement(tx, selectIncrSql,
                ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_UPDATABLE);

        stmt.setString(1, ((Class<?>)identifier.getKey()).getName());

        try (ResultSet result = stmt.executeQuery())
        {
          if (result.next())
          {
            long value = result.getLong(2);
            // The stored counter is only ever raised here, never lowered.
            if (value < identifier.getLongIdentifier())
            {
              result.updateLong(2, identifier.getLongIdentifier());
              result.updateRow();
            }
            return;
          }
          // else
          // identifier does not already exist -> insert
        }
      }
      catch (SQLException ex)
      {
        throw new PersistencyException(ex);
      }
      finally
      {
        giveBackPreparedStatement(tx, stmt);
      }

      try
      {
        stmt = getPreparedStatement(tx, INSERT_SQL);
        stmt.setString(1, ((Class<?>)identifier.getKey()).getName());
        stmt.setLong(2, identifier.getLongIdentifier());
        stmt.executeUpdate();
        return;
      }
      catch (SQLException ex)
      {
        // The first insert failure loops back to the select. A second failure is thrown.
        if (retry)
        {
          retry = false;
        }
        else
        {
          throw new PersistencyException(ex);
        }
      }
      finally
      {
        giveBackPreparedStatement(tx, stmt);
      }
    }
  }

  /**
   * Read the maximum primary key from the given table
   *
   * @param tx
   * @param identifierInfo
   * @return max primary key
   */
  long readMaxPrimaryKey(DatabaseTransaction tx, IdentifierInfo identifierInfo)
  {
    // Over an empty table MAX yields SQL NULL, and getLong maps that to 0.
    String sql = "SELECT MAX(" + identifierInfo.getPrimaryKey() + ") FROM " + identifierInfo.getTableName();
    PreparedStatement stmt = getPreparedStatement(tx, sql);
    try(ResultSet result = stmt.executeQuery())
    {
      if (result.next())
      {
        return result.getLong(1);
      }
      else
      {
        throw new PersistencyException("Could not read max primary key");
      }
    }
    catch (SQLException ex)
    {
      throw new PersistencyException(ex);
    }
    finally
    {
      giveBackPreparedStatement(tx, stmt);
    }
  }

  /**
   *
   * increment the value for this bean type by increment
   *
   * @param identifierKey
   * @param increment
   * @return old value + increment
   */
  protected long increment(IDatabaseConnection dbConnection, Class<?> identifierKey, long increment)
  {
    // Adds increment to the stored counter and returns the new value. If the row is missing, it is
    // created with increment as its value, so a first call with 100 returns 100.
    long value;
    PreparedStatement stmt = null;

    try
    {
      stmt = dbConnection.getPreparedStatement(selectIncrSql,
              ResultSet.TYPE_FORWARD_ONLY,
              ResultSet.CONCUR_UPDATABLE);

      stmt.setString(1, identifierKey.getName());

      try (ResultSet result = stmt.executeQuery())
      {
        if (result.next())
        {
          value = result.getLong(2);
          value += increment;
          result.updateLong(2, value);

          result.updateRow();
          return value;
        }
        // else
        // identifier does not already exist -> insert
      }
    }
    catch (SQLException ex)
    {
      throw new PersistencyException(ex);
    }
    finally
    {
      dbConnection.giveBackPreparedStatement(stmt);
    }

    try
    {
      stmt = dbConnection.getPreparedStatement(INSERT_SQL);

      stmt.setString(1, identifierKey.getName());
      stmt.setLong(2, increment);

      stmt.executeUpdate();

      return increment;
    }
    catch (SQLException ex)
    {
      throw new PersistencyException(ex);
    }
    finally
    {
      dbConnection.giveBackPreparedStatement(stmt);
    }
  }

  /** {@inheritDoc} */
  @Override
  public void start()
  {
    // Only identifiers not already started are read from the database.
    for (IdentifierInfo identifierInfo : identifiers.values())
    {
      if (!identifierInfo.isStarted())
      {
        startIdentifier(identifierInfo);
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public void stop()
  {
    for (IdentifierInfo identifierInfo : identifiers.values())
    {
      // Clearing the flag makes the next start re-read the table maximum and reserve a fresh
      // block.
      identifierInfo.setStarted(false);
    }
    super.stop();
  }

  /**
   * Registers the given class as databound identifier. A separate table controls the maximum value
   * of identifiers per class. The db id service either reads the value from an associated table or
   * initializes the value with 0.
   *
   * @param identifierKey
   * @param tableName
   * @param primaryKey
   */
  public void addIdentifier(Class<?> identifierKey, final String tableName, final String primaryKey)
  {
    // putIfAbsent returns the existing entry, or null for a new one. Registering again with the
    // same table and key does nothing. A different table or key throws, and the first registration
    // stays.
    IdentifierInfo info = identifiers.putIfAbsent(identifierKey, new IdentifierInfo(identifierKey, tableName, primaryKey));
    if(changedInfoData(info, tableName, primaryKey))
    {
      throw new IllegalArgumentException("Identifier "+identifierKey+" already registered with different table name or primary key");
    }
  }

  private boolean changedInfoData(IdentifierInfo info, String tableName, String primaryKey)
  {
    if(info == null)
    {
      return false;
    }
    if(!Objects.equals(info.getTableName(), tableName))
    {
      return true;
    }
    if(!Objects.equals(info.getPrimaryKey(), primaryKey))
    {
      return true;
    }
    return false;
  }

  /**
   * Sets the initial Long identifier for a given identifier key. This identifier must be set, before starting the
   * persistency service.
   *
   * @param identifierKey A registered identifier key, if it is not a registered identifier key, an exception is thrown.
   * @param initialIdentifier The initial Long identifier for this identifier key.
   */
  public void setInitialIdentifier(Class<?> identifierKey, long initialIdentifier)
  {
    IdentifierInfo info = identifiers.get(identifierKey);
    if (info == null)
    {
      throw new IllegalArgumentException(
              "Parameter identifierKey with value '" + identifierKey + "' is not a known identifier."
                      + "Please create the class persistency service first, before setting the initial long identifier for it.");
    }
    // This only has an effect if it is called before the identifier starts, because
    // startIdentifier is the only reader.
    info.setInitialIdentifier(initialIdentifier);
  }

  /**
   * Starts the identifier.
   *
   * @param identifierKey
   *
   */
  public void startIdentifier(Class<?> identifierKey)
  {
    IdentifierInfo identifierInfo = identifiers.get(identifierKey);
    // identifierKey must already be registered through addIdentifier.
    if (!identifierInfo.isStarted())
    {
      startIdentifier(identifierInfo);
    }
  }

  /**
   * Reads current values from database, stores it and commits.
   * Finally sets starter flag
   *
   * @param identifierInfo
   */
  private void startIdentifier(final IdentifierInfo identifierInfo)
  {
    // Example: table max 250 and initial 0 give value 250. The counter row is raised to 250, and
    // then 100 is reserved, so the row becomes 350. The block then holds max 350 and last 250, and
    // the first id handed out is 251.
    long value = database.tx().executeAndGet(tx -> readMaxPrimaryKey((DatabaseTransaction)tx, identifierInfo));

    if (value < identifierInfo.getInitialIdentifier())
    {
      value = identifierInfo.getInitialIdentifier();
    }

    identifierInfo.setIdentifier(value);
    // This raises the stored counter to at least the existing keys, so reserved blocks never
    // overlap rows already in the table.
    database.tx().executeWithRetry(
            tx -> writeIfSmaller((DatabaseTransaction)tx, identifierInfo.getLastIdentifier()));

    value = database.tx().executeAndGetWithRetry(
            tx -> increment(((DatabaseTransaction)tx).getDbConnection(), (Class<?>)identifierInfo.getLastIdentifier().getKey(),
            DbIdentifier.RESERVE_DB_ID_IN_ADVANCE));
    identifierInfo.setMaxIdentifier(value);
    identifierInfo.setIdentifier(value - DbIdentifier.RESERVE_DB_ID_IN_ADVANCE);
    identifierInfo.setStarted(true);
  }

  /** {@inheritDoc} */
  @Override
  public Identifier read(IPersistentTransaction tx, Object key, boolean lockForUpdate)
  {
    // Hands out a single id.
    return increment(tx, (Class<?>)key, 1);
  }

  /** {@inheritDoc} */
  @Override
  public Identifier write(IPersistentTransaction tx, Identifier data)
  {
    // Reserves getLongIdentifier() consecutive ids and returns the first of them.
    return increment(tx, (Class<?>)data.getKey(), data.getLongIdentifier());
  }

  /**
   * Reserves the given number of identifiers, fetching a new block from the database if needed.
   */
  private Identifier increment(IPersistentTransaction tx, Class<?> key, long reserve)
  {
    IDatabaseConnection dbConnection = ((DatabaseTransaction)tx).getDbConnection();

    IdentifierInfo identifierInfo = identifiers.get(key);
    if (identifierInfo == null)
    {
      throw new PersistencyException("No identifier defined for '" + key.getName() + "'");
    }
    // Checking the block, refilling it and handing out ids happen atomically for all threads that
    // use the same class.
    synchronized(identifierInfo)
    {
      if (!identifierInfo.hasNextIdentifiers(reserve))
      {
        // The block is reserved on a separate connection and committed at once. A rollback of the
        // caller's transaction therefore cannot return ids to the counter, and those ids cannot be
        // handed out twice.
        dbConnection = database.getDatabaseConnectionForDecoupledTransaction();
        // Rounds up to the next multiple of 100 that is strictly above reserve: 1 gives 100, 100
        // gives 200, and 250 gives 300.
        long dbReserve = (reserve / DbIdentifier.RESERVE_DB_ID_IN_ADVANCE + 1) * DbIdentifier.RESERVE_DB_ID_IN_ADVANCE;
        long nextMaxIdentifier;
        try
        {
          nextMaxIdentifier = increment(dbConnection, key, dbReserve);
          dbConnection.commitTransaction();
        }
        catch (RuntimeException ex)
        {
          dbConnection.rollbackTransaction();
          throw ex;
        }
        catch (Throwable th)
        {
          dbConnection.rollbackTransaction();
          throw new PersistencyException(th);
        }
        finally
        {
          database.giveBackDecoupledDatabaseConnection();
        }

        // Take care that this line comes after the commitTransaction
        identifierInfo.setMaxIdentifier(nextMaxIdentifier);
        // Example: counter 350 and dbReserve 100 give a new max of 450 and a last value of 349.
        // Ids from 350 up are then handed out.
        identifierInfo.setIdentifier(nextMaxIdentifier - dbReserve - 1);
      }
      // Returns the first id of the reservation and moves lastIdentifier to its end.
      return identifierInfo.getNextIdentifier(reserve);
    }
  }

  private static class IdentifierInfo
  {
    private Identifier lastIdentifier;
    private long maxIdentifier;
    private final String tableName;
    private final String primaryKey;
    private boolean started;
    private long initialIdentifier;

    public IdentifierInfo(Class<?> identifierKey, String tableName, String primaryKey)
    {
      this.tableName = tableName;
      this.primaryKey = primaryKey;
      // The first id handed out is 1 if nothing is started before use.
      lastIdentifier = new Identifier(identifierKey, 0);
      maxIdentifier = DbIdentifier.RESERVE_DB_ID_IN_ADVANCE; // initial reserve (0 is given out above)
    }

    public void setInitialIdentifier(long initialIdentifier)
    {
      this.initialIdentifier = initialIdentifier;
    }

    public long getInitialIdentifier()
    {
      return initialIdentifier;
    }

    public void setStarted(boolean started)
    {
      this.started = started;
    }

    public boolean isStarted()
    {
      return started;
    }

    public void setIdentifier(long value)
    {
      lastIdentifier = lastIdentifier.setLongIdentifier(value);
    }

    public String getPrimaryKey()
    {
      return primaryKey;
    }

    public String getTableName()
    {
      return tableName;
    }

    public void setMaxIdentifier(long maxIdentifier)
    {
      this.maxIdentifier = maxIdentifier;
    }

    public Identifier getLastIdentifier()
    {
      return lastIdentifier;
    }

    /**
     * Example: last 10 with reserve 5 returns 11 and sets last to 15.
     */
    public Identifier getNextIdentifier(long reserve)
    {
      Identifier nextIdentifier = lastIdentifier.increment();

      if (reserve == 1)
      {
        lastIdentifier = nextIdentifier;
      }
      else
      {
        lastIdentifier = nextIdentifier.setLongIdentifier(nextIdentifier.getLongIdentifier() + reserve - 1);
      }
      return nextIdentifier;
    }

    public boolean hasNextIdentifiers(long reserve)
    {
      // The strict comparison means the id equal to maxIdentifier is never handed out from the
      // current block. Example: with max 450 and reserve 1, last 448 still yields 449, but at 449
      // a refill is needed.
      if (lastIdentifier.getLongIdentifier() < maxIdentifier - reserve)
      {
        return true;
      }
      return false;
    }
  }

  /**
   * Returns the first matching entry, in the map's unspecified order, or null if no entry matches.
   */
  public Class<?> getPersistentObjectClass(String tableName)
  {
    for(Map.Entry<Class<?>, IdentifierInfo> entry : identifiers.entrySet())
    {
      if(entry.getValue().getTableName().equals(tableName))
      {
        return entry.getKey();
      }
    }
    return null;
  }

  /**
   *  We must not add any rows to the identifiers-table
   */
  @Override
  public Long getNextKey(IPersistentTransaction tx)
  {
    throw new IllegalStateException("Do not add new rows to IWA_Identifier");
  }
}
