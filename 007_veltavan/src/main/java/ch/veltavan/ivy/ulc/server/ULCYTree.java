/*
 * Server half of the rich dialog tree. Each constructor passes its model, root node, list, map or
 * array unchanged to ULCTree. The class only changes the client class it names.
 */
package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.ULCTree;
import com.solvozo.base.application.tree.ITreeModel;
import com.solvozo.base.application.tree.ITreeNode;

import java.util.List;
import java.util.Map;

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

  public ULCYTree(ITreeNode root)
  {
    super(root);
  }

  public ULCYTree(List<?> children)
  {
    super(children);
  }

  public ULCYTree(Map<?, ?> values)
  {
    super(values);
  }

  public ULCYTree(Object[] values)
  {
    super(values);
  }

  @Override
  protected String typeString()
  {
    // The name of the client class that is built for this tree; it must match the client half.
    return "ch.veltavan.ivy.ulc.client.UIYTree";
  }
}
