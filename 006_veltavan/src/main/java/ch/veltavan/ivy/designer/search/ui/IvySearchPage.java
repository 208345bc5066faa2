/*
 * Provides a search dialog page. The user picks one registered searchable system, the fields of
 * that system to search in and a project scope, and the query then runs in the background.
 * createControl builds the query combo, one radio per system, one stacked checkbox composite per
 * system and the scope radios. Each system radio carries its system and its field composite as
 * widget data, and selecting it swaps which composite is shown. Past searches are kept in memory.
 * They are loaded from the plugin's dialog settings when the controls are built and written back
 * on dispose, and picking a combo entry restores that entry's system, fields and scope.
 */
package ch.veltavan.ivy.designer.search.ui;

import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;
import ch.veltavan.ivy.designer.search.CreateIndexJob;
import ch.veltavan.ivy.designer.search.ui.shared.IvySearchQuery;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.search.restricted.ISearchQuery;
import ch.veltavan.ivy.search.restricted.ISearchableField;
import ch.veltavan.ivy.search.restricted.ISearchableSystem;
import ch.veltavan.ivy.search.restricted.SearchManagerFactory;
import ch.veltavan.ivy.search.restricted.SearchScope;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchableSystem;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;
import ch.veltavan.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.search.ui.ISearchPage;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

public class IvySearchPage extends DialogPage implements ISearchPage
{
  private static final Logger LOGGER = Logger.getLogger(IvySearchPage.class);

  /**
   * Widget-data keys on each system radio: KEY_SYSTEM holds its ISearchableSystem, and
   * KEY_COMPOSITE_FIELDS holds the composite of field checkboxes created for that system.
   */
  private static final String KEY_SYSTEM = "system";
  private static final String KEY_COMPOSITE_FIELDS = "fields";

  /*
   * The max number of previous searches to save.
   */
  private static final int OLD_SEARCHES_SIZE = 10;

  /**
   * Set through setContainer and read by getSelectedProjects, so it must be set before
   * createControl, because createScopePart already asks for the selected projects.
   */
  private ISearchPageContainer fContainer;

  private Combo searchText;

  /**
   * The radio last passed to searchableSystemSelected; null until initData runs, and every query,
   * history entry and field lookup reads the current system from it.
   */
  private Button selectedSearchableSystemButton;

  private Button scopeWorkspace;

  private Button scopeEnclosingProjectsOnly;

  private Button scopeRequiredProjectsLibrary;

  private Button scopeDependentProjectsLibrary;

  private Group searchInGroup;

  private Group searchForGroup;

  /**
   * Fetched when the page is constructed; the order of this list sets the order of the system
   * radios and which radio becomes the fallback default.
   */
  private final List<ISearchableSystem<? extends ISearchableField, ?>> searchableSystems = SearchManagerFactory
          .getSearchManager().getRegisteredSearchableSystems();

  /**
   * Newest first; right after loadHistory, index i matches item i of the query combo, which is
   * what restoreSelectionFromHistory relies on.
   */
  private final LinkedList<SearchHistoryItem> searchHistory = new LinkedList<>();

  /**
   * Enabled only while the selected system is one of the index-based systems, as decided in
   * searchableSystemSelected.
   */
  private Button indexButton;

  /**
   * Used to read and restore the scope by radio label; the list order differs from the creation
   * order, but only the labels matter.
   */
  private List<Button> scopeRadios;

  public IvySearchPage()
  {
    super();
  }

  public IvySearchPage(String title)
  {
    super(title);
  }

  public IvySearchPage(String title, ImageDescriptor image)
  {
    super(title, image);
  }

  @Override
  public boolean performAction()
  {
    // With no field checked, the page beeps and returns false, so the dialog stays open and no
    // query runs.
    if (getSelectedSearchableFields().isEmpty())
    {
      getShell().getDisplay().beep();
      return false;
    }

    // History is only recorded here; it reaches the dialog settings later, when dispose calls
    // saveHistory.
    addCurrentSearchToHistory();

    SearchScope<ISearchableField> scope = getSearchScope();
    ISearchableSystem<ISearchableField, ?> system = getSelectedSearchableSystem();
    ISearchQuery<ISearchableField, ?> query = system.createSearchQuery(searchText.getText(), scope);
    IvySearchQuery searchQuery = new IvySearchQuery(system, query,
            scope.getSearchInProjectsScopeString());

    NewSearchUI.runQueryInBackground(searchQuery);
    return true;
  }

