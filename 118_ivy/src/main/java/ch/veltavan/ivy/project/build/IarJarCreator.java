/*
 * Turns an ivy archive (a zip file) into a plain jar plus extracted library jars. The constructor
 * opens the archive and reads its .classpath entry to learn the class output folder and the
 * library paths. makeJar then walks the archive entries once. It copies each file under the output
 * folder into the jar with that folder prefix removed, and extracts each listed library under a
 * directory named after the archive. Last, it writes a manifest whose Class-Path points at those
 * libraries. The zip stays open until close is called.
 */
package ch.veltavan.ivy.project.build;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.java.restricted.classpath.ProjectClassPathReader;
import ch.veltavan.log.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Creates an JAR from a IAR.
 * 
 * <p>Only java binaries are put in the jar.
 */
class IarJarCreator implements Closeable
{
  /**
   * Messages from this class are logged under the MavenProjectBuilder logger name.
   */
  private static final Logger LOGGER = Logger.getClassLogger(MavenProjectBuilder.class);

  private final ZipFile iar;
  private final File jarOutDirectory;
  /**
   * Holds the output location with a trailing slash. For an output location "classes", the entry
   * "classes/a/B.class" becomes "a/B.class", and a sibling such as "classesX/..." does not match
   * the prefix.
   */
  private String classesDirectory;
  /**
   * Holds the paths of library classpath entries, compared exactly against archive entry names.
   */
  private Set<String> embeddedJars = new HashSet<>();
  /**
   * Set to jarOutDirectory/<archive basename>. The manifest's Class-Path uses the same name
   * relative to the jar, so its entries resolve to the extracted files.
   */
  private File embeddedLibsDir;
  private String libraryName;

  IarJarCreator(File iar, File jarOutDirectory) throws IOException
  {
    this.iar = new ZipFile(iar);
    this.jarOutDirectory = jarOutDirectory;
    this.jarOutDirectory.mkdirs();
    libraryName = PathUtils.toBasename(iar.toPath());
    embeddedLibsDir = new File(jarOutDirectory, libraryName);
    // If reading .classpath fails, the zip is closed before rethrowing. The caller gets no object
    // back and so could not close it.
    try
    {
      initClasspathProperties();
    }
    catch (RuntimeException ex)
    {
      this.iar.close();
      throw ex;
    }
  }
  
  @Override
  public void close() throws IOException
  {
    if (iar != null)
    {
      iar.close();
    }
  }

  private void initClasspathProperties()
  {
    var classpathEntry = iar.getEntry(".classpath");
    try (var in = iar.getInputStream(classpathEntry))
    {
      var reader = new ProjectClassPathReader(new Path(""), in);
      classesDirectory = reader.getOutputLocation().toString()+"/";
      for (var entry : reader.getRawClasspath())
      {
        // Only library entries are kept; source, project, container and variable entries are
        // skipped.
        if (entry.getEntryKind() != IClasspathEntry.CPE_LIBRARY)
        {
          continue;
        }
        var path = entry.getPath();
        if (path != null)
        {
          embeddedJars.add(path.toString());
        }
      }
    }
    catch (IOException | JavaModelException ex)
    {
      throw new RuntimeException("failed to read IAR classpath '"+iar.getName()+"/"+classpathEntry.getName()+"'.", ex);
    }
  }
  
  List<File> makeJar() throws IOException
  {
    List<File> iarJars = new ArrayList<>();
    // The jar is the first element of the returned list, followed by the files of any extracted
    // libraries.
    File jar = new File(jarOutDirectory, libraryName+".jar");
    iarJars.add(jar);
    LOGGER.debug("Create jar '"+jar+"' with java binaries from ivy archive '"+iar.getName()+"'");
    try (var jarOut = new ZipOutputStream(new FileOutputStream(jar)))
    {
      iarJars.addAll(copyBinaries(jarOut));
      writeManifest(jarOut);
    }
    return iarJars;
  }

  /**
   * Copy classes or libs to an out stream.
   * 
   * @return list of file paths where the java lib are copied to.
   */
  private List<File> copyBinaries(ZipOutputStream jarOut) throws IOException
  {
    List<File> jars = new ArrayList<>();
    // Makes a single pass over the archive. An entry under the classes directory goes into the jar
    // even if it is also listed as a library.
    for (var sourceEntry : Collections.list(iar.entries()))
    {
      var name = sourceEntry.getName();
      if (name.startsWith(classesDirectory))
      {
        var newClassesPath = StringUtils.substringAfter(sourceEntry.getName(), classesDirectory);
        copyToJar(sourceEntry, jarOut, newClassesPath);
      }
      else if (embeddedJars.contains(name))
      {
        copyToLibDirectory(sourceEntry);
        // This is the same path copyToLibDirectory writes to, so the returned list names the
        // extracted files.
        jars.add(new File(embeddedLibsDir, name));
      }
    }
    return jars;
  }

  /**
   * Copies the source entry to the given zip stream into the given new path.
   */
  private void copyToJar(ZipEntry sourceEntry, ZipOutputStream jarStream, String newEntryName) throws IOException
  {
    byte[] buffer = new byte[512];
    // The entry stays open after copying; the next putNextEntry or the closing of the stream ends
    // it.
    jarStream.putNextEntry(new ZipEntry(newEntryName));
    var in = iar.getInputStream(sourceEntry);
    while (in.available() > 0)
    {
      var read = in.read(buffer);
      jarStream.write(buffer, 0, read);      
    }
    in.close();
  }
  
  private void copyToLibDirectory(ZipEntry sourceEntry) throws IOException
  {
    var dependencyJar = new File(embeddedLibsDir, sourceEntry.getName());
    // Canonical paths are compared so that a name such as "../x.jar", which would land in
    // jarOutDirectory itself, is rejected with an IOException.
    var libDir = embeddedLibsDir.getCanonicalFile().toPath();
    if (!dependencyJar.getCanonicalFile().toPath().startsWith(libDir))
    {
      throw new IOException("IAR entry '"+sourceEntry.getName()+"' resolves outside of '"+embeddedLibsDir+"'.");
    }
    // Library paths can contain folders, such as "lib/a.jar", so the parent directories are
    // created first.
    dependencyJar.getParentFile().mkdirs();
    try (var in = iar.getInputStream(sourceEntry);
         var out = new FileOutputStream(dependencyJar))
    {
      in.transferTo(out);
    }
  }

  private void writeManifest(ZipOutputStream jarStream) throws IOException
  {
    var manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    var embeddedJarsUnpacked = getEmbeddedJarsUnpacked();
    if (!embeddedJarsUnpacked.isEmpty())
    {
      // Class-Path entries are separated by spaces. Their order follows the HashSet and is not
      // fixed.
      manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, StringUtils.join(embeddedJarsUnpacked, " "));
    }
    jarStream.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
    manifest.write(jarStream);
  }

  private List<String> getEmbeddedJarsUnpacked()
  {
    List<String> unpackedJars = new ArrayList<>();
    for (var embeddedJar : embeddedJars)
    {
      // For an archive with basename "foo" and a library "lib/a.jar", this yields "foo/lib/a.jar",
      // relative to the directory that holds foo.jar.
      unpackedJars.add(libraryName+"/"+embeddedJar);
    }
    return unpackedJars;
  }
}
