/*
 * Entry point for a Maven build that compiles, validates and test-compiles ivy projects inside an
 * in-memory engine started once per instance. compile deploys the project if needed and builds the
 * main sources. validate and testCompile require the project to be deployed already, so compile
 * must run first for the same directory. Before building, the classpath hint is set through a
 * static JavaBuilder call, and each build step runs inside Sudo. IAR dependencies can first be
 * turned into jars under workspace/iarJars and then passed in as archive jars.
 */
package ch.veltavan.ivy.project.build;

import ch.veltavan.ivy.java.MavenPaths;
import ch.veltavan.ivy.java.internal.JavaBuilder;
import ch.veltavan.ivy.project.validate.MavenProjectValidator;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.server.build.InMemoryEngineController;
import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Manages the compilation for a maven/tycho build.
 */
public class MavenProjectBuilder
{
  /**
   * These are the keys of the map returned by compile and testCompile.
   */
  public static interface Result
  {
    String TEST_OUTPUT_DIR = "ivy.project.test.output.dir";
  }
  
  /**
   * These are the keys read from the options map given to compile, validate and testCompile.
   */
  public static interface Options
  {
    /**
     * The project test source
     */
    String TEST_SOURCE_DIR = "project.build.testSourceDirectory";
    /**
     * The maven compile class path 
     */
    String COMPILE_CLASSPATH = "maven.dependency.classpath";
    /**
     * The project source encoding
     */
    String SOURCE_ENCODING = "project.source.encoding";
    /**
     * Should jdt compile with warnings enabled
     */
    String WARNINGS_ENABLED = "jdt.warnings.enabled";
    /**
     * The JDT settings file
     */
    String JDT_SETTINGS_FILE = "jdt.settings.file";
    /**
     * The additional jdt options
     */
    String JDT_OPTIONS = "jdt.options";
    /**
     * The output directory of the sources that annotation processors generate
     */
    String JDT_PROCESSOR_OUTPUT = "jdt.processor.output";
  }
  
  static final Logger LOGGER = Logger.getLogger(MavenProjectBuilder.class);

  private final File workspaceDirectory;
  /**
   * This controller is started lazily and shared by all calls on this instance.
   */
  private InMemoryEngineController runningEngineController;
  
  public MavenProjectBuilder(File workspaceDirectory) throws Exception
  {
    this.workspaceDirectory = workspaceDirectory;
    // The engine starts during construction, so creating a builder can fail with the engine's
    // startup exception.
    getStartedEngineController();
  }

  /**
   * @return the list of iar dependencies as jars
   */
  public List<File> createIarJars(List<File> iarDependencies) throws IOException
  {
    List<File> ivyArchiveJars = new ArrayList<>();
    for (var iar : iarDependencies)
    {
      // Each archive gets its own creator, closed right after use. The result lists, for each
      // archive, its jar followed by its extracted libraries.
      try( var iarJarCreator = new IarJarCreator(iar, new File(workspaceDirectory, "iarJars")) )
      {
        ivyArchiveJars.addAll(iarJarCreator.makeJar());
      }
    }
    return ivyArchiveJars;
  }

  public Map<String, Object> compile(File projectToBuild, List<File> ivyArchiveJars, String engineClasspath, Map<String, Object> options) throws Exception
  {
    CiPluginOptions pluginOptions = new CiPluginOptions(options);
    // compile passes an empty list as the last part of the hint, where testCompile passes the
    // compile output folders.
    setMavenClasspathHint(new MavenPaths(engineClasspath, ivyArchiveJars, pluginOptions.getValue(Options.COMPILE_CLASSPATH), List.of()));
    var project = inMemoryApp().deployIfAbsent(projectToBuild);
    return engineExec(() -> {
      JavaSourceBuilder builder = new JavaSourceBuilder(project, pluginOptions);
      builder.buildSrc();
      return builder.createResult();      
    });
  }

  public void validate(File projectToBuild, List<File> dependentProjects, String engineClasspath, Map<String, Object> options) throws Exception
  {
    var project = inMemoryApp().getDeployedIvyProject(projectToBuild);
    var pluginOptions = new CiPluginOptions(options);
    // Dependencies are deployed into the project's application before validation.
    inMemoryApp().deployDependencies(project, dependentProjects);
    engineExec(() -> {
      new MavenProjectValidator(project)
        .dependencies(pluginOptions.getValue(Options.COMPILE_CLASSPATH))
        .validateProcesses();
      // The result is null, since validation returns nothing to the caller.
      return null;
    });
  }

  public Map<String, Object> testCompile(File projectToBuild, List<File> ivyArchiveJars, String engineClasspath, Map<String, Object> options) throws Exception
  {
    CiPluginOptions pluginOptions = new CiPluginOptions(options);
    var project = inMemoryApp().getDeployedIvyProject(projectToBuild);
    var mavenConfig = new MavenJavaConfiguration(project, pluginOptions);
    // The output folders of the non-test sources are passed as the last part of the hint.
    setMavenClasspathHint(new MavenPaths(engineClasspath, ivyArchiveJars, pluginOptions.getValue(Options.COMPILE_CLASSPATH), mavenConfig.getNonTestOutputDirs()));
    return engineExec(() -> {
      JavaSourceBuilder builder = new JavaSourceBuilder(project, pluginOptions);
      builder.buildTests();
      return builder.createResult();
    });
  }

  private static void setMavenClasspathHint(MavenPaths paths)
  {
    JavaBuilder.setMavenClasspathHint(paths);
  }

  private <T> T engineExec(Callable<T> callable) throws Exception
  {
    return Sudo.call(callable);
  }
  
  private InMemoryAppProjects inMemoryApp() throws Exception
  {
    // Creating a new wrapper each time is enough, because it keeps only the engine reference and
    // all project state lives in the engine.
    return new InMemoryAppProjects(getStartedEngineController());
  }
  
  private InMemoryEngineController getStartedEngineController() throws Exception
  {
    if (runningEngineController == null)
    {
      runningEngineController = new InMemoryEngineController(false);
      runningEngineController.start();
    }
    return runningEngineController;
  }

  void stopRunningEngine()
  {
    // Does nothing if no engine was started.
    if (runningEngineController != null)
    {
      runningEngineController.stop();
    }
  }
  
}
