/*
 * Keeps the JSON view in step with the process editor by turning each selection change into a
 * JFace Document and setting it on the owning view's viewer. With no node selected, the whole
 * process model is written as JSON. Otherwise only the selected nodes are written, as a JSON
 * array.
 */
package ch.veltavan.ivy.designer.inscription.ui.view.json;

import ch.veltavan.ivy.designer.process.ui.editor.selection.ViewSelector;
import ch.veltavan.ivy.process.io.JsonProc;
import ch.veltavan.ivy.process.io.JsonProcElementsWriter;
import ch.veltavan.ivy.process.io.JsonProcSerializer;
import ch.veltavan.ivy.process.model.NodeElement;

import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.viewers.ISelection;

public class JsonDocumentSelector extends ViewSelector
{
  private final JsonInscription viewer;

  @SuppressWarnings("restriction")
  public JsonDocumentSelector(JsonInscription viewer)
  {
    this.viewer = viewer;
    // Renders the selection that is current at construction time, so the view is filled before the
    // first change arrives.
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
    // An empty selection falls back to the whole process only when a process is present; otherwise
    // the empty list goes to viewElements.
    if (process != null && selected.isEmpty())
    {
      return viewProcess(process.get().getModel());
    }
    return viewElements(selected);
  }

  private Document viewProcess(ch.veltavan.ivy.process.model.Process proc)
  {
    if (proc == null)
    {
      return new Document("");
    }
    String json = JsonProc.write(proc);
    return new Document(json);
  }

  private Document viewElements(List<NodeElement> elements)
  {
    ArrayNode nodes = new JsonProcElementsWriter(null).writeNodes(elements);
    String pretty = JsonProcSerializer.stringify(nodes);
    return new Document(pretty);
  }
}
