package ch.veltavan.ivy.migration;

import ch.veltavan.api.API;
import ch.veltavan.ivy.migration.internal.EnginePath;

import java.nio.file.Path;

/**
 * A pair set of {@link MigrationEngine} yin and yang.
 * Tasks are able to query this context to assume what they should do their magic.
 */
public final class MigrationEngines
{
  private final MigrationEngine origin;
  private final MigrationEngine target;
  private final MigrationPath path;

  public static MigrationEngines of(Path origin, Path target)
  {
    // Both directories are probed for their version right away. EnginePath.of throws a
    // RuntimeException if either one holds no ch.veltavan.util_ jar in system/plugins.
    return new MigrationEngines(EnginePath.of(origin), EnginePath.of(target));
  }

  public MigrationEngines(MigrationEngine origin, MigrationEngine target)
  {
    API.checkParameterNotNull(origin, "origin");
    API.checkParameterNotNull(target, "target");
    this.origin = origin;
    this.target = target;
    // The path is built once from the versions reported at construction. Tasks query it through
    // getPath to decide whether they run.
    this.path = new MigrationPath(origin.getVersion(), target.getVersion());
  }

  public MigrationEngine getOrigin()
  {
    return origin;
  }
  
  public MigrationEngine getTarget()
  {
    return target;
  }
  
  /**
   * The pair as a path
   * @return path from the {@link #origin} to the {@link #target}
   */
  public MigrationPath getPath()
  {
    return path;
  }

  @Override
  public String toString()
  {
    return new StringBuilder()
    .append("engines={\n")
    .append("  origin=").append(origin).append("\n")
    .append("  target=").append(target).append("\n")
    .append("}")
    .toString();
  }
}
