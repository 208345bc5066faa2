/*
 * Shows the selection as text in the JSON viewer: the whole process when nothing is selected,
 * otherwise the selected nodes as a pretty-printed JSON array. The document is replaced on every
 * selection change.
 */
package ch.veltavan.ivy.designer.inscription.ui.view.json;

import ch.veltavan.ivy.designer.process.ui.editor.selection.ViewSelector;
import ch.veltavan.ivy.process.io.JsonProc;
import ch.veltavan.ivy.process.io.JsonProcElementWriter;
import ch.veltavan.ivy.process.io.JsonProcSerializer;
import ch.veltavan.ivy.process.model.NodeElement;

import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.viewers.ISelection;

public class JsonDocumentSelector extends ViewSelector
{
  private final JsonInscription viewer;

  public JsonDocumentSelector(JsonInscription viewer)
  {
    this.viewer = viewer;
    loadCurrentSelection();
  }

  @Override
  protected void selectionChanged(ISelection selection)
  {
    List<NodeElement> elements = getSelectedNodesOf(selection);
    viewer.jsonViewer.setDocument(toJsonDoc(elements));
  }

  private Document toJsonDoc(List<NodeElement> selected)
  {
    // When process is null, an empty selection falls through to viewElements, which serializes the
    // empty list instead of showing a process.
    if (process != null && selected.isEmpty())
    {
      return viewProcess(process.get());
    }
    return viewElements(selected);
  }

  private Document viewProcess(ch.veltavan.ivy.process.model.Process proc)
  {
    // A process holder that returns null yields an empty document instead of serializing.
    if (proc == null)
    {
      return new Document("");
    }
    var json = JsonProc.write(proc);
    return new Document(json);
  }

  private Document viewElements(List<NodeElement> elements)
  {
    ArrayNode nodes = JsonProcElementWriter.writeNodes(elements);
    var pretty = JsonProcSerializer.stringify(nodes);
    return new Document(pretty);
  }
}