  private ISearchableSystem<ISearchableField, ?> getSelectedSearchableSystem()
  {
    // Raw cast, because the radio's data is the wildcard-typed system stored by initData.
    return (ISearchableSystem) selectedSearchableSystemButton.getData(KEY_SYSTEM);
  }

  private SearchScope<ISearchableField> getSearchScope()
  {
    // Workspace adds no project restriction; each other radio restricts to the selected projects
    // and may add a flag. Example: "Enclosing project(s) and required projects" with project A
    // selected gives searchInRequiredProjects plus searchInProjects([A]), while "Enclosing
    // projects only" gives just searchInProjects([A]).
    SearchScope.Builder<ISearchableField> scopeBuilder = SearchScope.create(getSelectedSearchableFields());

    if (scopeDependentProjectsLibrary.getSelection())
    {
      scopeBuilder.searchInDependentProjects();
    }

    if (scopeRequiredProjectsLibrary.getSelection())
    {
      scopeBuilder.searchInRequiredProjects();
    }

    if (!scopeWorkspace.getSelection())
    {
      scopeBuilder.searchInProjects(getSelectedProjects().stream().map(EclipseProjectMapper::from).toList());
    }
    return scopeBuilder.build();
  }

  private Set<ISearchableField> getSelectedSearchableFields()
  {
    // LinkedHashSet keeps the checkbox order; every child of the field composite is a check button
    // built by createLimitToPartForSearchableSystem, so the casts below hold.
    Set<ISearchableField> fields = new LinkedHashSet();
    Composite comp = (Composite) selectedSearchableSystemButton
            .getData(KEY_COMPOSITE_FIELDS);
    for (Control control : comp.getChildren())
    {
      Button check = (Button) control;
      if (check.getSelection())
      {
        fields.add((ISearchableField) check.getData());
      }
    }
    return fields;
  }

  /**
   * Returns the projects of the container's selection or, if nothing is selected, the project of the
   * active editor.
   *
   * @return the selected projects. Empty if neither a selection nor an active editor resource exists.
   */
  private Set<Project> getSelectedProjects()
  {
    // A set, so two selected files from the same project give that project once.
    Set<IProject> projects = new LinkedHashSet();

    ISelection selection = fContainer.getSelection();
    if ((selection instanceof StructuredSelection) && !selection.isEmpty())
    {
      for (Object element : ((StructuredSelection) selection).toArray())
      {
        if (element instanceof IAdaptable)
        {
          // The adapter may be null, for example for a selected element that is not backed by a
          // resource, and such elements are skipped.
          element = ((IAdaptable) element).getAdapter(IResource.class);
          IResource resource = (IResource) element;
          if (resource != null)
          {
            projects.add(resource.getProject());
          }
        }
      }
    }

    // The active editor is used only when the selection gave no project at all.
    if (projects.isEmpty())
    {
      // no selection add active editor as selection
      IEditorInput activeEditorInput = EclipseUiUtil.getActiveEditorInput();
      if (activeEditorInput != null)
      {
        if (activeEditorInput instanceof IFileEditorInput)
        {
          IFileEditorInput fileInput = (IFileEditorInput) activeEditorInput;
          IFile file = fileInput.getFile();
          if (file != null)
          {
            projects.add(file.getProject());
          }
        }

        // This covers editor inputs that are not file inputs, or file inputs without a file, by
        // asking the input itself for a resource.
        if (projects.isEmpty())
        {
          IResource resource = activeEditorInput.getAdapter(IResource.class);
          if (resource != null)
          {
            projects.add(resource.getProject());
          }
        }
      }
    }

    // Collected into an unordered set, so the order of the selection is not kept past this point.
    return projects.stream().map(ProjectMapper::from).collect(Collectors.toSet());
  }

  @Override
  public void setContainer(ISearchPageContainer fContainer)
  {
    this.fContainer = fContainer;
  }

