/*
 * Upgrades one Ivy project by running the registered conversions, finishers and, if requested,
 * refactorings against it, configured through the nested Builder whose run() creates a converter
 * and runs it once. A packed .iar project is first copied into a temp directory and unpacked,
 * converted there, then packed back over the original path; a directory project is converted in
 * place. An optional backup of the original path is made before any step changes it. The project's
 * file system, any unpacked copy and its temp directory are closed or deleted when the run ends.
 */
package ch.veltavan.ivy.project.conversion;

import ch.veltavan.io.PathUtils;
import ch.veltavan.io.TemporaryDirectory;
import ch.veltavan.ivy.project.build.ProjectArchiver;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.project.model.ProjectVersion;
import ch.veltavan.ivy.project.model.basic.BasicProject;
import ch.veltavan.ivy.project.prefs.IvyProjectPrefs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Uses all registered {@link ProjectConversion}s to upgrade an Ivy project to the latest project version.
 */
public class ProjectConverter {

  private final ProjectModel project;
  private ProjectModel projectUnpacked;
  /**
   * Set only by copyAndUnpackProject, so it stays null for directory projects and the cleanup at
   * the end of run skips them.
   */
  private Path projectUnpackedTempDir;
  /**
   * True when the input is an .iar archive; it decides both the unpack before conversion and the
   * pack and temp cleanup after it.
   */
  private final boolean projectNeedUnpacking;
  private final int minimumVersion;
  private final ProjectConversionLog log;
  private final Type refactor;
  private final boolean runFinishers;
  private final boolean backup;
  private final ProjectConversionContext.EnvSupplier env;
  /**
   * Version read once from the input project at construction, used for the minimum check and the
   * log text.
   */
  private final ProjectVersion version;

  private enum Type {
    REFACTOR, DO_NOT_REFACTOR
  }

  private ProjectConverter(ProjectModel projectInput, int minimumVersion,
          ProjectConversionLog log, Type refactor, boolean backup,
          ProjectConversionContext.EnvSupplier env, boolean runFinishers) {
    this.project = projectInput;
    this.projectNeedUnpacking = projectInput.fs().isIar();
    this.minimumVersion = minimumVersion;
    this.log = log;
    this.refactor = refactor;
    this.backup = backup;
    this.env = env;
    this.runFinishers = runFinishers;
    this.version = ProjectVersion.of(project);
  }

  public static Builder create(ProjectModel project) {
    return new Builder(project);
  }

  public static class Builder {

    private final ProjectModel project;
    /**
     * Defaults are no refactoring, a minimum version of 0, no backup and finishers enabled; log
     * has no default, but the conversion context checks it and run logs through it.
     */
    private Type refactor = Type.DO_NOT_REFACTOR;
    private int minimumVersion = 0;
    private ProjectConversionLog log;
    private boolean backup = false;
    private boolean runFinishers = true;
    private ProjectConversionContext.EnvSupplier env;

    public Builder(ProjectModel project) {
      this.project = project;
    }

    public Builder minimumVersion(int minimumVersion) {
      this.minimumVersion = minimumVersion;
      return this;
    }

    public Builder log(ProjectConversionLog log) {
      this.log = log;
      return this;
    }

    public Builder env(ProjectConversionContext.EnvSupplier env) {
      this.env = env;
      return this;
    }

    public Builder refactor() {
      this.refactor = Type.REFACTOR;
      return this;
    }

    public Builder backup() {
      this.backup = true;
      return this;
    }

    public Builder skipFinishers() {
      this.runFinishers = false;
      return this;
    }

    /**
     * Each call builds a fresh converter, so the same Builder can run its settings again.
     */
    public void run() {
      var converter = new ProjectConverter(project, minimumVersion,
              log, refactor, backup, env, runFinishers);
      converter.run();
    }
  }

