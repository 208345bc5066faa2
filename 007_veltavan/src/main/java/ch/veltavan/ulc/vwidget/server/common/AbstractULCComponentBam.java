/*
 * Base for server-side widgets built from data items. It collects each item's extra property into
 * a list that is pushed to the client on upload and then cleared, and it runs registered callbacks
 * after its own state upload. Client drag and drop ids are turned into registry components and
 * passed to handlers. It also keeps border visibility, stroke and colour and rebuilds a line
 * border when any of them changes. Its dispatcher routes mouse-click events to the listeners
 * registered under the MouseEventBam category.
 */
package ch.veltavan.ulc.vwidget.server.common;

import ch.veltavan.ulc.common.widgets.BaseWidgetDataBam;

import com.solvozo.base.application.BorderFactory;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCProxy;
import com.solvozo.base.application.util.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractULCComponentBam<T extends BaseWidgetDataBam> extends com.solvozo.base.application.ULCComponent
{
  private static final long serialVersionUID = 1L;
  /**
   * Callbacks run in the order they were added at the end of every uploadStateUI; a callback added
   * twice runs twice, and nothing here removes one.
   */
  private List<DoAfterUploadStateUIBam> fPostUploadStateList = new ArrayList<DoAfterUploadStateUIBam>();
  private boolean borderVisible;
  protected boolean isTransparency;
  private int borderStroke;
  private Color borderColor;
  /**
   * Holds one entry per data item, null extras included, so its size matches the data list; it is
   * emptied once uploaded.
   */
  protected List<Object> extraProps = new ArrayList<Object>();
  private boolean dragEnabled;
  /**
   * Plain list: a handler added twice is notified twice, and removeDnDHandler drops only its first
   * occurrence.
   */
  private List<IDnDHandlerBam> dndHandlers = new ArrayList<IDnDHandlerBam>();

  public AbstractULCComponentBam()
  {
  }

  public AbstractULCComponentBam(List<T> data)
  {
    extraProps = extractProperties(data);
  }

  protected final List<Object> extractProperties(List<T> datas)
  {
    List<Object> extraProperties = new ArrayList<Object>();
    // A null list yields an empty result, which setExtraProperties then does not send.
    if (datas != null)
    {
      for (BaseWidgetDataBam data : datas)
      {
        extraProperties.add(data.getExtraProperty());
      }

      return extraProperties;

    }

    return extraProperties;
  }

  public void uploadState()
  {
    uploadStateUI();
  }

  public void addDnDHandler(IDnDHandlerBam handler)
  {
    dndHandlers.add(handler);
  }

  public void removeDnDHandler(IDnDHandlerBam handler)
  {
    dndHandlers.remove(handler);
  }

  public void startDrag(int sourceId)
  {
    for (IDnDHandlerBam iDnDHandler : dndHandlers)
    {
      // Each handler gets the component the session registry holds for the client id, looked up
      // again for every handler.
      iDnDHandler.dragStarted((ULCComponent) getSession().getRegistry().find(sourceId));
    }
  }

  public void dropDone(int sourceId, int targetId)
  {
    for (IDnDHandlerBam iDnDHandler : dndHandlers)
    {
      iDnDHandler.dropDone((ULCComponent) getSession().getRegistry().find(sourceId),
              (ULCComponent) getSession().getRegistry().find(targetId));
    }
  }

  public boolean isDragEnabled()
  {
    return dragEnabled;
  }

  public void setDragEnabled(boolean enabled)
  {
    // Passes the stored value as the old one and keeps whatever setStateUI returns as the new
    // stored value.
    dragEnabled = setStateUI("dragEnabled", dragEnabled, enabled);
  }

  @SuppressWarnings("rawtypes")
  protected Class getMouseEventBamListenerClass()
  {
    return IMouseListenerBam.class;
  }

  @SuppressWarnings("rawtypes")
  protected MouseEventBam createMouseEventBamEvent(Map<String, Object> eventProperties)
  {
    return new MouseEventBam(this, eventProperties);
  }

  @SuppressWarnings("rawtypes")
  protected void processMouseEventBamEvent(String eventCategory, String listenerMethodName, MouseEventBam event)
  {
    dispatchEvent(eventCategory, listenerMethodName, event);
  }

  public void addMouseListener(@SuppressWarnings("rawtypes") IMouseListenerBam actionListener)
  {
    addListener("MouseEventBam", actionListener);

    if (actionListener != null)
    {
      // A null listener does not tell the client that listening started.
      invokeUI("listenerRegistered", new Object[] { Boolean.TRUE });
    }
  }

  public void removeMouseListener(@SuppressWarnings("rawtypes") IMouseListenerBam actionListener)
  {
    removeListener("MouseEventBam", actionListener);

    // Tells the client whether any MouseEventBam listener is still registered after this removal.
    invokeUI("listenerRegistered", new Object[] { getListeners("MouseEventBam").length != 0 });
  }

  /**
   * Set text color
   * 
   * @param textColor
   */
  public void setTextColor(Color textColor)
  {
    setStateUI("textColor", textColor);
  }

  /**
   * Set Title color
   * 
   * @param titleColor
   */
  public void setTitleColor(Color titleColor)
  {
    setStateUI("titleColor", titleColor);
  }

  /**
   * Set background transparency.
   * 
   * @param isTransparency[true|false]
   */
  public void setBackgroundTransparency(boolean isTransparency)
  {
    this.isTransparency = isTransparency;
    setStateUI("backgroundTransparency", this.isTransparency);
  }

  protected void setExtraProperties(List<Object> extraProps)
  {
    // A null or empty list sends nothing, so the client keeps whatever extra properties it last
    // received.
    if (extraProps != null && !extraProps.isEmpty())
    {
      setStateUI("extraProperties", extraProps.toArray(new Object[extraProps.size()]));
    }
  }

  protected void uploadStateUI()
  {
    super.uploadStateUI();
    // The stored drag flag is passed with false as its prior value.
    setStateUI("dragEnabled", false, dragEnabled);
    if (!fPostUploadStateList.isEmpty())
    {
      for (DoAfterUploadStateUIBam doAfterUploadStateUIBam : fPostUploadStateList)
      {
        doAfterUploadStateUIBam.doPostUploadStateUI(this);
      }
    }
    // Extra properties are sent once and cleared, so a later upload sends none unless setData
    // fills the list again.
    if (extraProps != null && !extraProps.isEmpty())
    {
      setExtraProperties(extraProps);
      extraProps.clear();
    }
  }

  public void setPostUploadState(DoAfterUploadStateUIBam fPostUploadState)
  {
    // Adds rather than replaces; every callback added stays for all later uploads.
    this.fPostUploadStateList.add(fPostUploadState);
  }

  public void setBorderPainted(boolean borderVisible)
  {
    this.borderVisible = borderVisible;
    renderBorder();
  }

  private void renderBorder()
  {
    if (borderVisible)
    {
      // Uses the last stored colour and stroke, e.g. red with stroke 2 gives a red line of
      // thickness 2.
      setBorder(BorderFactory.createLineBorder(borderColor, borderStroke));
    }
    else
    {
      // A hidden border is a line of thickness 0 in the stored colour, not a missing border.
      setBorder(BorderFactory.createLineBorder(borderColor, 0));
    }
  }

  public void setBorderStroke(int borderStroke)
  {
    this.borderStroke = borderStroke;
    renderBorder();
  }

  public void setBorderColor(Color borderColor)
  {
    this.borderColor = borderColor;
    renderBorder();
  }

  /**
   * Sets all three fields before a single renderBorder call, whereas each single setter renders
   * once.
   */
  public void setBorder(boolean borderVisible, Color borderColor, int borderStroke)
  {
    this.borderColor = borderColor;
    this.borderStroke = borderStroke;
    this.borderVisible = borderVisible;
    renderBorder();
  }

  /**
   * @return is border visible
   */
  public boolean isBorderVisible()
  {
    return borderVisible;
  }

  /**
   * @return current border stroke
   */
  public int getBorderStroke()
  {
    return borderStroke;
  }

  /**
   * @return current border color
   */
  public Color getBorderColor()
  {
    return borderColor;
  }
  
  protected String getPropertyPrefix()
  {
    return "";
  }

  @Override
  protected ULCProxy.ULCProxyDispatcher createDispatcher()
  {
    // Supplies the dispatcher below, so client mouse events reach this component's protected
    // hooks.
    return new ULCVAbstractDispatcher();
  }

  /**
   * Its public final methods relay to the outer component's protected mouse-event methods;
   * subclasses override those methods, not these.
   */
  protected class ULCVAbstractDispatcher extends ULCComponent.ULCComponentDispatcher
  {
    private static final long serialVersionUID = -4150430123754039243L;

    protected ULCVAbstractDispatcher()
    {
      super(AbstractULCComponentBam.this);
    }

    @SuppressWarnings("rawtypes")
    public final Class getMouseEventBamListenerClass()
    {
      return AbstractULCComponentBam.this.getMouseEventBamListenerClass();
    }

    @SuppressWarnings("rawtypes")
    public final MouseEventBam createMouseEventBamEvent(Map<String, Object> eventProperties)
    {
      return AbstractULCComponentBam.this.createMouseEventBamEvent(eventProperties);
    }

    @SuppressWarnings("rawtypes")
    public final void processMouseEventBamEvent(String eventCategory, String listenerMethodName, MouseEventBam event)
    {
      AbstractULCComponentBam.this.processMouseEventBamEvent(eventCategory, listenerMethodName, event);
    }
  }
}
