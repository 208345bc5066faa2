/*
 * Tree model operations: delivering a path-and-event pair, the same type
 * AbstractTreeChangeListener caches, reporting a changed subtree structure, loading from a script
 * Tree, and loading children below a path.
 */
package ch.veltavan.ivy.richdialog.widgets.components.models;

import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.ivy.scripting.objects.util.TreeChangedEvent;
import ch.veltavan.util.Pair;

import com.solvozo.base.application.tree.TreePath;

public interface ITreeModelImpl
{
  public abstract void fireEvent(Pair<TreePath, TreeChangedEvent> event);

  public abstract void nodeStructureChanged(TreePath path);

  public abstract void fireTreeLoadEvent(Tree scriptTree);

  public abstract void loadChildren(TreePath treePath);
}
