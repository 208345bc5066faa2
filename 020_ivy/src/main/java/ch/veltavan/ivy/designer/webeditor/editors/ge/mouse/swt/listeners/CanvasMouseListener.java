/*
 * Routes four SWT canvas mouse events (double click, move, exit and down) to handlers looked up by
 * HandlerType in a MouseEventHandlerManager. The manager is built once per listener around the
 * given GEController. mouseUp, mouseEnter and mouseHover keep the adapter's empty behaviour.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.mouse.swt.listeners;

import ch.veltavan.ivy.designer.webeditor.editors.events.HandlerType;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.mouse.swt.handlers.MouseEventHandlerManager;

import org.eclipse.swt.events.MouseEvent;

public class CanvasMouseListener extends CanvasMouseAdapter
{
  /**
   * Created in the constructor and shared by all callbacks; each event fetches its handler from it
   * at call time.
   */
  private MouseEventHandlerManager fHandlerManager;
  public CanvasMouseListener(GEController geController)
  {
    fHandlerManager = new MouseEventHandlerManager(geController);
  }

  @Override
  public void mouseDoubleClick(MouseEvent event)
  {
    fHandlerManager.getHandler(HandlerType.MouseDoubleClicked).handle(event);
  }

  @Override
  public void mouseMove(MouseEvent event)
  {
    fHandlerManager.getHandler(HandlerType.MouseMoved).handle(event);
  }

  @Override
  public void mouseExit(MouseEvent event)
  {
    fHandlerManager.getHandler(HandlerType.MouseExited).handle(event);
  }

  @Override
  public void mouseDown(MouseEvent event)
  {
    fHandlerManager.getHandler(HandlerType.MouseDown).handle(event);
  }
}
