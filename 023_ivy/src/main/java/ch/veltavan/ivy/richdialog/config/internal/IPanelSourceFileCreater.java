/*
 * Defines how a panel source file is written into a given workspace file, with progress reporting
 * and ResourceDataModelException on failure.
 */
package ch.veltavan.ivy.richdialog.config.internal;

import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IPanelSourceFileCreater
{
   void create(IFile srcFile, IProgressMonitor monitor) throws ResourceDataModelException;
}
