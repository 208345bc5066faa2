/*
 * Abstracts where a resource data model's content lives: it reads and replaces that content as
 * streams, reports existence, read-only, immutable and synchronization state, exposes the storage
 * through workspace, project-relative, Eclipse and utility views, and creates, finds and deletes
 * markers on it.
 */
package ch.veltavan.ivy.resource.datamodel;

import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.util.io.resource.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IPath;

public interface IDataModelStorage
{

  InputStream getContents() throws CoreException;

  void setContents(InputStream newContent) throws CoreException;

  OutputStream getContentOutputStream() throws IOException, CoreException;

  /**
   * The monitor is ignored here; an implementation that reports progress must override this form,
   * otherwise callers that pass a monitor get the plain stream.
   */
  default OutputStream getContentOutputStream(IProgressMonitor monitor) throws IOException, CoreException
  {
    return getContentOutputStream();
  }

  String getName();

  boolean exists();

  boolean isReadOnly();

  boolean isImmutable();

  boolean isSynchronized(int depth);

  void refreshLocal(int depth) throws CoreException;

  long getModificationStamp();

  /**
   * Everything about one resource is put into the same workspace folder.
   * 
   * @return workspace path of immutable root folder of all resources bundled together
   */
  IPath getFullPath();

  IPath getProjectRelativePath();

  /**
   * @deprecated use {@link #project()}
   */
  @Deprecated(since = "13.2.0", forRemoval = true)
  IProject getProject();

  /**
   * Replacement that callers of the deprecated getProject are pointed to.
   */
  Project project();

  boolean isResource();

  boolean isFile();

  IResource getResource();

  Resource resource();

  IStorage getStorage();

  void deleteMarkers(String type, boolean includeSubtypes, int depth) throws CoreException;

  IMarker createMarker(String type) throws CoreException;

  IMarker[] findMarkers(String type, boolean includeSubtypes, int depth) throws CoreException;

  void delete(boolean force) throws CoreException;
}
