/*
 * Drives the CMS tree view. The constructor builds a filtered, sortable tree viewer, the search
 * scope combo, the context menu, key and drag-and-drop handling, and a workspace resource
 * listener; all of these registrations are undone when the composite is disposed. Typing in the
 * filter or choosing a scope validates the query against each CMS search space and schedules a
 * FilterChangeJob. Refreshes run either as delayed jobs per URI or as asynchronous UI runnables.
 * The runnables save the expanded paths, reload the CMS list, language columns and viewer, then
 * restore the paths. The list of current CMS objects is shared with the store/restore handler and
 * the validation loop.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.cm.exec.util.ContentManagementNavigationUtil;
import ch.veltavan.ivy.cm.internal.ContentManagementSystemImpl;
import ch.veltavan.ivy.cm.search.CmsSearchField;
import ch.veltavan.ivy.cm.search.ContentManagementSearchableSystem;
import ch.veltavan.ivy.designer.cm.ui.IRefreshable;
import ch.veltavan.ivy.designer.cm.ui.ISelectable;
import ch.veltavan.ivy.designer.cm.ui.actions.CmsTreeCoActionManager;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.filter.CmsSearchFieldExtension;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.filter.CmsTreeFilter;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.filter.FilterChangeJob;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.filter.HitTreeIterator;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.icons.CoImageFactory;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.interaction.CmsTreeDropTargetControl;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.link.LinkPartEditorHandler;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.showlang.CmsLocaleColumn;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.showlang.CmsLocaleColumnList;
import ch.veltavan.ivy.designer.cm.ui.widget.ComboInput;
import ch.veltavan.ivy.designer.dnd.DnDUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPart;

public class CmsTreeControl implements ISelectable<Object>,
        IRefreshable<ContentObject>
{
  protected static final String FILTER_SCOPE_ALL = "ALL";

  private final CmsTreeComposite cmsTreeComposite;
  /**
   * Updated in place by updateCMSData, so the reference returned by getListOfCurrentCMS stays the
   * same object; the copy-on-write list lets loops such as validateAndSchedule iterate a snapshot
   * while its contents are replaced.
   */
  private final List<ContentManagementSystem> currentContentManagementSystems;
  /**
   * Created in initSearch; when select runs with an active filter it also receives the selection
   * to apply after filtering.
   */
  private FilterChangeJob filterChangedJob;
  private CmsTreeViewer treeViewer;
  private ComboInput filterInput;
  private CmsTreeFilter treeFilter;
  private HitTreeIterator hitIterator;
  private final CmsTreeCoActionManager coActionManager;
  private ResourceChangeListener resourceChangeListener;
  private TreeSorterHandler fTreeSorterHandler;
  /**
   * Null means the CmsHelper default, which getCmsGetter installs on first use.
   */
  private Supplier<List<ContentManagementSystem>> cmsGetter;
  private Consumer<ContentObject> coOpener;
  private final CmsTreeControlStoreRestoreHandler storeRestoreHandler;

  /**
   * Set only when the workbench part is a CmsViewPart; until then getLinkHandler returns null.
   */
  private CmsViewPart cmsViewPart = null;

  public CmsTreeControl(CmsTreeComposite cmsTreeComposite,
          IWorkbenchPart viewPart)
  {
    this.cmsTreeComposite = cmsTreeComposite;
    // Created and given this control as selectable and refreshable before any init step, since the
    // popup menu listener and the drop target control both use it.
    this.coActionManager = new CmsTreeCoActionManager(cmsTreeComposite.getShell());
    this.coActionManager.addSelectable(this);
    this.coActionManager.addRefreshable(this);
    // cmsGetter is still null here, so getCmsGetter installs and uses the CmsHelper default.
    this.currentContentManagementSystems = new CopyOnWriteArrayList<>(getAllCMS());

    this.storeRestoreHandler = new CmsTreeControlStoreRestoreHandler(this);
    initTree();
    initSearch();
    initComboInput();
    initTreePopupMenu();
    initTreeShortcutKeys();

    // Receives the list itself, so equals holds and updateCMSData leaves it unchanged.
    updateCMSData(currentContentManagementSystems);
    initTreeDnDControl();
    addResourceChangeListener();
    addDisposeListener();
    if (viewPart instanceof CmsViewPart)
    {
      cmsViewPart = (CmsViewPart)viewPart;
    }
  }

  private void addDisposeListener()
  {
    // When the composite is disposed, removes the modification listeners and the workspace
    // listener, cancels a pending filter job, and takes this control off the action manager's
    // selectable and refreshable lists.
    getCmsTreeComposite()
            .addDisposeListener(
                    e ->
                    {
                      if (resourceChangeListener != null)
                      {
                        resourceChangeListener.unregisterAllModificationListeners();
                        ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
                      }
                      if (filterChangedJob != null)
                      {
                        filterChangedJob.cancel();
                      }
                      coActionManager.removeRefreshable(this);
                      coActionManager.removeSelectable(this);
                    });
  }

  private void addResourceChangeListener()
  {
    resourceChangeListener = new ResourceChangeListener(this);
    ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener);
  }

  private void initTreeDnDControl()
  {
    new CmsTreeDropTargetControl(cmsTreeComposite, coActionManager).init();
  }

  private List<ContentManagementSystem> getAllCMS()
  {
    return getCmsGetter().get();
  }

  private void initTreeShortcutKeys()
  {
    getCmsTreeComposite().getTree().addKeyListener(new CmsTreeKeyAdapter(this));
  }

  private void initTreePopupMenu()
  {
    MenuManager manager = new MenuManager();
    // With remove-all-when-shown the menu is emptied before each display, and the listener
    // rebuilds the actions from the current selection.
    manager.setRemoveAllWhenShown(true);
    manager.addMenuListener(menuManager -> coActionManager.updateMenuActions(menuManager, getCmsTreeComposite().getSelectionProvider()));
    Tree tree = getCmsTreeComposite().getTree();
    Menu menu = manager.createContextMenu(tree);
    tree.setMenu(menu);
  }

  private void initComboInput()
  {
    filterInput = cmsTreeComposite.getFilterInput();
    initComboInputItems();
    filterInput.addSelectItemListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // The selected data is a search field name set in initComboInputItems. It is mapped back
        // to a field to show that field's description as the tooltip, then the query is
        // revalidated for the new scope.
        String fieldLabel = (String) filterInput.getSelectedData();
        String tooltip = CmsSearchFieldExtension.valueByName(fieldLabel)
                .getDescription();
        filterInput.setToolTipText(tooltip);

        validateAndSchedule();
      }
    });
  }

  private void initComboInputItems()
  {
    // Offers three scopes: all fields, content, and name-and-path. Each uses the field name as
    // both label and data, and ALL is selected by default.
    filterInput.removeItems();
    Image imgFilterAll = CoImageFactory.get().getIconA();
    Image imgFilterContent = CoImageFactory.get().getIconC();
    Image imgFilterName = CoImageFactory.get().getIconN();
    String name = CmsSearchFieldExtension.ALL.getName();
    filterInput.addItem(imgFilterAll, name, name);
    name = CmsSearchField.CONTENT.getName();
    filterInput.addItem(imgFilterContent, name, name);
    name = CmsSearchField.NAME_AND_PATH.getName();
    filterInput.addItem(imgFilterName, name, name);
    filterInput.selectData(CmsSearchFieldExtension.ALL.getName());
  }

  private void initSearch()
  {
    // Every text change revalidates the filter and, when valid, reschedules the filter job.
    getCmsTreeComposite().getFilterInput().addModifyListener(
            e -> validateAndSchedule());

    filterChangedJob = new FilterChangeJob("refresh cms search result table",
            this);
    // Marked as a system job and not a user job, so it runs in the background without a progress
    // dialog.
    filterChangedJob.setSystem(true);
    filterChangedJob.setUser(false);
    filterChangedJob.setPriority(10);
  }

  /**
   * For each current CMS that has a search space, builds a query from the trimmed filter text and
   * asks it to validate. For the ALL scope the text must validate against every CmsSearchField
   * value, and the inner loop stops at the first failure. The validity flag is set once per such
   * CMS, so the composite shows the result for the last one checked. Each valid CMS schedules the
   * filter job after 200 ms. If no CMS has a search space, neither the flag nor the job is
   * touched.
   */
  private void validateAndSchedule()
  {
    boolean valid = false;

    String searchString = cmsTreeComposite.getFilterInput().getText().trim();

    for (ContentManagementSystem cms : currentContentManagementSystems)
    {
      IProject project = ContentManagementNavigationUtil.toEclipseProject(cms);

      ISearchSpace searchSpace = ContentManagementSearchableSystem.instance().getSearchSpaceFor(project);
      if (searchSpace == null)
      {
        continue;
      }
      ISearchableIndexField searchScopeField = getSearchField();
      if (searchScopeField == CmsSearchFieldExtension.ALL)
      {
        for (CmsSearchField scopeField : CmsSearchField.values())
        {
          valid = validateSearchStringAndScope(searchSpace, searchString,
                  scopeField);
          if (valid == false)
          {
            break;
          }
        }
      }
      else
      {
        valid = validateSearchStringAndScope(searchSpace, searchString,
                searchScopeField);
      }
      cmsTreeComposite.setSearchTextValidity(valid);
      if (valid)
      {
        filterChangedJob.scheduleFilterChangeJob(200);
      }
    }
  }

  private boolean validateSearchStringAndScope(ISearchSpace searchSpace,
          String searchString, ISearchableIndexField searchScopeField)
  {
    return searchSpace.createSearchQuery(searchString, searchScopeField).validate();
  }

  public void refilter()
  {
    // Defers validation through SwtRunnable.execAsync instead of running it in the caller's stack.
    SwtRunnable.execAsync(this::validateAndSchedule);
  }

  public ISearchableIndexField getSearchField()
  {
    // The ALL entry maps to CmsSearchFieldExtension.ALL, which validateAndSchedule checks by
    // identity.
    String selection = (String)getCmsTreeComposite().getFilterInput().getSelectedData();
    return CmsSearchFieldExtension.valueByName(selection);
  }

  private void initTree()
  {
    // The filter shows everything until a search runs; the viewer gets that filter, and the hit
    // iterator is bound to the same viewer.
    treeFilter = new CmsTreeFilter();
    treeFilter.setShowAll();
    treeViewer = new CmsTreeViewer(this);
    treeViewer.addFilter(treeFilter);
    hitIterator = new HitTreeIterator(treeViewer);
    fTreeSorterHandler = new TreeSorterHandler(this);
    DnDUtil.applyDnD(getCmsTreeComposite()
            .getTree());
    // The tree editor is driven by a mouse listener on the tree and handed to the composite, which
    // updates it in refreshTreeViewerAndTreeEditor.
    TreeEditor treeEditor = new TreeEditor(treeViewer.getTree());
    CmsTreeEditorMouseListener cmsTreeMouseListener = new CmsTreeEditorMouseListener(
            treeEditor);
    treeViewer.getTree().addMouseListener(cmsTreeMouseListener);
    cmsTreeComposite.setTreeEditor(treeEditor);
  }

  @Override
  public void select(Object selectedElement)
  {
    // -1 is the JFace ALL_LEVELS value, so the selected element is expanded through all levels
    // below it.
    select(selectedElement, -1);
  }

  public void select(Object selectedElement, int levels)
  {
    // Null becomes the empty selection, anything else becomes a TreeSelection of its tree path;
    // both are StructuredSelections, so the casts below hold.
    Object treeSelection = selectedElement == null ? StructuredSelection.EMPTY
            : new TreeSelection(TreePathFactory.of(selectedElement));
    // With an active filter, the selection is handed to the filter job to apply later; otherwise
    // the viewer refreshes, then selects and reveals the element at once.
    if (getFilter().isActive())
    {
      filterChangedJob.setSelectionAfterFilter((IStructuredSelection)treeSelection);
    }
    else
    {
      treeViewer.refresh();
      treeViewer.setSelection((ISelection)treeSelection, true);
    }
    if (!((StructuredSelection)treeSelection).isEmpty())
    {
      treeViewer.expandToLevel(TreePathFactory.of(selectedElement), levels);
    }
  }

  public void refreshUri(String uri)
  {
    // The refresh runs as a CmsTreeRefreshJob scheduled 100 ms later, not in the caller's thread.
    new CmsTreeRefreshJob(this, uri).schedule(100);
  }

  @Override
  public void refresh()
  {
    // "/" refreshes from the root of the tree.
    refreshUri("/"); //$NON-NLS-1$
  }

  @Override
  public void refresh(ContentObject data)
  {
    // Null is ignored. A ContentManagementSystemImpl is invalidated before the refresh job for the
    // object's URI is scheduled.
    if (data != null)
    {
      ContentManagementSystem system;
      if ((system = data.cms()) instanceof ContentManagementSystemImpl)
      {
        ContentManagementSystemImpl cmsImpl = (ContentManagementSystemImpl)system;
        cmsImpl.invalidate();
      }
      refreshUri((data.uri()));
    }
  }

  public void restoreUserInput(boolean restoreUserInput)
  {
    storeRestoreHandler.setRestoreUserInput(restoreUserInput);
  }

  public void refreshCMSView()
  {
    new SwtRunnable()
    {
      @Override
      public void run()
      {
        // Expanded paths are saved before the rebuild and put back after it, so the user's
        // expansion survives the refresh.
        storeRestoreHandler.storeExpandedNodes();
        updateDataAndRefreshCmsTree();
        storeRestoreHandler.restoreExpandedNodes();
      }
    }.asyncExec();
  }

  public void refreshCMSView(final String oldProjectName,
          final String newProjectName)
  {
    new SwtRunnable()
    {
      @Override
      public void run()
      {
        // Paths under the old project are remapped to the renamed project's CMS. This relies on
        // updateDataAndRefreshCmsTree having reloaded the CMS list first.
        storeRestoreHandler.storeExpandedNodes();
        updateDataAndRefreshCmsTree();
        storeRestoreHandler.restoreExpandedNodes(oldProjectName,
                newProjectName);
      }
    }.asyncExec();
  }

  private void updateDataAndRefreshCmsTree()
  {
    updateCMSData(getAllCMS());
    refreshLanguageColumns();
    refreshTreeViewerAndTreeEditor();
  }

  private void updateCMSData(List<ContentManagementSystem> cmsList)
  {
    // Replaces the contents in place only when the lists differ by equals, so callers holding the
    // list keep a valid reference.
    if (!currentContentManagementSystems.equals(cmsList))
    {
      this.currentContentManagementSystems.clear();
      this.currentContentManagementSystems.addAll(cmsList);
    }
  }

  public final void refreshLanguageColumns()
  {
    // syncLocaleColumnList changes the composite's column list in place, so a copy is taken first
    // to let adaptUI compare before and after.
    CmsLocaleColumnList oldAllSupportedLanguages = (CmsLocaleColumnList)getCmsTreeComposite().getAllSupportedLanguages().cloneColList();
    CmsLocaleColumnList newAllSupportedLanguages = CmsHelper.getAllSupportLanguages(getAllCMS());
    syncLocaleColumnList(newAllSupportedLanguages);
    getCmsTreeComposite().adaptUI(oldAllSupportedLanguages,
            newAllSupportedLanguages);
  }

  /**
   * New locales are appended and shown only if they are the default. Existing columns keep a
   * display state the user set manually; otherwise their visibility follows the default flag,
   * which is always updated. For example, an existing non-default column that was not shown by
   * hand becomes hidden. Columns missing from the new list are not removed here.
   */
  private void syncLocaleColumnList(CmsLocaleColumnList newAllSupportedLanguages)
  {
    for (CmsLocaleColumn newLocColumn : newAllSupportedLanguages)
    {
      int oldLocIndex = getCmsTreeComposite().getAllSupportedLanguages().indexOf(newLocColumn);
      boolean isDefault = newLocColumn.isDefault();
      if (oldLocIndex < 0)
      {
        if (isDefault)
        {
          newLocColumn.setDisplay(true);
        }
        getCmsTreeComposite().getAllSupportedLanguages().add(newLocColumn);
      }
      else
      {
        CmsLocaleColumn oldLocColumn = getCmsTreeComposite().getAllSupportedLanguages().get(
                oldLocIndex);
        if (!oldLocColumn.isManualDisplay())
        {
          oldLocColumn.setDisplay(isDefault);
        }
        oldLocColumn.setDefaultLang(isDefault);
      }
    }
  }

  public final void refreshTreeViewerAndTreeEditor()
  {
    treeViewer.refresh();
    getCmsTreeComposite().refreshTreeEditor();
  }

  public Supplier<List<ContentManagementSystem>> getCmsGetter()
  {
    if (cmsGetter == null)
    {
      cmsGetter = CmsHelper::getAllCMS;
    }
    return cmsGetter;
  }

  public void setCmsGetter(Supplier<List<ContentManagementSystem>> cmsGetter)
  {
    this.cmsGetter = cmsGetter;
  }

  public Consumer<ContentObject> getCoOpener()
  {
    if (coOpener == null)
    {
      // Created on first use; it opens the content object editor with the tree's shell as parent.
      coOpener = contentObject -> CmsHelper.openContentObjectEditor(
              treeViewer.getTree().getShell(), contentObject);
    }
    return coOpener;
  }

  public void setCoOpener(Consumer<ContentObject> coOpener)
  {
    this.coOpener = coOpener;
  }

  public CmsTreeCoActionManager getActionManager()
  {
    return coActionManager;
  }

  public int getTreeColumnWidth()
  {
    return getCmsTreeComposite().getTreeColumnWidth();
  }

  public void setTreeColumnWidth(int columnWidth)
  {
    getCmsTreeComposite().setTreeColumnWidth(columnWidth);
  }

  public IContentManagementSystem getSelectedCMS()
  {
    return storeRestoreHandler.getSelectedCMS();
  }

  public int getTreeColWidthBeforeHideAllColumn()
  {
    return getCmsTreeComposite().getTreeColWidthBeforeHideAllColumn();
  }

  public void setTreeColWidthBeforeHideAllColumn(
          int treeColWidthBeforeHideAllColumn)
  {
    getCmsTreeComposite().setTreeColWidthBeforeHideAllColumn(
            treeColWidthBeforeHideAllColumn);
  }

  public void selectProjectNode(String projectName)
  {
    // Looks for a top-level item whose text equals the project name. If the current selection
    // already lies in that project, nothing changes; otherwise the project node is selected and
    // expanded. An unknown name leaves the selection alone.
    TreeItem expectedTreeItem = null;
    for (TreeItem treeItem : treeViewer.getTree().getItems())
    {
      if (treeItem.getText().equals(projectName))
      {
        expectedTreeItem = treeItem;
        if (isSelectionInTheProject(projectName))
        {
          return;
        }
        treeViewer.getTree().setSelection(expectedTreeItem);
        setExpandedStateSelectedNode(true);
        break;
      }
    }
  }

  /*
   * check if current selection is in the project
   */
  private boolean isSelectionInTheProject(String projectName)
  {
    StructuredSelection selected = (StructuredSelection)treeViewer.getSelection();
    // Only a content object as first selected element can match; any other first element, or none,
    // gives false.
    if (selected.getFirstElement() instanceof ContentObject)
    {
      ContentObject co = (ContentObject)selected.getFirstElement();
      return ContentManagementNavigationUtil.toEclipseProject(co.cms())
              .getName().equals(projectName);
    }
    return false;
  }

  public void setExpandedStateSelectedNode(boolean isExpanded)
  {
    // Expands or collapses only the first element of the selection.
    if (treeViewer.getSelection() instanceof StructuredSelection)
    {
      StructuredSelection selection = (StructuredSelection)treeViewer.getSelection();
      treeViewer.setExpandedState(selection.getFirstElement(), isExpanded);
    }
  }

  public List<ContentManagementSystem> getListOfCurrentCMS()
  {
    // Returns the live list, not a copy; updateCMSData changes it in place.
    return currentContentManagementSystems;
  }

  public void setSelection(ISelection selection)
  {
    getCmsTreeComposite().getSelectionProvider().setSelection(selection);
  }

  public HitTreeIterator getHitIterator()
  {
    return hitIterator;
  }

  public CmsTreeFilter getFilter()
  {
    return treeFilter;
  }

  public TreeViewer getCmsTreeViewer()
  {
    return treeViewer;
  }

  public int getSortDirection()
  {
    return fTreeSorterHandler.getSortDirection();
  }

  public void setSortDirection(int sortDirection)
  {
    fTreeSorterHandler.setSortDirection(sortDirection);
  }

  public CmsTreeComposite getCmsTreeComposite()
  {
    return cmsTreeComposite;
  }

  public void storeExpandedNodes()
  {
    storeRestoreHandler.storeExpandedNodes();
  }

  public void restoreExpandedNodes()
  {
    storeRestoreHandler.restoreExpandedNodes();
  }

  public void toggleExpansionOfSelectedItem()
  {
    treeViewer.toggleExpansionOfSelectedItem();
  }
  
  public LinkPartEditorHandler getLinkHandler()
  {
    // Null when the part is not a CmsViewPart or its action manager is not yet available.
    if (cmsViewPart != null && cmsViewPart.getActionManager() != null)
    {
      return cmsViewPart.getActionManager().getLinkHandler();
    }
    return null;
  }
}
