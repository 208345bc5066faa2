/*
 * Mirrors a text selection onto the source editor. Only text selections that differ from the last
 * one forwarded are handled. An empty selection becomes a caret at the previous offset, and the
 * last forwarded selection is kept so that repeats are dropped.
 */
package ch.veltavan.ivy.designer.webeditor.editors.listeners;

import ch.veltavan.ivy.designer.webeditor.editors.se.SourceEditor;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;

public class GESelectionListener extends SelectionChangedListenerExtension
{
  private SourceEditor fSourceEditor;
  /**
   * Stays null until the first non-empty selection is handled; until then empty selections are
   * ignored.
   */
  private ISelection lastSelection = null;

  public GESelectionListener(SourceEditor sourceEditor)
  {
    fSourceEditor = sourceEditor;
  }

  @Override
  protected boolean shouldHandle(ISelection selection)
  {
    if(selection instanceof ITextSelection && !selection.equals(lastSelection))
      return true;
    return false;
  }

  @Override
  protected void handleSelectionChanged(ISelection selection)
  {
    ITextSelection textSelection = (ITextSelection) selection;
    if(textSelection.equals(TextSelection.emptySelection()))
    {
      if(lastSelection == null) return;
      // For example, a previous selection at offset 40 with length 5 turns an empty selection into
      // offset 40 with length 0.
      textSelection = new TextSelection(((ITextSelection)lastSelection).getOffset(), 0);
    }
    lastSelection = textSelection;
    fSourceEditor.selectAndReveal(textSelection.getOffset(), textSelection.getLength());
  }
}
