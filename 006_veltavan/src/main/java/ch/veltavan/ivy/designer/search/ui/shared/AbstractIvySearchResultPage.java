/*
 * Shows one search result in two trees, grouped by project and by namespace, stacked so that only
 * the selected grouping is visible. setInput builds a fresh model per tree from the result's
 * current matches. Later matches arrive through a listener that pushes them into a shared queue
 * and schedules a UI job. The job runs on the UI thread: it applies a pending clear, drains up to
 * 1000 queued matches into both models and reschedules itself after 500 ms while the queue asks
 * for it. Subclasses decide where each match goes in each model, and createControl must run before
 * setInput, which uses both viewers.
 */
package ch.veltavan.ivy.designer.search.ui.shared;

import ch.veltavan.icons.IconType;
import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.search.ui.result.provider.ResultTreeContentProvider;
import ch.veltavan.ivy.designer.search.ui.result.provider.ResultTreeLabelProvider;
import ch.veltavan.ivy.designer.search.ui.result.provider.SearchResultItemComparator;
import ch.veltavan.ivy.search.restricted.ISearchableField;
import ch.veltavan.ivy.search.restricted.SearchMatch;
import ch.veltavan.swt.icons.IconDescriptorFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultListener;
import org.eclipse.search.ui.ISearchResultPage;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.search.ui.SearchResultEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.progress.UIJob;

public abstract class AbstractIvySearchResultPage<T extends ISearchableField, D> extends Page implements ISearchResultPage
{
  protected ISearchResultViewPart part;
  private String id;
  private StackLayout stackLayout;
  protected Composite stackPanel;
  /**
   * Keyed by Layout names; selectLayout looks up the top control here by the same strings.
   */
  protected HashMap<String, Control> panels;
  protected enum Layout
  {
    PROJECT,
    NAMESPACE
  }
  
  /**
   * Null until the first selectLayout after createControl; saveState stores it as the grouping.
   */
  private String currentLayout = null;
  protected LinkedHashMap<Layout, LayoutAction> layoutActions;
  private Object uiState;
  protected AbstractIvySearchResult<T, D> result;
  private final SearchResultListener resultListener = new SearchResultListener();
  private TreeViewer projectTreeViewer;
  private SearchResultModel projectResultModel;
  private TreeViewer namespaceTreeViewer;
  private SearchResultModel namespaceResultModel;
  /**
   * Filled by the result listener and drained by UpdateUIJob on the UI thread; it also decides
   * when a job is scheduled or rescheduled.
   */
  private final IvySearchResultQueue<T, D> queue = new IvySearchResultQueue<>();

  @Override
  public void setViewPart(ISearchResultViewPart part)
  {
    this.part = part;
  }

  @Override
  public void setID(String id)
  {
    this.id = id;
  }

  @Override
  public String getID()
  {
    return id;
  }

  @Override
  public Object getUIState()
  {
    return uiState;
  }

  @Override
  public String getLabel()
  {
    if (result != null)
    {
      return result.getLabel();
    }
    return "Ivy Search";
  }

  @Override
  public void setInput(ISearchResult eclipseUiResult, Object uiState)
  {
    this.uiState = uiState;
    // A different result replaces the old one, and its listener is removed first so its events
    // stop reaching this page.
    if ((result != null) && (result != eclipseUiResult))
    {
      result.removeListener(resultListener);
      result = null;
    }
    // Rebuild only when no result is held: calling again with the same result keeps the models and
    // only updates uiState, and a result of another type leaves result null.
    if ((result == null) && (eclipseUiResult instanceof AbstractIvySearchResult))
    {
      this.result = (AbstractIvySearchResult)eclipseUiResult;
      eclipseUiResult.addListener(resultListener);
      
      // New models for each input, so items of an earlier result never mix with this one.
      projectResultModel = new SearchResultModel();
      namespaceResultModel = new SearchResultModel();
      fillModel((AbstractIvySearchResult)eclipseUiResult);

      projectTreeViewer.setInput(projectResultModel);
      namespaceTreeViewer.setInput(namespaceResultModel);
    }
  }
  
  

  private void fillModel(AbstractIvySearchResult<T, D> eclipseUiResult)
  {
    List<SearchMatch<T, D>> matches = eclipseUiResult.getMatches();
    handleMatches(matches); 
  }

