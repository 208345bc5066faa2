/*
 * Manager interface with no members; Guice binds it to StandardDeploymentDirectoryManager by
 * default.
 */
package ch.veltavan.ivy.deployment.directory.impl;

import ch.veltavan.ivy.manager.IManager;

import com.google.inject.ImplementedBy;

@ImplementedBy(value=StandardDeploymentDirectoryManager.class)
public interface DeploymentDirectoryManager extends IManager
{

}
