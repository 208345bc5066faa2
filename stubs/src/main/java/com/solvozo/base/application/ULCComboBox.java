// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import com.solvozo.base.application.event.ActionEvent;
import com.solvozo.base.application.event.IActionListener;
import com.solvozo.base.server.ICellComponent;

import java.util.Objects;

/** A combo box over a combo box model: the selected item; choosing an item fires an action event. */
public class ULCComboBox extends ULCComponent implements IListDataListener, IEditorComponent
{
  private static final long serialVersionUID = 1L;

  private IComboBoxModel model;
  private IComboBoxCellRenderer renderer = new DefaultComboBoxCellRenderer();
  private boolean editable;

  public ULCComboBox()
  {
    this(new DefaultComboBoxModel());
  }

  public ULCComboBox(IComboBoxModel model)
  {
    setModel(model);
  }

  public ULCComboBox(Object[] items)
  {
    this(new DefaultComboBoxModel(items));
  }

  public IComboBoxModel getModel()
  {
    return model;
  }

  public void setModel(IComboBoxModel newModel)
  {
    if (model != null)
    {
      model.removeListDataListener(this);
    }
    model = newModel;
    if (newModel != null)
    {
      newModel.addListDataListener(this);
    }
    invokeUI("setModel", new Object[0]);
  }

  @Override
  public void contentsChanged(Object source, int index0, int index1)
  {
    invokeUI("contentsChanged", new Object[] {index0, index1});
  }

  @Override
  public void intervalAdded(Object source, int index0, int index1)
  {
    invokeUI("intervalAdded", new Object[] {index0, index1});
  }

  @Override
  public void intervalRemoved(Object source, int index0, int index1)
  {
    invokeUI("intervalRemoved", new Object[] {index0, index1});
  }

  public IComboBoxCellRenderer getRenderer() { return renderer; }
  public void setRenderer(IComboBoxCellRenderer renderer) { this.renderer = renderer; }
  public boolean isEditable() { return editable; }
  public void setEditable(boolean editable) { this.editable = editable; setStateUI("editable", editable); }

  public Object getSelectedItem()
  {
    return model.getSelectedItem();
  }

  public void setSelectedItem(Object item)
  {
    model.setSelectedItem(item);
  }

  public int getSelectedIndex()
  {
    Object selected = model.getSelectedItem();
    for (int index = 0; index < model.getSize(); index++)
    {
      if (java.util.Objects.equals(model.getElementAt(index), selected))
      {
        return index;
      }
    }
    return -1;
  }

  public void setSelectedIndex(int index)
  {
    setSelectedItem(index < 0 ? null : model.getElementAt(index));
  }

  public int getItemCount()
  {
    return model.getSize();
  }

  public void addActionListener(IActionListener listener)
  {
    addListener(IActionListener.class, listener);
  }

  public void removeActionListener(IActionListener listener)
  {
    removeListener(IActionListener.class, listener);
  }

  /** the user chose the item at the index */
  protected void handleSelection(int index)
  {
    setSelectedIndex(index);
    ActionEvent event = new ActionEvent(this, "comboBoxChanged", 0);
    distributeToListeners(IActionListener.class, l -> l.actionPerformed(event));
  }

  /** a combo box editing cells takes the model, renderer, editability and colors of the other one */
  @Override
  public void copyAttributes(ICellComponent source)
  {
    if (source instanceof ULCComboBox box)
    {
      setModel(box.getModel());
      setRenderer(box.getRenderer());
      setEditable(box.isEditable());
      setBackground(box.getBackground());
      setForeground(box.getForeground());
      setFont(box.getFont());
    }
  }

  @Override
  public boolean areAttributesEqual(ICellComponent component)
  {
    return component instanceof ULCComboBox box && getModel() == box.getModel() && getRenderer() == box.getRenderer()
            && isEditable() == box.isEditable() && Objects.equals(getBackground(), box.getBackground())
            && Objects.equals(getForeground(), box.getForeground()) && Objects.equals(getFont(), box.getFont());
  }

  @Override
  public int attributesHashCode()
  {
    return Objects.hash(System.identityHashCode(getModel()), System.identityHashCode(getRenderer()), isEditable(),
            getBackground(), getForeground(), getFont());
  }
}
