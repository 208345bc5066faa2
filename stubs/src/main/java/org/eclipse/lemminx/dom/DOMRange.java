// Stand-in for org.eclipse.lemminx.dom.DOMRange of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.dom;

/** A range of offsets in a document; the end is exclusive. */
public interface DOMRange
{
  int getStart();

  int getEnd();
}
