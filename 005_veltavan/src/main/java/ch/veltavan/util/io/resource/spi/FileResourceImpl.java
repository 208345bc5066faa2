/*
 * Handle for a single file. Existence, size, URI and read-only state are looked up on the file
 * system per call, while read, write and append hand out reader and writer objects bound to this
 * handle.
 */
package ch.veltavan.util.io.resource.spi;

import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FileReader;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FileWriter;

import java.net.URI;

public final class FileResourceImpl extends AbstractResource implements FileResource
{
  public static FileResourceImpl create(BaseFileSystem fs, FilePath path)
  {
    return new FileResourceImpl(fs, path);
  }

  protected FileResourceImpl(BaseFileSystem fs, FilePath path)
  {
    super(fs, path);
  }

  @Override
  public boolean exists()
  {
    return system().fileExists(path());
  }

  @Override
  public FileReader read()
  {
    return new FileReaderImpl(this);
  }

  @Override
  public FileWriter write()
  {
    return new FileWriterImpl(this);
  }

  /**
   * Same writer as write() but with the append flag set, so the bytes are added after the existing
   * content instead of replacing it.
   */
  @Override
  public FileWriter append()
  {
    return new FileWriterImpl(this, true);
  }

  @Override
  public long size()
  {
    return system().size(path());
  }

  @Override
  public URI uri()
  {
    return system().fileUri(path());
  }

  @Override
  public boolean readonly()
  {
    return system().readonly(path());
  }
}
