package ch.veltavan.ivy.migration;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;

/**
 * Reference to an applications yaml config
 */
public final class MigrationAppConfig
{

  private final String name;
  private final IConfiguration yaml;

  /**
   * @param name of the application
   * @param yaml configuration for that application
   */
  public MigrationAppConfig(String name, IConfiguration yaml)
  {
    // Name and yaml are stored as given, without null checks. YamlResolver sets the name to the
    // application's folder name under configuration/applications.
    this.name = name;
    this.yaml = yaml;
  }

  /**
   * @return a resolved name of this applications yaml config
   */
  public String name()
  {
    return this.name;
  }

  /**
   * @return the applications yaml config
   */
  public IConfiguration yaml()
  {
    return this.yaml;
  }
}
