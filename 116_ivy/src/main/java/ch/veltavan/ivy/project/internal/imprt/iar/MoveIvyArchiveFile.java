package ch.veltavan.ivy.project.internal.imprt.iar;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Imports an ivy archive by moving it into the workspace directory; the workspace project refers
 * to the moved archive.
 */
public class MoveIvyArchiveFile extends CopyIvyArchiveFile
{
  public MoveIvyArchiveFile(Path source)
  {
    super(source);
  }

  @Override
  protected void transfer(Path from, Path to) throws IOException
  {
    Files.move(from, to, StandardCopyOption.REPLACE_EXISTING);
  }
}
