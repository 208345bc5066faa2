/*
 * Validates the old engine's system database before migration and collects the outcome as a list
 * of ok/nok checks. check() reads configuration/ivy.yaml under the old location, derives the JDBC
 * driver and product from it, and opens one connection to load the conversion properties and the
 * schema version. It then classifies that version against the target 172 and the migration mode.
 * Every early return goes through result(), which packs whatever fields have been filled so far,
 * so later fields can still be null or zero.
 */
package ch.veltavan.ivy.engine.migration.impl;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.DatabaseUtil;
import ch.veltavan.db.jdbc.JdbcDriver;
import ch.veltavan.db.jdbc.provider.PlatformJdbcDriversProvider;
import ch.veltavan.db.jdbc.SystemDatabaseVersionReader;
import ch.veltavan.ivy.configuration.restricted.FileConfigSource;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.engine.migration.EngineMigrator;
import ch.veltavan.ivy.persistence.db.connection.SystemDbConfigSerializer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseChecker {

  private final Path oldLocation;
  private final EngineMigrator.Mode mode;

  public record DatabaseCheckResult(
          boolean success,
          List<EngineMigrator.Check> checks,
          DatabaseConnectionConfiguration dbConnectionConfig,
          DatabaseProduct product,
          int systemDatabaseVersion,
          Map<String, String> conversionProperties) {
  }

  /**
   * Shared by all helpers and never cleared, so a second check() on one instance appends a second
   * set of checks, and both sets feed success.
   */
  private final List<EngineMigrator.Check> checks = new ArrayList<>();
  private DatabaseProduct product;
  private DatabaseConnectionConfiguration dbConnectionConfig;
  private int systemDbVersion;
  private Map<String, String> conversionProperties;

  public DatabaseChecker(Path oldLocation, EngineMigrator.Mode mode) {
    this.oldLocation = oldLocation;
    this.mode = mode;
  }

  private void ok(String msg) {
    checks.add(EngineMigrator.Check.ok(msg));
  }

  private void nok(String msg) {
    checks.add(EngineMigrator.Check.nok(msg));
  }

  private void nok(String msg, Exception ex) {
    checks.add(EngineMigrator.Check.nok(msg, ex));
  }

  public DatabaseCheckResult check() {
    var yaml = oldLocation.resolve("configuration").resolve("ivy.yaml");
    // A missing file is still recorded as ok, because the configuration is then expected from
    // environment variables, so its absence alone does not fail the run.
    if (Files.exists(yaml)) {
      ok("ivy.yaml exists: " + yaml);
    } else {
      ok("ivy.yaml does not exist: " + yaml + ". Trying to load system database configuration via Environment variables.");
    }

    var config = IConfiguration.create()
            .configSource(FileConfigSource.create()
                    .file(yaml)
                    .readOnly()
                    .toFileConfigSource())
            .toConfiguration();

    dbConnectionConfig = new SystemDbConfigSerializer(config)
            .read()
            .getDbConnectionConfig();

    // An in-memory HSQL driver name is taken as the sign that no real system database was
    // configured, so the check stops here with product still null.
    if (PlatformJdbcDriversProvider.HSQL_DB_MEMORY.getDriverName().equals(dbConnectionConfig.getDriverName())) {
      nok("Could not read system database configuration");
      return result();
    }

    ok("Could read system database configuration: " + dbConnectionConfig.getConnectionUrl());

    // A URL that no known driver matches gives an empty Optional, which leads to a nok and an
    // early return.
    var driver = JdbcDriver.forConnectionConfiguration(dbConnectionConfig).orElse(null);
    if (driver == null) {
      nok("Could not determine database out of jdbc url " + dbConnectionConfig.getConnectionUrl());
      return result();
    }

    product = driver.getDatabaseProduct();
    ok("Detected database " + product.getName());

    // try-with-resources closes the connection after both reads. Any exception from opening it,
    // from ConversionPropertiesLoader or from the version reader becomes one nok and an early
    // return, which leaves systemDbVersion at 0.
    try (var connection = DatabaseUtil.openConnection(dbConnectionConfig)) {
      conversionProperties = new ConversionPropertiesLoader(this.product, connection, dbConnectionConfig).eval();
      systemDbVersion = new SystemDatabaseVersionReader(connection).get();
      ok("Connection to system database established");
      ok("System database version is " + systemDbVersion);
    } catch (Exception ex) {
      nok("Could not open a connection to system database", ex);
      return result();
    }

    // Worked ranges: 172 is ok only in STANDARD mode and a nok otherwise; anything below 116, e.g.
    // 115, is too old; anything above 172, e.g. 173, is too new; 116 through 171 can be upgraded,
    // and DatabaseMigrationTask.all then builds one step per version from that value up to 171.
    if (systemDbVersion == 172) {
      if (mode == EngineMigrator.Mode.STANDARD) {
        ok("Database is up to date. System can be migrated to new place.");
      } else {
        nok("Database is up to date. No migration needed, because it's an in-place migration.");
      }
    } else if (systemDbVersion < 116) {
      nok("Database is too old. First migrate to an older Axon Ivy Engine.");
    } else if (systemDbVersion > 172) {
      nok("Database is too new. Downgrade is not supported.");
    } else {
      ok("Database can be migrated to version 172");
    }

    return result();
  }

  private DatabaseCheckResult result() {
    // success is true only if every recorded check passed; check() always records at least one
    // entry before calling this.
    boolean success = this.checks.stream().allMatch(EngineMigrator.Check::success);
    return new DatabaseCheckResult(success, this.checks, this.dbConnectionConfig, this.product, this.systemDbVersion, this.conversionProperties);
  }

}
