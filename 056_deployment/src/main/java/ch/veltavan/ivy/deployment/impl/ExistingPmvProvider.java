/*
 * Looks up an already deployed process model version that matches a project's library id, using
 * the lookup chosen by the target-version option. A match that belongs to a temporary validation
 * model is discarded. The id and version are converted to runtime form once, in the constructor.
 */
package ch.veltavan.ivy.deployment.impl;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.library.ILibraryConfiguration;

import java.util.Optional;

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
    // Empty both when no library matches and when the match is temporary, so callers cannot tell
    // these cases apart.
    return findTargetLibrary()
            .map(ILibrary::getProcessModelVersion)
            .map(IProcessModelVersionInternal.class::cast)
            .filter(this::isNotTemporary);
  }

  private Optional<ILibrary> findTargetLibrary()
  {
    // AUTO searches with the project's own version as both bounds, RELEASED takes the released
    // library with that id, and any other setting searches the configured version range.
    if (options.targetVersion() == DeploymentOptions.TargetVersion.AUTO)
    {
      return Optional.ofNullable(application.findLibrary(this.id, this.version, this.version));
    }
    if (options.targetVersion() == DeploymentOptions.TargetVersion.RELEASED)
    {
      return Optional.ofNullable(application.findReleasedLibrary(this.id));
    }
    return Optional.ofNullable(application.findLibrary(this.id, options.targetVersionRange()));
  }

  private boolean isNotTemporary(IProcessModelVersion pmv)
  {
    return !DeploymentValidation.isTemporaryProcessModelVersion(pmv);
  }
}
