/*
 * Looks up an already deployed process model version for a library's runtime id and version. The
 * lookup follows the options' target version: AUTO asks for exactly the library's version,
 * RELEASED asks for the released library, and any other target uses the configured version range.
 * A match is cast to the internal version type, and temporary versions are filtered out. The
 * result is empty when no library matches or when the match is temporary.
 */
package ch.veltavan.ivy.deployment.internal.auto;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.IProcessModelVersionInternal;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.deployment.DeploymentOptions.TargetVersion;
import ch.veltavan.ivy.deployment.internal.DeploymentValidation;
import ch.veltavan.ivy.library.ILibraryConfiguration;

import java.util.Optional;

/**
 * Find an existing version for a given project context
 */
public class ExistingPmvProvider
{
  private final IApplication application;
  private final String id;
  private final QualifiedVersion version;
  private final DeploymentOptions options;

  public ExistingPmvProvider(IApplication application, ILibraryConfiguration library, DeploymentOptions options)
  {
    this.application = application;
    this.version = library.getVersion().toRuntimeVersion();
    this.id = library.getId().toRuntimeId();
    this.options = options;
  }

  public Optional<IProcessModelVersionInternal> get()
  {
    return findTargetLibrary()
            .map(ILibrary::getProcessModelVersion)
            .map(IProcessModelVersionInternal.class::cast)
            .filter(this::isNotTemporary);
  }

  private Optional<ILibrary> findTargetLibrary()
  {
    if (options.targetVersion() == TargetVersion.AUTO)
    {
      // Passing the library's own version as both bounds asks for exactly that version.
      return Optional.ofNullable(application.findLibrary(this.id, this.version, this.version));
    }
    if (options.targetVersion() == TargetVersion.RELEASED)
    {
      return Optional.ofNullable(application.findReleasedLibrary(this.id));
    }
    // Any other target, such as RANGE, uses the range parsed from the options file.
    return Optional.ofNullable(application.findLibrary(this.id, options.targetVersionRange()));
  }

  private boolean isNotTemporary(IProcessModelVersion pmv)
  {
    return !DeploymentValidation.isTemporaryProcessModelVersion(pmv);
  }
}
