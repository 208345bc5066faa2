package ch.veltavan.ivy.persistence.ivyarchive.internal;

import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveConstants;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * The root directory of an ivy archive. The project is either stored in
 * <code>META-INF/ivy/</code> of the archive, or, in a flat archive, at its top.
 */
class ZipRootItem extends ZipDirectoryItem
{
  private final ZipFile zipFile;
  private final boolean flat;

  ZipRootItem(File ivyArchiveFile) throws ZipException, IOException
  {
    super("");
    this.zipFile = new ZipFile(ivyArchiveFile);
    this.flat = zipFile.stream().noneMatch(entry -> entry.getName().startsWith(IvyArchiveConstants.NESTED_PROJECT_ROOT_DIR));
    Enumeration<? extends ZipEntry> entries = zipFile.entries();
    while (entries.hasMoreElements())
    {
      add(entries.nextElement());
    }
  }

  private void add(ZipEntry entry)
  {
    String path = entry.getName();
    if (!flat)
    {
      if (!path.startsWith(IvyArchiveConstants.NESTED_PROJECT_ROOT_DIR))
      {
        return;
      }
      path = path.substring(IvyArchiveConstants.NESTED_PROJECT_ROOT_DIR.length());
    }
    String[] segments = path.split("/");
    ZipDirectoryItem directory = this;
    int files = entry.isDirectory() ? segments.length : segments.length - 1;
    for (int pos = 0; pos < files; pos++)
    {
      if (!segments[pos].isEmpty())
      {
        directory = directory.directory(segments[pos]);
      }
    }
    if (!entry.isDirectory() && segments.length > 0 && !segments[segments.length - 1].isEmpty())
    {
      String name = segments[segments.length - 1];
      directory.add(new ZipFileItem(name, zipFile, entry));
    }
  }

  /**
   * @return true if the project is at the top of the archive, not in <code>META-INF/ivy/</code>
   */
  boolean isFlat()
  {
    return flat;
  }

  void close() throws IOException
  {
    zipFile.close();
  }
}
