/*
 * Presents one file on a Java NIO file system as an Eclipse workspace file, reading and writing
 * its bytes directly through java.nio.file.Files. Writes go through setContents or appendContents,
 * which copy the whole input stream and then raise the modification stamp; create behaves like
 * setContents. The boolean-flag overloads fold their arguments into IResource update flags and
 * delegate to the int-flag versions or to the shared FileSystemResource code. Charset queries
 * answer with the JVM default charset, while history, links, encodings and content descriptions
 * throw a not-implemented CoreException.
 */
package ch.veltavan.ivy.persistence.filesystem.internal;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.persistence.filesystem.FileSystemResourcePersistencyService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.ReadOnlyFileSystemException;
import java.nio.file.StandardOpenOption;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFileState;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.content.IContentDescription;

/**
 * (@link: IFile} which will be treated as File on a Java file system.
 *
 */
@SuppressWarnings("restriction")
class FileSystemFile extends FileSystemResource implements IFile
{
  FileSystemFile(IPath _path, Path _file, FileSystemResourcePersistencyService _service)
  {
    super(_path, _file, _service);
  }

  @Override
  public InputStream getContents() throws CoreException
  {
    try
    {
      // The caller owns the returned stream and must close it. A missing file surfaces as an
      // IOException wrapped into a CoreException.
      return Files.newInputStream(getFileSystemHandle());
    }
    catch (IOException ex)
    {
      throw CoreExceptionFactory.create(ex);
    }
  }

  @Override
  public void appendContents(InputStream source, int updateFlags, IProgressMonitor monitor) throws CoreException
  {
    // Opening with APPEND alone, without CREATE, writes after the existing bytes and fails with an
    // IOException when the file does not exist yet.
    try (OutputStream os = Files.newOutputStream(getFileSystemHandle(), StandardOpenOption.APPEND))
    {
      Files.createDirectories(getFileSystemHandle().getParent());
      IOUtils.copy(source, os);
      // The stamp is raised only when the whole source was copied; a failing copy leaves it
      // unchanged.
      increaseModificationStamp();
    }
    catch (ReadOnlyFileSystemException ex)
    {
      // A read-only file system raises ReadOnlyFileSystemException, which goes to
      // handleFailingWriteAccess instead of being wrapped like other I/O errors.
      handleFailingWriteAccess(ex);
    }
    catch (IOException ex)
    {
      throw CoreExceptionFactory.create(ex);
    }
  }

  @Override
  public void setContents(InputStream source, int updateFlags, IProgressMonitor monitor) throws CoreException
  {
    try
    {
      // Files.newOutputStream does not create parent folders, so they are created first; existing ones are
      // left as they are.
      Files.createDirectories(getFileSystemHandle().getParent());
      // An existing file is overwritten in place (not deleted and created again), so a file watcher
      // sees it modified.
      try (OutputStream os = Files.newOutputStream(getFileSystemHandle()))
      {
        IOUtils.copy(source, os);
      }
      // Raised only after the stream is closed, so the stamp changes once all bytes have been
      // written.
      increaseModificationStamp();
    }
    catch (ReadOnlyFileSystemException ex)
    {
      handleFailingWriteAccess(ex);
    }
    catch (IOException ex)
    {
      throw CoreExceptionFactory.create(ex);
    }
  }

  @Override
  public void create(InputStream source, int updateFlags, IProgressMonitor monitor) throws CoreException
  {
    // There is no existence check. Creating an existing file replaces its contents, and missing
    // parent folders are created.
    setContents(source, updateFlags, monitor);
  }

  @Override
  public void appendContents(InputStream source, boolean force, boolean keepHistory, IProgressMonitor monitor) throws CoreException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    // The flag constants are distinct bits, so adding them equals OR-ing them. force and
    // keepHistory both true give FORCE + KEEP_HISTORY; both false give NONE.
    appendContents(source, (force ? IResource.FORCE : IResource.NONE) + (keepHistory ? IResource.KEEP_HISTORY : IResource.NONE), monitor);
  }
  
  @Override
  public void create(InputStream source, boolean force, IProgressMonitor monitor) throws CoreException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    create(source, force ? IResource.FORCE : IResource.NONE, monitor);
  }

  @Override
  public void createLink(IPath localLocation, int updateFlags, IProgressMonitor monitor) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public void createLink(URI location, int updateFlags, IProgressMonitor monitor) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public void delete(boolean force, boolean keepHistory, IProgressMonitor monitor) throws CoreException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    // Uses the same flag folding as the other boolean overloads; the deletion itself is done by
    // FileSystemResource.
    super.delete((force ? IResource.FORCE : IResource.NONE) + (keepHistory ? IResource.KEEP_HISTORY : IResource.NONE), monitor);
  }

  @Override
  public String getCharset() throws CoreException
  {
    return Charset.defaultCharset().name();
  }

  @Override
  public String getCharset(boolean checkImplicit) throws CoreException
  {
    // Returns the JVM default charset whatever the file's bytes or the checkImplicit argument.
    return Charset.defaultCharset().name();
  }

  @Override
  public String getCharsetFor(Reader reader) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public IContentDescription getContentDescription() throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public InputStream getContents(boolean force) throws CoreException
  {
    // The force flag makes no difference; the file is opened the same way.
    return getContents();
  }

  @Override
  @Deprecated
  public int getEncoding() throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public IFileState[] getHistory(IProgressMonitor monitor) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public void move(IPath destination, boolean force, boolean keepHistory, IProgressMonitor monitor) throws CoreException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    super.move(destination, (force ? IResource.FORCE : IResource.NONE) + (keepHistory ? IResource.KEEP_HISTORY : IResource.NONE), monitor);
  }

  @Override
  @Deprecated
  public void setCharset(String newCharset) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public void setCharset(String newCharset, IProgressMonitor monitor) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public void setContents(IFileState source, int updateFlags, IProgressMonitor monitor) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public void setContents(InputStream source, boolean force, boolean keepHistory, IProgressMonitor monitor) throws CoreException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    setContents(source, (force ? IResource.FORCE : IResource.NONE) + (keepHistory ? IResource.KEEP_HISTORY : IResource.NONE), monitor);
  }

  @Override
  public void setContents(IFileState source, boolean force, boolean keepHistory, IProgressMonitor monitor) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public int getType()
  {
    return FILE;
  }

}
