package ch.veltavan.ivy.designer.library.ui.graph.menu;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * A tool bar action with a drop down menu. The menu is built anew each time it opens, from the
 * actions that {@link #createMenuActions()} returns; subclasses may add more items to it.
 */
public abstract class MenuCreatorAdapter extends Action implements IMenuCreator
{
  private Menu menu;

  protected MenuCreatorAdapter()
  {
    super("", AS_DROP_DOWN_MENU);
    setMenuCreator(this);
  }

  /**
   * The actions shown in the menu, in menu order. None by default.
   */
  protected List<? extends IAction> createMenuActions()
  {
    return List.of();
  }

  @Override
  public Menu getMenu(Control parent)
  {
    dispose();
    menu = new Menu(parent);
    fill(menu);
    return menu;
  }

  @Override
  public Menu getMenu(Menu parent)
  {
    dispose();
    menu = new Menu(parent);
    fill(menu);
    return menu;
  }

  private void fill(Menu newMenu)
  {
    for (IAction action : createMenuActions())
    {
      new ActionContributionItem(action).fill(newMenu, -1);
    }
  }

  @Override
  public void dispose()
  {
    if (menu != null && !menu.isDisposed())
    {
      menu.dispose();
    }
    menu = null;
  }
}
