// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.runtime.internal.view.model.common;

import java.util.Map;

/** A tag of a tag library: its name, namespace URI and declared attributes. */
public interface ITagElement
{
  String getName();

  String getUri();

  /** the declared attributes by name */
  Map<String, ? extends ITagAttribute> getAttributes();
}
