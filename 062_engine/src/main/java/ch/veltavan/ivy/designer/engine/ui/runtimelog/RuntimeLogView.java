/*
 * Shows the entries of the "default" runtime log in a table with a level-icon column and five text
 * columns. The view listens to the log: each added entry or clear is queued onto the display
 * thread with asyncExec, where the table is updated, the view may be brought to the front and
 * scrolled, and the part name and title icon are recomputed. A viewer filter hides rows below a
 * minimum level or outside an optional category, and changing either setting resets the input so
 * every row is filtered again. The scroll-lock and show-on-change flags are read from the memento
 * in init, before createPartControl runs, and written back in saveState.
 */
package ch.veltavan.ivy.designer.engine.ui.runtimelog;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.icons.Size;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.designer.engine.ui.EngineUIPlugin;
import ch.veltavan.ivy.designer.engine.ui.runtimelog.actions.ClearAction;
import ch.veltavan.ivy.designer.engine.ui.runtimelog.actions.FilterAction;
import ch.veltavan.ivy.designer.engine.ui.runtimelog.actions.GoToProcessElementAction;
import ch.veltavan.ivy.designer.engine.ui.runtimelog.actions.ScrollLockAction;
import ch.veltavan.ivy.designer.engine.ui.runtimelog.actions.ShowDetailAction;
import ch.veltavan.ivy.designer.engine.ui.runtimelog.actions.ShowLogOnChangeAction;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.runtime.log.RuntimeLog;
import ch.veltavan.ivy.runtime.log.RuntimeLogEntry;
import ch.veltavan.ivy.runtime.log.RuntimeLogFactory;
import ch.veltavan.ivy.runtime.log.RuntimeLogListener;
import ch.veltavan.swt.icons.IconFactory;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.Strings;
import org.apache.logging.log4j.Level;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.search2.internal.ui.basic.views.TableViewerNavigator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class RuntimeLogView extends ViewPart implements RuntimeLogListener
{
  public static final String ID = "ch.veltavan.ivy.designer.engine.ui.engineRuntimeLogView";
  /**
   * Memento keys for the two toolbar toggles; init and saveState must use the same keys.
   */
  private static final String SCROLL_LOCK_ID = "scrollLock";
  private static final String SHOW_LOG_ON_CHANGE_ID = "showLogOnChange";
  private TableViewer viewer;
  private RuntimeLogViewerFilter viewerFilter;
  private RuntimeLog runtimeLog;
  private ShowDetailAction showDetailAction;
  private IAction gotoElementAction;
  private IAction clearAction;
  private IAction filterAction;
  private IAction scrollLockAction;
  private IAction showLogOnChangeAction;
  /**
   * These defaults stay in effect when no memento exists or a key is absent from it.
   */
  private boolean scrollLock = false;
  private boolean showLogOnChange = true;
  /**
   * The three title images are built in createTitleImages and disposed in dispose; the warn and
   * error images are the default icon with a decoration overlay.
   */
  private Image defaultTitleImage;
  private Image warnTitleImage;
  private Image errorTitleImage;

  /**
   * Hides entries below thresholdLevel and, when a category is set, entries of any other category;
   * a null category means every category is shown.
   */
  private static class RuntimeLogViewerFilter extends ViewerFilter
  {
    private RuntimeLogCategory filterCategory = null;
    private Level thresholdLevel = Level.DEBUG;

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
      if(element instanceof RuntimeLogEntry)
      {
        Level level = ((RuntimeLogEntry)element).getLevel();
        // Log4j's isMoreSpecificThan is true for the same level or a more severe one. With a WARN
        // threshold an INFO entry is hidden and an ERROR entry passes; with the default DEBUG
        // threshold only TRACE is hidden.
        if(!level.isMoreSpecificThan(thresholdLevel))
        {
          return false;
        }
        if(filterCategory != null)
        {
          String category = ((RuntimeLogEntry)element).getCategory();
          // The category must equal the logger postfix exactly, so an entry whose category is null
          // never matches a set filter.
          return filterCategory.getLoggerPostFix().equals(category);
        }
      }
      // Elements that are not log entries are never filtered out.
      return true;
    }

    public void setFilter(RuntimeLogCategory category)
    {
      filterCategory = category;
    }
    
    public void setThresholdLevel(Level thresholdLevel)
    {
      this.thresholdLevel = thresholdLevel;
    }
    
    public Level getThresholdLevel()
    {
      return thresholdLevel;
    }
  }

  /**
   * Expects the viewer input to be a RuntimeLog and hands the viewer an array copy of its entries
   * each time rows are rebuilt.
   */
  private static class RuntimeLogViewContentProvider implements IStructuredContentProvider
  {
    @Override
    public void dispose()
    {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
    }

    @Override
    public Object[] getElements(Object inputElement)
    {
      return ((RuntimeLog)inputElement).getEntries().toArray();
    }
  }

  private class RuntimeLogViewLabelProvider extends LabelProvider implements ITableLabelProvider
  {
    /**
     * Index 0 is the icon-only column, and indices 1 to 5 follow the column order built in
     * createPartControl. Any other index yields an empty string.
     */
    @Override
    public String getColumnText(Object row, int index)
    {
      RuntimeLogEntry entry = (RuntimeLogEntry) row;
      switch (index)
      {
        case 1:
          return entry.getRequest();
        case 2:
          return entry.getProjectName();
        case 3:
          return entry.getUserReadableProcessElement();
        case 4:
          return entry.getCategory();
        case 5:
          // Line breaks are replaced with spaces so a multi-line message stays on one table row.
          return Strings.CS.replace(entry.getMessage(),"\n"," ");
      }
      return "";
    }

    @Override
    public Image getColumnImage(Object row, int index)
    {
      // Levels are compared by identity with the Log4j constants: DEBUG gets a screwdriver, INFO,
      // WARN and ERROR get the workbench task icons, and FATAL gets a bomb. Any other level, such
      // as TRACE, gets no icon.
      if (index == 0)
      {
        try
        {
          Level level = ((RuntimeLogEntry) row).getLevel();
          if (level == Level.DEBUG)
          {
            return IconFactory.get(getSite().getShell().getDisplay()).getScrewDriver(Size.SIZE_16);
          }
          else if (level == Level.INFO) 
          {
            return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_INFO_TSK);
          } 
          else if (level == Level.WARN) 
          {
            return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK);
          } 
          else if (level == Level.ERROR) 
          {
            return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
          }
          else if (level == Level.FATAL)
          {
            return IconFactory.get(getSite().getShell().getDisplay()).getBomb(Size.SIZE_16);
          }
          return null;
        }
        catch(Exception ex)
        {
        }
      }
      return null;
    }
  }

  @Override
  public void createPartControl(Composite parent)
  {
    createTitleImages();
    
    runtimeLog = RuntimeLogFactory.instance("default");

    // SWT.SINGLE lets at most one row be selected, which is the entry the detail and go-to actions
    // work on.
    viewer = new TableViewer(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
    parent.addHelpListener(e -> DesignerHelp.debugging());
    Table table = viewer.getTable();

    table.setLinesVisible(true);
    table.setHeaderVisible(true);

    // Column creation order defines the indices the label provider switches on, so reordering
    // columns here requires the same change in getColumnText and getColumnImage.
    TableColumn col0 = new TableColumn(table, SWT.CENTER);
    col0.setWidth(20);

    TableColumn col1 = new TableColumn(table, SWT.NONE);
    col1.setWidth(200);
    col1.setText("Request");

    TableColumn col2 = new TableColumn(table, SWT.NONE);
    col2.setWidth(100);
    col2.setText("Project");

    TableColumn col3 = new TableColumn(table, SWT.NONE);
    col3.setWidth(100);
    col3.setText("Element");

    TableColumn col4 = new TableColumn(table, SWT.NONE);
    col4.setText("Category");
    col4.setWidth(80);

    TableColumn col5 = new TableColumn(table, SWT.NONE);
    col5.setWidth(250);
    col5.setText("Message");


    viewer.setLabelProvider(new RuntimeLogViewLabelProvider());
    viewer.setContentProvider(new RuntimeLogViewContentProvider());
    // The filter is installed before setInput so the first set of rows is already filtered. The
    // listener is registered only after the viewer has its input, because entryAdded adds rows to
    // it.
    viewerFilter = new RuntimeLogViewerFilter();
    viewer.addFilter(viewerFilter);
    viewer.setInput(runtimeLog);
    runtimeLog.addRuntimeLogListener(this);
    // The actions must exist before the toolbar, context menu and selection listener are built,
    // since all three use the action fields.
    createActions();
    createToolBar();
    createContextMenu();
    createListeners();
    updateTitle();
  }

  private void createTitleImages()
  {
    // The base icon is rendered at 100% zoom into an Image owned by this view. The two overlay
    // variants are composed from it.
    defaultTitleImage = createImage(EngineUIPlugin.createImageDescriptor("icons/runtimeLogView.png"));
    
    Image warnImg = 	PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_DEC_FIELD_WARNING);
    warnTitleImage = createOverlayImage(defaultTitleImage, warnImg);
    
    Image errorImg = 	PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_DEC_FIELD_ERROR);
    errorTitleImage = createOverlayImage(defaultTitleImage, errorImg);
  }

  private Image createImage(ImageDescriptor imageDescriptor)
  {
    Display display = getSite().getShell().getDisplay();
    return new Image(display, imageDescriptor.getImageData(100));
  }

  private Image createOverlayImage(Image base, Image overlayImg)
  {
    ImageDescriptor overlayDesc = ImageDescriptor.createFromImage(overlayImg);
    DecorationOverlayIcon overlayIcon = new DecorationOverlayIcon(base, overlayDesc, IDecoration.BOTTOM_LEFT);
    return overlayIcon.createImage();
  }

  private void createListeners()
  {
    viewer.getTable().addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // A single click only retargets a detail view that is already open. A double click
        // (default selection) opens the details.
        showDetailAction.changeEntryToNewSelectionIfAlreadyOpen();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
        showDetailAction.run();
      }
    });
  }

  private void createToolBar()
  {
    IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();
    fillToolBar(tbm);
    // Makes the workbench show the toolbar items just added.
    getViewSite().getActionBars().updateActionBars();
  }
  
  private void fillToolBar(IToolBarManager tbm)
  {
    tbm.add(scrollLockAction);
    tbm.add(showLogOnChangeAction);
    tbm.add(new Separator());
    tbm.add(gotoElementAction);
    tbm.add(showDetailAction);
    tbm.add(new Separator());
    tbm.add(filterAction);
    tbm.add(clearAction);
  }

  private void createActions()
  {
    scrollLockAction = new ScrollLockAction(this);
    showLogOnChangeAction = new ShowLogOnChangeAction(this);
    showDetailAction = new ShowDetailAction(this, viewer, new TableViewerNavigator(viewer));
    gotoElementAction = new GoToProcessElementAction(getSite(), viewer);
    clearAction = new ClearAction(runtimeLog);
    filterAction = new FilterAction(this);
  }
  
  private void createContextMenu()
  {
    MenuManager menuMgr = new MenuManager("#PopUp");
    // The menu is emptied before each display and rebuilt by fillContextMenu, so its items are
    // never added twice.
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(this::fillContextMenu);
    Menu menu = menuMgr.createContextMenu(viewer.getTable());
    viewer.getTable().setMenu(menu);

    // Registering the menu with the site allows other contributions to be added to it.
    if (getSite() != null)
        getSite().registerContextMenu(menuMgr, viewer);
  }
  
  private void fillContextMenu(IMenuManager mgr)
  {
    mgr.add(gotoElementAction);
    mgr.add(showDetailAction);
    mgr.add(new Separator());
    mgr.add(filterAction);
    mgr.add(clearAction);
  }

  @Override
  public void dispose()
  {
    // Detaches from the log so it stops notifying this view, then disposes the images this view
    // created.
    runtimeLog.removeRuntimeLogListener(this);
    defaultTitleImage.dispose();
    warnTitleImage.dispose();
    errorTitleImage.dispose();
    super.dispose();
  }
  
  @Override
  public void setFocus()
  {
    viewer.getControl().setFocus();
  }

  @Override
  public void entriesCleared()
  {
    new SwtRunnable(getSite().getShell().getDisplay())
    {
      @Override
      public void run()
      {
    	  // The table is rebuilt from the log's current entries through the content provider and
    	  // filter.
    	  viewer.refresh();
    	  updateTitle();
      }
    }.asyncExec();
  }

  @Override
  public void entryAdded(final RuntimeLogEntry entry)
  {
    new SwtRunnable(getSite().getShell().getDisplay())
    {
      @Override
      public void run()
      {
        // viewer.add applies the filter itself. The separate select call decides whether the entry
        // is actually shown, and only a shown entry can bring the view to the front or scroll the
        // table.
        viewer.add(entry);
        if(viewerFilter.select(viewer, runtimeLog, entry))
        {
          if(showLogOnChange)
          {
            makeViewVisible();
          }
          if(!scrollLock)
          {
            scrollToEnd();
          }
        }
        // Runs even for hidden entries, because the title icon reflects the log's highest level,
        // not just the shown rows.
        updateTitle();
      }
    }.asyncExec();
  }

  private void makeViewVisible()
  {
    IWorkbenchPage page = getSite().getPage();
    boolean isVisible = page.isPartVisible(this);
    // bringToTop is called only when the view is not already visible on the page.
    if(!isVisible)
    {
      page.bringToTop(this);
    }
  }

  private void scrollToEnd()
  {
    Table table = viewer.getTable();
    int itemCount = table.getItemCount();
    // With an empty table there is no last item, so scrolling is skipped.
    if (itemCount > 0)
    {
      TableItem lastItem = table.getItem(itemCount -1);
      table.showItem(lastItem);
    }
  }

  private void updateTitle()
  {
    // Counts only the rows that pass the filter: three shown rows give "Runtime Log (3)".
    int itemCount = viewer.getTable().getItemCount();
    if(itemCount > 0)
    {
      setPartName("Runtime Log ("+itemCount+")");
    }
    else
    {
      setPartName("Runtime Log");
    }
    Level highestLogLevel = runtimeLog.getHighestLogLevel();
    setTitleImage(getTitleImage(highestLogLevel));    
  }

  private Image getTitleImage(Level highestLogLevel)
  {
    // ERROR or FATAL selects the error image, WARN selects the warning image, and INFO or lower
    // keeps the plain icon. For example, a log that has once held an ERROR shows the error image
    // until the level the log reports drops.
    if(highestLogLevel.isMoreSpecificThan(Level.ERROR))
    {
      return errorTitleImage;
    }
    if(highestLogLevel.isMoreSpecificThan(Level.WARN))
    {
      return warnTitleImage;
    }
    return defaultTitleImage;
  }
  
  private void refresh()
  {
    // Setting the same input again makes the viewer rebuild all rows, so a changed filter applies
    // to entries already listed.
    viewer.setInput(runtimeLog);
    updateTitle();
  }

  public void setFilter(RuntimeLogCategory filterCategory)
  {
    viewerFilter.setFilter(filterCategory);
    refresh();
  }

  public void setThresholdLevel(Level thresholdLevel)
  {
    viewerFilter.setThresholdLevel(thresholdLevel);
    refresh();
  }

  public Level getThresholdLevel()
  {
    return viewerFilter.getThresholdLevel();
  }

  /**
   * Walks the shown rows from last to first. Each row whose throwable equals ex is revealed,
   * selected and opened in the detail action; a null ex does nothing.
   */
  public void showEntryFor(Exception ex)
  {
    if(ex == null)
    {
      return;
    }
    for(int i = viewer.getTable().getItemCount()-1; i>=0; i--)
    {
      TableItem item = viewer.getTable().getItem(i);
      Object data = item.getData();
      if(data instanceof RuntimeLogEntry)
      {
        RuntimeLogEntry entry = (RuntimeLogEntry)data;
        if(ex.equals(entry.getThrowable()))
        {
          viewer.getTable().showItem(item);
          int index = viewer.getTable().indexOf(item);
          viewer.getTable().select(index);
          showDetailAction.run();
        }
      }
    }
  }

  public boolean isScrollLock()
  {
    return scrollLock;
  }
  
  /**
   * Only changes the flag; it takes effect at the next entryAdded.
   */
  public void setScrollLock(boolean scrollLock)
  {
    this.scrollLock = scrollLock;
  }

  public boolean isShowLogOnChanges()
  {
    return showLogOnChange;
  }

  /**
   * Only changes the flag; it is checked when a visible entry arrives.
   */
  public void setShowLogOnChange(boolean showLogOnChange)
  {
    this.showLogOnChange = showLogOnChange;
  }

  @Override
  public void saveState(IMemento memento)
  {
    memento.putBoolean(SCROLL_LOCK_ID, scrollLock);
    memento.putBoolean(SHOW_LOG_ON_CHANGE_ID, showLogOnChange);
    super.saveState(memento);
  }

  @Override
  public void init(IViewSite site, IMemento memento) throws PartInitException
  {
    if (memento != null)
    {
      // A key missing from the memento leaves the field's current default in place.
      scrollLock = BooleanUtils.toBooleanDefaultIfNull(memento.getBoolean(SCROLL_LOCK_ID), scrollLock);
      showLogOnChange = BooleanUtils.toBooleanDefaultIfNull(memento.getBoolean(SHOW_LOG_ON_CHANGE_ID), showLogOnChange);
    }
    super.init(site, memento);
  } 
}
