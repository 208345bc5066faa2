/*
 * Base client-side component for widgets that can be dragged onto one another and that forward
 * mouse clicks to the ULC side. Enabling drag lazily attaches a drag gesture recognizer and a drop
 * target to the component returned by getDnDSupportComponent. A drag announces "startDrag" with
 * this component's id and carries that id in a TransferablePanel, and the receiving component
 * reports "dropDone" with the dragged id and its own. Extra properties, given by index, are keyed
 * by the hash code of the model at the same index so that a clicked model's entry can be attached
 * to the "mouseClicked" event. Mouse listeners are registered in postInitializeState, and only for
 * subclasses that report MouseListener support.
 */
package ch.veltavan.ulc.vwidget.client.common;

import com.solvozo.base.client.UIComponent;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

/**
 * 
 * An abstract UIComponent for UlcBam widgets that support the following
 * features:
 * <ul>
 * <li>Drag and Drops:It is possible to drag Bam widgets to be dropped on other
 * Bam widgets</li>
 * </ul>
 * 
 */
public abstract class AbstractUIComponentBam<WidgetContainer extends JPanel, WidgetModel> extends UIComponent {

  protected boolean dragEnabled;
  /**
   * Null until drag is first enabled, so setDragEnabled uses it to tell whether initializeDnd has
   * already run.
   */
  private DragGestureRecognizer dndGestureRecognizer;
  /**
   * Set by PanelDropTargetListener.register; when drag is switched off it is made inactive rather
   * than removed.
   */
  private DropTarget dndDropTarget;
  /** the adapter that forwards mouse events of this component to the ULC side **/
  protected MouseAdapter mouseAdapter;

  /**
   * Decides whether mouse enter and exit change the cursor; it is changed through
   * listenerRegistered(boolean).
   */
  protected boolean listenerRegistered;

  /**
   * Maps a widget model's hashCode to the extra property at that model's index; models with equal
   * hash codes share one entry, and the later index wins.
   */
  protected Map<Integer, Object> extraDataMap = new HashMap<Integer, Object>();
  protected Object[] extraProps;

  /**
   * Constructor of this class
   */
  public AbstractUIComponentBam() {
    super();
    mouseAdapter = new AbtractMouseAdaper();
    listenerRegistered = false;
  }

  @Override
  public WidgetContainer getBasicObject() {
    // The cast is unchecked, so a basic object of another type fails only where a caller uses it
    // as WidgetContainer.
    return (WidgetContainer) super.getBasicObject();
  }

  /**@return the component that support the drag and drop operations */
  protected Component getDnDSupportComponent() {
    return getBasicObject();
  }

  public void setDragEnabled(boolean dragEnabled) {
    this.dragEnabled = dragEnabled;
    if (dragEnabled) {
      // The first call with true registers the drag recognizer and drop target; later calls
      // reactivate them, and false deactivates them.
      if (dndGestureRecognizer == null) {
        initializeDnd();
      } else {
        dndGestureRecognizer.setComponent(getDnDSupportComponent());
        dndDropTarget.setActive(true);
      }
    } else if (dndGestureRecognizer != null) {
      // Detaching the recognizer stops drag gestures, while the drop target stays registered but
      // inactive so that re-enabling can reuse both.
      dndGestureRecognizer.setComponent(null);
      dndDropTarget.setActive(false);
    }
  }

  protected void updateDataMap() {
    List<WidgetModel> widgetModelList = getWidgetModelList();
    // With no models or no extra properties, the existing map is left as it was rather than
    // cleared.
    if (widgetModelList == null || extraProps == null || extraProps.length == 0 || widgetModelList.isEmpty()) {
      // do nothing
    } else {
      extraDataMap.clear();

      // Pairs entries by index up to the shorter length: with 3 models and 2 properties, models 0
      // and 1 get entries and model 2 gets none.
      for (int i = 0; i < extraProps.length && i < widgetModelList.size(); i++) {
        WidgetModel object = widgetModelList.get(i);

        extraDataMap.put(object.hashCode(), extraProps[i]);
      }
    }
  }

  protected abstract List<WidgetModel> getWidgetModelList();

  public void setExtraProperties(Object[] extraProps) {
    this.extraProps = extraProps;
    // The map is rebuilt at once, so the new properties take effect only if the model list is
    // already available.
    updateDataMap();
  }

  public boolean getDragEnabled() {
    return dragEnabled;
  }

  private void initializeDnd() {
    new PanelDragGestureListener().register(getDnDSupportComponent());
    new PanelDropTargetListener().register(getDnDSupportComponent());
  }

  public class PanelDragGestureListener implements DragGestureListener {
    public void register(Component panel) {
      DragSource ds = new DragSource();
      // The recognizer gets its own new listener instance, and ACTION_MOVE is the only drag action
      // offered.
      dndGestureRecognizer = ds.createDefaultDragGestureRecognizer(panel, DnDConstants.ACTION_MOVE, new PanelDragGestureListener());
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
      Cursor cursor = null;
      Component panel = dge.getComponent();

      // The ULC side is told about the drag before it starts, with this component's id as the only
      // argument.
      AbstractUIComponentBam.this.invokeULC("startDrag", new Object[] { getId() });

      // A null cursor leaves the cursor choice to the drag source; the transferable carries the
      // component's name and id.
      dge.startDrag(cursor, new TransferablePanel(panel.getName(), getId()));
    }
  }

