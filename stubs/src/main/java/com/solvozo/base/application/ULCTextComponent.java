// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import com.solvozo.base.application.event.IValueChangedListener;
import com.solvozo.base.application.event.ValueChangedEvent;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Insets;

/** Base of text components: the text (updated by the client), editable state, selection colors, margin. */
public class ULCTextComponent extends ULCComponent
{
  private static final long serialVersionUID = 1L;

  private String text;
  private boolean editable = true;
  private Color selectedTextColor;
  private Color selectionColor;
  private Color disabledTextColor;
  private Insets margin;

  public ULCTextComponent()
  {
  }

  public ULCTextComponent(String text)
  {
    this.text = text;
  }

  /** sends the text given before the client half existed */
  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    setStateUI("text", text);
  }

  public String getText() { return text; }
  public void setText(String text) { String old = this.text; this.text = text; setStateUI("text", old, text); }
  public boolean isEditable() { return editable; }
  public void setEditable(boolean editable) { boolean old = this.editable; this.editable = editable; setStateUI("editable", old, editable); }
  public Color getSelectedTextColor() { return selectedTextColor; }
  public void setSelectedTextColor(Color color) { selectedTextColor = color; setStateUI("selectedTextColor", color); }
  public Color getSelectionColor() { return selectionColor; }
  public void setSelectionColor(Color color) { selectionColor = color; setStateUI("selectionColor", color); }
  public Color getDisabledTextColor() { return disabledTextColor; }
  public void setDisabledTextColor(Color color) { disabledTextColor = color; setStateUI("disabledTextColor", color); }
  public Insets getMargin() { return margin; }
  public void setMargin(Insets margin) { this.margin = margin; setStateUI("margin", margin); }

  public void addValueChangedListener(IValueChangedListener listener)
  {
    addListener(IValueChangedListener.class, listener);
  }

  public void removeValueChangedListener(IValueChangedListener listener)
  {
    removeListener(IValueChangedListener.class, listener);
  }

  /** the user changed the text */
  protected void handleTextChanged(String newText)
  {
    text = newText;
    ValueChangedEvent event = new ValueChangedEvent(this);
    distributeToListeners(IValueChangedListener.class, l -> l.valueChanged(event));
  }

  /** dispatches the text changes of the client */
  public static class ULCTextComponentDispatcher extends ULCComponentDispatcher
  {
    private static final long serialVersionUID = 1L;

    public ULCTextComponentDispatcher(ULCTextComponent component)
    {
      super(component);
    }

    public final void updateState(String property, Object value)
    {
      if ("text".equals(property) || "value".equals(property))
      {
        ((ULCTextComponent) getComponent()).handleTextChanged(value == null ? null : value.toString());
      }
    }

    /** a document listener of the client reports an edit; the text itself comes with updateState */
    public void textChanged()
    {
    }
  }

  @Override
  protected com.solvozo.base.server.IDispatcher createDispatcher()
  {
    return new ULCTextComponentDispatcher(this);
  }
}
