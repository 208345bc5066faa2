// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.dnd.internal;

import org.eclipse.gef.commands.Command;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.html.core.internal.format.HTMLFormatProcessorImpl;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Node;

/** Drops into the source editor: text is inserted at the location and selected. */
public class SourceViewLocalDropCommand extends Command
{
  private final StructuredTextEditor editor;
  private final Object data;
  private final int location;

  public SourceViewLocalDropCommand(StructuredTextEditor editor, Object data, int location)
  {
    this.editor = editor;
    this.data = data;
    this.location = location;
  }

  @Override
  public void execute()
  {
    doExecute();
  }

  protected void doExecute()
  {
    if (data instanceof String text)
    {
      try
      {
        getDocument().replace(location, 0, text);
        editor.selectAndReveal(location, text.length());
      }
      catch (BadLocationException ex)
      {
        // a location outside the text drops nothing
      }
    }
  }

  private IDocument getDocument()
  {
    return editor.getDocumentProvider().getDocument(editor.getEditorInput());
  }

  /** the DOM model of the editor's document, or null */
  protected IDOMModel getModel()
  {
    IStructuredModel model = StructuredModelManager.getModelManager().getExistingModelForEdit(getDocument());
    return model instanceof IDOMModel domModel ? domModel : null;
  }

  /** formats the dropped node's markup */
  protected void formatNode(Node node)
  {
    new HTMLFormatProcessorImpl().formatNode(node);
  }
}
