// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.solvozo.base.application.event.IListSelectionListener;
import com.solvozo.base.application.util.Color;

/** A list over a list model with a selection and a cell renderer. */
public class ULCList extends ULCComponent implements IListDataListener
{
  private static final long serialVersionUID = 1L;

  private IListModel model;
  private final ULCListSelectionModel selectionModel = new ULCListSelectionModel(this);
  private IListCellRenderer cellRenderer = new DefaultListCellRenderer();
  private Color selectionBackground;
  private Color selectionForeground;
  private int visibleRowCount = 8;

  public ULCList()
  {
    this(new DefaultListModel());
  }

  public ULCList(IListModel model)
  {
    setModel(model);
  }

  public ULCList(Object[] listData)
  {
    this(new DefaultListModel(listData));
  }

  public ULCList(java.util.List<?> listData)
  {
    this(new DefaultListModel(listData.toArray()));
  }

  public IListModel getModel()
  {
    return model;
  }

  public void setModel(IListModel newModel)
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
    selectionModel.clearSelection();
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
    selectionModel.removeSelectionInterval(index0, index1);
    invokeUI("intervalRemoved", new Object[] {index0, index1});
  }

  public ULCListSelectionModel getSelectionModel() { return selectionModel; }
  public IListCellRenderer getCellRenderer() { return cellRenderer; }
  public void setCellRenderer(IListCellRenderer renderer) { cellRenderer = renderer; }
  public Color getSelectionBackground() { return selectionBackground; }
  public void setSelectionBackground(Color color) { selectionBackground = color; setStateUI("selectionBackground", color); }
  public Color getSelectionForeground() { return selectionForeground; }
  public int getVisibleRowCount() { return visibleRowCount; }
  public void setSelectionMode(int mode) { selectionModel.setSelectionMode(mode); setStateUI("selectionMode", mode); }

  /** renders the elements at the indices and sends the renderer components to the client */
  protected void requestCellRendererComponents(int[] indices)
  {
    Object[] components = new Object[indices.length];
    for (int pos = 0; pos < indices.length; pos++)
    {
      components[pos] = cellRenderer.getListCellRendererComponent(this, model.getElementAt(indices[pos]),
              selectionModel.isSelectedIndex(indices[pos]), false, indices[pos]);
    }
    invokeUI("setCellRendererComponents", new Object[] {indices, components});
  }

  public int getSelectedIndex()
  {
    return selectionModel.getMinSelectionIndex();
  }

  public int[] getSelectedIndices()
  {
    return selectionModel.getSelectedIndices();
  }

  public void setSelectedIndex(int index)
  {
    setSelectedIndices(index < 0 ? new int[0] : new int[] {index});
  }

  public void setSelectedIndices(int[] indices)
  {
    selectionModel.setSelectedIndices(indices);
    invokeUI("setSelectedIndices", new Object[] {indices});
  }

  /** the selected elements */
  public Object[] getSelectedValues()
  {
    List<Object> values = new ArrayList<>();
    for (int index : getSelectedIndices())
    {
      if (index < model.getSize())
      {
        values.add(model.getElementAt(index));
      }
    }
    return values.toArray();
  }

  public Object getSelectedValue()
  {
    int index = getSelectedIndex();
    return index < 0 || index >= model.getSize() ? null : model.getElementAt(index);
  }

  /** selects the first element equal to the value */
  public void setSelectedValue(Object value, boolean shouldScroll)
  {
    for (int index = 0; index < model.getSize(); index++)
    {
      if (java.util.Objects.equals(model.getElementAt(index), value))
      {
        setSelectedIndex(index);
        if (shouldScroll)
        {
          invokeUI("ensureIndexIsVisible", new Object[] {index});
        }
        return;
      }
    }
  }

  public void clearSelection()
  {
    setSelectedIndices(new int[0]);
  }

  public void addListSelectionListener(IListSelectionListener listener)
  {
    selectionModel.addListSelectionListener(listener);
  }

  public void removeListSelectionListener(IListSelectionListener listener)
  {
    selectionModel.removeListSelectionListener(listener);
  }

  /** the client changed the selection */
  protected void handleSelection(int[] indices)
  {
    selectionModel.setSelectedIndices(indices == null ? new int[0] : Arrays.copyOf(indices, indices.length));
  }
}
