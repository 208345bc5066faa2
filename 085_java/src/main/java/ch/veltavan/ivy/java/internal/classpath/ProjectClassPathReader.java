/*
 * Converts a project's classpath stream into JDT classpath entries and an output folder, resolving
 * every path against the full project path. Both public methods share one lazily parsed entry
 * list, so the stream is consumed on the first call and later calls reuse that result. Read
 * failures surface as JavaModelException.
 */
package ch.veltavan.ivy.java.internal.classpath;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaModelException;

public class ProjectClassPathReader
{
  private static final String KIND_SRC = "src";
  private static final String KIND_OUTPUT = "output";

  private IPath fullProjectPath;
  private InputStream classPathStream;
  private List<ClassPathReader.ParsedClassPathEntry> entries;

  public ProjectClassPathReader(IPath fullProjectPath, InputStream classPathStream)
  {
    this.fullProjectPath = fullProjectPath;
    this.classPathStream = classPathStream;
  }

  /**
   * Only "src" and "lib" entries are kept. Other kinds, including "output", are skipped here.
   */
  public IClasspathEntry[] getRawClasspath() throws JavaModelException
  {
    List<IClasspathEntry> classpathEntries = new ArrayList<IClasspathEntry>();
    try
    {
      for (ClassPathReader.ParsedClassPathEntry entry : readEntries())
      {
        if (KIND_SRC.equals(entry.kind))
        {
          classpathEntries.add(new ClasspathEntry(entry, fullProjectPath));
        }
        else if ("lib".equals(entry.kind))
        {
          // Library entries drop any output attribute the parsed entry carried.
          classpathEntries.add(new ClasspathEntry(entry.kind, fullProjectPath.append(entry.path), null));
        }
      }
      if (classpathEntries.isEmpty())
      {
        // With no usable entries, including a null stream, the whole project becomes one source
        // entry, for example /proj itself.
        classpathEntries.add(new ClasspathEntry(KIND_SRC, fullProjectPath, null));
      }
      return classpathEntries.toArray(new IClasspathEntry[classpathEntries.size()]);
    }
    catch (IOException ex)
    {
      throw new JavaModelException(ex, 964);
    }
  }

  public IPath getOutputLocation() throws JavaModelException
  {
    try
    {
      // The first "output" entry wins. Without one, project /proj defaults to /proj/bin.
      for (ClassPathReader.ParsedClassPathEntry entry : readEntries())
      {
        if (KIND_OUTPUT.equals(entry.kind))
        {
          return fullProjectPath.append(entry.path);
        }
      }
      return fullProjectPath.append("bin");
    }
    catch (IOException ex)
    {
      throw new JavaModelException(ex, 964);
    }
  }

  /**
   * Parsing happens at most once after success, because the reader closes the stream and it cannot
   * be read again.
   */
  private List<ClassPathReader.ParsedClassPathEntry> readEntries() throws IOException
  {
    if (entries == null)
    {
      entries = ClassPathReader.readClasspath(classPathStream);
    }
    return entries;
  }

}