  private void handleMatches(List<SearchMatch<T,D>> matches)
  {
    for (SearchMatch<T, D> match : matches)
    {
      handleProjectMatch(projectResultModel, match);
      handleNamespaceMatch(namespaceResultModel, match);
    }
    // Changes collected while the batch was placed are fired once per model after the loop, rather
    // than once per match.
    projectResultModel.fireCollectedEvents();
    namespaceResultModel.fireCollectedEvents();
    
    // Expands one level at the path of the top matching node, so the best hit is visible without
    // expanding it by hand.
    expand(projectTreeViewer, projectResultModel.getTopMatchingNodePath());
    expand(namespaceTreeViewer, namespaceResultModel.getTopMatchingNodePath());    
  }
  
  protected abstract void handleProjectMatch(SearchResultModel model, SearchMatch<T, D> match);

  protected abstract void handleNamespaceMatch(SearchResultModel model, SearchMatch<T, D> match);

  private void expand(TreeViewer viewer, TreePath topMatchingNodePath)
  {
    viewer.expandToLevel(topMatchingNodePath, 1);
  }

  private void clearResults()
  {
    // Called only from the UI job before the next batch is applied, so the models are emptied
    // before the matches queued after the clear arrive.
    for (SearchResultModel searchResultModel : Arrays.asList(projectResultModel, namespaceResultModel))
    {
      searchResultModel.clear();
    }
  }

  private class SearchResultListener implements ISearchResultListener
  {
    @Override
    public void searchResultChanged(final SearchResultEvent searchEvent)
    {
      if (searchEvent instanceof AbstractIvySearchResult.IvySearchResultMatchEvent)
      {
        handleResultMatchEvent((AbstractIvySearchResult.IvySearchResultMatchEvent)searchEvent);
      }
      else if (searchEvent instanceof AbstractIvySearchResult.IvySearchResultClearedEvent)
      {
        handleResultClearedEvent();
      }
    }

    private void handleResultMatchEvent(final AbstractIvySearchResult.IvySearchResultMatchEvent<T, D> matchEvent)
    {
      // This also drops events from a result that setInput has since replaced.
      if (matchEvent.getSearchResult() != result)
      { // not our event
        return;
      }
      queue.addMatch(matchEvent.getMatch());
      scheduleUIJob();
    }

    private void handleResultClearedEvent()
    {
      // Queued matches are discarded at once; the job then finds the cleared state and empties
      // both models on the UI thread.
      queue.clear();
      scheduleUIJob();
    }

    private void scheduleUIJob()
    {
      // The queue holds the matches and decides whether a new job is needed; a scheduled job reads
      // them later.
      if (queue.shouldScheduleNewUiJob())
      {
        new UpdateUIJob().schedule();
      }
    }
  }

  @Override
  public void createControl(Composite parent)
  {
    stackPanel = new Composite(parent, SWT.NONE);
    stackLayout = new StackLayout();
    stackPanel.setLayout(stackLayout);
    panels = new HashMap<>();
    
    Composite groupByProjectPanel = new Composite(stackPanel, SWT.NONE);
    groupByProjectPanel.setLayout(new FillLayout());
    // The key must equal the strings that selectLayout receives, which are the Layout names.
    panels.put(Layout.PROJECT.name(), groupByProjectPanel);
    projectTreeViewer = createProjectTreeViewer(groupByProjectPanel);

    Composite groupByNamespacePanel = new Composite(stackPanel, SWT.NONE);
    groupByNamespacePanel.setLayout(new FillLayout());
    panels.put(Layout.NAMESPACE.name(), groupByNamespacePanel);
    namespaceTreeViewer = createNamespaceTreeViewer(groupByNamespacePanel);
    
    // PROJECT is shown first; currentLayout is still null here, so the equality check in
    // selectLayout lets this call through.
    selectLayout(Layout.PROJECT.name());
  }

