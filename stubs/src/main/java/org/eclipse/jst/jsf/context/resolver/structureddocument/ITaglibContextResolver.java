// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.resolver.structureddocument;

import org.w3c.dom.Node;

/** Answers tag-library questions at a document context. */
public interface ITaglibContextResolver
{
  /** the namespace URI of the node's tag, or null */
  String getTagURIForNodeName(Node node);

  /** the prefix the document declares for the URI, or null */
  String getTagPrefixForURI(String uri);
}
