// Stand-in for an Eclipse validation framework bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.validation.internal.operations;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.validation.ValidationFramework;
import org.eclipse.wst.validation.internal.ValType;
import org.eclipse.wst.validation.internal.ValManager;
import org.eclipse.wst.validation.internal.ValidationRunner;

/**
 * The project builder that runs the build validators: on a full build on every file of the project, else on the
 * files the delta names as added or changed. It asks for the deltas of no other projects.
 */
public class ValidationBuilder extends IncrementalProjectBuilder
{
  @Override
  protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException
  {
    IProject project = getProject();
    if (ValidationFramework.getDefault().isSuspended(project) || ValManager.getDefault().isDisabled(project))
    {
      return new IProject[0];
    }
    Set<IResource> files = new LinkedHashSet<>();
    IResourceDelta delta = kind == FULL_BUILD ? null : getDelta(project);
    if (delta == null)
    {
      project.accept(resource -> {
        if (resource.getType() == IResource.FILE)
        {
          files.add(resource);
        }
        return true;
      });
    }
    else
    {
      delta.accept(child -> {
        if (child.getResource().getType() == IResource.FILE
                && (child.getKind() & (IResourceDelta.ADDED | IResourceDelta.CHANGED)) != 0)
        {
          files.add(child.getResource());
        }
        return true;
      });
    }
    ValidationRunner.validate(Map.of(project, files), ValType.Build, monitor, false);
    return new IProject[0];
  }
}
