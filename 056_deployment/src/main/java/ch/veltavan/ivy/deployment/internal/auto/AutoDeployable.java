package ch.veltavan.ivy.deployment.internal.auto;

import ch.veltavan.io.PathUtils;
import ch.veltavan.io.ZipUtil;
import ch.veltavan.ivy.deployment.internal.app.ApplicationDeployment;
import ch.veltavan.ivy.deployment.internal.synch.ProjectLocation;
import ch.veltavan.ivy.deployment.restricted.DeployArtifact;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * One deployable for the automatic deployment feature of a running Axon Ivy Engine. It may be
 * an <i>iar</i> or a <i>zip</i> file.
 */
@SuppressWarnings({"removal", "deprecation"})
public class AutoDeployable
{
  private static final Logger LOGGER = Logger.getPackageLogger(AutoDeployable.class);

  // Limit applied after invalid characters are removed, so it counts only the characters that are
  // kept.
  private static final int MAX_LENGTH_APPLICATION_NAME = 40;

  private static final String POSTFIX_DEPLOYED = ".deployed";
  private static final String POSTFIX_NOT_DEPLOYED = ".notDeployed";

  private static final String IVY_ARCHIVE_EXTENSION = "iar";
  private static final String ZIP_ARCHIVE_EXTENSION = "zip";
  private static final String DEPLOYMENT_LOG_EXTENSION = ".deploymentLog";
  private final DeployOptionsSource primaryOptions;
  private static final String DEPLOYMENT_ERROR_EXTENSION = ".deploymentError";

  private final String applicationName;
  private final Path file;
  private List<ProjectLocation> projectLocations;
  private Path expandedRootDirectory;
  private final String name;
  private final boolean renameFileAfterDeploy;
  private Path tempDir;
  private final EnumSet<ApplicationDeployment.Option> options;

  private AutoDeployable(String applicationName, Path fileToDeploy,
          boolean renameFileAfterDeploy, DeployOptionsSource primaryOptions, EnumSet<ApplicationDeployment.Option> options)
  {
    // The name is cleaned once here, so getApplicationName always returns the cleaned form and
    // never null.
    this.applicationName = convertToValidAppName(applicationName);
    this.file = fileToDeploy;
    // fileToDeploy must not be null and must have a file name, or construction fails here.
    this.name = fileToDeploy.getFileName().toString();
    this.renameFileAfterDeploy = renameFileAfterDeploy;
    this.primaryOptions = primaryOptions;
    this.options = options;
  }

  /**
   * Removes all characters that are not allowed in an application name and
   * truncates it to the maximum length.
   * 
   * @param appName to be converted
   * @return converted application name
   */
  private static String convertToValidAppName(String appName)
  {
    appName = StringUtils.defaultString(appName);
    // Keeps only ASCII letters, digits, underscore and hyphen. For example "my app.v2" becomes
    // "myappv2". A name with no allowed characters becomes empty.
    appName = appName.replaceAll("[^\\p{Alnum}_-]+", "");
    appName = StringUtils.left(appName, MAX_LENGTH_APPLICATION_NAME);
    return appName;
  }

  /**
   * Creates an {@code AutoDeployable} that will deploy all projects from the zip or iar-file to an application
   * 
   * @param applicationName where the projects will be deployed into
   * @param fileToDeploy with depending projects
   * @return the created {@code AutoDeployable}
   */
  public static AutoDeployable create(String applicationName, Path fileToDeploy)
  {
    return create(applicationName, fileToDeploy, false);
  }

  /**
   * Creates an {@code AutoDeployable} that will deploy all projects from the zip or iar-file to an application
   * 
   * @param applicationName where the projects will be deployed into
   * @param fileToDeploy with depending projects
   * @param onlyDeployIfProjectHashHasChanged
   * @return the created {@code AutoDeployable}
   */
  public static AutoDeployable create(String applicationName, Path fileToDeploy, boolean onlyDeployIfProjectHashHasChanged)
  {
    var builder = AutoDeployable.create()
            .applicationName(applicationName)
            .fileToDeploy(fileToDeploy);
    if (onlyDeployIfProjectHashHasChanged)
    {
      builder.onlyDeployIfProjectHashHasChanged();
    }
    return builder.toAutoDeployable();
  }

  public static Builder create()
  {
    return new Builder();
  }

