/*
 * Builds the drag-and-drop handlers for the graphical editor and makes them available by
 * HandlerType through the inherited registry. The constructor stores the controller and web
 * editor, then starts registration. createHandler maps each type to a handler wired to those
 * objects. getDefaultHandler supplies a handler that ignores every event.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.handlers;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;
import ch.veltavan.ivy.designer.webeditor.editors.events.AbstractEventHandlerManager;
import ch.veltavan.ivy.designer.webeditor.editors.events.EventObject;
import ch.veltavan.ivy.designer.webeditor.editors.events.HandlerType;
import ch.veltavan.ivy.designer.webeditor.editors.events.IDragEventHandler;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;

import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * DnD handler manager, creates {@link IDragEventHandler} instances and registers
 * them at their corresponding {@link HandlerType}.
 * 
 */
public class DnDEventHandlerManager extends AbstractEventHandlerManager<IDragEventHandler>
{

  /**
   * Shared handler that does nothing; it keeps no state, so one static instance serves every
   * manager.
   */
  private static final IDragEventHandler DEFAULT_HANDLER = new IDragEventHandler()
  {
    public void handle(EventObject<DropTargetEvent> e)
    {
      // no operation
    }
  };

  private GEController fGEController;
  private WebEditor fWebEditor;

  /**
   * createHandler reads both fields, so they are assigned before setup() starts registration.
   */
  public DnDEventHandlerManager(WebEditor webEditor, GEController gEController)
  {
    this.fWebEditor = webEditor;
    this.fGEController = gEController;
    setup();    
  }

  private void setup()
  {
    this.registerHandlers();
  }
  
  @Override
  protected IDragEventHandler createHandler(HandlerType type)
  {
    switch (type)
    {
      case DragOver:
        return new DragOverHandler(this.fGEController);
      case DragExited:
        return new DragExitedHandler(this.fGEController);
      case DragDropped:
        return new DragDroppedHandler(fGEController, this.fWebEditor.getSourceEditor());
    }
    // Reached for DragEntered, which getHandlerTypes lists but the switch has no case for.
    return null;
  }

  @Override
  protected HandlerType[] getHandlerTypes()
  {
    return new HandlerType[] {
        HandlerType.DragDropped,
        HandlerType.DragEntered,
        HandlerType.DragExited,
        HandlerType.DragOver
    };
  }

  
  @Override
  protected IDragEventHandler getDefaultHandler()
  {
    return DEFAULT_HANDLER;
  }
}