  protected TreeViewer createProjectTreeViewer(Composite parent)
  {
    // SWT.SINGLE allows one selected row, in line with the double-click handler, which acts only
    // on the first selected element.
    TreeViewer viewer = new TreeViewer(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
    viewer.setContentProvider(new ResultTreeContentProvider(viewer));
    viewer.setLabelProvider(new ResultTreeLabelProvider());
    viewer.setComparator(new SearchResultItemComparator());
    viewer.addDoubleClickListener(new DoubleClickListener());
    return viewer;
  }

  private TreeViewer createNamespaceTreeViewer(Composite parent)
  {
    TreeViewer viewer = new TreeViewer(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
    viewer.setContentProvider(new ResultTreeContentProvider(viewer));
    viewer.setLabelProvider(new ResultTreeLabelProvider());
    viewer.setComparator(new SearchResultItemComparator());
    viewer.addDoubleClickListener(new DoubleClickListener());
    return viewer;
  }
  
  private final class DoubleClickListener implements IDoubleClickListener
  {
    @Override
    public void doubleClick(DoubleClickEvent event)
    {
      if (! (event.getSelection() instanceof IStructuredSelection))
      {
        return;
      }
      Object firstSelection = ((IStructuredSelection)event.getSelection()).getFirstElement();
      if (firstSelection instanceof SearchResultItem)
      {
        SearchResultItem selectedResultItem = (SearchResultItem) firstSelection;
        // getSite is this page's site, available once the page is initialised; the item opens
        // itself in that workbench page.
        selectedResultItem.showInEditor(getSite().getPage());
      }
    }
  }

  public void selectLayout(String layout)
  {
    if ((stackPanel == null) || (layout.equals(currentLayout)))
    { //not yet initialized or grouping not changed
      return;
    }
    currentLayout = layout;
    stackLayout.topControl = panels.get(currentLayout);
    stackPanel.layout();
  }

  @Override
  public void setFocus()
  {
    if ((stackPanel == null) || stackPanel.isDisposed())
    {
      return;
    }
    stackPanel.setFocus();
  }

  @Override
  public Control getControl()
  {
    return stackPanel;
  }

  @Override
  public void restoreState(IMemento memento)
  {
    // Stays PROJECT when there is no memento, no stored grouping, or reading it throws
    // IllegalArgumentException.
    String previousLayout = Layout.PROJECT.name();
    if (memento != null)
    {
      try
      {
        String grouping = memento.getString("grouping");
        if (grouping != null)
        {
          previousLayout = grouping;
        }
      }
      catch (IllegalArgumentException ex)
      {
        // do nothing. Just use default.
      }
    }
    selectLayout(previousLayout);
  }

  @Override
  public void saveState(IMemento memento)
  {
    // Stores the visible grouping under the key that restoreState reads back.
    memento.putString("grouping", currentLayout);
  }

  protected class LayoutAction extends Action
  {
    private final String layout;

    public LayoutAction(String layout, String friendlyText)
    {
      // The layout name is passed as the initial text and then replaced by the friendly label;
      // AS_RADIO_BUTTON shows the actions as radio choices.
      super(layout, IAction.AS_RADIO_BUTTON);
      setText(friendlyText);
      this.layout = layout;
    }

    @Override
    public void run()
    {
      selectLayout(layout);
    }
  }

  @Override
  public void makeContributions(IMenuManager menuManager, IToolBarManager toolBarManager, IStatusLineManager statusLineManager)
  {
    // The expand and collapse actions go into the group.viewerSetup group, which appendToGroup
    // requires to exist already in the tool bar.
    super.makeContributions(menuManager, toolBarManager, statusLineManager);

    // Set-up for all viewer.
    toolBarManager.appendToGroup("group.viewerSetup", new ExpandAction());
    toolBarManager.appendToGroup("group.viewerSetup", new CollapseAction());
    toolBarManager.appendToGroup("group.viewerSetup", new Separator());

    // Add separator for layouts:
    menuManager.add(new Separator(LAYOUT_GROUP_NAME));
    // The same named group is added to menu and tool bar so that each can host the layout actions
    // below.
    toolBarManager.add(new Separator(LAYOUT_GROUP_NAME));

    // Add proper layout actions:
    for (LayoutAction layoutAction : getLayoutActions().values())
    {
      menuManager.appendToGroup(LAYOUT_GROUP_NAME, layoutAction);
      toolBarManager.appendToGroup(LAYOUT_GROUP_NAME, layoutAction);
    }
  }

  private java.util.LinkedHashMap<Layout, LayoutAction> getLayoutActions()
  {
    // Builds new actions and replaces the field on every call; the LinkedHashMap keeps PROJECT
    // before NAMESPACE in the menu and the tool bar.
    layoutActions = new LinkedHashMap<>(2);

    LayoutAction groupByProject = new LayoutAction(Layout.PROJECT.name(), "Group by project");
    groupByProject.setImageDescriptor(IconDescriptorFactory.SINGLETON.getSortByProject(Size.SIZE_16));
    // Checked from the start to match createControl, which shows PROJECT first.
    groupByProject.setChecked(true);
    layoutActions.put(Layout.PROJECT, groupByProject);

    LayoutAction groupByNamespace = new LayoutAction(Layout.NAMESPACE.name(), "Group by namespace");
    groupByNamespace.setImageDescriptor(IconDescriptorFactory.SINGLETON.getSortByNamespace(Size.SIZE_16));
    groupByNamespace.setEnabled(true);
    layoutActions.put(Layout.NAMESPACE, groupByNamespace);
    
    return layoutActions;
  }
  
  private class ExpandAction extends Action
  {
    public ExpandAction()
    {
      super("Expand All");
      setToolTipText("Expand All Search Results");
      setImageDescriptor(IconDescriptorFactory.SINGLETON.getExpandAll(Size.SIZE_16, IconType.ENABLED));
      setDisabledImageDescriptor(IconDescriptorFactory.SINGLETON.getExpandAll(Size.SIZE_16, IconType.DISABLED));
      setHoverImageDescriptor(IconDescriptorFactory.SINGLETON.getExpandAll(Size.SIZE_16, IconType.ENABLED));
    }

    @Override
    public void run()
    {
      // Both trees are expanded, so the hidden grouping is in the same state when the user
      // switches to it.
      projectTreeViewer.expandAll();
      namespaceTreeViewer.expandAll();
    }
  }

  private class CollapseAction extends Action
  {
    public CollapseAction()
    {
      super("Collapse All");
      setToolTipText("Collapse All Search Results");
      setImageDescriptor(IconDescriptorFactory.SINGLETON.getCollapseAll(Size.SIZE_16, IconType.ENABLED));
      setDisabledImageDescriptor(IconDescriptorFactory.SINGLETON.getCollapseAll(Size.SIZE_16, IconType.DISABLED));
      setHoverImageDescriptor(IconDescriptorFactory.SINGLETON.getCollapseAll(Size.SIZE_16, IconType.ENABLED));
    }

    @Override
    public void run()
    {
      projectTreeViewer.collapseAll();
      namespaceTreeViewer.collapseAll();
    }
  }

  protected static final String LAYOUT_GROUP_NAME = "layout";

  private class UpdateUIJob extends UIJob
  {
    public UpdateUIJob()
    {
      super("Ivy Search UI Update Job");
      setSystem(true);
    }

    @Override
    public IStatus runInUIThread(IProgressMonitor monitor)
    {
      // The page may be disposed before a scheduled job runs; the job then stops without touching
      // the queue and without rescheduling, since this return comes before the try.
      Control control = getControl();
      if ((control == null) || control.isDisposed())
      {
        return Status.OK_STATUS;
      }
      try
      {
        // A pending clear is applied before the batch, so the models are emptied first and then
        // receive the matches queued since the clear.
        if (queue.testWasClearedAndThenResetIt())
        {
          clearResults();
        }
        // Batches of at most 1000 keep each run on the UI thread bounded; 2500 queued matches take
        // three runs of 1000, 1000 and 500.
        handleMatches(queue.getNextMatches(1000));
        // Refreshes the view's title, whose label includes the running hit count.
        part.updateLabel();
        return Status.OK_STATUS;
      }
      finally
      {
        // The check sits in finally so that it runs even when applying the batch throws; the 500
        // ms delay lets more matches collect between runs.
        if (queue.shouldRescheduleUiJob())
        {
          schedule(500);
        }
      }
    }

    @Override
    public boolean belongsTo(Object family)
    {
      // Passing this page as the family lets the job manager find the page's jobs, for example to
      // cancel or join them.
      if (family == AbstractIvySearchResultPage.this)
      {
        return true;
      }
      return false;
    }
  }
}