  private void run() {
    // This check is before the try, so the file system is closed here by hand because the finally
    // block below does not cover this path; with the default minimum of 0, any non-negative
    // version passes.
    if (version.version() < minimumVersion) {
      project.fs().close();
      throw new RuntimeException("Can only use project with version " + minimumVersion
              + " or newer, but got " + project.name() + " on version " + version);
    }
    try {
      if (projectNeedUnpacking) {
        projectUnpacked = copyAndUnpackProject(project);
      } else {
        projectUnpacked = project;
      }
      var ctx = new ProjectConversionContext(projectUnpacked, log, env);
      List<ProjectConversion> converters = ProjectConversionService.converters(ctx);
      List<ProjectConversionRefactoring> refactorings = ProjectConversionService.refactorings(ctx);
      List<ProjectConversionFinisher> finishers = runFinishers ? ProjectConversionService.finsihers(ctx)
              : new ArrayList<>();
      var isLatest = ProjectVersion.of(projectUnpacked).isLatest();
      // Even on this early return the finally block still closes the file systems and deletes a
      // temp directory made by unpacking.
      if (converters.isEmpty() && finishers.isEmpty() && refactorings.isEmpty() && isLatest) {
        return;
      }
      if (!isLatest) {
        log.info("Convert project in version " + version + " to latest 140023");
      }
      if (backup) {
        var path = project.fs().rootPath();
        try {
          backupProject(path);
        } catch (IOException ex) {
          throw new RuntimeException("Can not make a backup of " + path, ex);
        }
      }
      // The order is fixed: conversions in ascending version, then finishers, then refactorings
      // only when refactor() was called on the Builder.
      for (var converter : converters) {
        log.info("Running conversion '" + converter.name() + "'");
        converter.convert(ctx);
      }

      for (var finisher : finishers) {
        log.info("Running conversion '" + finisher.name() + "'");
        finisher.convert(ctx);
      }

      if (refactor == Type.REFACTOR) {
        for (var refactoring : refactorings) {
          log.info("Running refactoring '" + refactoring.name() + "'");
          refactoring.refactor(ctx);
        }
      }

      // The new version is written only after every step succeeded; for an .iar, a failure before
      // packing leaves the original archive untouched because only the temp copy was changed.
      if (!isLatest) {
        new IvyProjectPrefs(projectUnpacked).version(140023);
      }
      if ((projectNeedUnpacking)) {
        ProjectArchiver.pack(projectUnpacked, project.fs().rootPath());
      }

    } catch (Exception e) {
      // Every failure, including a failed backup already wrapped above, is rewrapped with the
      // project name.
      throw new RuntimeException("Error while converting project " + project.name(), e);
    } finally {
      project.fs().close();
      // Cleanup failures are only logged so they never replace an exception thrown from the try
      // block.
      if (projectUnpackedTempDir != null) {
        if (projectNeedUnpacking) {
          try {
            if (projectUnpacked != null) {
              projectUnpacked.fs().close();
            }
            PathUtils.delete(projectUnpackedTempDir);
            log.info("Deleted temp directory " + projectUnpackedTempDir);
          } catch (Exception ex) {
            log.warn("Can not close file system of unpacked project or delete its temp directory "
                    + projectUnpackedTempDir);
          }
        }
      }
    }
  }

  private void backupProject(Path projectDirectory) throws IOException {
    var sourcePath = projectDirectory.toAbsolutePath();
    // The backup is a sibling of the source, so a project folder named proj gets a copy named
    // proj.conversion-backup- followed by the timestamp; directories are copied recursively and a
    // single file such as an .iar is copied as is.
    var targetPath = sourcePath.getParent()
            .resolve(
                    sourcePath.getFileName().toString() + ".conversion-backup-" + timestamp());
    log.info("Create backup of " + sourcePath + " to " + targetPath);
    if (Files.isDirectory(sourcePath)) {
      PathUtils.copyDirectory(sourcePath, targetPath);
    } else {
      Files.copy(sourcePath, targetPath);
    }

  }

  /**
   * Copies the archive before unpacking it, so the original .iar is only replaced by the final
   * pack step; it returns a new directory-based model that keeps the original id and name.
   */
  private ProjectModel copyAndUnpackProject(ProjectModel projectToUnpack) {
    Path pathProjectToConvert;
    Path pathIarOriginal;
    Path pathIarCopy;
    Path pathIarUnpacked;
    try {
      pathProjectToConvert = TemporaryDirectory.create().prefix("tmpConvertUnpackIarProject").toPath();
      projectUnpackedTempDir = pathProjectToConvert;
      log.info("Created temp directory " + pathProjectToConvert);
      pathIarOriginal = projectToUnpack.fs().rootPath();
      pathIarCopy = pathProjectToConvert.resolve("project_original.iar");
      pathIarUnpacked = pathProjectToConvert.resolve("unpacked");
      Files.copy(pathIarOriginal, pathIarCopy);
      log.info("Copied original .iar project " + pathIarOriginal + " to temp directory "
              + pathIarCopy);
    } catch (IOException ex) {
      throw new RuntimeException("Can not copy project .iar " + projectToUnpack.name()
              + " to temp directory tmpConvertUnpackIarProject", ex);
    }
    ProjectArchiver.unpack(pathIarCopy, pathIarUnpacked);
    log.info("Unpacked copied .iar project to " + pathIarUnpacked);
    return BasicProject.create().id(projectToUnpack.id()).name(projectToUnpack.name())
            .path(pathIarUnpacked).build();
  }

  /**
   * Millisecond resolution keeps backups made within the same second from getting the same name.
   */
  private String timestamp() {
    return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSS").format(new Date());
  }

}
