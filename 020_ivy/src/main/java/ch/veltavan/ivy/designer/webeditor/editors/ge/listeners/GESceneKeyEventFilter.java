package ch.veltavan.ivy.designer.webeditor.editors.ge.listeners;

import ch.veltavan.ivy.designer.webeditor.editors.handler.ActionHandlerCategory;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Key event filter on the graphical editor's JavaFX scene. It runs before the web view handles a
 * key, and stops the key combinations with Ctrl or Alt that the web view would turn into its own
 * editing commands (e.g. undo, bold), because such changes would bypass the source model. Cut,
 * copy, paste and select all pass; they reach the DOM handlers of the {@link ActionHandlerCategory}.
 */
public class GESceneKeyEventFilter implements EventHandler<KeyEvent>
{
  private final ActionHandlerCategory fActionCategory;

  public GESceneKeyEventFilter(ActionHandlerCategory actionCategory)
  {
    fActionCategory = actionCategory;
  }

  @Override
  public void handle(KeyEvent event)
  {
    if (fActionCategory == null || event.getEventType() != KeyEvent.KEY_PRESSED)
    {
      return;
    }
    if ((event.isShortcutDown() || event.isAltDown()) && !isCutCopyPasteOrSelectAll(event))
    {
      event.consume();
    }
  }

  private static boolean isCutCopyPasteOrSelectAll(KeyEvent event)
  {
    KeyCode code = event.getCode();
    return event.isShortcutDown() && !event.isAltDown()
        && (code == KeyCode.X || code == KeyCode.C || code == KeyCode.V || code == KeyCode.A || code.isModifierKey());
  }
}
