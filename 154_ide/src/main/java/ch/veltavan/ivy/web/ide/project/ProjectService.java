/*
 * Static helpers that bind web IDE project folders and IAR archives to process model versions
 * (PMVs) in an application owned by the security context. They find or create the PMV for a path,
 * import archives, deploy, edit Maven dependencies, convert projects and write the test runtime
 * file. An import unpacks each IAR into a folder, then calls findOrCreatePmv, then deploys the
 * project inactive with conversion, and finally links it to an optional dependent project. PMVs
 * are matched to folders by comparing directory strings. Every PMV found or created here gets a
 * file watcher registered.
 */
package ch.veltavan.ivy.web.ide.project;

import ch.veltavan.io.TemporaryDirectory;
import ch.veltavan.io.ZipUtil;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.bpm.exec.client.restricted.IvyTestRuntime;
import ch.veltavan.ivy.bpm.exec.client.restricted.IvyTestRuntime.IvyTestRuntimeIO;
import ch.veltavan.ivy.bpm.exec.client.restricted.ProjectLocation;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.deployment.DeploymentOptions.TargetState;
import ch.veltavan.ivy.deployment.DeploymentOptions.TestUser;
import ch.veltavan.ivy.deployment.InternalDeploymentService;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveUtils;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.project.ProjectInitParameters;
import ch.veltavan.ivy.project.internal.version.ProjectConverter;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.web.ide.file.ProjectFileWatcherRegistry;
import ch.veltavan.ivy.web.ide.maven.MavenModelUpdater;
import ch.veltavan.ivy.web.ide.project.WebIdeProjectConversionLog.LogEntry;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.util.io.resource.FolderResource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.tomcat.util.http.fileupload.FileUtils;
import org.glassfish.jersey.server.ChunkedOutput;

public class ProjectService
{
  private ProjectService()
  {

  }

  /**
   * Accepts either an existing folder or a name with the IAR suffix. The process model name drops
   * '.iar' and turns the remaining dots into hyphens, so 'my.proj.iar' becomes 'my-proj'. A PMV
   * already pointing at projectDir wins over creating a new one, so the name is used only on
   * creation.
   */
  public static IProcessModelVersion findOrCreatePmv(ISecurityContext securityContext, Path projectDir,
          String projectName)
  {
    if (!isIar(projectName) && !Files.isDirectory(projectDir))
    {
      throw new RuntimeException("Provided project directory is not directory or iar: " + projectDir.toString());
    }

    var properName = projectName.replace(".iar", "").replace(".", "-");

    var pmv = findPmvFromPath(securityContext, projectDir.toString())
            .orElseGet(() -> createPmvFor(securityContext, properName, projectDir));

    ProjectFileWatcherRegistry.registerWatcherIfAbsent(pmv);

    return pmv;
  }

  /**
   * Throws IllegalArgumentException if any PMV already points at projectDir. Otherwise it creates,
   * activates and releases the PMV before the engine writes the project files from initParams, and
   * only then registers the watcher.
   */
  public static IProcessModelVersion createPmvAndProjectFiles(ISecurityContext securityContext, Path projectDir,
          ProjectInitParameters initParams)
  {
    findPmvFromPath(securityContext, projectDir.toString()).ifPresent(existing -> 
    {
      throw new IllegalArgumentException("Project with path " + projectDir + " already exists");
    });

    var pmv = createPmvFor(securityContext, initParams.getName(), projectDir);
    IIvyProjectManager.instance().createIvyProjectOnEngine(initParams, pmv);
    ProjectFileWatcherRegistry.registerWatcherIfAbsent(pmv);

    return pmv;
  }

  /**
   * Searches the PMVs of every application in the security context's repository and returns any
   * one whose directory equals projectDir, ignoring a trailing separator.
   */
  public static Optional<IProcessModelVersion> findPmvFromPath(ISecurityContext securityContext, String projectDir)
  {
    return IApplicationRepository.of(securityContext)
            .all().stream()
            .flatMap(IApplication::getProcessModelVersions)
            .filter(pmv -> haveSamePath(pmv, projectDir))
            .findAny();
  }

