package ch.veltavan.ivy.maven;

import ch.veltavan.ivy.maven.util.FileFilter;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;

/**
 * Maven mojo to build data classes sources and set them into the 'src_dataClasses' source directory.
 */
public class IvyMakeDataClassesSourcesMojo extends AbstractMojo
{
  /**
   * @parameter
   *  expression="${project}"
   *  @required
   *  @readonly
   */
  private MavenProject mavenProject;
  
  /**
   * @parameter
   * expression="${ivy-server-path}"
   */
  private String pathToIvyServer;

  private ProcessBuilder pb;

  /**
   * Every exception is logged and rethrown as MojoExecutionException, so a failed data class build
   * fails the Maven build.
   */
  public void execute() throws MojoExecutionException, MojoFailureException
  {
    try
    {
      makeDataclasses();
    }
    catch (IOException ex)
    {
      Logger.getLogger(IvyMakeDataClassesSourcesMojo.class.getName()).log(Level.SEVERE, "IOException", ex);
      throw new MojoExecutionException("IOException", ex);
    }
    catch (NullPointerException ex)
    {
      Logger.getLogger(IvyMakeDataClassesSourcesMojo.class.getName()).log(Level.SEVERE, "NullPointerException", ex);
      throw new MojoExecutionException("NullPointerException", ex);
    }
    catch (Exception ex)
    {
      Logger.getLogger(IvyMakeDataClassesSourcesMojo.class.getName()).log(Level.SEVERE, "Exception", ex);
      throw new MojoExecutionException("Exception", ex);
    }

  }

  private void makeDataclasses() throws IOException, Exception
  {
    if (isProjectEmpty())
    {
      Logger.getLogger(IvyMakeDataClassesSourcesMojo.class.getName()).log(Level.INFO, 
              "The project {0} has no dataclasses. No dataclasses build is necessary.", mavenProject.getArtifactId());
      
      return;
    }
    Logger.getLogger(IvyMakeDataClassesSourcesMojo.class.getName()).log(Level.INFO, "Making dataclasses for project {0}", mavenProject.getArtifactId());

    if (pathToIvyServer == null || pathToIvyServer.trim().length() == 0 ||  !new File(pathToIvyServer).isDirectory())
    {
      throw new IOException("The path to the Ivy Server is invalid. "
              +
              "It is unpossible to compile and build the ivy project. "
              +
              "Please correct the ivy-server-path property in your pom" +
              " to point to a valid ivy 4 server installation.");
    }
    File src = new File(mavenProject.getBasedir().getPath() + "/src_dataClasses");
    
    if(!src.isDirectory())
    {
      src.mkdirs();
    }
    if(!new File(pathToIvyServer + "/lib/").isDirectory())
    {
      throw new IOException ("The path to the Ivy Server is invalid, its lib folder cannot be found. " +
              "It is unpossible to compile and build the ivy project. " +
              "Please correct the ivy-server-path property in your pom" +
              " to point to a valid ivy 4 server installation.");
    }
    addIvyToClassPath(new File(pathToIvyServer + "/lib/"));
    addIvyToClassPath(new File(pathToIvyServer + "/configuration/"));
    // A ProcessBuilder set earlier is reused; only directory, command and output streams are
    // overwritten.
    if (pb == null)
    {
      pb = new ProcessBuilder();
    }
    pb.directory(new File(pathToIvyServer));
    pb.command("java", "-classpath",
            pathToIvyServer + "/lib/ivy/*" + File.pathSeparator + pathToIvyServer + "/lib/shared/*",
                    "ch.veltavan.ivy.scripting.dataclass.DataClassBuilderWorkspaceDir",
                    "-workspaceDirectory",
                    mavenProject.getBasedir().getParent());
    // Error output is merged into standard output, which goes to the build's own output.
    pb.redirectErrorStream(true);
    pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
    final Process process = pb.start();
    //wait until dataclasses has been builded.
    FileFilter filter = new FileFilter(".svn",true,3);


    Logger.getLogger(IvyMakeDataClassesSourcesMojo.class.getName()).log(Level.INFO, "Waiting for dataclasses process finished...");
    // This loop ends once src_dataClasses holds an entry accepted by the filter, or fails if the
    // started process ends without producing one.
    while (src.listFiles(filter).length == 0)
    {
      if (!process.isAlive() && src.listFiles(filter).length == 0)
      {
        throw new IOException("The dataclasses process ended with exit code " + process.exitValue()
                + " without creating any file in " + src.getPath());
      }
    }
    process.waitFor();
    Logger.getLogger(IvyMakeDataClassesSourcesMojo.class.getName()).log(Level.INFO, "Making dataclasses process finished.");

  }

  private final Class[] parameters = new Class[]
  {
    URL.class
  };

  @SuppressWarnings(
  {
    "unchecked", "rawtypes"
  })
  private void addIvyToClassPath(File dir) throws IOException
  {
    if (dir.isDirectory())
    {
      File[] files = dir.listFiles();
      for (int i = 0; i < files.length; i++)
      {
        addIvyToClassPath(files[i]);
      }
    }
    else
    {
      addFile(dir);
    }
  }

  private void addFile(File f) throws IOException
  {
    addURL(f.toURI().toURL());
  }

  @SuppressWarnings(
  {
    "unchecked"
  })
  private void addURL(URL u) throws IOException
  {
    URLClassLoader sysloader = (URLClassLoader) this.getClass().getClassLoader();
    Class sysclass = sysloader.getClass();
    try
    {
      // addURL is protected in URLClassLoader and public in the loader's class (Maven's class realm);
      // it is looked up on the loader's class, as the JDK's own one may not be made accessible.
      Method method = sysclass.getDeclaredMethod("addURL", parameters);
      method.setAccessible(true);
      method.invoke(sysloader, new Object[]
              {
                u
              });
    }
    catch (Throwable t)
    {
      Logger.getLogger(IvyMakeDataClassesSourcesMojo.class.getName()).log(Level.SEVERE, "Could not add " +
              u + " to Classloader.", t);
    }
  }

  private boolean isProjectEmpty()
  {
    FileFilter filter = new FileFilter(".svn",true,3);
    List<File> files = Arrays.asList(mavenProject.getBasedir().listFiles(filter));
    // A base directory with at most one filtered entry counts as empty without looking further.
    if (files.size() <= 1)
    {
      return true;
    }

    // The project needs a build only if a dataclasses or src_rd folder, matched
    // case-insensitively, holds filtered entries.
    for(File f : files)
    {
      if(f.getName().equalsIgnoreCase("dataclasses") || f.getName().equalsIgnoreCase("src_rd"))
      {
        if(f.listFiles(filter).length > 0)
        {
          return false;
        }
      }
    }
    return true;
  }
}
