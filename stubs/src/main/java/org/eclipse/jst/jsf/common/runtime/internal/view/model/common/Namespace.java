// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.runtime.internal.view.model.common;

import java.util.Collection;

/** A tag library as a namespace: its URI and the tags it holds. */
public abstract class Namespace
{
  public abstract String getNSUri();

  public abstract Collection<? extends ITagElement> getViewElements();
}
