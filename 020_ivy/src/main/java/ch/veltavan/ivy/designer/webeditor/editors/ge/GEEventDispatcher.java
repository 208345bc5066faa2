/*
 * Wraps an existing JavaFX event dispatcher and drops events while the given web engine is
 * reported as running; at other times each event goes to the wrapped dispatcher unchanged.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;

import javafx.event.Event;
import javafx.event.EventDispatchChain;
import javafx.event.EventDispatcher;
import javafx.scene.web.WebEngine;

/**
 * This event dispatchers will swallow all events while web engine is running.
 */
@SuppressWarnings("restriction")
public class GEEventDispatcher implements EventDispatcher
{
  private EventDispatcher fOriginalEventDispatcher;
  private WebEngine fWebEngine;

  public GEEventDispatcher(EventDispatcher eventDispatcher, WebEngine webEngine)
  {
    fOriginalEventDispatcher = eventDispatcher;
    fWebEngine = webEngine;
  }

  @Override
  public Event dispatchEvent(Event event, EventDispatchChain eventDispatchChain)
  {
    if (JSObjectOperator.isWebEngineRunning(fWebEngine))
    {
      // A null return tells JavaFX the event was consumed, so no handler in the chain receives it.
      return null;
    }
    return fOriginalEventDispatcher.dispatchEvent(event, eventDispatchChain);
  }
}
