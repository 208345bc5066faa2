/*
 * Wraps one archive entry with the open ZipFile it came from, so its time and content are read on
 * demand.
 */
package ch.veltavan.ivy.persistence.ivyarchive.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A file inside an ivy archive.
 */
class ZipFileItem extends ZipItem
{
  private final ZipFile zipFile;
  private final ZipEntry entry;

  ZipFileItem(String name, ZipFile zipFile, ZipEntry entry)
  {
    super(name);
    this.zipFile = zipFile;
    this.entry = entry;
  }

  long getLastModified()
  {
    return entry.getTime();
  }

  InputStream openInputStream() throws IOException
  {
    // Works only until the root item closes the shared ZipFile.
    return zipFile.getInputStream(entry);
  }
}