  /**
   * Is the file to deploy exist and is a valid (packed) file?
   * 
   * @return true for a valid file to deploy
   */
  public boolean isValid()
  {
    if (exists() && isPackedFile())
    {
      return true;
    }
    return false;
  }

  /**
   * Does the file to deploy exist on file system?
   * 
   * @return {@code true} if file to deploy exists on file system
   */
  public boolean exists()
  {
    return Files.exists(file);
  }

  /**
   * Can the file to deploy modified be on file system?
   * 
   * @return {@code true} if file to deploy can be modified
   */
  public boolean isWritable()
  {
    return Files.isWritable(file);
  }

  /**
   * Is the file to deploy packed with zip or iar extension?
   * 
   * @return true for packed files to deploy
   */
  private boolean isPackedFile()
  {
    var extension = PathUtils.toExtension(name);
    return Set.of(IVY_ARCHIVE_EXTENSION, ZIP_ARCHIVE_EXTENSION).contains(extension);
  }

  /**
   * Name of the file to deploy
   * 
   * @return the name
   */
  public String getName()
  {
    return name;
  }

  // Options sources in priority order. The caller uses the first source that has options.
  LinkedList<DeployOptionsSource> readOptions() throws IOException
  {
    // Called for its side effect: expandedRootDirectory is only set while expanding.
    getExpandedProjectLocations(); // expand rootDir
    var sources = DeploymentOptionsFile.findDeploymentOptions(file, expandedRootDirectory);
    if (primaryOptions != null)
    {
      // Index 0 gives the options passed to the builder priority over any options file found.
      sources.add(0, primaryOptions);
    }
    return sources;
  }

  /**
   * Path of deployable
   * 
   * @return the file
   */
  public Path getPath()
  {
    return file;
  }

  /**
   * Absolute path of deployable
   * 
   * @return the file
   */
  public Path getAbsolutePath()
  {
    return file.toAbsolutePath();
  }

  /**
   * Return the path to the deployment log file.
   *
   * @return the path to the deployment log file.
   */
  public Path getDeploymentLogFile()
  {
    return getExtensionPath(DEPLOYMENT_LOG_EXTENSION);
  }

  /**
   * Return the path to the deployment error file.
   *
   * @return the path to the deployment error file
   */
  public Path getDeploymentErrorPath()
  {
    return getExtensionPath(DEPLOYMENT_ERROR_EXTENSION);
  }

  /**
   * The name of the application to deploy.
   * 
   * @return the applicationName
   */
  public String getApplicationName()
  {
    return applicationName;
  }

  /**
   * expanded root directory of the application
   * only to be used for plain old directory deployment
   * @return an expanded application directory - or null
   */
  public Path getExpandedApplicationRootDirectory()
  {
    // Only meaningful after getExpandedProjectLocations has run, because expandedRootDirectory is
    // set there.
    var appRootDir = new DeployArtifact(expandedRootDirectory);
    if (appRootDir.isProjectRoot())
    {
      // deploy projects individually
      return null;
    }
    return expandedRootDirectory;
  }

  /**
   * @param extension to use (including initial dot)
   * @return a path beside the file to deploy with the given extension
   */
  private Path getExtensionPath(String extension)
  {
    // The file must have a parent directory. For example "/deploy/app.zip" gives
    // "/deploy/app.zip.deploymentLog".
    return file.getParent().resolve(name + extension);
  }

  /**
   * @return deploy options
   */
  public EnumSet<ApplicationDeployment.Option> options()
  {
    return options;
  }

  /**
   * If file to deploy is packed (zip or iar-file) it will expand it to a tmp-directory.
   * 
   * @return a list of expanded projects of the file to deploy
   * @throws IOException if unpacking has failed
   */
  public List<ProjectLocation> getExpandedProjectLocations() throws IOException
  {
    // Expands only once per instance. Later calls return the same list, even if the file changed
    // in the meantime.
    if (projectLocations == null)
    {
      projectLocations = ensureAppExpanded();
    }
    return projectLocations;
  }

  private List<ProjectLocation> ensureAppExpanded() throws IOException
  {
    var projects = new ArrayList<ProjectLocation>();
    // Also sets expandedRootDirectory, which readOptions and getExpandedApplicationRootDirectory
    // depend on.
    expandedRootDirectory = expandProjects(file, getTempDir(), projects);
    return projects;
  }

