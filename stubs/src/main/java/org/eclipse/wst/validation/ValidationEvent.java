// Stand-in for an Eclipse validation framework bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.validation;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;

/** A resource to validate, with the kind of its change (an IResourceDelta kind) and the delta. */
public class ValidationEvent
{
  private final IResource resource;
  private final int kind;
  private final IResourceDelta delta;

  public ValidationEvent(IResource resource, int kind, IResourceDelta delta)
  {
    this.resource = resource;
    this.kind = kind;
    this.delta = delta;
  }

  public IResource getResource() { return resource; }
  public int getKind() { return kind; }
  public IResourceDelta getDelta() { return delta; }
}
