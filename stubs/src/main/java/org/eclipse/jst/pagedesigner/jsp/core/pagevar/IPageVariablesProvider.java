// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.jsp.core.pagevar;

/** Gives the page variables of a page (asked for through getAdapter). */
public interface IPageVariablesProvider
{
}
