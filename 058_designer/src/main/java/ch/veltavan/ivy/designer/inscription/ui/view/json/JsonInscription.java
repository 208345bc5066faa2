/*
 * Eclipse view part that hosts a JSON text viewer and hands itself to a JsonDocumentSelector,
 * which replaces the viewer's document whenever the selection changes. The viewer starts with a
 * placeholder message document, and the listener created with the part is unregistered when the
 * part is disposed.
 */
package ch.veltavan.ivy.designer.inscription.ui.view.json;

import ch.veltavan.ivy.designer.process.ui.editor.selection.ProcessEditorListener;
import ch.veltavan.ivy.guiComponents.swt.viewers.json.JsonViewer;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class JsonInscription extends ViewPart
{
  /**
   * Set on the viewer before the selector is built, so it stays visible until the selector
   * supplies a document.
   */
  static final Document DOCUMENT_NO_PROCESS = new Document("{ \"message\" : \"No ProcessElement selected\" }");

  ProjectionViewer jsonViewer;
  private ProcessEditorListener processListener;
  ProjectionAnnotationModel annotationModel;

  @Override
  public void createPartControl(Composite parent)
  {
    var verticalRuler = new VerticalRuler(0);
    var styles = SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION;
    jsonViewer = new JsonViewer(parent, verticalRuler, styles);
    jsonViewer.setDocument(DOCUMENT_NO_PROCESS);
    processListener = new ProcessEditorListener(new JsonDocumentSelector(this));
  }

  @Override
  public void setFocus()
  {
    // Focus can be requested before createPartControl has built the viewer.
    if (jsonViewer != null)
    {
      jsonViewer.getControl().setFocus();
    }
  }

  @Override
  public void dispose()
  {
    processListener.unregister();
    super.dispose();
  }

}
