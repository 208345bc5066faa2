/*
 * Declares the operations a project builder offers: build and clean, each given a progress monitor
 * and able to fail with a CoreException.
 */
package ch.veltavan.ivy.builder;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IIvyBuilder
{
  void build(IProgressMonitor monitor) throws CoreException;
  void clean(IProgressMonitor monitor) throws CoreException;
}
