/*
 * Locates the SQL conversion script for a system database version and a database product, then
 * loads it through DatabaseScript. The resource path has three parts: a minor-version folder
 * picked from an ordered table of upper version bounds, a zero-padded version folder, and a file
 * named after the product. If no matching resource exists, a RuntimeException naming the path is
 * thrown.
 */
package ch.veltavan.ivy.engine.migration.tasks;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.DatabaseScript;
import ch.veltavan.db.jdbc.WellKnownDatabaseProduct;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DatabaseScriptLoader {

  private record Version(int lastDbVersion, String minorVersion) {}

  /**
   * Bounds are inclusive and ascending, and toMinorVersion takes the first entry whose bound is at
   * least the version, so the order matters.
   */
  private final static List<Version> VERSIONS = List.of(
          new Version(123, "v111"),
          new Version(151, "v112"),
          new Version(156, "v113"),
          new Version(159, "v114"),
          new Version(169, "v131")
  );

  public static DatabaseScript get(int version, DatabaseProduct product) {
    String minorVersion = toMinorVersion(version);
    String systemDbVersion = toSystemDatabaseVersion(version);
    var productName = toName(product);
    // Example: version 152 with MYSQL gives "v113/v00152/convert-mysql.sql". The name has no
    // leading slash, so getResource resolves it against this class's package.
    var scriptName = minorVersion+"/"+systemDbVersion+"/convert-"+productName+".sql";
    var script = DatabaseScriptLoader.class.getResource(scriptName);
    if (script == null) {
      throw new RuntimeException("Could not find "+scriptName);
    }
    return DatabaseScript.load(product, script);
  }

  public static String toName(DatabaseProduct product) {
    return switch (product) {
      case WellKnownDatabaseProduct db -> switch (db) {
        case ORACLE -> "oracle";
        case MICROSOFT_SQL_SERVER -> "mssql";
        case MYSQL -> "mysql";
        // MariaDB uses the same scripts as MySQL.
        case MARIADB -> "mysql";
        case POSTGRE_SQL -> "postgresql";
        default -> throw new RuntimeException(db+" not supported");
      };
      default -> throw new RuntimeException(product+" not supported");
    };
  }

  private static String toSystemDatabaseVersion(int version) {
    // Pads to five digits: 7 becomes "v00007", while a six-digit version is left unpadded.
    return "v" + StringUtils.leftPad("" + version, 5, "0");
  }

  private static String toMinorVersion(int version) {
    for (var v : VERSIONS) {
      if (version <= v.lastDbVersion()) {
        return v.minorVersion();
      }
    }
    // Any version above 169 falls through to this folder.
    return "v132";
  }
}
