/*
 * Reads a file by handing it to its file system on each call, so every call sees the current
 * content and nothing is buffered here.
 */
package ch.veltavan.util.io.resource.spi;

import ch.veltavan.util.io.resource.FileReader;

import java.io.InputStream;

/**
 * Reader for a given {@link FileResourceImpl}.
 */
public final class FileReaderImpl implements FileReader
{
  private final FileResourceImpl file;

  public FileReaderImpl(FileResourceImpl file)
  {
    this.file = file;
  }

  @Override
  public byte[] bytes()
  {
    return file.system().read(file);
  }

  @Override
  public InputStream inputStream()
  {
    return file.system().inputStream(file);
  }
}