  /**
   * The watcher is dropped and the path read before the process model is removed from its
   * application, and only then are the files deleted. A folder is deleted recursively, while an
   * IAR file is deleted on its own.
   */
  public static void deleteProject(IProcessModelVersion pmv)
  {
    ProjectFileWatcherRegistry.unregisterWatcher(pmv);
    var path = Path.of(pmv.getProjectDirectory());
    pmv.getApplication().deleteProcessModel(pmv.getProcessModel().getName());
    try
    {
      if (Files.isDirectory(path))
      {
        FileUtils.deleteDirectory(path.toFile());
      }
      else
      {
        Files.deleteIfExists(path);
      }
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Could not delete project with path: " + path.toString());
    }
  }

  /**
   * Deploys active and released without project conversion, then activates the PMVs this one
   * requires.
   */
  public static void deploy(IProcessModelVersion pmv)
  {
    deploy(pmv, TargetState.ACTIVE_AND_RELEASED, false);
    pmv.activateRequiredProcessModelVersions();
  }

  /**
   * Deactivates the PMV around the reload and activates it again afterwards. The cast throws
   * ClassCastException unless the workflow view is a WorkflowProcessModelVersion.
   */
  public static void loadWorkflowElements(IProcessModelVersion pmv)
  {
    pmv.deactivate();
    ((WorkflowProcessModelVersion) IWorkflowProcessModelVersion.of(pmv)).loadWorkflowElements();
    pmv.activate();
  }

