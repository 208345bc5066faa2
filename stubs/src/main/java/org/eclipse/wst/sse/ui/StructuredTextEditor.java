// Stand-in for the Eclipse web tools structured source editing (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.ui;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;

/** The text editor of structured documents: its viewer is a {@link StructuredTextViewer}. */
public class StructuredTextEditor extends TextEditor
{
  private IEditorPart editorPart;

  /** the multi-page editor that holds this editor as a page (null when it stands alone) */
  public void setEditorPart(IEditorPart editorPart)
  {
    this.editorPart = editorPart;
  }

  @Override
  protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles)
  {
    ISourceViewer viewer = createStructedTextViewer(parent, ruler, styles);
    getSourceViewerDecorationSupport(viewer);
    return viewer;
  }

  /** makes the viewer (the misspelt name is the callers') */
  protected StructuredTextViewer createStructedTextViewer(Composite parent, IVerticalRuler verticalRuler, int styles)
  {
    return new StructuredTextViewer(parent, verticalRuler, getOverviewRuler(), isOverviewRulerVisible(), styles);
  }

  public StructuredTextViewer getTextViewer()
  {
    return (StructuredTextViewer) getSourceViewer();
  }
}
