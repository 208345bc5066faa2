/*
 * Root folder with the empty path. Unlike every other resource it has no parent, so parent()
 * returns null instead of the root.
 */
package ch.veltavan.util.io.resource.spi;

import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.RootFolder;

public class RootFolderImpl extends FolderResourceImpl implements RootFolder
{
  public RootFolderImpl(BaseFileSystem fs)
  {
    super(fs, FilePath.EMPTY);
  }

  @Override
  public FolderResource parent()
  {
    return null;
  }
}
