/*
 * Provides a drop-down toolbar button whose menu filters the runtime log view. The menu holds a
 * user-logs check box and one radio entry per log level. The menu is built lazily on the first
 * getMenu call, separately for the toolbar and for a popup parent. Both menus share one list of
 * action objects. dispose releases only the menus, so menus rebuilt later reuse the same actions.
 * Selecting an entry calls back into the view, which does the filtering.
 */
package ch.veltavan.ivy.designer.engine.ui.runtimelog.actions;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.engine.ui.runtimelog.RuntimeLogView;
import ch.veltavan.swt.icons.IconFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Filter logs action.
 */
public class FilterAction extends Action implements IMenuCreator
{
  private final RuntimeLogView fRuntimeLogView;
  /**
   * Each menu is created on the first matching getMenu call and kept until dispose.
   */
  private Menu fMenuToolbar;
  private Menu fMenuPopup;
  
  /**
   * Filled once by createActions and never cleared. The same Action instances therefore back both
   * menus and keep their checked state across menu rebuilds.
   */
  private final List<Action> actions = new ArrayList<>();

  public FilterAction(RuntimeLogView runtimeLogView)
  {
    super("Filter logs", AS_DROP_DOWN_MENU);
    setImageDescriptor(ImageDescriptor.createFromImage(IconFactory.get().getFilter(Size.SIZE_16)));
    setToolTipText("Filter logs on level or category");
    fRuntimeLogView = runtimeLogView;
    setMenuCreator(this);
  }

  @Override
  public void dispose()
  {
    if (fMenuToolbar != null)
    {
      fMenuToolbar.dispose();
      fMenuToolbar = null;
    }

    if (fMenuPopup != null)
    {
      fMenuPopup.dispose();
      fMenuPopup = null;
    }
  }

  @Override
  public Menu getMenu(Control parent)
  {
    if (fMenuToolbar == null)
    {
      fMenuToolbar = new Menu(parent);
      addEntries(fMenuToolbar);
    }
    return fMenuToolbar;
  }

  @Override
  public Menu getMenu(Menu parent)
  {
    if (fMenuPopup == null)
    {
      fMenuPopup = new Menu(parent);
      addEntries(fMenuPopup);
    }
    return fMenuPopup;
  }

  private void addEntries(Menu menu)
  {
    // A menu that already has items is left alone, so repeated calls never duplicate entries.
    if (menu.getItemCount() == 0)
    {
      createActions();
      fillMenu(menu);
    }
  }

  private void createActions()
  {
    // The guard stops a second menu from creating a second set of actions; it fills from the
    // existing list.
    if (actions.isEmpty())
    {
      actions.add(new FilterUserLogsAction(fRuntimeLogView));
      actions.add(createLevelAction(Level.DEBUG, IconFactory.get().getScrewDriver(Size.SIZE_16)));
      Image infoImg = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_INFO_TSK);
      actions.add(createLevelAction(Level.INFO, infoImg));
      Image warnImg = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK);
      actions.add(createLevelAction(Level.WARN, warnImg));
      Image errorImg = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
      actions.add(createLevelAction(Level.ERROR, errorImg));
      actions.add(createLevelAction(Level.FATAL, IconFactory.get().getBomb(Size.SIZE_16)));
    }
  }

  private void fillMenu(Menu menu)
  {
    for (Action action : actions)
    {
      // An index of -1 appends, so items appear in list order: user logs, then DEBUG through
      // FATAL.
      new ActionContributionItem(action).fill(menu, -1);
    }
    // Index 1 places the separator after the first item, the user-logs check box, and above the
    // five consecutive level radio items.
    new Separator().fill(menu, 1);
  }

  private Action createLevelAction(Level level, Image image)
  {
    FilterLevelAction filterLevelAction = new FilterLevelAction(level, image);
    // The initial radio state is read from the view only once, when the action is created. After
    // that, only the radio clicks themselves change it.
    filterLevelAction.setChecked(fRuntimeLogView.getThresholdLevel() == level);
    return filterLevelAction;
  }

  private class FilterLevelAction extends Action
  {
    private final Level fLevel;

    private FilterLevelAction(Level level, Image image)
    {
      super(level.toString(), AS_RADIO_BUTTON);
      fLevel = level;
      setImageDescriptor(ImageDescriptor.createFromImage(image));
      setToolTipText("Filter logs on level " + level.toString());
    }

    @Override
    public void run()
    {
      // Passes the chosen level to the view as its threshold.
      fRuntimeLogView.setThresholdLevel(fLevel);
    }
  }
}
