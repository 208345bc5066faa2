package ch.veltavan.ivy.guiComponents.swt.viewers;

import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.TreePath;

/**
 * An extension of TreePath label provider that shows tooltips.
 */
public interface IToolTipTreePathLabelProvider  extends ITreePathLabelProvider
{
  /**
   * Gets tooltip of the <code>treePath</code> item.
   * @param treePath which want to get the tooltip text.
   * @return the tooltip text of the <code>treePath</code>.
   */
  String getToolTipText(TreePath treePath);
}
