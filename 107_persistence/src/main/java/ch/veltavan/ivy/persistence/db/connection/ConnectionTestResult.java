package ch.veltavan.ivy.persistence.db.connection;

public class ConnectionTestResult
{
  /**
   * Marks results from createFailed, where no version was read; check the state before using the
   * version.
   */
  private static final int UNKNOWN_VERSION = -1;

  private final ConnectionState state;
  private final int versionNumber;
  private final Exception error;
  
  private ConnectionTestResult(ConnectionState state, int versionNumber, Exception error)
  {
    this.state = state;
    this.versionNumber = versionNumber;
    this.error = error;
  }

  public static ConnectionTestResult createConnected(int versionNumber)
  {
    ConnectionState state = connectedState(versionNumber);
    
    return new ConnectionTestResult(state, versionNumber, null);
  }

  /**
   * Examples: 172 gives CONNECTED, 115 NOT_SUPPORTED, 116 to 171 TOO_OLD, 173 and above TOO_NEW.
   */
  private static ConnectionState connectedState(int versionNumber)
  {
    // only the exact current schema version counts as connected
    if (versionNumber == 172)
    {
      return ConnectionState.CONNECTED;
    }
    else if (versionNumber < 116)
    {
      return ConnectionState.CONNECTED_VERSION_NOT_SUPPORTED;
    }
    else if (versionNumber < 172)
    {
      return ConnectionState.CONNECTED_VERSION_TOO_OLD;
    }
    else
    {
      return ConnectionState.CONNECTED_VERSION_TOO_NEW;
    }
  }

  /**
   * The version is always UNKNOWN_VERSION here; error is always null for results from
   * createConnected.
   */
  public static ConnectionTestResult createFailed(ConnectionState state, Exception error)
  {
    return new ConnectionTestResult(state, UNKNOWN_VERSION, error);
  }

  public ConnectionState getConnectionState()
  {
    return state;
  }

  public int getVersionNumber()
  {
    return versionNumber;
  }

  public Exception getError()
  {
    return error;
  }
  
  /**
   * Only the exact supported version counts; TOO_OLD and TOO_NEW results are connected but not
   * successful.
   */
  public boolean isSuccessful()
  {
    if (state == ConnectionState.CONNECTED)
    {
      return true;
    }
    return false;
  }

  /**
   * the database is too old and an conversion must be executed
   * @return
   */
  public boolean mustConvert()
  {
    if (state == ConnectionState.CONNECTED_VERSION_TOO_OLD)
    {
      return true;
    }
    return false;
  }

  /**
   * if the database prepare is missing (no database or database without an IWA table)
   * @return
   */
  public boolean mustCreate()
  {
    if(state == ConnectionState.CONNECTED_NO_TABLES 
            || state == ConnectionState.CONNECTED_NO_DATABASE
    )
    {
      return true;
    }
    return false;
  }

  /**
   * False for every CONNECTED state, including a missing database or missing tables.
   */
  public boolean isFailed()
  {
    if(state == ConnectionState.CONNECTION_FAILED 
            || state == ConnectionState.CONNECTION_FAILED_WRONG_CONFIG 
            || state == ConnectionState.CONNECTION_FAILED_WRONG_LOGIN
            || state == ConnectionState.CONNECTION_FAILED_WRONG_HOST
            || state == ConnectionState.CONNECTION_FAILED_WRONG_PASSWORD
    )
    {
      return true;
    }
    return false;
  }

  /**
   * because the database if there it has a later schema version as we support
   * @return
   */
  public boolean isConnectedButTooNew()
  {
    if (state == ConnectionState.CONNECTED_VERSION_TOO_NEW)
    {
      return true;
    }
    return false;
  }
  
  /**
   * because the database was created with an older schema version and must be converted
   * @return
   */
  public boolean isConnectedButTooOld()
  {
    if (state == ConnectionState.CONNECTED_VERSION_TOO_OLD)
    {
      return true;
    }
    return false;
  }

  public boolean isConnectedButNotSupported()
  {
    if (state == ConnectionState.CONNECTED_VERSION_NOT_SUPPORTED)
    {
      return true;
    }
    return false;
  }

  /**
   * because the database was not found in the server.
   * @return
   */
  public boolean isConnectedButDatabaseMissing()
  {
    if (state == ConnectionState.CONNECTED_NO_DATABASE)
    {
      return true;
    }
    return false;
  }
  
  /**
   * True for any schema version; NO_TABLES is excluded even though the database exists.
   */
  public boolean isConnectedAndDatabaseExists()
  {
    if (state == ConnectionState.CONNECTED 
            || state == ConnectionState.CONNECTED_VERSION_TOO_NEW 
            || state == ConnectionState.CONNECTED_VERSION_TOO_OLD
            || state == ConnectionState.CONNECTED_VERSION_NOT_SUPPORTED
            )
    {
      return true;
    }
    return false;
  }

  /**
   * ConnectionTester waits on this check: true once the server answers, even when the database or
   * tables are missing.
   */
  public boolean isConnectedToServerOrDatabase()
  {
    return isConnectedAndDatabaseExists() || mustCreate();
  }
  
}
