/*
 * Builds JDT class path entries and the default output location from a project's ".classpath"
 * stream. The stream is parsed once, on first use, and the parsed list is shared by both public
 * methods. Source and library entries are placed under the project path, and the Maven container
 * is expanded through MavenDependencies when one was given. An empty result falls back to the
 * project root as the only source entry.
 */
package ch.veltavan.ivy.java.restricted.classpath;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Class which reads a ".classpath" file as an input stream and provides JDT class path entries.
 *
 */
public final class ProjectClassPathReader {

  private final static String KIND_SRC = "src";
  private final static String KIND_OUTPUT = "output";
  private final IPath fullProjectPath;
  private final InputStream classPathStream;
  /**
   * Null until readEntries runs, and never re-read after that, because the stream has already been
   * consumed.
   */
  private List<ClassPathReader.ParsedClassPathEntry> entries;
  private final MavenDependencies mvnDeps;

  public ProjectClassPathReader(IPath fullProjectPath, InputStream classPathStream) {
    this(fullProjectPath, classPathStream, null);
  }

  /**
   * Without a MavenDependencies instance, Maven container entries are dropped.
   */
  public ProjectClassPathReader(IPath fullProjectPath, InputStream classPathStream, MavenDependencies mvnDeps) {
    this.fullProjectPath = fullProjectPath;
    this.classPathStream = classPathStream;
    this.mvnDeps = mvnDeps;
  }

  /***
   * @return IClasspathEntry[] array of class path entries from a project '.classpath' file.
   * @throws JavaModelException
   */
  public IClasspathEntry[] getRawClasspath() throws JavaModelException {
    List<IClasspathEntry> classpathEntries = new ArrayList<>();

    // Entries keep the file's order. Kinds other than src, lib and the Maven container, such as
    // output, add nothing here.
    for (var entry : readEntries()) {
      if (KIND_SRC.equals(entry.kind)) {
        classpathEntries.add(new ClasspathEntry(entry, fullProjectPath));
      }
      else if ("lib".equals(entry.kind)) {
        classpathEntries.add(toThirdPartyClassPathEntry(entry));
      }
      else if (isMavenContainer(entry) && mvnDeps != null) {
        // The Maven jars are inserted where the container appeared.
        classpathEntries.addAll(Arrays.asList(mvnDeps.getClasspathEntries()));
      }
    }
    if (classpathEntries.isEmpty()) {
      // Example: a null or empty stream gives one source entry whose path is the project itself.
      classpathEntries.add(new ClasspathEntry(KIND_SRC, fullProjectPath, null));
    }
    return classpathEntries.toArray(new IClasspathEntry[classpathEntries.size()]);
  }

  /**
   * @return IPath default output location of project as read from the '.classpath' file.
   * @throws JavaModelException
   */
  public IPath getOutputLocation() throws JavaModelException {
    // The first output entry wins. Without one, the default is "bin", so project "/p" gives
    // "/p/bin".
    for (var entry : readEntries()) {
      if (KIND_OUTPUT.equals(entry.kind)) {
        return fullProjectPath.append(entry.path);
      }
    }
    return fullProjectPath.append("bin");
  }

  private List<ClassPathReader.ParsedClassPathEntry> readEntries()  throws JavaModelException {
    if (entries == null) {
      try {
        entries = ClassPathReader.readClasspath(classPathStream);
      }
      catch (IOException ex) {
        // The read failure is rethrown as a JavaModelException with a fixed status code.
        throw new JavaModelException(ex, 964);
      }
    }
    return entries;
  }

  private ClasspathEntry toThirdPartyClassPathEntry(ClassPathReader.ParsedClassPathEntry entry) {
    IPath entryPath = new Path(entry.path);
    // Absolute library paths are kept as they are, while relative ones are placed under the
    // project path.
    if (!entryPath.isAbsolute()) {
      entryPath = fullProjectPath.append(entryPath);
    }
    return new ClasspathEntry(entry.kind, entryPath, null);
  }

  private static boolean isMavenContainer(ClassPathReader.ParsedClassPathEntry entry) {
    if ("con".equals(entry.kind) && MavenDependencies.MAVEN_CONTAINER_PATH.equals(entry.path)) {
      return true;
    }
    return false;
  }
}
