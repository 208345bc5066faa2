package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.ULCTree;
import com.solvozo.base.application.tree.ITreeModel;

/**
 * Server half of the rich dialog tree (client: UIYTree).
 */
public class ULCYTree extends ULCTree
{
  private static final long serialVersionUID = 1L;

  public ULCYTree()
  {
    super();
  }

  public ULCYTree(ITreeModel model)
  {
    super(model);
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYTree";
  }
}
