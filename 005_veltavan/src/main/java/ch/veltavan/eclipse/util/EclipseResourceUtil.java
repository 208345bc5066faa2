package ch.veltavan.eclipse.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Helpers for workspace resources: create folders, read and write file content and extract zip
 * files into folders.
 */
public final class EclipseResourceUtil
{
  private EclipseResourceUtil()
  {
  }

  /**
   * Selects zip entries whose name starts with a prefix and that lie at most a number of levels
   * deep (the number of '/' in the entry name). E.g. <code>new UnzipFilter("Style/", 1)</code> takes
   * <code>Style/a.txt</code> but not <code>Style/sub/b.txt</code>.
   */
  public static final class UnzipFilter
  {
    private final String prefix;
    private final int depth;

    public UnzipFilter(String prefix, int depth)
    {
      this.prefix = prefix;
      this.depth = depth;
    }

    boolean accept(String entryName)
    {
      return entryName.startsWith(prefix) && entryName.chars().filter(c -> c == '/').count() <= depth;
    }
  }

  /**
   * Writes the text into the file, in the file's charset (UTF-8 for a new file); a missing file and
   * its missing parent folders are created.
   */
  public static void setContent(IFile file, String content) throws CoreException
  {
    String charset = file.exists() ? file.getCharset() : StandardCharsets.UTF_8.name();
    setContent(file, new ByteArrayInputStream(content.getBytes(Charset.forName(charset))));
  }

  /**
   * Writes the text in UTF-8 into the file; a missing file and its missing parent folders are
   * created.
   */
  public static void setContentUTF8(IFile file, String content) throws CoreException
  {
    setContent(file, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
  }

  /**
   * Writes the stream's content into the file; a missing file and its missing parent folders are
   * created. The stream is not closed.
   */
  public static void setContent(IFile file, InputStream content) throws CoreException
  {
    if (file.exists())
    {
      file.setContents(content, true, false, null);
    }
    else
    {
      createParents(file, true, true);
      file.create(content, true, null);
    }
  }

  /**
   * @return the content of the file, decoded with the file's charset
   * @throws IOException if the file cannot be read
   */
  public static String getContentAsString(IFile file) throws IOException
  {
    try (InputStream in = file.getContents(true))
    {
      return new String(in.readAllBytes(), Charset.forName(file.getCharset()));
    }
    catch (CoreException ex)
    {
      throw new IOException("Could not read " + file.getFullPath(), ex);
    }
  }

  /**
   * Creates the missing folders above the resource.
   */
  public static void createParents(IResource resource, boolean force, boolean local) throws CoreException
  {
    createParents(resource, force, local, null);
  }

  public static void createParents(IResource resource, boolean force, boolean local, IProgressMonitor monitor)
          throws CoreException
  {
    IContainer parent = resource.getParent();
    if (parent != null)
    {
      createContainers(parent, force, local, monitor);
    }
  }

  /**
   * Creates the folder and the missing folders above it; nothing happens if it exists.
   */
  public static void createContainers(IContainer container, boolean force, boolean local) throws CoreException
  {
    createContainers(container, force, local, null);
  }

  public static void createContainers(IContainer container, boolean force, boolean local, IProgressMonitor monitor)
          throws CoreException
  {
    if (container.exists() || !(container instanceof IFolder folder))
    {
      return;
    }
    createParents(folder, force, local, monitor);
    folder.create(force, local, monitor);
  }

  /**
   * Creates the folder and the missing folders above it; nothing happens if it exists.
   */
  public static void createFolder(IFolder folder) throws CoreException
  {
    createContainers(folder, true, true, null);
  }

  public static void createFolder(IFolder folder, IProgressMonitor monitor) throws CoreException
  {
    createContainers(folder, true, true, monitor);
  }

  /**
   * Creates the folder and the missing folders above it; nothing happens if it exists.
   */
  public static void ensureFolderExistence(IFolder folder) throws CoreException
  {
    createContainers(folder, true, true, null);
  }

  /**
   * @return the resources whose name equals the name, ignoring case
   */
  public static List<IResource> filterResourcesCaseInsensitive(String name, IResource[] resources)
  {
    List<IResource> matches = new ArrayList<>();
    for (IResource resource : resources)
    {
      if (resource.getName().equalsIgnoreCase(name))
      {
        matches.add(resource);
      }
    }
    return matches;
  }

  /**
   * Extracts all entries of the zip file into the folder; existing files are overwritten.
   */
  public static void extractZipFile(File zipFile, IContainer target, IProgressMonitor monitor) throws IOException
  {
    extractFromZipFile(zipFile, null, target, monitor);
  }

  /**
   * Extracts the entries of the zip file that any of the filters accepts into the folder; existing
   * files are overwritten.
   *
   * @param filters null to extract all entries
   */
  public static void extractFromZipFile(File zipFile, List<UnzipFilter> filters, IContainer target,
          IProgressMonitor monitor) throws IOException
  {
    try (ZipFile zip = new ZipFile(zipFile))
    {
      List<? extends ZipEntry> entries = list(zip.entries());
      SubMonitor progress = SubMonitor.convert(monitor, "Extracting " + zipFile.getName(), entries.size());
      for (ZipEntry entry : entries)
      {
        String name = entry.getName().replace('\\', '/');
        if (filters == null || filters.stream().anyMatch(filter -> filter.accept(name)))
        {
          extract(zip, entry, name, target);
        }
        progress.worked(1);
      }
    }
    catch (CoreException ex)
    {
      throw new IOException("Could not extract " + zipFile + " to " + target.getFullPath(), ex);
    }
    finally
    {
      if (monitor != null)
      {
        monitor.done();
      }
    }
  }

  private static List<? extends ZipEntry> list(Enumeration<? extends ZipEntry> entries)
  {
    List<ZipEntry> list = new ArrayList<>();
    while (entries.hasMoreElements())
    {
      list.add(entries.nextElement());
    }
    return list;
  }

  private static void extract(ZipFile zip, ZipEntry entry, String name, IContainer target)
          throws IOException, CoreException
  {
    Path path = new Path(name);
    for (String segment : path.segments())
    {
      if ("..".equals(segment))
      {
        throw new IOException("Zip entry outside of the target folder: " + name);
      }
    }
    if (path.segmentCount() == 0)
    {
      return;
    }
    if (entry.isDirectory())
    {
      createContainers(target.getFolder(path), true, true);
      return;
    }
    IFile file = target.getFile(path);
    try (InputStream in = zip.getInputStream(entry))
    {
      setContent(file, in);
    }
  }
}
