package ch.veltavan.ivy.process.program.migrate;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;

import java.util.Map;

/**
 * Receives key-value configurations stored by older element versions. Returning the input map as
 * it is signals that no migration was needed.
 */
@Experimental
@ExtensionAPI
public interface ProgramConfigMigrator {

  /**
   * (optional) Allows customizing the {@link ProgramConfig} of a {@link ProcessItem} when a program element
   * has released an update to its configuration or resources.
   * <p>
   * These updates are immediately rolled out for the user independent of a certain version of a business application.
   * Support is needed so older versions of old business applications also execute on the newest version of a program element.
   * @param configuration old configuration
   * @return the new configuration or the same as before if no updates are needed
   */
  public Map<String, String> migrateConfig(Map<String,String> configuration);

}
