package ch.veltavan.swt.adapters;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

/**
 * A document listener that does nothing: override the method of the events of interest.
 */
public class DocumentListenerAdapter implements IDocumentListener
{
  @Override
  public void documentAboutToBeChanged(DocumentEvent event)
  {
  }

  @Override
  public void documentChanged(DocumentEvent event)
  {
  }
}
