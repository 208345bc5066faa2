package ch.veltavan.ulc.vwidget.server;

import com.solvozo.base.application.ULCTableTree;
import com.solvozo.base.application.tabletree.ITableTreeModel;

/**
 * Server half of the table tree of the widget library.
 */
public class ULCVTableTree extends ULCTableTree
{
  private static final long serialVersionUID = 1L;

  public ULCVTableTree()
  {
    super();
  }

  public ULCVTableTree(ITableTreeModel model)
  {
    super(model);
  }
}
