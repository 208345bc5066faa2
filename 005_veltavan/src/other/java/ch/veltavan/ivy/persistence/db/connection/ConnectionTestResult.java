/*
 * Holds the outcome of one connection test: a connection state, a schema version and an optional
 * error. Connected results derive their state from the version. Failed results take the state
 * given by the caller and carry version -1 and the error. The boolean queries sort states into
 * groups, such as usable, needs conversion, needs creation and failed, and all of them read only
 * the state.
 */
package ch.veltavan.ivy.persistence.db.connection;

import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;

public class ConnectionTestResult {
  /**
   * Version reported by every result built through createFailed.
   */
  private static final int UNKNOWN_VERSION = -1;
  private final ConnectionState state;
  private final int versionNumber;
  private final Exception error;

  private ConnectionTestResult(ConnectionState state, int versionNumber, Exception error) {
    this.state = state;
    this.versionNumber = versionNumber;
    this.error = error;
  }

  public ConnectionState getConnectionState() {
    return state;
  }

  public int getVersionNumber() {
    return this.versionNumber;
  }

  public Exception getError() {
    return this.error;
  }

  public static ConnectionTestResult createConnected(int versionNumber) {
    ConnectionState state = connectedState(versionNumber);
    return new ConnectionTestResult(state, versionNumber, null);
  }

  /**
   * The order of checks matters because the fixed bound of 116 is tested before the too-old check.
   * With DATABASE_VERSION at 120, for example, version 120 gives CONNECTED, 115 gives
   * NOT_SUPPORTED, 118 gives TOO_OLD and 125 gives TOO_NEW.
   */
  private static ConnectionState connectedState(int versionNumber) {
    if (versionNumber == DatabasePersistencyService.DATABASE_VERSION) {
      return ConnectionState.CONNECTED;
    }
    if (versionNumber < 116) {
      return ConnectionState.CONNECTED_VERSION_NOT_SUPPORTED;
    }
    if (versionNumber < DatabasePersistencyService.DATABASE_VERSION) {
      return ConnectionState.CONNECTED_VERSION_TOO_OLD;
    }
    return ConnectionState.CONNECTED_VERSION_TOO_NEW;
  }

  /**
   * The state is stored unchanged. This is the only way to build the NO_TABLES, NO_DATABASE or
   * CONNECTION_FAILED states, because connectedState never returns them.
   */
  public static ConnectionTestResult createFailed(ConnectionState state, Exception error) {
    return new ConnectionTestResult(state, UNKNOWN_VERSION, error);
  }

  public boolean isSuccessful() {
    if (state == ConnectionState.CONNECTED) {
      return true;
    }
    return false;
  }

  /**
   * Same test as isConnectedButTooOld, so a schema that is too old is the only state that asks for
   * conversion.
   */
  public boolean mustConvert() {
    if (state == ConnectionState.CONNECTED_VERSION_TOO_OLD) {
      return true;
    }
    return false;
  }

  /**
   * Both states can come only from createFailed, so a result that needs creation always carries
   * version -1.
   */
  public boolean mustCreate() {
    if (state == ConnectionState.CONNECTED_NO_TABLES
         || state == ConnectionState.CONNECTED_NO_DATABASE) {
      return true;
    }
    return false;
  }

  /**
   * Only these five failure states count. Any state not listed here is reported as not failed.
   */
  public boolean isFailed() {
    if (state == ConnectionState.CONNECTION_FAILED
        || state == ConnectionState.CONNECTION_FAILED_WRONG_CONFIG
        || state == ConnectionState.CONNECTION_FAILED_WRONG_LOGIN
        || state == ConnectionState.CONNECTION_FAILED_WRONG_HOST
        || state == ConnectionState.CONNECTION_FAILED_WRONG_PASSWORD) {
      return true;
    }
    return false;
  }

  public boolean isConnectedButTooNew() {
    if (state == ConnectionState.CONNECTED_VERSION_TOO_NEW) {
      return true;
    }
    return false;
  }

  public boolean isConnectedButTooOld() {
    if (state == ConnectionState.CONNECTED_VERSION_TOO_OLD) {
      return true;
    }
    return false;
  }

  public boolean isConnectedButNotSupported() {
    if (state == ConnectionState.CONNECTED_VERSION_NOT_SUPPORTED) {
      return true;
    }
    return false;
  }

  public boolean isConnectedButDatabaseMissing() {
    if (state == ConnectionState.CONNECTED_NO_DATABASE) {
      return true;
    }
    return false;
  }

  /**
   * Excludes NO_TABLES and NO_DATABASE, even though the server was reached in both cases.
   */
  public boolean isConnectedAndDatabaseExists() {
    if (state == ConnectionState.CONNECTED
        || state == ConnectionState.CONNECTED_VERSION_TOO_NEW
        || state == ConnectionState.CONNECTED_VERSION_TOO_OLD
        || state == ConnectionState.CONNECTED_VERSION_NOT_SUPPORTED) {
      return true;
    }
    return false;
  }

  /**
   * True for the four states where a database exists plus the two that need creation, so none of
   * the CONNECTION_FAILED states qualify.
   */
  public boolean isConnectedToServerOrDatabase() {
    if (isConnectedAndDatabaseExists() || mustCreate()) {
      return true;
    }
    return false;
  }

}
