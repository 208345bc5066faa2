// Stand-in for org.eclipse.lemminx.uriresolver.CacheResourceDownloadingException of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.uriresolver;

/** Thrown while a remote grammar is still being downloaded. */
public class CacheResourceDownloadingException extends RuntimeException
{
  public CacheResourceDownloadingException(String resourceURI)
  {
    super("The resource '" + resourceURI + "' is downloading.");
  }
}
