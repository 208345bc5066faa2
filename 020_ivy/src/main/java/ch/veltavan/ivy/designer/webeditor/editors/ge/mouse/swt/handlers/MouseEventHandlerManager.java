/*
 * Supplies the mouse handler for each event type of the graphical editor, building four handlers
 * that all share one GEController. While the controller reports that it is loading, every lookup
 * returns a shared no-op handler instead, so mouse input is dropped until loading ends.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.mouse.swt.handlers;

import ch.veltavan.ivy.designer.webeditor.editors.events.AbstractEventHandlerManager;
import ch.veltavan.ivy.designer.webeditor.editors.events.HandlerType;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;

import org.eclipse.swt.events.MouseEvent;

public class MouseEventHandlerManager extends AbstractEventHandlerManager<IMouseEventHandler> {

  /**
   * It is stateless and static, so one instance is shared by all managers.
   */
  private static final IMouseEventHandler DEFAULT_HANDLER = new IMouseEventHandler() {
    @Override
    public void handle(MouseEvent event) {
      // intentionally empty
    }
  };
  private GEController fGEController;

  public MouseEventHandlerManager(GEController gEController) {
    // Assigned before setup because createHandler passes this controller into every handler it
    // builds.
    fGEController = gEController;
    setup();
  }

  private void setup() {
    registerHandlers();
  }
  
  @Override
  public IMouseEventHandler getHandler(Object type) {
    if (fGEController.isLoading()) {
      return getDefaultHandler();
    }
    return super.getHandler(type);
  }

  @Override
  protected HandlerType[] getHandlerTypes() {
    return new HandlerType[] {
            HandlerType.MouseDoubleClicked,
            HandlerType.MouseExited,
            HandlerType.MouseMoved,
            HandlerType.MouseDown
    };
  }

  @Override
  protected IMouseEventHandler createHandler(HandlerType type) {
    switch (type) {
      case MouseMoved:
        return new MouseMovedHandler(fGEController);
      case MouseExited:
        return new MouseExitedHandler(fGEController);
      case MouseDoubleClicked:
        return new MouseDoubleClickHandler(fGEController);
      case MouseDown:
        return new MouseDownHandler(fGEController);
      default:
        // Types other than the four listed get no handler.
        return null;
    }
  }

  @Override
  protected IMouseEventHandler getDefaultHandler() {
    return DEFAULT_HANDLER;
  }
}
