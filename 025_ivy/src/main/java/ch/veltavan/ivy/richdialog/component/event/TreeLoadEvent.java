package ch.veltavan.ivy.richdialog.component.event;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.Tree;

import java.util.EventObject;

/**
 * <p>
 * Tree load event that gets thrown in case a tree node needs to get loaded.
 * </p>
 */
@PublicAPI
public class TreeLoadEvent extends EventObject {

  private static final long serialVersionUID = 1L;

  private Tree node;

  /**
   * The node is stored as passed, with no null check, and getTreeNode returns it unchanged.
   */
  public TreeLoadEvent(Object _source, Tree _node) {
    super(_source);
    this.node = _node;
  }

  @PublicAPI(IvyScriptVisibility.NOVICE)
  public Tree getTreeNode() {
    return this.node;
  }
}
