/*
 * Single-method contract for deploying an Ivy project inside the designer, reporting progress to
 * an Eclipse monitor and failing with persistence or resource data model exceptions.
 */
package ch.veltavan.ivy.deployment.restricted;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IDesignerToDesignerDeploymentManager
{
  /**
   * Deploys the given project.
   */
  void deployProject(IIvyProject project, IProgressMonitor monitor) throws PersistencyException, ResourceDataModelException;
}
