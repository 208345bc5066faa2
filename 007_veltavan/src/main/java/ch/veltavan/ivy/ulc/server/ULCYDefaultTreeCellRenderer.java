package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.DefaultCellRendererLabel;
import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCTree;
import com.solvozo.base.application.tree.ITreeCellRenderer;

/**
 * Renders a node of a rich dialog tree as a label that shows the node's text (client:
 * UIYDefaultTreeCellRenderer), in the tree's colors and font.
 */
public class ULCYDefaultTreeCellRenderer extends DefaultCellRendererLabel implements ITreeCellRenderer
{
  private static final long serialVersionUID = 1L;

  @Override
  public IRendererComponent getTreeCellRendererComponent(ULCTree tree, Object value, boolean selected,
          boolean expanded, boolean leaf, boolean hasFocus)
  {
    renderColors(selected, null, null, tree.getBackground(), tree.getForeground(), tree.getFont());
    setValue(value);
    return this;
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYDefaultTreeCellRenderer";
  }
}
