// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A file the file service opened on the client. */
public class FileContents
{
  private final String filePath;

  public FileContents(String filePath)
  {
    this.filePath = filePath;
  }

  public String getFilePath()
  {
    return filePath;
  }

  public InputStream getInputStream() throws IOException
  {
    return new FileInputStream(new File(filePath));
  }
}
