// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;

import com.solvozo.base.client.datatype.IDataType;
import com.solvozo.base.client.tabletree.JTableTree;

/** Client half of a label; as renderer it shows the value converted by its data type. */
public class UILabel extends UIComponent implements IRendererComponent
{
  protected IDataType fDataType;

  /** the swing label of a client label */
  public static class BasicLabel extends JLabel implements IComponentTemplate
  {
    private static final long serialVersionUID = 1L;

    private final UILabel owner;
    private boolean template;

    public BasicLabel(UILabel owner)
    {
      this.owner = owner;
    }

    /** a template label only paints cells (e.g. as renderer), like a swing cell renderer it skips revalidation and repaints */
    public void setIsTemplate(boolean template)
    {
      this.template = template;
    }

    public boolean isTemplate()
    {
      return template;
    }

    @Override
    public void revalidate()
    {
      if (!template)
      {
        super.revalidate();
      }
    }

    @Override
    public void repaint(long tm, int x, int y, int width, int height)
    {
      if (!template)
      {
        super.repaint(tm, x, y, width, height);
      }
    }

    @Override
    public UILabel getUIComponent()
    {
      return owner;
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new BasicLabel(this);
  }

  public BasicLabel getBasicLabel()
  {
    return (BasicLabel) getBasicObject();
  }

  public void setDataType(IDataType dataType)
  {
    fDataType = dataType;
  }

  public IDataType getDataType()
  {
    return fDataType;
  }

  public void setText(String text)
  {
    getBasicLabel().setText(text);
  }

  public String getText()
  {
    return getBasicLabel().getText();
  }

  /** shows the value converted by the data type (or its text) */
  public void setValue(Object value)
  {
    if (value instanceof Icon icon)
    {
      getBasicLabel().setIcon(icon);
      getBasicLabel().setText(null);
      return;
    }
    setText(fDataType != null ? fDataType.convertToString(value, false) : value == null ? "" : value.toString());
  }

  public void setValue(String value)
  {
    setValue((Object) value);
  }

  public void setIcon(Icon icon)
  {
    getBasicLabel().setIcon(icon);
  }

  /** request of the server: the icon's client half */
  public void setIcon(UIIcon icon)
  {
    setIcon(icon == null ? null : (Icon) icon.getBasicIcon());
  }

  public void setVerticalAlignment(int alignment)
  {
    getBasicLabel().setVerticalAlignment(alignment);
  }

  public void setVerticalTextPosition(int position)
  {
    getBasicLabel().setVerticalTextPosition(position);
  }

  public void setFont(Font font)
  {
    getBasicLabel().setFont(font);
  }

  public void setForeground(Color color)
  {
    getBasicLabel().setForeground(color);
  }

  public void setBackground(Color color)
  {
    getBasicLabel().setBackground(color);
  }

  public int getHorizontalAlignment()
  {
    return getBasicLabel().getHorizontalAlignment();
  }

  public void setHorizontalAlignment(int alignment)
  {
    getBasicLabel().setHorizontalAlignment(alignment);
  }

  public void setPreferredSize(Dimension size)
  {
    getBasicLabel().setPreferredSize(size);
  }

  public void setMinimumSize(Dimension size)
  {
    getBasicLabel().setMinimumSize(size);
  }

  public String getToolTipText()
  {
    return getBasicLabel().getToolTipText();
  }

  public void setToolTipText(String text)
  {
    getBasicLabel().setToolTipText(text);
  }

  private Component render(Object value, boolean selected, Color selectedBackground, Color selectedForeground,
          Color background, Color foreground)
  {
    setValue(value);
    getBasicLabel().setOpaque(selected);
    if (selected)
    {
      getBasicLabel().setBackground(selectedBackground);
      getBasicLabel().setForeground(selectedForeground);
    }
    else
    {
      getBasicLabel().setBackground(background);
      getBasicLabel().setForeground(foreground);
    }
    return getBasicLabel();
  }

  @Override
  public javax.swing.table.TableCellRenderer getTableCellRenderer()
  {
    return this::getTableCellRendererComponent;
  }

  @Override
  public com.solvozo.base.client.tabletree.TableTreeCellRenderer getTableTreeCellRenderer()
  {
    return this::getTableTreeCellRendererComponent;
  }

  @Override
  public javax.swing.tree.TreeCellRenderer getTreeCellRenderer()
  {
    return this::getTreeCellRendererComponent;
  }

  @Override
  public javax.swing.ListCellRenderer<?> getListCellRenderer()
  {
    return this::getListCellRendererComponent;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
          int row, int column)
  {
    return render(value, isSelected, table.getSelectionBackground(), table.getSelectionForeground(),
            table.getBackground(), table.getForeground());
  }

  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
          boolean hasFocus)
  {
    return render(value, isSelected, list.getSelectionBackground(), list.getSelectionForeground(),
            list.getBackground(), list.getForeground());
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
          boolean leaf, int row, boolean hasFocus)
  {
    return render(value, selected, javax.swing.UIManager.getColor("Tree.selectionBackground"),
            javax.swing.UIManager.getColor("Tree.selectionForeground"), tree.getBackground(), tree.getForeground());
  }

  public Component getTableTreeCellRendererComponent(JTableTree tableTree, Object value, boolean selected,
          boolean hasFocus, boolean expanded, boolean leaf, Object node, int row, int column)
  {
    JTable table = tableTree.getBasicTable();
    return render(value, selected, table.getSelectionBackground(), table.getSelectionForeground(),
            table.getBackground(), table.getForeground());
  }
}
