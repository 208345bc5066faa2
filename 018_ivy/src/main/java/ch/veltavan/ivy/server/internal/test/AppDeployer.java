/*
 * Turns project folders into process model versions of one application and deploys them. For each
 * location it creates a process model named after the folder and a version pointing at that
 * folder, and registers a library with its required libraries when the project's archive holds a
 * library configuration. The versions are then sorted by library hierarchy and deployed one by one
 * in that order, optionally timing each step on standard output.
 */
package ch.veltavan.ivy.server.internal.test;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.exec.client.restricted.BpmExecDeployer;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveUtils;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.debug.Measure;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.Strings;

/**
 * Deploys {@link IProcessModelVersion}s using {@link BpmExecDeployer}
 */
class AppDeployer {

  final IApplication app;

  AppDeployer(IApplication app) {
    this.app = app;
  }

  IProcessModelVersion deployProjects(List<URI> projectLocations) throws Exception {
    return deployProjects(projectLocations, false);
  }

  /**
   * Returns null for a null or empty list; otherwise returns the version sorted last.
   */
  IProcessModelVersion deployProjects(List<URI> projectLocations, boolean debug) throws Exception {
    if (projectLocations == null || projectLocations.isEmpty()) {
      return null;
    }

    var pmvs = new ArrayList<IProcessModelVersion>();
    for (var location : projectLocations) {
      // Every location gets a version before deployment starts, so the sorter sees all libraries
      // at once.
      Measure.sysout("Created PMV for " + location, debug).execution(() -> {
        var pmv = toPmv(location);
        pmvs.add(pmv);
      });

    }
    var sortedPmvs = PmvHierarchyLibrarySorter.sortByLibraryHierarchy(pmvs);
    for (var pmv : sortedPmvs) {
      Measure.sysout("Deployed project to PMV " + pmv.getName(), debug).execution(() -> {
        // Deployment follows the sorted order.
        BpmExecDeployer.deploy(pmv);
      });
    }
    return sortedPmvs.get(sortedPmvs.size() - 1);
  }

  private IProcessModelVersion toPmv(URI projectLocation) throws Exception {
    var projectName = toPmName(projectLocation);
    var pm = app.createProcessModel(projectName);
    var pmv = pm.createProcessModelVersion(toPmvPath(projectLocation));
    // When no library configuration can be read, the version gets no library.
    readLibConfigs(IvyArchiveUtils.ivyArchivePath(projectLocation)).ifPresent(libConfig -> {
      var library = pmv.createLibrary(libConfig.getId().toRuntimeId(), libConfig.getVersion().toRuntimeVersion());
      int pos = 0;
      for (var libSpec : libConfig.getRequiredLibrarySpecifications()) {
        // The position records the order in which the required libraries are declared, starting at
        // 0.
        library.createRequiredLibrarySpecification(libSpec.getId().toRuntimeId(), pos++);
      }
    });
    return pmv;
  }

  private static Path toPmvPath(URI projectLocation) {
    return new File(projectLocation.getPath()).toPath();
  }

  /**
   * Example: path "/ws/Demo App/" loses its trailing slash, getBaseName yields "Demo App", and the
   * filter keeps letters, digits, underscore and hyphen, giving "DemoApp"; "/ws/lib.v2" gives
   * "lib" because the extension is dropped.
   */
  static String toPmName(URI location) {
    String projectPath = location.getPath();
    projectPath = Strings.CS.removeEnd(projectPath, "/");
    return FilenameUtils.getBaseName(projectPath).replaceAll("[^\\p{Alnum}_-]+", "");
  }

  private Optional<ILibraryConfiguration> readLibConfigs(Path deployArtifact) {
    try {
      return Optional.of(ILibraryConfiguration.readFrom(deployArtifact));
    } catch(ResourceDataModelException ex) {
      return Optional.empty();
    }
  }

  /**
   * One project for each process model, taken from its released version.
   */
  List<IIvyProject> getIvyProjects() {
    return app.getProcessModels().stream()
            .map(IProcessModel::getReleasedProcessModelVersion)
            .map(IIvyProject::of)
            .toList();
  }
}
