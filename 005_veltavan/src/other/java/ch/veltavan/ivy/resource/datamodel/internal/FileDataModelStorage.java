/*
 * Storage backed by a single file. Reads stream the file's current contents, while writes are
 * collected in memory and written to the file in one step when the stream is closed.
 */
package ch.veltavan.ivy.resource.datamodel.internal;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.FileResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class FileDataModelStorage extends ResourceDataModelStorage
{
  private final FileResource file;

  FileDataModelStorage(ProjectModel project, FileResource file)
  {
    super(project, file);
    this.file = file;
  }
  
  @Override
  public InputStream getContents()
  {
    return file.read().inputStream();
  }

  @Override
  public OutputStream getContentOutputStream() throws IOException
  {
    return new IFileOutputStream(file);
  }

  private static class IFileOutputStream extends ByteArrayOutputStream
  {
    private final FileResource file;
    private boolean closed = false;

    public IFileOutputStream(FileResource file)
    {
      this.file = file;
    }

    @Override
    public void close() throws IOException
    {
      if (closed)
      {
        return;
      }
      // Marking the stream closed first means a second close returns early and does not write the
      // buffer again. Nothing reaches the file if the stream is never closed.
      closed = true;
      file.write().bytes(toByteArray());
    }
  }

}
