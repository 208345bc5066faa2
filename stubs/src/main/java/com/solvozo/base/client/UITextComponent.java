// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import com.solvozo.base.client.datatype.DataTypeConversionException;
import com.solvozo.base.client.datatype.IDataType;
import com.solvozo.base.client.datatype.UIDataType;
import com.solvozo.base.client.util.IEnablingSource;
import com.solvozo.base.client.util.IEnablingTarget;

/**
 * Client half of a text component: the value (fValue) is shown converted by the data type (fDataType); typed
 * text (fLastInput) is converted back and sent to the server as value. It enables its targets while it holds
 * text.
 */
public class UITextComponent extends UIComponent implements DocumentListener, IEnablingSource, IDirtyDataOwner
{
  protected IDataType fDataType;
  protected Object fValue;
  protected String fLastInput;
  protected boolean fInFocus;
  private final List<IEnablingTarget> enablingTargets = new ArrayList<>();
  private boolean notifying = true;
  private boolean dirty;

  public JTextComponent getBasicTextComponent()
  {
    return (JTextComponent) getBasicObject();
  }

  @Override
  protected void postInitializeState()
  {
    super.postInitializeState();
    getBasicTextComponent().getDocument().addDocumentListener(this);
  }

  public void setDataType(IDataType dataType)
  {
    fDataType = dataType;
    updateToModel(!fInFocus);
  }

  public IDataType getDataType()
  {
    return fDataType;
  }

  public Object getValue()
  {
    return fValue;
  }

  /** request of the server: the value to show */
  public void setValue(Object value)
  {
    fValue = value;
    fLastInput = null;
    updateToModel(!fInFocus);
  }

  /** shows the value: formatted for display or for editing */
  protected void updateToModel(boolean displayFormattedValue)
  {
    String text = fDataType != null ? fDataType.convertToString(fValue, !displayFormattedValue)
            : fValue == null ? "" : fValue.toString();
    setTextWithoutListenerNotification(text);
  }

  protected void setText(String text)
  {
    getBasicTextComponent().setText(text);
  }

  public String getText()
  {
    return getBasicTextComponent().getText();
  }

  /** sets the text without treating it as input */
  protected void setTextWithoutListenerNotification(String text)
  {
    notifying = false;
    try
    {
      if (!Objects.equals(getBasicTextComponent().getText(), text))
      {
        setText(text);
      }
    }
    finally
    {
      notifying = true;
    }
  }

  public void setEditable(boolean editable)
  {
    getBasicTextComponent().setEditable(editable);
  }

  public void setSelection(int start, int end)
  {
    getBasicTextComponent().select(start, end);
  }

  public void setForeground(Color color)
  {
    getBasicTextComponent().setForeground(color);
  }

  public void setBackground(Color color)
  {
    getBasicTextComponent().setBackground(color);
  }

  public void setFont(Font font)
  {
    getBasicTextComponent().setFont(font);
  }

  @Override
  public void insertUpdate(DocumentEvent event)
  {
    textChanged();
  }

  @Override
  public void removeUpdate(DocumentEvent event)
  {
    textChanged();
  }

  @Override
  public void changedUpdate(DocumentEvent event)
  {
    // attribute changes are no input
  }

  private void textChanged()
  {
    if (notifying)
    {
      fLastInput = getBasicTextComponent().getText();
      dirty = true;
      if (getSession() != null)
      {
        getSession().addDirtyDataOwner(this);
      }
      fireValueChangedULC();
    }
    updateTargets();
  }

  /** converts the input and sends the value to the server; an input error goes to the error manager */
  @Override
  public void flushDirtyData()
  {
    if (!dirty)
    {
      return;
    }
    dirty = false;
    try
    {
      fValue = fDataType != null ? fDataType.convertToObject(fLastInput, fValue) : fLastInput;
      if (fDataType instanceof UIDataType dataType && dataType.getErrorManager() != null)
      {
        dataType.getErrorManager().showError(getBasicTextComponent(), null);
      }
      updateStateULC("value", fValue);
    }
    catch (DataTypeConversionException ex)
    {
      if (fDataType instanceof UIDataType dataType && dataType.getErrorManager() != null)
      {
        dataType.getErrorManager().showError(getBasicTextComponent(), ex.getErrorObject());
      }
    }
  }

  /** enabling while it holds text */
  @Override
  public boolean isEnabling()
  {
    return getBasicTextComponent() != null && !getBasicTextComponent().getText().isEmpty();
  }

  @Override
  public void addTarget(IEnablingTarget target)
  {
    enablingTargets.add(target);
    target.setEnabled(isEnabling());
  }

  @Override
  public void removeTarget(IEnablingTarget target)
  {
    enablingTargets.remove(target);
  }

  public List<IEnablingTarget> getEnablingTargets()
  {
    return new ArrayList<>(enablingTargets);
  }

  protected void updateTargets()
  {
    boolean enabling = isEnabling();
    for (IEnablingTarget target : getEnablingTargets())
    {
      target.setEnabled(enabling);
    }
  }

  @Override
  public void focusGained(java.awt.event.FocusEvent event)
  {
    fInFocus = true;
    if (fLastInput == null)
    {
      updateToModel(false);
    }
    super.focusGained(event);
  }

  @Override
  public void focusLost(java.awt.event.FocusEvent event)
  {
    fInFocus = false;
    flushDirtyData();
    if (fLastInput == null || fDataType == null)
    {
      updateToModel(true);
    }
    super.focusLost(event);
  }
}
