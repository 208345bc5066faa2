package ch.veltavan.ivyprocess.data.persistence.generator.schema;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import jakarta.persistence.spi.PersistenceUnitInfo;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.cfg.AvailableSettings;
import org.hibernate.jpa.boot.spi.Bootstrap;

/**
 * Runs the schema tooling of the persistence provider for a persistence unit: writes the DDL
 * script of an action and, unless it is only a preview, applies it to the unit's database.
 */
class SchemaGeneration
{
  private final PersistenceUnitInfo unitInfo;
  private final boolean preview;
  private final IProcessModelVersion pmv;

  SchemaGeneration(PersistenceUnitInfo unitInfo, boolean preview, IProcessModelVersion pmv)
  {
    this.unitInfo = unitInfo;
    this.preview = preview;
    this.pmv = pmv;
  }

  /**
   * @param action the JPA schema generation action, <code>create</code> or <code>update</code>
   */
  Result run(String action)
  {
    StringWriter script = new StringWriter();
    Map<String, Object> settings = new HashMap<>();
    settings.put(AvailableSettings.JAKARTA_HBM2DDL_SCRIPTS_ACTION, action);
    settings.put(AvailableSettings.JAKARTA_HBM2DDL_SCRIPTS_CREATE_TARGET, script);
    settings.put(AvailableSettings.JAKARTA_HBM2DDL_DATABASE_ACTION, preview ? "none" : action);
    settings.put(AvailableSettings.HBM2DDL_DELIMITER, ";");
    settings.put(AvailableSettings.FORMAT_SQL, Boolean.TRUE);
    // the first failing statement ends the run and is reported
    settings.put(AvailableSettings.HBM2DDL_HALT_ON_ERROR, Boolean.TRUE);
    try
    {
      // the provider resolves the entity classes through the project's class loader
      new ThreadContextClassLoaderContext(unitInfo.getClassLoader()).callInContext(() -> {
        Bootstrap.getEntityManagerFactoryBuilder(unitInfo, settings).generateSchema();
        return null;
      });
      return new Result(script.toString(), List.of());
    }
    catch (Exception ex)
    {
      Exception error = new IllegalStateException("Schema " + action + " of persistence unit '"
              + unitInfo.getPersistenceUnitName() + "' of " + pmv + " failed: " + ex.getMessage(), ex);
      return new Result(script.toString(), List.of(error));
    }
  }
}
