/*
 * Builds a project's Java code in two phases: it copies resources from the configured source
 * folders into an output folder, then compiles every .java file found under the source folders
 * that exist. It hands those files to the JDT compiler with a class path made of three parts: the
 * output folder, the configuration's compile class path, and either the static Maven hint or the
 * engine's own class path. After each compile the configuration's class loader is recreated and
 * the compiler output is logged. Cleaning deletes each top-level entry of an output folder that
 * is, or holds, a .class file. Setters replace the source folders taken from the configuration at
 * construction and must be called before build.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.api.API;
import ch.veltavan.eclipse.util.EclipsePlatformUtils;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.builder.IIvyBuilder;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.java.JdtCompiler;
import ch.veltavan.ivy.java.MavenPaths;
import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;

@SuppressWarnings("restriction")
public class JavaBuilder implements IIvyBuilder
{
  private static final Logger LOGGER = Logger.getClassLogger(JavaBuilder.class);
  private static final String DEFAULT_JAVA_SOURCE_VERSION = "21";
  /**
   * Shared by every builder in the JVM; when set, getClassPath uses its four entries instead of
   * the engine class path.
   */
  private static MavenPaths mavenPaths;

  private final IJavaConfiguration javaConfiguration;
  private String javaSourceVersion = DEFAULT_JAVA_SOURCE_VERSION;
  private List<IFolder> srcFolders;
  /**
   * Settings placed on this builder before a build are kept, while compileWithJdt overwrites class
   * path, output directory, Java version and sources on this same instance each time.
   */
  private JdtCompiler.JdtCompilerArguments.Builder jdtArgs = JdtCompiler.JdtCompilerArguments.create();

  public JavaBuilder(IJavaConfiguration javaConfiguration)
  {
    this.javaConfiguration = javaConfiguration;
    try
    {
      // A failure to read the source folders becomes an unchecked exception, so no builder exists
      // without a folder list.
      srcFolders = javaConfiguration.getSourceFolders();
    }
    catch (CoreException ex)
    {
      throw new RuntimeException("failed to evaluate source folders", ex);
    }
  }

  public void setSourceVersion(String javaVersion)
  {
    javaSourceVersion = javaVersion;
  }

  public String getSourceVersion()
  {
    return javaSourceVersion;
  }

  public void setSourceFolder(IFolder srcFolder)
  {
    API.checkParameterNotNull(srcFolder, "srcFolder");
    // Fixed-size one-element list; later code only reads it.
    srcFolders = Arrays.asList(srcFolder);
  }

  public void setSourceFolders(List<IFolder> folders)
  {
    API.checkParameterNotNull(folders, "folders");
    this.srcFolders = folders;
  }

  public void setJdtArgs(JdtCompiler.JdtCompilerArguments.Builder jdtArgs)
  {
    this.jdtArgs = jdtArgs;
  }

  @Override
  public void build(IProgressMonitor monitor) throws CoreException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    try
    {
      monitor.beginTask("Build java-sources...", 10);
      // Resolving the output folder also creates it when missing, which the resource copy below
      // needs as its target.
      var outputFolder = getOutputFolder(monitor);
      var srcFolderNames = getFolderNames(srcFolders);
      var outName = outputFolder.getProjectRelativePath().toOSString();
      LOGGER.debug("Copy resources in " + srcFolderNames + " to output directory '" + outName + "'");
      ResourcesCopier.copy(srcFolders, outputFolder);

      // Resources are copied even when there is nothing to compile; the early return then skips
      // compilation and the class loader reload.
      List<IFile> sourcesToCompile = getJavaSources(MonitorUtil.newSub(monitor, 1));
      if (sourcesToCompile.isEmpty())
      {
        LOGGER.info("Skip source compilation for " + srcFolderNames + ". There are no java sources in it.");
        return;
      }

      LOGGER.info("Compiling sources in " + srcFolderNames + " to output directory '" + outName + "'");
      compileWithJdt(sourcesToCompile);
    }
    finally
    {
      monitor.done();
    }
  }

  public void compileWithJdt(List<IFile> sourcesToCompile) throws CoreException
  {
    // The output folder is resolved again here, so compileWithJdt also works when called directly
    // without build.
    JdtCompiler.JdtCompilerArguments jdtCompilerArguments = jdtArgs
            .setClassPath(getClassPath())
            .setOutputDirectory(getAbsoulteOutputFolder(new NullProgressMonitor()))
            .setJavaVersion(javaSourceVersion)
            .setJavaSourceFilesAsIFile(sourcesToCompile)
            .setVerbose(LOGGER.isTraceEnabled())
            .addOption("-parameters")
            .build();

    JdtCompiler.JdtResult result = JdtCompiler.compile("Compiling java files", jdtCompilerArguments);
    // The class loader is rebuilt after every compile, failed ones included, before the result is
    // inspected.
    javaConfiguration.getClassLoaderHolder().reinstantiateClassLoader();
    if (StringUtils.isNotEmpty(result.output()))
    {
      for (String line : result.output().split("\n"))
      {
        LOGGER.info(" + " + line);
      }
    }
    // A failed compile throws; the error text is appended only when not blank, while error text on
    // a successful compile is logged as a warning.
    if (!result.success())
    {
      var message = new StringBuilder("Java compiler error");
      if (StringUtils.isNotBlank(result.error()))
      {
        message.append(" : ").append(result.error());
      }
      throw new RuntimeException(message.toString());
    }
    if (StringUtils.isNotEmpty(result.error()))
    {
      LOGGER.warn(result.error());
    }
  }

  private String getAbsoulteOutputFolder(IProgressMonitor monitor) throws CoreException
  {
    // getLocation gives the file-system path, which the external compiler needs instead of a
    // workspace path.
    return getOutputFolder(MonitorUtil.newSub(monitor, 1)).getLocation().toOSString();
  }

  public String getClassPath() throws CoreException
  {
    var pathMap = new LinkedHashMap<String,String>();
    // Insertion order puts the project output folder and compile class path first in the joined
    // result, ahead of the Maven or engine entries.
    pathMap.put("project", getAbsoulteOutputFolder(new NullProgressMonitor())+File.pathSeparator+javaConfiguration.getCompileClassPath());
    if (mavenPaths != null)
    {
      pathMap.put("iar", mavenPaths.iarJars);
      pathMap.put("maven dependency", mavenPaths.mavenDependencies);
      pathMap.put("engine", mavenPaths.engine);
      pathMap.put("project output folders", mavenPaths.projectOutputFolders);
    }
    else
    {
      pathMap.put("system", EngineClassPath.get());
    }
    for (var cpEntry : pathMap.entrySet())
    {
      LOGGER.debug(cpEntry.getKey()+" classpath : ");
      // Null values are skipped only for logging; StringUtils.join renders them as empty strings,
      // leaving an empty segment between separators.
      if (cpEntry.getValue() == null)
      {
        continue;
      }
      for (String entry : StringUtils.split(cpEntry.getValue(), File.pathSeparator))
      {
        LOGGER.debug(" + "+entry);
      }
    }
    // For example, values "/p/classes:/lib/a.jar" and "/engine/b.jar" join to
    // "/p/classes:/lib/a.jar:/engine/b.jar" on a ':' platform.
    return StringUtils.join(pathMap.values(), File.pathSeparator);
  }

  private List<IFile> getJavaSources(IProgressMonitor monitor)
  {
    try
    {
      List<IFile> javaSources = new ArrayList<>();
      monitor.beginTask("Get java-sources...", srcFolders.size());
      for (var sourceFolder : srcFolders)
      {
        monitor.subTask("Get java-sources from "+sourceFolder.getFullPath());
        // Missing folders are skipped, but each folder still counts one unit of progress.
        if (sourceFolder.exists())
        {
          javaSources.addAll(getJavaFilesIn(sourceFolder));
        }
        else
        {
          LOGGER.debug(" - Skipping ["+sourceFolder.getProjectRelativePath()+"] as directory is empty");
        }
        monitor.worked(1);
      }
      return javaSources;
    }
    finally
    {
      monitor.done();
    }
  }

  private static List<IFile> getJavaFilesIn(IFolder sourceFolder)
  {
    List<IFile> javaFiles = new ArrayList<>();
    try
    {
      sourceFolder.accept(new IResourceVisitor()
      {
        @Override
        public boolean visit(IResource resource) throws CoreException
        {
          // Returning true descends into every subfolder; the extension check is case-sensitive,
          // so "Foo.JAVA" is not compiled.
          if (resource instanceof IFile file && "java".equals(file.getFileExtension()))
          {
            javaFiles.add(file);
          }
          return true;
        }
      });
    }
    catch (CoreException ex)
    {
      // A failed walk stops the build rather than compiling a partial file list.
      throw new RuntimeException("Failed to collect java files in '"+sourceFolder+"'", ex);
    }
    return javaFiles;
  }

  private IFolder getOutputFolder(IProgressMonitor monitor) throws CoreException
  {
    try
    {
      monitor.beginTask("get output folder", 10);
      // This fails before any folder is chosen, since both branches below expect at least one
      // output folder.
      if (javaConfiguration.getOutputFolders().isEmpty())
      {
        throw new IllegalStateException("Java-configuration contains no output folder.");
      }
      IFolder outputFolder;
      // With exactly one source folder, the configuration maps it to its own output folder; with
      // zero or several, the first configured output folder is used.
      if (srcFolders.size() == 1)
      {
        outputFolder = javaConfiguration.getOutputFolder(srcFolders.get(0));
      }
      else
      {
        outputFolder = javaConfiguration.getOutputFolders().get(0);
      }
      if (!outputFolder.exists())
      {
        outputFolder.create(true, true, MonitorUtil.newSub(monitor, 10));
      }
      return outputFolder;
    }
    finally
    {
      monitor.done();
    }
  }

  @Override
  public void clean(IProgressMonitor monitor) throws CoreException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    try
    {
      List<IFolder> outputFolders = javaConfiguration.getOutputFolders();
      for (IFolder folder : outputFolders)
      {
        // Only top-level members are tested, and a matching member is deleted whole, including any
        // non-class files inside it; members holding no class file, such as copied resources,
        // stay.
        for (var content : folder.members())
        {
          if (containsClassFile(content))
          {
            LOGGER.info("Cleaning output folder ["+folder.getName()+"]");
            content.delete(true, null);
          }
        }
        monitor.worked(1);
      }
    }
    finally
    {
      monitor.done();
    }
  }

  private boolean containsClassFile(IResource resource) throws CoreException
  {
    if (resource instanceof IFile)
    {
      // Suffix match is case-sensitive.
      return StringUtils.endsWith(resource.getName(), ".class");
    }

    if (resource instanceof IFolder folder)
    {
      // Depth-first search that stops at the first .class file found.
      for (var member : folder.members())
      {
        if (containsClassFile(member))
        {
          return true;
        }
      }
      return false;
    }

    return false;
  }

  private static List<String> getFolderNames(List<IFolder> folders)
  {
    return folders.stream()
            .map(IFolder::getName)
            .toList();
  }

  /**
   * Static, so it affects every builder; passing null switches back to the engine class path.
   */
  public static void setMavenClasspathHint(MavenPaths paths)
  {
    JavaBuilder.mavenPaths = paths;
  }

  public static final class EngineClassPath
  {
    private EngineClassPath()
    {
    }
    public static String get()
    {
      // Lookup order: bundle class path inside a running platform, then the Class-Path of a
      // launcher jar on the system loader, then the java.class.path property.
      if (Platform.isRunning())
      {
        return systemClassPath();
      }
      URL classPathJarUrl = getClasspathJar();
      if (classPathJarUrl != null)
      {
        LOGGER.debug("Using classpath from jar: " + classPathJarUrl);
        return getClassPathFromClassPathJar(classPathJarUrl);
      }
      LOGGER.debug("Using classpath from system property: java.class.path");
      return System.getProperty("java.class.path");
    }

    private static String systemClassPath()
    {
      var bundle = Platform.getBundle("ch.veltavan.ivy.server.exec");
      if (bundle == null)
      {
      	// A missing bundle yields an empty segment in the joined class path rather than an error.
      	return "";
      }
      try
      {
        URL[] pathEntries = EclipsePlatformUtils.getClassPath(bundle);
        return Stream.of(pathEntries)
                .map(URL::getPath)
                .collect(Collectors.joining(File.pathSeparator));
      }
      catch (Exception ex)
      {
        throw new RuntimeException(ex);
      }
    }

    private static URL getClasspathJar()
    {
      try
      {
        // On JVMs whose system class loader is not a URLClassLoader this cast throws; the catch
        // below returns null, and the caller falls back to java.class.path.
        URLClassLoader systemClassLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
        for (URL url : systemClassLoader.getURLs())
        {
          String externalUrl = url.toExternalForm();
          // Matches a jar ending in "/path.runtime.classpath.jar" or a name such as
          // "surefirebooter123.jar"; the first match wins.
          if (externalUrl.endsWith("/path.runtime.classpath.jar")
              || externalUrl.matches(".*surefirebooter[0-9]*\\.jar"))
          {
            return url;
          }
        }
      }
      catch (Exception ex)
      {
        //jar not available
      }
      return null;
    }

    private static String getClassPathFromClassPathJar(URL classPathJarUrl)
    {
      try (InputStream inputStream = classPathJarUrl.openStream();
              JarInputStream jarInputStream = new JarInputStream(inputStream))
      {
        return getManifestClasspath(jarInputStream.getManifest());
      }
      catch (IOException ex)
      {
        throw new RuntimeException(ex);
      }
    }

    private static String getManifestClasspath(Manifest manifest)
    {
      String classpath = manifest.getMainAttributes().getValue("Class-Path");
      StringBuilder urls = new StringBuilder();
      for (String fileUrl : StringUtils.split(classpath, " "))
      {
        urls.append(toPath(fileUrl));
        // Every entry gets a trailing separator, e.g. "file:/a.jar file:/b.jar" becomes
        // "/a.jar:/b.jar:" on a ':' platform.
        urls.append(File.pathSeparatorChar);
      }
      return urls.toString();
    }

    private static String toPath(String fileUrl)
    {
      try
      {
        // getPath strips the scheme and decodes escapes, so "file:/my%20dir/a.jar" gives "/my
        // dir/a.jar".
        return new URI(fileUrl).getPath();
      }
      catch (URISyntaxException ex)
      {
        //keep original on path conversion problems
        return fileUrl;
      }
    }
  }
}
