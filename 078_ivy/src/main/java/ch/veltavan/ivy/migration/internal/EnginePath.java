package ch.veltavan.ivy.migration.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.migration.EngineVersion;
import ch.veltavan.ivy.migration.MigrationEngine;

import java.nio.file.Path;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * An unverified wrapper on a known engine path.
 * Is unsafe in a sense we trust that the path is definitely an engine and that the version can be resolved.
 */
public final class EnginePath implements MigrationEngine
{
  private final Path engineDir;
  private final EngineVersion version;

  /**
   * Creates an engine that points to the given path and assumes that
   * this is a valid engine location.
   * 
   * @param engineDir where 
   * @return engine
   */
  public static EnginePath of(Path engineDir)
  {
    // Reads the version from a jar in system/plugins. Throws a RuntimeException if the directory
    // is not an engine.
    return new EnginePath(engineDir, EngineResolver.identify(engineDir));
  }

  /**
   * Callers that already know the version skip the file-system probe. Both arguments must be
   * non-null.
   */
  public EnginePath(Path engineDir, EngineVersion version)
  {
    API.checkParameterNotNull(engineDir, "engineDir");
    API.checkParameterNotNull(version, "version");
    this.engineDir = engineDir;
    this.version = version;
  }

  @Override
  public EngineVersion getVersion()
  {
    return version;
  }
  
  @Override
  public Path getLocation()
  {
    return engineDir;
  }

  @Override
  public String toString()
  {
    // Prints both fields. MigrationEngines.toString embeds this output.
    return ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }

}
