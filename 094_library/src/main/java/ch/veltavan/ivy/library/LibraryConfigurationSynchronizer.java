/*
 * Brings the library deployed for a library configuration's project in line with that
 * configuration. synchronize looks up the process model version of the project. If some other
 * library in its application already matches the configuration, that version's own library is
 * deleted and nothing else happens. Otherwise the library is created or its id and version are
 * updated. Then each required library specification of the configuration is created or
 * repositioned and given the same version limits, and deployed specifications absent from the
 * configuration are removed. Each step writes an info or warning line to the log.
 */
package ch.veltavan.ivy.library;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.ILibrarySpecification;
import ch.veltavan.ivy.application.ILibraryVersionSpecification;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.application.value.VersionRange;
import ch.veltavan.ivy.deployment.DeployLog;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

/**
 * Updates a deployed library in an ivy engine with values from a library configuration.
 * 
 */
public class LibraryConfigurationSynchronizer {

  private final ILibraryConfiguration config;
  private final DeployLog log;

  public LibraryConfigurationSynchronizer(ILibraryConfiguration configuration) {
    this(configuration, DeployLog.NULL);
  }
  
  public LibraryConfigurationSynchronizer(ILibraryConfiguration configuration, DeployLog log) {
    this.config = configuration;
    this.log = log;
  }

  /**
   * Synchronizes the deployed library with the configuration values of the {@link ILibraryConfiguration}.
   * If another library matching the configuration already exists in the runtime system,
   * no synchronization takes place and the library of this process model version is deleted.
   */
  public void synchronize() {
    IProcessModelVersion pmv = IProcessModelVersion.of(config.project());
    
    // May be null when nothing has been deployed yet for this process model version; the branches
    // below handle both cases.
    ILibrary library = pmv.getLibrary();
    // A match elsewhere wins: the version's own library, if any, is removed rather than kept as a
    // duplicate, and its required specifications are left untouched.
    if (sameLibraryAlreadyExistsInSystem(library)) {
      if (library != null) {
        pmv.deleteLibrary();
      }
      return;
    }

    // Both values are converted to runtime form, so for ID("g", "g") the id compared and stored is
    // just "g", while ID("g", "a") gives "g:a".
    String id = config.getId().toRuntimeId();
    QualifiedVersion version = config.getVersion().toRuntimeVersion();

    if (library == null) {
      // create new library
      library = pmv.createLibrary(id, version);
      log.info("- Creating library '" + id + " $" + version + "'");
    } else {
      // changed only decides whether the up-to-date message is logged; id and version are each
      // compared and set independently.
      boolean changed = false;
      if (!library.getId().equals(id)) {
        log.warning("- Changing library from '" + library.getId() + "' to '" + id + "'");
        library.setId(id);
        changed = true;
      }
      if (!Objects.equals(library.getQualifiedVersion(), version)) {
        log.warning("- Changing library version from '$" + library.getQualifiedVersion() + "' to '$"+version+"'");
        library.setQualifiedVersion(version);
        changed = true;
      }
      if (!changed) {
        log.info("- Library is up to date");
      }
    }
    // Runs for newly created and updated libraries alike.
    synchronizeRequiredLibraryConfigurations(library);
  }

  private boolean sameLibraryAlreadyExistsInSystem(ILibrary libraryToDeploy) {
    IProcessModelVersion pmv = IProcessModelVersion.of(config.project());
    IApplication application = pmv.getApplication();
    List<ILibrary> libraries = application.getLibraries();
    for (ILibrary existingLibrary : libraries) {
      // The library being synchronized is skipped so it never counts as its own duplicate; when it
      // is null, any library the configuration matches counts.
      if (config.matches(existingLibrary) && !(libraryToDeploy != null && libraryToDeploy.equals(existingLibrary))) {
        return true;
      }
    }
    return false;
  }

