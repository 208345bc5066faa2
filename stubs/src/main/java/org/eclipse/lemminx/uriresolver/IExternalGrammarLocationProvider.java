// Stand-in for org.eclipse.lemminx.uriresolver.IExternalGrammarLocationProvider of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.uriresolver;

import java.net.URI;
import java.util.Map;

/** Supplies grammar locations (by xerces property name) for a file that declares none. */
public interface IExternalGrammarLocationProvider
{
  Map<String, String> getExternalGrammarLocation(URI fileURI);
}