  @Override
  public void createControl(Composite parent)
  {
    // Two-column grid: the query row and the scope row span both columns, while "Search For" and
    // "Search In" sit side by side.
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    composite.setLayout(layout);

    // loadHistory must run first: it fills searchHistory and returns the query strings that become
    // the combo items.
    Composite queryComposite = createQueryStringPart(composite, loadHistory());
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 2;
    queryComposite.setLayoutData(gd);

    Composite searchFor = createSearchForPart(composite);
    gd = new GridData(GridData.FILL_BOTH);
    searchFor.setLayoutData(gd);

    Composite searchIn = createSearchInPart(composite);
    gd = new GridData(GridData.FILL_BOTH);
    searchIn.setLayoutData(gd);
    // initData needs searchForGroup, searchInGroup and indexButton, so it has to follow the three
    // parts built above.
    initData();

    Composite scope = createScopePart(composite);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 2;
    scope.setLayoutData(gd);

    // initialize with last or default option
    try
    {
      // Index 0 is the newest saved search; with an empty history the call returns at once and the
      // defaults from initData stay. An exception, such as the IllegalStateException raised when a
      // saved system identifier matches no radio, is only logged so the page still opens.
      restoreSelectionFromHistory(0);
    }
    catch (Exception ex)
    {
      LOGGER.warn("Cannot restore history selection of the Axon Ivy Search,", ex);
    }

    searchText.setFocus();
    composite.layout();

    setControl(composite);
  }

  private Composite createSearchInPart(Composite parent)
  {
    Composite searchIn = new Composite(parent, SWT.NONE);
    searchIn.setLayout(new GridLayout());

    searchInGroup = new Group(searchIn, SWT.NONE);
    searchInGroup.setText("Search In");
    searchInGroup.setToolTipText("The search string is searched in the selected fields");
    searchInGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
    StackLayout stackLayout = new StackLayout();
    // The stack layout shows only its topControl, so just the field composite of the selected
    // system is visible.
    searchInGroup.setLayout(stackLayout);

    return searchIn;
  }

  private Composite createSearchForPart(final Composite listComposite)
  {
    Composite wrapper = new Composite(listComposite, SWT.NONE);
    wrapper.setLayout(new GridLayout());

    searchForGroup = new Group(wrapper, SWT.NONE);
    searchForGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
    searchForGroup.setText("Search For");
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    // System radios are laid out two per row.
    searchForGroup.setLayout(layout);
    return wrapper;
  }

  private void initData()
  {
    // The default is the process manager's radio when that system is registered, otherwise the
    // first radio created.
    Button defaultSelection = null;

    for (ISearchableSystem<? extends ISearchableField, ?> searchableSystem : searchableSystems)
    {
      Button optionButton = new Button(searchForGroup, SWT.RADIO);
      optionButton.setText(searchableSystem.getSystemName());
      optionButton.setData(KEY_SYSTEM, searchableSystem);
      // Every system's field composite is created up front as a child of searchInGroup and later
      // only swapped in as the top control.
      optionButton.setData(KEY_COMPOSITE_FIELDS, createLimitToPartForSearchableSystem(searchableSystem));
      optionButton.addSelectionListener(new SelectionListener()
      {
        @Override
        public void widgetDefaultSelected(SelectionEvent e)
        {}

        @Override
        public void widgetSelected(SelectionEvent e)
        {
          Button source = (Button) e.getSource();
          // A radio group also fires for the radio losing its selection, so only the newly
          // selected radio switches the system.
          if (source.getSelection())
          {
            searchableSystemSelected(source, searchInGroup);
          }
        }
      });
      optionButton.setLayoutData(new GridData());
      // Identity comparison with the process manager singleton.
      if (searchableSystem == IProcessManager.instance())
      {
        defaultSelection = optionButton;
      }
    }
    if (defaultSelection == null)
    {
      defaultSelection = (Button) searchForGroup.getChildren()[0];
    }
    // Programmatic setSelection fires no selection event, so searchableSystemSelected is called
    // directly to show the fields and set the index button.
    defaultSelection.setSelection(true);
    searchableSystemSelected(defaultSelection, searchInGroup);
  }