  private void synchronizeRequiredLibraryConfigurations(ILibrary library) {
    // Tracks the index in the configuration's list, so deployed specifications end up ordered like
    // the configuration: the third required entry gets position 2, whether it was created or
    // moved.
    int position = 0;

    for (ILibrarySpecificationConfiguration requiredConfig : config.getRequiredLibrarySpecifications()) {
      boolean added = false;

      ILibrarySpecification librarySpec = library.findRequiredLibrarySpecification(requiredConfig.getId().toRuntimeId());
      if (librarySpec == null) {
        librarySpec = library.createRequiredLibrarySpecification(requiredConfig.getId().toRuntimeId(), position);
        added = true;
      }
      else if (librarySpec.getPosition() != position) {
        librarySpec.setPosition(position);
      }

      position++;

      // Comparing the formatted range before and after setMinMaxVersion tells a real change from
      // an unchanged dependency, and this chooses between the warning and the up-to-date message.
      String versionLimitsBefore = formatVersionLimits(librarySpec);
      setMinMaxVersion(requiredConfig, librarySpec);
      String versionLimitsAfter = formatVersionLimits(librarySpec);
      if (added) {
        log.info(MessageFormat.format("- Creating library dependency ''{0} ${1}''", requiredConfig.getId().toRuntimeId(), versionLimitsAfter));
      } else if (!versionLimitsBefore.equals(versionLimitsAfter)) {
        log.warning(MessageFormat.format("- Changing version limits of library dependency ''{0}'' from ''${1}'' to ''${2}''", requiredConfig.getId().toRuntimeId(), versionLimitsBefore, versionLimitsAfter));
      } else {
        log.info(MessageFormat.format("- Library dependency ''{0}'' is up to date", requiredConfig.getId().toRuntimeId()));
      }
    }

    // Runs after the loop, so dependencies just created or updated are already present and only
    // leftovers are removed.
    deleteUnusedSpecifications(library);
  }

  private String formatVersionLimits(ILibrarySpecification librarySpec) {
    var versionRange = VersionRange.of(librarySpec);
    return versionRange.toString();
  }

  private void setMinMaxVersion(ILibrarySpecificationConfiguration srcConfiguration,
          ILibrarySpecification targetSpecification) {
    ILibraryVersionSpecification targetMaxVersion = targetSpecification.getMaximumVersion();
    ILibraryVersionSpecification targetMinVersion = targetSpecification.getMinimumVersion();

    ILibraryVersionSpecificationConfiguration srcMaxVersionConfig = srcConfiguration.getMaximumVersion();
    if (srcMaxVersionConfig != null) {
      // When the configuration has a maximum, an existing deployed minimum is first reset to
      // inclusive 0.0.0; the minimum block below then either overwrites it with the configured
      // minimum or deletes it.
      if (targetMinVersion != null) {
        targetMinVersion.setInclusive(true);
        targetMinVersion.setQualifiedVersion(new QualifiedVersion("0.0.0"));
      }
      if (targetMaxVersion == null) {
        targetMaxVersion = targetSpecification.createMaximumVersion(
                srcMaxVersionConfig.getVersion().toRuntimeVersion());
      } else {
        targetMaxVersion.setQualifiedVersion(srcMaxVersionConfig.getVersion().toRuntimeVersion());
      }
      // Inclusiveness is copied for both newly created and updated maximums.
      targetMaxVersion.setInclusive(srcMaxVersionConfig.isInclusive());
    } else if (targetMaxVersion != null) {
      targetSpecification.deleteMaximumVersion();
    }

    ILibraryVersionSpecificationConfiguration srcMinVersionConfig = srcConfiguration.getMinimumVersion();
    if (srcMinVersionConfig != null) {
      if (targetMinVersion == null) {
        targetMinVersion = targetSpecification.createMinimumVersion(
                srcMinVersionConfig.getVersion().toRuntimeVersion());
        targetMinVersion.setInclusive(srcMinVersionConfig.isInclusive());
      } else {
        targetMinVersion.setQualifiedVersion(srcMinVersionConfig.getVersion().toRuntimeVersion());
        targetMinVersion.setInclusive(srcMinVersionConfig.isInclusive());
      }
    } else if (targetMinVersion != null) {
      targetSpecification.deleteMinimumVersion();
    }
  }

  private void deleteUnusedSpecifications(ILibrary library) {
    for (var specification : library.getRequiredLibrarySpecifications()) {
      // Deployed ids are runtime strings and are parsed back into an ID for the lookup: "g:a"
      // becomes ID("g", "a") and "a" becomes ID("a", "a"), matching what toRuntimeId produced.
      if (config.findRequiredLibrarySpecification(
              ID.parseRuntimeId(specification.getId())) == null) {
        log.warning("- Removing library dependency '" + specification.getId() + "'");
        library.deleteRequiredLibrarySpecification(specification.getId());
      }
    }
  }
}
