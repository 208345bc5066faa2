/*
 * The stages and outcomes of a system database connection test, reported to listeners.
 */
package ch.veltavan.ivy.server.configuration.system.db;

public enum ConnectionState
{
  NOT_CONNECTED,

  CONNECTING,

  CONNECTED,

  CONNECTED_WRONG_OLDER_VERSION,

  CONNECTED_WRONG_NEWER_VERSION,

  CONNECTED_NO_TABLES,

  CONNECTED_NO_DATABASE_OR_SCHEMA,

  CONNECTION_FAILED;
}
