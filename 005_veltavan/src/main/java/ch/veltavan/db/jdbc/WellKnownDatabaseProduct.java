/*
 * Fixed set of database products, each a pair of id and display name returned through the
 * DatabaseProduct getters; JdbcDriver points its built-in drivers at these constants, so its three
 * SQL Server drivers share MICROSOFT_SQL_SERVER.
 */
package ch.veltavan.db.jdbc;

/**
 * The database products the engine knows by name.
 */
public enum WellKnownDatabaseProduct implements DatabaseProduct {
  HSQLDB("hsqldb", "HSQL Database Engine"),
  MYSQL("mysql", "MySQL"),
  MARIADB("mariadb", "MariaDB"),
  POSTGRE_SQL("postgresql", "PostgreSQL"),
  ORACLE("oracle", "Oracle"),
  MICROSOFT_SQL_SERVER("sqlserver", "Microsoft SQL Server"),
  DB2("db2", "DB2"),
  AS400("as400", "DB2 for IBM i"),
  INFORMIX("informix", "Informix"),
  INSTANT_DB("instantdb", "InstantDB"),
  MICROSOFT_ACCESS("msaccess", "Microsoft Access"),
  PERVASIVE("pervasive", "Pervasive");

  /**
   * Short lower-case key that need not resemble the display name, as AS400 shows: id as400, name
   * DB2 for IBM i.
   */
  private final String id;
  private final String name;

  private WellKnownDatabaseProduct(String id, String name) {
    this.id = id;
    this.name = name;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }
}
