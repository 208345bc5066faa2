/*
 * Renders tree cells by keeping the colors and opacity a caller sets, which the overridden public
 * setters record in fForeground, fBackground and fOpaque, apart from the colors written per render
 * through the super setters. Each call restores the values saved by the previous selected render,
 * runs the base rendering, and then applies either the look-and-feel selection colors or the
 * caller's or tree's colors. It drops opacity when the background matches an opaque tree's
 * background, then layers the configured selection styles. The even/odd row setters do nothing.
 */
package ch.veltavan.ivy.richdialog.widgets.components.renderers;

import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.IIvyStyleableCellRenderer;
import ch.veltavan.ivy.ulc.server.ULCYDefaultTreeCellRenderer;

import com.solvozo.base.application.ClientContext;
import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCTree;
import com.solvozo.base.application.tree.ITreeModel;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;

public class DefaultIvyTreeCellRenderer extends ULCYDefaultTreeCellRenderer implements
        IIvyStyleableCellRenderer
{

  private static final long serialVersionUID = 5272601842068014172L;

  private Color selectionForegroundColor;

  private Color selectionBackgroundColor;

  private Font selectionFont;

  private ITreeModel fTreeModel;

  /**
   * These hold the values replaced by selection styles during the last call. Null means there is
   * nothing to restore.
   */
  private Color fOriginalBackground = null;
  private Color fOriginalForeground = null;
  private Font fOriginalFont = null;

  /**
   * Written only through the public setForeground, setBackground and setOpaque overrides.
   * Per-render changes go through super so they never overwrite these caller settings.
   */
  private boolean fOpaque;
  private Color fBackground;
  private Color fForeground;

  public DefaultIvyTreeCellRenderer(ITreeModel model)
  {
    assert (model != null) : "Parameter model must not be null";
    fTreeModel = model;
  }

  @Override
  public IRendererComponent getTreeCellRendererComponent(ULCTree tree, Object value,
          boolean isSelected, boolean isExpanded, boolean isLeaf, boolean hasFocus)
  {
    // Restoring before the base rendering undoes the previous selected cell's overrides on this
    // reused instance.
    applyOriginalBackground();
    applyOriginalForeground();
    applyOriginalFont();

    super.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, isLeaf, hasFocus);

    //Default forground
    if (isSelected)
    {
      // Selected cells start from the look-and-feel tree selection colors, and configured
      // selection styles may replace them below.
      super.setForeground(ClientContext.getColor("Tree.selectionForeground"));
      super.setBackground(ClientContext.getColor("Tree.selectionBackground"));
    }
    else
    {
      // Unselected cells use the color set by the caller, falling back to the tree's own color
      // when the caller set none.
      super.setForeground(getRendererForeground(tree));
      super.setBackground(this.getRendererBackground(tree));
    }

    // For example, an opaque tree with a white background and a white cell background makes the
    // cell non-opaque, so the tree's painting shows through. Otherwise opacity follows the
    // caller's fOpaque.
    boolean removeBackground = this.getBackground() != null && this.getBackground().equals(tree.getBackground()) && tree.isOpaque();
    super.setOpaque(!removeBackground && fOpaque);

    Color bg = null;
    Color fg = null;
    Font font = null;

    if (isSelected)
    {
      bg = selectionBackgroundColor;
      fg = selectionForegroundColor;
      font = selectionFont;
    }

    if (bg != null)
    {
      // Saved through getBackground before overwriting, so the next call can restore it. The
      // override goes through super so fBackground keeps the caller's color.
      this.fOriginalBackground = this.getBackground();
      super.setBackground(bg);
      // This goes through the super setOpaque, so the caller's opacity in fOpaque is kept.
      super.setOpaque(true);
    }
    if (fg != null)
    {
      this.fOriginalForeground = this.getForeground();
      super.setForeground(fg);
    }
    if (font != null)
    {
      this.fOriginalFont = this.getFont();
      this.setFont(font);
    }

    // Remove any icon left over from a previous rendering
    this.setIcon(null);

    return this;
  }

  private Color getRendererBackground(ULCTree tree)
  {
    // The caller's background takes precedence, with the tree's background as the fallback.
    return this.fBackground != null ? this.fBackground : tree.getBackground();
  }

  private Color getRendererForeground(ULCTree tree)
  {
    return this.fForeground != null ? this.fForeground : tree.getForeground();
  }

  private void applyOriginalFont()
  {
    if (fOriginalFont != null)
    {
      this.setFont(fOriginalFont);
      fOriginalFont = null;
    }
  }

  private void applyOriginalForeground()
  {
    if (fOriginalForeground != null)
    {
      super.setForeground(fOriginalForeground);
      fOriginalForeground = null;
    }
  }

  private void applyOriginalBackground()
  {
    if (fOriginalBackground != null)
    {
      super.setBackground(fOriginalBackground);
      fOriginalBackground = null;
    }
  }

  @Override
  public void setForeground(Color c)
  {
    // Updates the displayed color and records it as the caller's choice. Rendering uses this
    // recorded color for unselected cells.
    super.setForeground(c);
    this.fForeground = c;
  }

  @Override
  public void setBackground(Color c)
  {
    super.setBackground(c);
    this.fBackground = c;
  }

  @Override
  public void setOpaque(boolean isOpaque)
  {
    // Records the caller's opacity, which rendering combines with the background check through
    // fOpaque.
    super.setOpaque(isOpaque);
    fOpaque = isOpaque;
  }

  @Override
  public void setSelectionForegroundColor(Color c)
  {
    selectionForegroundColor = c;
  }

  @Override
  public void setSelectionBackgroundColor(Color c)
  {
    selectionBackgroundColor = c;
  }

  /**
   * Row parity styling does not apply to this renderer, so all even/odd setters store nothing.
   */
  @Override
  public void setEvenRowBackgroundColor(Color c)
  {
    // do nothing
  }

  @Override
  public void setEvenRowForegroundColor(Color c)
  {
    // do nothing
  }

  @Override
  public void setOddRowBackgroundColor(Color c)
  {
    // do nothing
  }

  @Override
  public void setOddRowForegroundColor(Color c)
  {
    // do nothing
  }

  @Override
  public void setOddRowFont(Font f)
  {
    //do nothing
  }

  @Override
  public void setEvenRowFont(Font f)
  {
    // do nothing
  }

  @Override
  public void setSelectionFont(Font f)
  {
    selectionFont = f;
  }

  protected ITreeModel getTreeModel()
  {
    return this.fTreeModel;
  }

  /**
   * Replaces the model without the constructor's null assertion.
   */
  public void setTreeModel(ITreeModel model)
  {
    this.fTreeModel = model;
  }

}
