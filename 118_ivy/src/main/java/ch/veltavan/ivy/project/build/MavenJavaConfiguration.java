/*
 * Resolves a project's Java source and output folders from its Java configuration, split by the
 * test source directory option. The test source is that option as a project folder. The compile
 * sources are all configured source folders minus that one. The non-test outputs are their output
 * folders with duplicates removed. The test output is the test folder's output folder, or the
 * first output folder when no test option is set.
 */
package ch.veltavan.ivy.project.build;

import ch.veltavan.ivy.java.IJavaConfigurationManager;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class MavenJavaConfiguration
{
  private final IIvyProject project;
  private final CiPluginOptions options;

  public MavenJavaConfiguration(IIvyProject project, CiPluginOptions options)
  {
    this.project = project;
    this.options = options;
  }
  
  public IFolder getTestSourceDir()
  {
    var srcDirOption = options.getValue(MavenProjectBuilder.Options.TEST_SOURCE_DIR);
    if (srcDirOption == null)
    {
      return null;
    }
    IPath srcPath = new Path(srcDirOption);
    // An absolute option is made project-relative. With the project at /w/p, "/w/p/src_test"
    // becomes "src_test".
    if (srcPath.isAbsolute())
    {
      srcPath = srcPath.makeRelativeTo(project.getProject().getLocation());
    }
    var testSrcDir = project.getProject().getFolder(srcPath);
    return testSrcDir;
  }
  
  public IFolder getTestOutputDir()
  {
    try
    {
      var srcDir = getTestSourceDir();
      var javaConfig = IJavaConfigurationManager.instance().getJavaConfiguration(project.getProcessModelVersion());
      // With no test source option, the first configured output folder is reported.
      if (srcDir == null)
      {
        return (IFolder) javaConfig.getOutputFolders().get(0);
      }
      // A configured test folder that does not exist yields null, so no test output directory is
      // reported.
      if (!srcDir.exists())
      {
        return null;
      }
      return javaConfig.getOutputFolder(srcDir);
    }
    catch (Exception e)
    {
      // Any failure, including an empty output folder list, gives null instead of an exception.
      return null;
    }
  }

  public List<IFolder> getNonTestOutputDirs()
  {
    return getCompileSourceDirs().stream()
      .map(this::toOutputFolder)
      .distinct()
      .collect(Collectors.toList());
  }

  private IFolder toOutputFolder(IFolder sourceFolder)
  {
    try
    {
      return IJavaConfigurationManager.instance().getJavaConfiguration(project.getProcessModelVersion()).getOutputFolder(sourceFolder);
    }
    catch (CoreException ex)
    {
      throw new IllegalStateException("Could not get output folder of source folder "+sourceFolder.toString(), ex);
    }
  }
  
  /**
   * Get all source folders except the test source dir
   * 
   * @return list of source folders
   */
  public List<IFolder> getCompileSourceDirs()
  {
    var testSrc = getTestSourceDir();
    try
    {
      List<IFolder> allSources = IJavaConfigurationManager.instance().getJavaConfiguration(project.getProcessModelVersion()).getSourceFolders();
      if (testSrc == null)
      {
        return allSources;
      }
      return allSources.stream()
              .filter(folder -> !folder.equals(testSrc))
              .collect(Collectors.toList());
    }
    catch (CoreException ex)
    {
      // If the configuration cannot be read, the build cannot determine what to compile.
      throw new IllegalStateException("Could not get source folders of project "+project.toString(), ex);
    }
  }

  public String getSourceEncoding()
  {
    return options.getValue(MavenProjectBuilder.Options.SOURCE_ENCODING);
  }
}
