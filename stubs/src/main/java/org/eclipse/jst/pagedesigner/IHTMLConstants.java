// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner;

/** The base of the designer's HTML constant holders (the callers add their own constants). */
public interface IHTMLConstants
{
}
