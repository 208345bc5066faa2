/*
 * Keeps the active system database configuration in a static field, read once at class load, and
 * reads or writes the stored configuration through the serializer. save only writes, so instance()
 * keeps returning the old value until saveAndActivate writes and then reloads it.
 */
package ch.veltavan.ivy.persistence.db.init;

import ch.veltavan.db.jdbc.SystemDatabaseConfig;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.persistence.db.connection.SystemDbConfigSerializer;

public final class SystemDatabaseConfigPersistence
{
  private static SystemDatabaseConfig systemDbConfig = load();

  private SystemDatabaseConfigPersistence()
  {
  }

  public static SystemDatabaseConfig instance()
  {
    return systemDbConfig;
  }

  public static SystemDatabaseConfig load()
  {
    return new SystemDbConfigSerializer(IConfiguration.instance()).read();
  }

  public static synchronized void saveAndActivate(SystemDatabaseConfig systemDatabaseConfig)
  {
    save(systemDatabaseConfig);
    systemDbConfig = load();
  }

  public static synchronized void save(SystemDatabaseConfig systemDatabaseConfig)
  {
    new SystemDbConfigSerializer(IConfiguration.instance()).write(systemDatabaseConfig);
  }

}
