/*
 * Writes a byte array through the file's system, replacing or appending according to the flag
 * fixed at construction, and returns the file so calls can chain.
 */
package ch.veltavan.util.io.resource.spi;

import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FileWriter;

public final class FileWriterImpl implements FileWriter
{
  private final FileResourceImpl file;
  private final boolean append;

  public FileWriterImpl(FileResourceImpl file)
  {
    this(file, false);
  }

  public FileWriterImpl(FileResourceImpl file, boolean append)
  {
    this.file = file;
    this.append = append;
  }

  @Override
  public FileResource bytes(byte[] bytes)
  {
    file.system().write(file, bytes, append);
    return file;
  }
}
