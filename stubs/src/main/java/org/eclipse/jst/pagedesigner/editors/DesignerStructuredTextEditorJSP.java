// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.editors;

import org.eclipse.wst.sse.ui.StructuredTextEditor;

/** The source page of the page designer. */
public class DesignerStructuredTextEditorJSP extends StructuredTextEditor
{
}
