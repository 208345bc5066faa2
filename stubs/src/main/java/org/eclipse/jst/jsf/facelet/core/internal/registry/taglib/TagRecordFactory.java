// Stand-in for the Eclipse JSF tooling facelet support (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facelet.core.internal.registry.taglib;

import org.eclipse.core.resources.IProject;

/** Makes tag records for a project (the records a descriptor holds). */
public class TagRecordFactory
{
  private final IProject project;

  public TagRecordFactory(IProject project)
  {
    this.project = project;
  }

  public IProject getProject()
  {
    return project;
  }
}
