/*
 * Pairs a persistent process-model-version key with an Eclipse workspace project, stored as given
 * and returned by getProject.
 */
package ch.veltavan.ivy.cm.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;

import org.eclipse.core.resources.IProject;

public class ProcessModelVersionData extends PersistentObject
{
  public IProject getProject()
  {
    return fProject;
  }

  private IProject fProject;

  public ProcessModelVersionData(Object processModelVersionId, IProject project)
  {
    super(processModelVersionId);
    fProject=project;
  }
}
