// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.jsp.core.pagevar.adapter;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;

/** The adapter of a page's DOM document that knows its page variables. */
public interface IDocumentPageVariableAdapter extends INodeAdapter
{
}
