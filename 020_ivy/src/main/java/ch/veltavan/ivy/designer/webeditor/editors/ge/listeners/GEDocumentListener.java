package ch.veltavan.ivy.designer.webeditor.editors.ge.listeners;

import ch.veltavan.ivy.designer.webeditor.editors.handler.ActionHandlerCategory;
import ch.veltavan.ivy.designer.webeditor.editors.handler.IActionHandler;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * GEDocumentListener is responsible to receive all mutation events. It will handle the change event in web browser and sync to
 * source editor in eclipse editor
 */
public class GEDocumentListener implements EventListener
{
  private ActionHandlerCategory fActionCategory;

  public GEDocumentListener(ActionHandlerCategory actionCategory)
  {
    fActionCategory = actionCategory;
  }

  @Override
  public void handleEvent(Event evt)
  {
    if (fActionCategory == null)
    {
      return;
    }
    
    // The category chooses the handler for this mutation event. Events without a handler are
    // dropped.
    IActionHandler actionHandler = fActionCategory.findActionHandler(evt);
    if (actionHandler != null)
    {
      actionHandler.handle();
    }
  }

  /**
   * Disposes the owned category only once. Afterwards, events are ignored by the null check in
   * handleEvent.
   */
  public void dispose()
  {
    if (fActionCategory != null)
    {
      fActionCategory.dispose();
      fActionCategory = null;
    }
  }
}
