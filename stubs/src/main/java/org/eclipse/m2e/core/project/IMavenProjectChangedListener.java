// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.project;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/** Told when Maven projects of the workspace change. */
public interface IMavenProjectChangedListener
{
  void mavenProjectChanged(List<MavenProjectChangedEvent> events, IProgressMonitor monitor);
}