  /**
   * Recursively expands the files in a directory structure until it has resolved all <code>*.iar</code> and
   * <code>*.zip</code> artifacts to project paths.
   * 
   * @param currentFile
   * @param currentTempDir
   * @param projectLocations - list to add found projects
   * @return the expanded dir
   * @throws IOException
   */
  private static Path expandProjects(Path currentFile, Path currentTempDir, List<ProjectLocation> projectLocations) throws IOException
  {
    // A project root is recorded as is; a zip is extracted and each entry is handled again. For a
    // top-level iar, the copy goes into the temp directory. For an iar inside an extracted zip,
    // source and target are the same path, and Files.copy then completes without copying.
    var deployArtifact = new DeployArtifact(currentFile);
    if (deployArtifact.isProjectRoot())
    {
      if (deployArtifact.isIarFile())
      {
        var zipped = currentTempDir.resolve(currentFile.getFileName());
        Files.copy(currentFile, zipped);
        currentFile = zipped;
      }
      projectLocations.add(new ProjectLocation(currentFile));
      return currentFile;
    }
    if (deployArtifact.isZipFile())
    {
      var expandedZipDir = expandFile(currentFile, currentTempDir);
      try (var files = Files.newDirectoryStream(expandedZipDir))
      {
        for (Path fileInDir : files)
        {
          // The return value of the recursive call is ignored. Only the outermost result becomes
          // the expanded root directory.
          expandProjects(fileInDir, expandedZipDir, projectLocations);
        }
      }
      return expandedZipDir;
    }
    // Files that are neither a project root nor a zip are neither expanded nor added to the list.
    return currentFile;
  }

  private static Path expandFile(Path zipFile, Path targetRootDir) throws IOException
  {
    // For example "app.zip" is extracted to "<tempDir>/app.zip-expanded". Nested zips are
    // extracted inside their parent's expanded directory.
    var targetDir = targetRootDir.resolve(zipFile.getFileName()+"-expanded");
    ZipUtil.extractFromZipFile(zipFile, targetDir, false);
    return targetDir;
  }

  /**
   * Cleans up the deployment options files and the tmp files
   */
  public void cleanup()
  {
    // IOExceptions are swallowed so that cleanup, run from the deployer's finally block, never
    // replaces the deployment result.
    try
    {
      cleanupDeploymentOptionsFile();
      cleanUpTempDir();
    }
    catch (IOException ex)
    {
      // ignore
    }
  }

  private void cleanupDeploymentOptionsFile() throws IOException
  {
    // Depth 1 searches only the direct siblings of the deployed file, not subdirectories.
    try(var pathStream = Files.find(file.getParent(), 1, (filePath,attributes) -> isOptionsFile(filePath)))
    {
      pathStream.forEach(PathUtils::delete);
    }
  }

  private boolean isOptionsFile(Path filePath)
  {
    return DeploymentOptionsFile.isOptionsFile(file, filePath);
  }

  private void cleanUpTempDir()
  {
    if (tempDir != null)
    {
      PathUtils.delete(tempDir);
    }
  }

  private Path getTempDir() throws IOException
  {
    if (tempDir == null)
    {
      // Created lazily and at most once per instance; cleanUpTempDir deletes it again.
      tempDir = Files.createTempDirectory("deploy");
    }
    return tempDir;
  }

  /**
   * Prepare for a new deployment. A new deployment should not exists or an old deployment of this
   * file was not successful and the user already know this.
   */
  public void preclean()
  {
    // Removes markers from earlier runs, so wasSuccessfulDeployed does not report an old result
    // and the rename target is free.
    deleteExistingFileToDeploy(POSTFIX_NOT_DEPLOYED);
    deleteExistingFileToDeploy(POSTFIX_DEPLOYED);
  }

  /**
   * Marks the file as successful completly deployed.
   * 
   * @throws IOException if marking to successful deployed was not successful possible
   */
  public void deployed() throws IOException
  {
    renameFileToDeploy(POSTFIX_DEPLOYED);
  }

  /**
   * Marks file as not deployed
   */
  public void notDeployed()
  {
    try
    {
      // Called on the error path, so a rename failure is only logged and does not hide the
      // original error.
      renameFileToDeploy(POSTFIX_NOT_DEPLOYED);
    }
    catch (java.io.IOException ex)
    {
      LOGGER.error("Could not rename file " + file + " to " + getFileToDeployWithPostfix(POSTFIX_NOT_DEPLOYED), ex);
    }
  }

