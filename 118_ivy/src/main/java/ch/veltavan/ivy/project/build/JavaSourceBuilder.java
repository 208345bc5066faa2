/*
 * Compiles a deployed project's Java sources with settings taken from the plugin options. buildSrc
 * compiles every source folder except the test folder. buildTests compiles only the test folder
 * and does nothing when no test folder is configured. createResult reports the test output folder.
 */
package ch.veltavan.ivy.project.build;

import ch.veltavan.ivy.project.IIvyProject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;

public class JavaSourceBuilder
{
  private final IIvyProject deployedProject;
  private final CiPluginOptions options;
  private final MavenJavaConfiguration mavenConfig;

  public JavaSourceBuilder(IIvyProject deployedProject, CiPluginOptions options)
  {
    this.deployedProject = deployedProject;
    this.options = options;
    this.mavenConfig = new MavenJavaConfiguration(deployedProject, options);
  }
  
  public void buildSrc() throws Exception
  {
    getBuilder().buildAll(mavenConfig.getCompileSourceDirs());
  }
  
  public void buildTests() throws Exception
  {
    var testSourceDir = mavenConfig.getTestSourceDir();
    if (testSourceDir == null)
    {
      return;
    }
    getBuilder().buildJavaSourceDir(testSourceDir);
  }

  /**
   * Builds a new ProjectBuilder on each call. Warnings are on only for a truthy string such as
   * "true", "yes" or "on"; a missing option turns them off.
   */
  private ProjectBuilder getBuilder()
  {
    var builder = new ProjectBuilder(deployedProject);
    builder.jdtArgs
      .setWarnings(BooleanUtils.toBoolean(options.getValue(MavenProjectBuilder.Options.WARNINGS_ENABLED)))
      .setJdtSettings(options.getValue(MavenProjectBuilder.Options.JDT_SETTINGS_FILE, File.class))
      .setJdtOptions(options.getValues(MavenProjectBuilder.Options.JDT_OPTIONS))
      .setEncoding(mavenConfig.getSourceEncoding());
    return builder;
  }

  public Map<String, Object> createResult()
  {
    Map<String, Object> result = new HashMap<>();
    var testOutDir = mavenConfig.getTestOutputDir();
    // The key is left out when no test output folder can be resolved, so callers must allow for
    // its absence.
    if (testOutDir != null)
    {
      result.put(MavenProjectBuilder.Result.TEST_OUTPUT_DIR, testOutDir.getProjectRelativePath().toPortableString());
    }
    return result;
  }
}