  /**
   * Deactivates the PMV before deploying its own project directory, with test users and the given
   * target state. Any failure is rethrown as a RuntimeException.
   */
  public static void deploy(IProcessModelVersion pmv, TargetState state, boolean convertProjects)
  {
    pmv.deactivate();
    var projectPath = Path.of(pmv.getProjectDirectory());
    var options = DeploymentOptions.create()
      .deployTestUsers(TestUser.TRUE)
      .targetState(state)
      .toOptions();
    var context = DeploymentContext.create()
      .options(options).convertProjects(convertProjects)
      .toDeploymentContext();
    try
    {
      InternalDeploymentService.instance().deployToWebIde(projectPath, pmv, context);
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  public static boolean isIar(Path path)
  {
    return isIar(path.toString());
  }

  /**
   * Decides by the name's suffix only; the file content is not inspected.
   */
  public static boolean isIar(String fileName)
  {
    return IvyArchiveUtils.endsWithIarFileSuffix(fileName);
  }

  /**
   * Chooses by fileName, not by the file itself. An IAR name is unpacked and deployed directly,
   * and any other name is treated as a zip holding IARs. When dependentPmv is present, each
   * imported project becomes its dependency.
   */
  public static void importProjects(Path target, Path file, String fileName, ISecurityContext securityContext,
          Optional<IProcessModelVersion> dependentPmv)
  {
    if (isIar(fileName))
    {
      unzipAndDeployIar(target, file, fileName, securityContext, dependentPmv);
    }
    else
    {
      unzipAndDeployZip(file, target, securityContext, dependentPmv);
    }
  }

  /**
   * Returns the project path unchanged when it is already an IAR. Otherwise it exports the project
   * to '<name>.iar' in a new temporary directory that is marked for cleanup on exit.
   */
  public static Path pmvToIar(IProcessModelVersion pmv)
  {
    if (isIar(pmv.getProjectDirectory()))
    {
      return Paths.get(pmv.getProjectDirectory());
    }

    try
    {
      var tmpDir = TemporaryDirectory.create().prefix("iar").cleanAndDeleteOnExit().toPath();
      var tmpIar = tmpDir.resolve(pmv.getName() + ".iar");

      IIvyProjectManager.instance().exportIvyArchive(IIvyProject.of(pmv.project()), tmpIar, List.of());
      return tmpIar;
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private static void unzipAndDeployIar(Path target, Path iarPath, String fileName, ISecurityContext securityContext,
          Optional<IProcessModelVersion> dependentPmv)
  {
    var projectPath = unzipIar(target, iarPath, fileName);
    var projectName = projectPath.getFileName().toString();
    var pmv = findOrCreatePmv(securityContext, projectPath, projectName);
    // Deploys inactive with conversion enabled, unlike deploy(pmv), which activates without
    // converting.
    deploy(pmv, TargetState.INACTIVE, true);

    dependentPmv.ifPresent(dependent -> addDependency(dependent, pmv));
  }

  /**
   * Refuses the link when dependency is already among the PMVs related to dependent as DEPENDENT,
   * because that would form a cycle. It then writes the dependency into the Maven model and
   * refreshes the library configuration so the change takes effect.
   */
  public static void addDependency(IProcessModelVersion dependent, IProcessModelVersion dependency)
  {
    if (dependent.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.DEPENDENT).contains(dependency))
    {
      throw new RuntimeException("Circular dependencies are not allowed. The project '" + dependent.getName()
        + "' is already an dependency of '" + dependency.getName() + "'.");
    }
    MavenModelUpdater.of(dependent)
      .addDependency(dependency)
      .write();
    ILibraryConfiguration.of(dependent.project()).refresh();
  }

  /**
   * Same write-then-refresh order as addDependency, but without the cycle check.
   */
  public static void removeDependency(IProcessModelVersion dependent, IProcessModelVersion dependency)
  {
    MavenModelUpdater.of(dependent)
      .removeDependency(dependency)
      .write();
    ILibraryConfiguration.of(dependent.project()).refresh();
  }

  /**
   * Extracts the zip into a temporary folder and imports only its top-level entries that carry the
   * IAR suffix. Files.list does not recurse, so IARs in subfolders and all other files are
   * ignored.
   */
  private static void unzipAndDeployZip(Path file, Path target, ISecurityContext securityContext,
          Optional<IProcessModelVersion> dependentPmv)
  {
    try
    {
      var tmpDir = TemporaryDirectory.create().prefix("import").cleanAndDeleteOnExit().toPath();
      ZipUtil.extractFromZipFile(file, tmpDir, true);
      try (var content = Files.list(tmpDir))
      {
        content
          .filter(ProjectService::isIar)
          .forEach(iar -> unzipAndDeployIar(target, iar, iar.getFileName().toString(), securityContext, dependentPmv));
      }
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }
  
  private static Path unzipIar(Path target, Path iarPath, String fileName)
  {
    if (!isIar(fileName))
    {
      throw new RuntimeException("Provided zip is not an IAR " + iarPath);
    }
    // Removes '.iar' and every dot, then cuts the result to 40 characters, so 'my.proj.iar' gives
    // the folder 'myproj'. findOrCreatePmv later names the process model after this folder name.
    var projectName = fileName.replace(".iar", "").replace(".","");
    projectName = StringUtils.truncate(projectName, 40);
    var projectPath = target.resolve(projectName);
    unzipIar(projectPath, iarPath);
    return projectPath;
  }

  /**
   * Unpacks the archive into projectPath and wraps any IO failure together with the archive path.
   */
  public static void unzipIar(Path projectPath, Path iarPath)
  {
    try
    {
      IvyArchiveUtils.unpack(iarPath, projectPath);
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Failed to unzip IAR " + iarPath, ex);
    }
  }

  /**
   * Returns the chunked output at once, while the conversion runs on CompletableFuture's default
   * async pool. Log entries stream to the client as they are written. Try-with-resources closes
   * the output when the task ends, whether it succeeds or fails.
   */
  public static ChunkedOutput<LogEntry> convertProjectAsync(IProcessModelVersion pmv)
  {
    var output = new ChunkedOutput<LogEntry>(LogEntry.class);
    CompletableFuture.runAsync(() ->
    {
      try (output)
      {
        var log = new WebIdeProjectConversionLog(output);
        log.info("Converting project " + pmv.getName());
        Runnable conversion = () -> new ProjectConverter(pmv.getApplication(), pmv, log).run();
        ((IProcessModelVersionInternal)pmv).convertProject(conversion);
        log.info("Finished conversion of project " + pmv.getName());
      }
      catch (IOException ex)
      {
        throw new RuntimeException(ex);
      }
    });
    return output;
  }

  /**
   * Does nothing unless the project has a src_test folder. Otherwise it writes the test runtime
   * file into target/test-classes, creating that folder if needed. The file records the product
   * root from the working directory, the project locations, the local engine URI for the
   * application's context path, and the application name.
   */
  public static void writeTestRuntime(IProcessModelVersion pmv)
  {
    var root = pmv.project().fs().root();
    if (!root.folder("src_test").exists())
    {
      return;
    }
    var testRuntime = new IvyTestRuntime();
    testRuntime.setProductRootDir(System.getProperty("user.dir"));

    // This PMV comes first, followed by every PMV it requires, each given by its project URI.
    var projectLocations = Stream.concat(
      Stream.of(pmv),
      pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED).stream()
    )
      .map(IProcessModelVersion::getProjectUri)
      .map(ProjectLocation::new)
      .toList();
    testRuntime.setProjectLocations(projectLocations);

    var baseUri = EngineUriResolver.instance().local().resolve(pmv.getApplication().getSecurityContext().contextPath());
    testRuntime.setBaseUri(baseUri);
    testRuntime.setTestApp(pmv.getApplication().getName());
    
    FolderResource targetDir = root.folder("target", "test-classes").create();
    try
    {
      IvyTestRuntimeIO.store(testRuntime, Paths.get(targetDir.uri()));
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Failed to write Ivy Test Runtime property file", ex);
    }
  }

  /**
   * Appends a separator to both strings when it is missing, so '/ws/a' and '/ws/a/' match. The
   * strings are compared exactly, so differing case or unnormalized paths do not match. Any
   * exception counts as no match.
   */
  private static boolean haveSamePath(IProcessModelVersion pmv, String projectDir)
  {
    try
    {
      var pmvProjectPath = Strings.CS.appendIfMissing(pmv.getProjectDirectory(), File.separator);
      projectDir = Strings.CS.appendIfMissing(projectDir, File.separator);
      return projectDir.equals(pmvProjectPath);
    }
    catch(Exception ex)
    {
      return false;
    }
  }

  /**
   * Gets or creates the security context's application and the process model named projectName,
   * then adds a version for projectPath. The model is activated and the version released before
   * the version is returned.
   */
  private static IProcessModelVersion createPmvFor(ISecurityContext securityContext, String projectName, Path projectPath)
  {
    var app = getOrCreateWebIDEApp(securityContext);
    var pm = getOrCreatePm(app, projectName);
    var pmv = pm.createProcessModelVersion(null, projectPath);
    pm.activate();
    pmv.release();
    return pmv;
  }

  /**
   * Synchronized on the class, so that concurrent callers for the same context cannot both miss
   * findByName and create the application twice.
   */
  private synchronized static IApplication getOrCreateWebIDEApp(ISecurityContext securityContext)
  {
    var apps = IApplicationRepository.of(securityContext);
    var appName = sanitizedAppName(securityContext.getName());
    return apps.findByName(appName)
            .orElseGet(() -> apps.create(appName));
  }

  /**
   * Skips the first character without checking that it is '~', so '~dev' starts from 'dev'. It
   * then replaces characters outside the pattern's allowed set with underscores and truncates the
   * name to 40 characters.
   */
  protected static String sanitizedAppName(String ctxName)
  {
    var sanitizedName = StringUtils.substring(ctxName, "~".length()).replaceAll("[^[\\p{Alnum}_-]+]", "_");
    return StringUtils.truncate(sanitizedName, 40);
  }

  private static IProcessModel getOrCreatePm(IApplication app, String name)
  {
    // Here a missing process model is signalled by null rather than by an Optional.
    var pm = app.findProcessModel(name);
    if (pm != null)
    {
      return pm;
    }
    return app.createProcessModel(name);
  }

}