  /**
   * Was this file previously successful completly deployed? Independent if it succeded from this or
   * from a foregoing deployment session.
   * 
   * @return file was already been completly deployed
   */
  public boolean wasSuccessfulDeployed()
  {
    Path deployedFile = getFileToDeployWithPostfix(POSTFIX_DEPLOYED);
    return Files.exists(deployedFile);
  }

  private void deleteExistingFileToDeploy(String postfix)
  {
    Path destinationFile = getFileToDeployWithPostfix(postfix);
    deleteIfExists(destinationFile);
  }

  private Path getFileToDeployWithPostfix(String postfix)
  {
    // For example "app.zip" with ".deployed" gives "<absolute dir>/app.zip.deployed".
    return file.toAbsolutePath().resolveSibling(file.getFileName() + postfix);
  }

  private void renameFileToDeploy(String postfix) throws IOException
  {
    // With renaming disabled, deployed and notDeployed do nothing and no marker file ever appears.
    if (!renameFileAfterDeploy)
    {
      return;
    }

    Path destinationFile = getFileToDeployWithPostfix(postfix);
    if (!deleteIfExists(destinationFile))
    {
      // If a stale marker cannot be deleted, a timestamp is appended, e.g.
      // "app.zip.deployed.yyyy-MM-dd-HH-mm-ss.SSS", so the move does not hit an existing target.
      destinationFile = addCurrentTimestampToPath(destinationFile);
    }
    // Without copy options, Files.move fails if the target already exists.
    Files.move(file, destinationFile);
  }

  private static boolean deleteIfExists(Path file)
  {
    try
    {
      Files.deleteIfExists(file);
      // true means nothing remains at that path, whether it was deleted or never existed.
      return true;
    }
    catch (IOException ex)
    {
      // nothing to do
      return false;
    }
  }

  /**
   * Adds the current timestamp to the path. Reuses the parent directory, but renames the file by
   * adding the current timestamp.
   *
   * @param file where to add the timestamp
   * @return a new path reference pointing to the same location, but with adding the timestamp to
   *         the files name
   */
  public static Path addCurrentTimestampToPath(Path file)
  {
    // SimpleDateFormat is not thread-safe, so a new instance is made per call. Millisecond
    // resolution means two calls in the same millisecond give the same name.
    String timestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSS").format(new Date());
    return file.toAbsolutePath().resolveSibling(file.getFileName() + "." + timestamp);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (obj == this)
    {
      return true;
    }
    // Exact class match. Equality and hash use only the file path, so two deployables of the same
    // path with different application names are equal.
    if (obj.getClass() != AutoDeployable.class)
    {
      return false;
    }
    AutoDeployable other = (AutoDeployable) obj;
    return new EqualsBuilder().append(file, other.file).isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(file).toHashCode();
  }

  @Override
  public String toString()
  {
    return file.toString();
  }

  public static final class Builder
  {
    private String applicationName;
    private Path fileToDeploy;
    /**
     * Renaming is on by default, so the create(...) factory methods always produce marker files.
     */
    private boolean renameFileAfterDeploy = true;
    private DeployOptionsSource deployOptions;
    /**
     * Copy so builder calls never change the shared DEFAULTS. The built deployable receives this
     * same set, so builder calls made after toAutoDeployable still change its options.
     */
    private final EnumSet<ApplicationDeployment.Option> options = EnumSet.copyOf(ApplicationDeployment.Option.DEFAULTS);

    public Builder applicationName(String applicationName)
    {
      this.applicationName = applicationName;
      return this;
    }

    public Builder fileToDeploy(Path fileToDeploy)
    {
      this.fileToDeploy = fileToDeploy;
      return this;
    }

    public Builder doNotRenameFileAfterDeploy()
    {
      this.renameFileAfterDeploy = false;
      return this;
    }

    public Builder deployOptions(DeployOptionsSource primarySource)
    {
      this.deployOptions = primarySource;
      return this;
    }

    public AutoDeployable toAutoDeployable()
    {
      return new AutoDeployable(this.applicationName, this.fileToDeploy, this.renameFileAfterDeploy,
              this.deployOptions, this.options);
    }

    public Builder doNotValidate()
    {
      this.options.remove(ApplicationDeployment.Option.VALIDATE);
      return this;
    }

    public Builder onlyDeployIfProjectHashHasChanged()
    {
      this.options.add(ApplicationDeployment.Option.ONLY_DEPLOY_IF_HASH_HAS_CHANGED);
      return this;
    }
  }
}
