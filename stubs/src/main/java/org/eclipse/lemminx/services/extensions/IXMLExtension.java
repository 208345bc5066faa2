// Stand-in for org.eclipse.lemminx.services.extensions.IXMLExtension of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.services.extensions;

import org.eclipse.lsp4j.InitializeParams;

/** An extension that registers its participants on start and removes them on stop. */
public interface IXMLExtension
{
  void start(InitializeParams params, XMLExtensionsRegistry registry);

  void stop(XMLExtensionsRegistry registry);
}
