// Stand-in for an Eclipse validation framework bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.validation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.Job;

/** Entry to the validation framework: the dependency index, suspended projects, waiting for validation. */
public final class ValidationFramework
{
  public static final Object VALIDATION_FAMILY = ValidationFramework.class;
  private static final ValidationFramework DEFAULT = new ValidationFramework();

  private final Set<IProject> suspendedProjects = new HashSet<>();
  private final Map<List<Object>, List<IResource>> dependencies = new LinkedHashMap<>();
  private final IDependencyIndex dependencyIndex = new IDependencyIndex()
  {
    @Override
    public synchronized void add(String id, IResource dependent, IResource dependsOn)
    {
      List<IResource> list = dependencies.computeIfAbsent(List.of(id, dependsOn), k -> new ArrayList<>());
      if (!list.contains(dependent))
      {
        list.add(dependent);
      }
    }

    @Override
    public synchronized IResource[] get(String id, IResource dependsOn)
    {
      List<IResource> list = dependencies.get(List.of(id, dependsOn));
      return list == null ? new IResource[0] : list.toArray(new IResource[0]);
    }
  };

  private ValidationFramework()
  {
  }

  public static ValidationFramework getDefault()
  {
    return DEFAULT;
  }

  public IDependencyIndex getDependencyIndex()
  {
    return dependencyIndex;
  }

  public synchronized boolean isSuspended(IProject project)
  {
    return suspendedProjects.contains(project);
  }

  /** waits until the validation jobs that run have ended */
  public void join(IProgressMonitor monitor) throws InterruptedException, OperationCanceledException
  {
    Job.getJobManager().join(VALIDATION_FAMILY, monitor);
  }
}
