// Stand-in for org.eclipse.lemminx.customservice.XMLLanguageClientAPI of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.customservice;

import org.eclipse.lsp4j.services.LanguageClient;

/** The client interface of the XML language server. */
public interface XMLLanguageClientAPI extends LanguageClient
{
}
