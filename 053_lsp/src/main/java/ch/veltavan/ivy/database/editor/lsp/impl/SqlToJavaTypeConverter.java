/*
 * Maps a database column to the simple name of a Java type. A column type named TIMESTAMP, in any
 * case, maps to "DateTime", and every other type is resolved through Hibernate's JDBC type
 * registry by its numeric JDBC code.
 */
package ch.veltavan.ivy.database.editor.lsp.impl;

import ch.veltavan.ivy.db.adapter.DbType;

import java.util.Map;

import org.hibernate.type.descriptor.jdbc.spi.JdbcTypeRegistry;
import org.hibernate.type.spi.TypeConfiguration;

public class SqlToJavaTypeConverter {

  private static final Map<String, String> CUSTOM_MAPPING = Map.of(
          "TIMESTAMP", "DateTime"
  );

  private static TypeConfiguration typeConfig = new TypeConfiguration();
  private static JdbcTypeRegistry registry = typeConfig.getJdbcTypeRegistry();

  public static String toJavaType(DbType dbType) {
    // getOrDefault evaluates its default eagerly, so the registry lookup runs even for TIMESTAMP.
    return CUSTOM_MAPPING.getOrDefault(dbType.name().toUpperCase(), getTypeFromRegistry(dbType.type()));
  }

  private static String getTypeFromRegistry(int type) {
    // Only the simple name is returned, for example "String" without a package.
    // TypeToInputFieldTypeConverter compensates by trying java.lang first.
    return registry.getDescriptor(type).getPreferredJavaTypeClass(null).getSimpleName();
  }
}
