// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

import com.solvozo.base.client.util.IEnablingSource;
import com.solvozo.base.client.util.IEnablingTarget;

/** Client half of a check box; it enables its targets while it is selected, and renders and edits boolean cells. */
public class UICheckBox extends UIToggleButton implements IEnablingSource, IRendererComponent, IEditorComponent
{
  private final List<IEnablingTarget> enablingTargets = new ArrayList<>();

  /** the swing check box of a client check box */
  public static class BasicCheckBox extends JCheckBox implements IComponentTemplate
  {
    private static final long serialVersionUID = 1L;

    private final UICheckBox owner;

    public BasicCheckBox(UICheckBox owner)
    {
      this.owner = owner;
    }

    @Override
    public UICheckBox getUIComponent()
    {
      return owner;
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new BasicCheckBox(this);
  }

  @Override
  protected void postInitializeState()
  {
    super.postInitializeState();
    getBasicAbstractButton().addItemListener(event -> {
      for (IEnablingTarget target : getEnablingTargets())
      {
        target.setEnabled(isEnabling());
      }
    });
  }

  @Override
  public boolean isEnabling()
  {
    return isSelected();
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

  public BasicCheckBox getBasicCheckBox()
  {
    return (BasicCheckBox) getBasicObject();
  }

  /** shows the value (Boolean.TRUE: selected) in the colors of the table */
  public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected,
          boolean hasFocus, int row, int column)
  {
    JCheckBox box = getBasicCheckBox();
    box.setSelected(Boolean.TRUE.equals(value));
    box.setOpaque(true);
    box.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
    box.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
    box.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    return box;
  }

  @Override
  public javax.swing.table.TableCellRenderer getTableCellRenderer()
  {
    return this::getTableCellRendererComponent;
  }

  @Override
  public com.solvozo.base.client.tabletree.TableTreeCellRenderer getTableTreeCellRenderer()
  {
    return (tableTree, value, selected, hasFocus, expanded, leaf, node, row, column) -> getTableCellRendererComponent(
            tableTree.getBasicTable(), value, selected, hasFocus, row, column);
  }

  @Override
  public javax.swing.tree.TreeCellRenderer getTreeCellRenderer()
  {
    return (tree, value, selected, expanded, leaf, row, hasFocus) -> {
      JCheckBox box = getBasicCheckBox();
      box.setSelected(Boolean.TRUE.equals(value));
      return box;
    };
  }

  @Override
  public javax.swing.ListCellRenderer<?> getListCellRenderer()
  {
    return (javax.swing.ListCellRenderer<Object>) (list, value, index, isSelected, hasFocus) -> {
      JCheckBox box = getBasicCheckBox();
      box.setSelected(Boolean.TRUE.equals(value));
      box.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
      return box;
    };
  }

  @Override
  public javax.swing.table.TableCellEditor getTableCellEditor()
  {
    return new javax.swing.DefaultCellEditor(getBasicCheckBox());
  }

  @Override
  public com.solvozo.base.client.tabletree.TableTreeCellEditor getTableTreeCellEditor()
  {
    return new TableTreeCheckBoxEditor(getBasicCheckBox());
  }

  @Override
  public javax.swing.tree.TreeCellEditor getTreeCellEditor()
  {
    return new javax.swing.DefaultCellEditor(getBasicCheckBox());
  }

  /** @throws UnsupportedOperationException always: a check box cannot edit the value of a combo box */
  @Override
  public javax.swing.ComboBoxEditor getComboBoxEditor()
  {
    throw new UnsupportedOperationException("A check box cannot edit the value of a combo box");
  }

  private static final class TableTreeCheckBoxEditor extends javax.swing.DefaultCellEditor
          implements com.solvozo.base.client.tabletree.TableTreeCellEditor
  {
    private static final long serialVersionUID = 1L;

    private TableTreeCheckBoxEditor(JCheckBox box)
    {
      super(box);
    }
  }
}
