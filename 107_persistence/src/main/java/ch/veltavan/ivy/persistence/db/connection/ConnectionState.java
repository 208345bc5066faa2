/*
 * Lists the outcomes of a connection test, each with a short label and advice for the user. The
 * connected states cover version checks and a missing database or missing tables. The failure
 * states narrow the cause from configuration down to host, login or password.
 */
package ch.veltavan.ivy.persistence.db.connection;

/**
 * possible states of a connection<br>
 * hint to the users who need to know how to solve the problem
 */
public enum ConnectionState
{
  // @formatter:off
  CONNECTED("Connected", ""),
  /**
   * The three version states are chosen from the schema version read after connecting: below the
   * minimum, between the minimum and the current version, or above the current version.
   */
  CONNECTED_VERSION_NOT_SUPPORTED("Database not supported","Convert system database with an older Axon Ivy Engine"),
  CONNECTED_VERSION_TOO_OLD("Database too old","Convert system database."),
  CONNECTED_VERSION_TOO_NEW("Database too new","Use a newer Axon Ivy Engine."),
  CONNECTED_NO_DATABASE("Missing Database/Schema","Create system database."),
  CONNECTED_NO_TABLES("No tables found","Create system database."),
  CONNECTION_FAILED("Connection failed","Check your database connections settings."),
  CONNECTION_FAILED_WRONG_CONFIG("Incorrect configuration","Check your database connections settings."),
  CONNECTION_FAILED_WRONG_HOST("Incorrect host or port","Check host and port."),
  CONNECTION_FAILED_WRONG_LOGIN("Incorrect username or password","Check username and password."),
  CONNECTION_FAILED_WRONG_PASSWORD("Incorrect password","Check password.");
  // @formatter:on
  
  private final String label;
  private final String advise;

  ConnectionState(String label, String advise)
  {
    this.label = label;
    this.advise = advise;
  }
  
  public String getLabel()
  {
    return label;
  }
  
  public String getAdvise()
  {
    return advise;
  }

}