  public class PanelDropTargetListener extends DropTargetAdapter {
    private DropTarget dropTarget;

    public void register(Component panel) {
      // The target is active from creation and accepts move drops; storing it in the outer field
      // lets setDragEnabled toggle it.
      dropTarget = new DropTarget(panel, DnDConstants.ACTION_MOVE, this, true, null);
      panel.setDropTarget(dropTarget);
      dndDropTarget = dropTarget;
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
      try {
        Transferable tr = dtde.getTransferable();

        // A transferable without the id flavor makes getTransferData throw, and the catch below
        // then rejects the drop.
        Integer draggedId = (Integer) tr.getTransferData(TransferablePanel.componentIdFlavor);
        if (dtde.isDataFlavorSupported(TransferablePanel.componentIdFlavor)) {
          dtde.acceptDrop(DnDConstants.ACTION_MOVE);
          dtde.dropComplete(true);
          // The drop is reported after completion, with the dragged component's id first and this
          // target's id second.
          invokeULC("dropDone", new Object[] { draggedId, getId() });
          return;
        }
        dtde.rejectDrop();
      } catch (Exception e) {
        e.printStackTrace();
        dtde.rejectDrop();
      }
    }
  }

  public static class TransferablePanel implements Transferable {

    /**
     * The Integer-typed flavor passes the component id from drag source to drop target, and the
     * string flavor exposes the panel name.
     */
    protected static DataFlavor componentIdFlavor = new DataFlavor(Integer.class, "A Integer Object"); //$NON-NLS-1$
    protected static DataFlavor[] supportedFlavors = { componentIdFlavor, DataFlavor.stringFlavor, };

    protected String panelName;
    protected int uiComponentId;

    public TransferablePanel(String panelName, int uiComponentId) {
      this.panelName = panelName;
      this.uiComponentId = uiComponentId;
    }

    public DataFlavor[] getTransferDataFlavors() {
      return supportedFlavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
      if (flavor.equals(componentIdFlavor)) {
        return true;
      }
      if (flavor.equals(DataFlavor.stringFlavor)) {
        return true;
      }
      return false;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
      if (flavor.equals(componentIdFlavor)) {
        // The int id is autoboxed to Integer, which matches the cast in
        // PanelDropTargetListener.drop.
        return uiComponentId;
      } else if (flavor.equals(DataFlavor.stringFlavor)) {
        return panelName;
      } else {
        throw new UnsupportedFlavorException(flavor);
      }
    }
  }

  public void listenerRegistered(boolean registered) {
    this.listenerRegistered = registered;
  }

  // ----------------------- Event stuffs---------------------------------
  protected Map<String, Object> createEventProperties(Class clazz, EventObject swingEvent) {
    // Returning null means mouseClicked forwards nothing; a subclass must return a non-empty map
    // for clicks to be sent.
    return null;
  }

  /** @return the Mouse listener for this component */
  protected MouseListener getMouseListener() {
    return mouseAdapter;
  }

  protected boolean isEventSupport(Class clazz) {
    // With the default false, registerAllListener registers nothing unless a subclass overrides
    // this method.
    return false;
  }

  protected void registerListener(EventListener listener) {
  }

  @Override
  public void postInitializeState() {
    super.postInitializeState();
    // Listeners are registered only after the superclass has initialized the state.
    registerAllListener();
  }

  protected void registerAllListener() {
    if (isEventSupport(MouseListener.class)) {
      registerListener(getMouseListener());
    }
  }

  // --------------------------------Listener stuff---------------------------
  /**
   * <p>
   * Class if use to wrap mouse event for ulc Bam object
   * </p>
   */
  class AbtractMouseAdaper extends MouseAdapter {
    @Override
    public void mouseClicked(MouseEvent e) {
      super.mouseClicked(e);
      Map<String, Object> eventProps = createEventProperties(MouseListener.class, e);
      if (eventProps != null && !eventProps.isEmpty()) {
        // The source is looked up by its hashCode, so it gains extraProps only if its hash matches
        // a model's hash recorded by updateDataMap.
        addExtraProp((WidgetModel) e.getSource(), eventProps);
        eventProps.put("button", e.getButton());
        eventProps.put("clickCount", e.getClickCount());
        fireEventULC("MouseEventBam", "mouseClicked", new Object[] { eventProps });
      }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
      // The hand cursor appears on enter and the default cursor returns on exit only while
      // listenerRegistered is true.
      if (listenerRegistered) {
        setCursor(Cursor.HAND_CURSOR);
      }
    }

    @Override
    public void mouseExited(MouseEvent e) {
      if (listenerRegistered) {
        setCursor(Cursor.DEFAULT_CURSOR);
      }

    }

  }

  protected void addExtraProp(WidgetModel source, Map<String, Object> eventProps) {
    // A missing entry adds nothing, so eventProps contains "extraProps" only when a matching model
    // had a property.
    Object extraProp = extraDataMap.get(source.hashCode());
    if (extraProp != null) {
      eventProps.put("extraProps", extraProp);
    }
  }
}
