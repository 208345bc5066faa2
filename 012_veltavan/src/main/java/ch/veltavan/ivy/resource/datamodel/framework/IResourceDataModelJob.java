package ch.veltavan.ivy.resource.datamodel.framework;

import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This interface is implemented by all classes that should be executed in a
 * resource data model job.
 */
public interface IResourceDataModelJob
{
	/**
	 * Run the resource model job.
	 * 
	 * @param monitor
	 *            the progress monitor of this run
	 * @throws ResourceDataModelException
	 *             in case of any error during execution of the job
	 */
	void run(IProgressMonitor monitor) throws ResourceDataModelException;
}
