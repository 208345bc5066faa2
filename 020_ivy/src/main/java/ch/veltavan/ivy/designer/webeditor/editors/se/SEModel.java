/*
 * Wraps a structured model and exposes it together with its DOM document; getDocument casts the
 * model to IDOMModel, so the wrapped model must be a DOM model.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se;

import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Document;

public class SEModel
{
  private final IStructuredModel structuredModel;
  
  public SEModel(IStructuredModel structuredModel)
  {
    this.structuredModel = structuredModel;
  }

  public Document getDocument()
  {
    return ((IDOMModel)structuredModel).getDocument();
  }  
  
  public IStructuredModel getModel()
  {
    return structuredModel;
  }
}
