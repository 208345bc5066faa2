/*
 * Re-runs build-type validation on files that already carry validation problem markers, but only
 * when the given resource deltas contain an added resource. revalidateMarkers first checks the
 * deltas with hasAddedResources, then collects the marked files with getMarkedFiles and hands them
 * to ValidationRunner as a map holding the one project. CoreException and cancellation are logged
 * as warnings and not rethrown.
 */
package ch.veltavan.ivy.resource.validation.restricted;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.log.Logger;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.wst.validation.internal.ValType;
import org.eclipse.wst.validation.internal.ValidationRunner;

public class ReValidator
{
  private static final Logger LOGGER = Logger.getClassLogger(ReValidator.class);

  private final IProject project;
  private final List<IResourceDelta> deltas;

  public ReValidator(IProject project, List<IResourceDelta> deltas)
  {
    this.project = project;
    this.deltas = deltas;
  }

  public void revalidateMarkers(IProgressMonitor monitor)
  {
    try
    {
      // This check runs before the monitor is started, so no progress is reported when nothing was
      // added.
      if (!hasAddedResources())
      {
        return;
      }
      // Ten units in total: one for finding the markers and nine for the validation sub-monitor.
      monitor = MonitorUtil.begin(monitor, "Revalidate exisiting problem markers", 10);
      // The true flag includes marker subtypes, and DEPTH_INFINITE searches every resource below
      // the project.
      var markers = project.findMarkers("org.eclipse.wst.validation.problemmarker2", true, IResource.DEPTH_INFINITE);
      var markedFiles = getMarkedFiles(markers);
      monitor.worked(1);
      // No marked files means there is nothing to revalidate, so the runner is never called.
      if (markedFiles.isEmpty())
      {
        return;
      }

      var files = new HashMap<IProject, Set<IResource>>();
      files.put(project, markedFiles);
      ValidationRunner.validate(files, ValType.Build, MonitorUtil.newSub(monitor, 9), true);
    }
    catch (CoreException ex)
    {
      LOGGER.warn("Revalidation after build failed.", ex);
    }
    catch (OperationCanceledException ex)
    {
      LOGGER.warn("Revalidation operation has been canceled.", ex);
    }
  }

  /**
   * Only file resources are kept, so markers on folders or the project are dropped. The
   * LinkedHashSet keeps first-seen order and stores a file once even when it has several markers.
   */
  private static Set<IResource> getMarkedFiles(IMarker[] markers)
  {
    var markedFiles = new LinkedHashSet<IResource>();
    for (var marker : markers)
    {
      var resource = marker.getResource();
      if (resource instanceof IFile)
      {
        markedFiles.add(resource);
      }
    }
    return markedFiles;
  }

  private boolean hasAddedResources() throws CoreException
  {
    var hasAddedResources = new MutableBoolean(false);
    for (var delta : deltas)
    {
      // A null entry counts as an added resource, so revalidation goes ahead.
      if (delta == null)
      {
        return true;
      }
      delta.accept(childDelta ->
      {
        if (childDelta.getKind() == IResourceDelta.ADDED)
        {
          hasAddedResources.setValue(true);
        }
        // Returning false once a match is found stops the visitor from descending into that
        // delta's children.
        return hasAddedResources.isFalse();
      });

      if (hasAddedResources.isTrue())
      {
        return true;
      }
    }
    return false;
  }

}
