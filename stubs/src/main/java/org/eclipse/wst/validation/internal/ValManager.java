// Stand-in for an Eclipse validation framework bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.validation.internal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.validation.Validator;

/** Knows the validators and the projects on which validation is disabled. */
public final class ValManager
{
  private static final ValManager DEFAULT = new ValManager();

  private final List<Validator> validators = new ArrayList<>();
  private final Set<IProject> disabledProjects = new HashSet<>();
  private final Set<IProject> changedProjects = new HashSet<>();

  private ValManager()
  {
  }

  public static ValManager getDefault()
  {
    return DEFAULT;
  }

  public synchronized Validator[] getValidators()
  {
    return validators.toArray(new Validator[0]);
  }

  public synchronized void addValidator(Validator validator)
  {
    validators.add(validator);
  }

  public synchronized boolean isDisabled(IProject project)
  {
    return disabledProjects.contains(project);
  }

  public synchronized void setDisabled(IProject project, boolean disabled)
  {
    if (disabled)
    {
      disabledProjects.add(project);
    }
    else
    {
      disabledProjects.remove(project);
    }
  }

  /** the configuration of the project changed: cached settings of it are dropped */
  public synchronized void projectChanged(IProject project)
  {
    changedProjects.add(project);
  }
}