  private void searchableSystemSelected(Button button, Group group)
  {
    this.selectedSearchableSystemButton = button;
    StackLayout layout = (StackLayout) group.getLayout();
    layout.topControl = (Composite) button.getData(KEY_COMPOSITE_FIELDS);
    group.layout();
    // The index button is enabled when the selected system is in the list of index-based systems.
    indexButton.setEnabled(SearchManagerFactory.getSearchManager()
            .getRegisteredIndexBasedSearchableSystems().contains(getSelectedSearchableSystem()));
  }

  /**
   * Reads slots 0 to OLD_SEARCHES_SIZE-1 and stops at the first slot without a query string. For
   * example, slots 0, 1 and 2 present and slot 3 missing give three items, even if slot 5 exists.
   */
  private String[] loadHistory()
  {
    IDialogSettings settings = DesignerIDEPlugin.getDefault().getDialogSettings();
    List<String> queryStrings = new ArrayList<>();
    for (int i = 0; i < OLD_SEARCHES_SIZE; i++)
    {
      if (settings.get("old.searches.querystring." + i) == null)
      {
        break;
      }
      String queryString = settings.get("old.searches.querystring." + i);
      queryStrings.add(queryString);

      String systemId = settings.get("old.searches.systemid." + i);
      List<String> fields = new ArrayList<>();
      CollectionUtils.addAll(fields, settings.getArray("old.searches.fields." + i));

      String scope = settings.get("old.searches.scope." + i);

      // Items are appended, so the stored slot order (newest first) is kept in searchHistory.
      SearchHistoryItem item = new SearchHistoryItem(queryString, systemId, fields, scope);
      searchHistory.addLast(item);
    }
    return queryStrings.toArray(new String[queryStrings.size()]);
  }

  /**
   * Only strings are stored (query, system identifier, field names and scope radio label) so the
   * entry can be written to dialog settings as is.
   */
  private void addCurrentSearchToHistory()
  {
    ISearchableSystem<?, ?> searchableSystem = (ISearchableSystem) selectedSearchableSystemButton
            .getData(KEY_SYSTEM);

    List<String> searchableFieldIds = new ArrayList<>();
    Set<ISearchableField> searchableFields = getSelectedSearchableFields();
    for (ISearchableField field : searchableFields)
    {
      searchableFieldIds.add(field.getName());
    }
    // The new entry goes to the head, so it becomes slot 0 when saved.
    searchHistory.addFirst(new SearchHistoryItem(searchText.getText(),
            searchableSystem.getSystemIdentifier(), searchableFieldIds, getSelectedScopeRadioText()));
  }

  private String getSelectedScopeRadioText()
  {
    for (Button radio : scopeRadios)
    {
      if (radio.getSelection())
      {
        return radio.getText();
      }
    }
    // Null only when no scope radio is selected.
    return null;
  }

  private void saveHistory()
  {
    IDialogSettings settings = DesignerIDEPlugin.getDefault().getDialogSettings();

    // Up to ten entries, newest first. For example, ten loaded entries plus one new search give
    // eleven, and only the newest ten are written while the oldest drops out. Because loaded
    // entries are in the list too, every slot that was read is rewritten.
    int numSearchesToSave = Math.min(searchHistory.size(), OLD_SEARCHES_SIZE);
    for (int i = 0; i < numSearchesToSave; i++)
    {
      // poll removes the head, so searchHistory is emptied as the entries are written.
      SearchHistoryItem item = searchHistory.poll();

      settings.put("old.searches.querystring." + i, item.queryString);
      settings.put("old.searches.systemid." + i, item.searchableSystemIdentifier);
      settings.put("old.searches.fields." + i,
              item.searchableFields.toArray(new String[item.searchableFields.size()]));
      settings.put("old.searches.scope." + i, item.scopeName);
    }
  }

