// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.internal;

import java.net.URL;

/** Finds resources next to a metadata source. */
public interface IResourceURLProvider
{
  /** the URL of the resource at the path relative to the source's root */
  URL getResourceURL(String resourcePath);
}
