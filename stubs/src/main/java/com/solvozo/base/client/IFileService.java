// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import java.io.IOException;

/** Access of the client to its file system. */
public interface IFileService
{
  /** @return the {@link FileContents} of the file */
  Object openFile(String filePath) throws IOException;
}