  /**
   * Builds a three-column grid with one checkbox per field of the system; each checkbox carries
   * its ISearchableField as data, which getSelectedSearchableFields and the history restore read
   * back.
   */
  private Composite createLimitToPartForSearchableSystem(
          ISearchableSystem<? extends ISearchableField, ?> searchableSystem)
  {
    Composite wrapper = new Composite(searchInGroup, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 3;
    wrapper.setLayout(layout);
    wrapper.setLayoutData(new GridData(GridData.FILL_BOTH));

    for (ISearchableField field : searchableSystem.getSearchableFields())
    {
      Button check = new Button(wrapper, SWT.CHECK);
      check.setText(field.getName());
      check.setToolTipText(field.getDescription());
      check.setLayoutData(new GridData());
      // Every field starts checked, so a fresh search looks in all fields.
      check.setSelection(true);
      check.setData(field);
    }
    return wrapper;
  }

  private Composite createQueryStringPart(Composite composite, String[] oldSearches)
  {
    Composite queryComposite = new Composite(composite, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 3;
    queryComposite.setLayout(layout);
    queryComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

    Label labelSearchText = new Label(queryComposite, SWT.NONE);
    labelSearchText.setText("Search string (* = any string, ? = any character):");
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 3;
    labelSearchText.setLayoutData(gd);

    // init search text with old searches
    searchText = new Combo(queryComposite, SWT.DROP_DOWN | SWT.BORDER);
    searchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    if (oldSearches != null)
    {
      // Combo item i matches searchHistory index i.
      searchText.setItems(oldSearches);
    }
    searchText.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // Selecting a dropdown entry restores that history entry; typed text gives no selection
        // index, which restoreSelectionFromHistory rejects as out of range.
        int historyItemIndex = searchText.getSelectionIndex();
        restoreSelectionFromHistory(historyItemIndex);
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {}
    });

    // Its enabled state is set later by searchableSystemSelected, which initData calls.
    indexButton = new Button(queryComposite, SWT.NONE);
    indexButton.setText("Recreate indices");
    indexButton.setToolTipText(
            "Recreates all indices for all projects. Existing indices are overwritten. Note, that this operation may last a few minutes.");

    indexButton.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {}

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        recreateIndices();
      }
    });
    return queryComposite;
  }

  private void recreateIndices()
  {
    // A static flag on CreateIndexJob; while a job is running, a second click does nothing.
    if (CreateIndexJob.isRunning)
    {
      return;
    }

    List<ISearchSpace> spaces = new ArrayList<>();
    ISearchableSystem<?, ?> searchableSystem = getSelectedSearchableSystem();
    // A system without indexes does nothing here, and the button is disabled for such systems.
    if (searchableSystem instanceof IIndexedSearchableSystem)
    {
      IIndexedSearchableSystem<?> indexedSearchableSystem = (IIndexedSearchableSystem<?>) searchableSystem;
      spaces.addAll(indexedSearchableSystem.getAllSearchSpaces());
      CreateIndexJob createIndexJob = new CreateIndexJob(spaces);
      runInModalProgressDialog(createIndexJob);
    }
  }

  private void runInModalProgressDialog(final CreateIndexJob createIndexJob)
  {
    try
    {
      // fork=true runs the job off the UI thread and cancelable=true shows a cancel button; the
      // modal dialog blocks until the job ends.
      new ProgressMonitorDialog(getShell()).run(true, true, (monitor) -> {
        createIndexJob.run(monitor);
      });
    }
    catch (InvocationTargetException | InterruptedException e1)
    {
      // nothing to do
    }
  }

  private Composite createScopePart(Composite composite)
  {
    Composite wrapper = new Composite(composite, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    wrapper.setLayout(layout);
    wrapper.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Group scopeGroup = new Group(wrapper, SWT.NONE);
    scopeGroup.setLayout(new GridLayout());
    scopeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    scopeGroup.setText("Scope");

    scopeWorkspace = new Button(scopeGroup, SWT.RADIO);
    scopeWorkspace.setText("Workspace");
    scopeWorkspace.setLayoutData(new GridData());
    // Workspace is the default scope, and it is the only usable one when no project is selected.
    scopeWorkspace.setSelection(true);

    scopeRequiredProjectsLibrary = new Button(scopeGroup, SWT.RADIO);
    scopeRequiredProjectsLibrary.setText("Enclosing project(s) and required projects");
    scopeRequiredProjectsLibrary.setLayoutData(new GridData());

    scopeDependentProjectsLibrary = new Button(scopeGroup, SWT.RADIO);
    scopeDependentProjectsLibrary.setText("Enclosing project(s) and dependent projects");
    scopeDependentProjectsLibrary.setLayoutData(new GridData());

    scopeEnclosingProjectsOnly = new Button(scopeGroup, SWT.RADIO);
    scopeEnclosingProjectsOnly.setText("Enclosing projects only");
    scopeEnclosingProjectsOnly.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    scopeRadios = Arrays.asList(scopeWorkspace, scopeEnclosingProjectsOnly, scopeRequiredProjectsLibrary,
            scopeDependentProjectsLibrary);

    // Projects are read once, when the page is built; their names go into the tooltips, for
    // example "Enclosing projects: A, B", in the set's iteration order.
    Set<Project> selectedProjects = IvySearchPage.this.getSelectedProjects();
    if (!selectedProjects.isEmpty())
    {
      StringBuilder enclosingProjects = new StringBuilder();
      enclosingProjects.append("Enclosing projects: ");

      boolean first = true;
      for (Project project : selectedProjects)
      {
        if (!first)
        {
          enclosingProjects.append(", ");
        }
        first = false;
        enclosingProjects.append(project.name());
      }
      scopeDependentProjectsLibrary.setToolTipText(enclosingProjects.toString());
      scopeRequiredProjectsLibrary.setToolTipText(enclosingProjects.toString());
      scopeEnclosingProjectsOnly.setToolTipText(enclosingProjects.toString());
    }
    else
    {
      // With neither a selection nor an active editor project, the project-based scopes are
      // disabled, leaving Workspace.
      scopeEnclosingProjectsOnly.setEnabled(false);
      scopeRequiredProjectsLibrary.setEnabled(false);
      scopeDependentProjectsLibrary.setEnabled(false);
    }

    return wrapper;
  }

  private void restoreSelectionFromHistory(int historyItemIndex)
  {
    // Rejects out-of-range indexes, such as -1 from a combo with no selected item or an index past
    // the loaded history.
    if (historyItemIndex < 0 || historyItemIndex >= searchHistory.size())
    {
      return;
    }
    SearchHistoryItem item = searchHistory.get(historyItemIndex);
    Composite spacesComposite = null;
    for (Control control : searchForGroup.getChildren())
    {
      ISearchableSystem<?, ?> system = (ISearchableSystem<?, ?>) control.getData(KEY_SYSTEM);
      Button buttonSystem = (Button) control;
      // The radio whose system identifier equals the saved one is selected and made current; all
      // others are cleared.
      if (item.searchableSystemIdentifier.equals(system.getSystemIdentifier()))
      {
        buttonSystem.setSelection(true);
        spacesComposite = (Composite) control.getData(KEY_COMPOSITE_FIELDS);
        searchableSystemSelected(buttonSystem, searchInGroup);
      }
      else
      {
        buttonSystem.setSelection(false);
      }
    }
    if (spacesComposite == null)
    {
      throw new IllegalStateException(
              "Fields for searchable system are missing in the implementation of search page");
    }

    // A field is checked only if its name was saved. For example, a saved list [Name] on a system
    // with fields Name and Description checks Name and clears Description.
    for (Control control : spacesComposite.getChildren())
    {
      ISearchableField field = (ISearchableField) control.getData();
      ((Button) control).setSelection(item.searchableFields.contains(field.getName()));
    }

    // Scope is restored only when a project is selected now; otherwise the project radios are
    // disabled and Workspace stays selected.
    if (!getSelectedProjects().isEmpty())
    {
      for (Button radio : scopeRadios)
      {
        if (item.scopeName.equals(radio.getText()))
        {
          radio.setSelection(true);
        }
        else
        {
          radio.setSelection(false);
        }
      }
    }

    // Puts the entry's query string back into the combo text.
    searchText.select(historyItemIndex);
  }

  @Override
  public void dispose()
  {
    // The history is written before the superclass releases the page.
    saveHistory();
    super.dispose();
  }

  /**
   * Plain string snapshot of one search. Its fields are read directly by saveHistory and
   * restoreSelectionFromHistory.
   */
  public class SearchHistoryItem
  {
    String queryString;
    String searchableSystemIdentifier;
    List<String> searchableFields;
    String scopeName;

    SearchHistoryItem(String queryString, String searchableSystemIdentifier, List<String> searchableFields,
            String scopeName)
    {
      this.queryString = queryString;
      this.searchableSystemIdentifier = searchableSystemIdentifier;
      this.searchableFields = searchableFields;
      this.scopeName = scopeName;
    }
  }
}
