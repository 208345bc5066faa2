/*
 * Lets the user browse the members reachable from script environment variables and function
 * libraries, filter them, read their help and pick one. initialize loads the non-static methods
 * and fields visible at expert level into a FilteredList, and loads the variables into a tree.
 * After that, a key release in the search box, a tree selection or a visibility change calls
 * performSearch. performSearch stores the selected tree path as a namespace prefix and re-filters
 * the list through ResultListFilterMatcher, which combines that prefix, the current visibility
 * level and a regex built from the search text. The selected entry's help is shown in an embedded
 * browser, and a default selection confirms through the owning dialog, which then reads
 * getSelectedElement.
 */
package ch.veltavan.ivy.guiComponents.swt.editors.functionbrowser;

import ch.veltavan.ivy.awtGuiComponents.dialogs.IvyFunctionLibraryAdapter;
import ch.veltavan.ivy.guiComponents.completors.JavadocHelpTextProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionDialogContent;
import ch.veltavan.ivy.scripting.function.IIvyFunctionLibrary;
import ch.veltavan.ivy.scripting.function.IIvyScriptFunctionRepository;
import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.help.IHelpTextProvider;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IClassMember;
import ch.veltavan.ivy.scripting.types.classmembers.IInvokable;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.ui.script.model.IIvyScriptVariableProvider;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.project.model.Project;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.FilteredList;

public final class FunctionBrowser extends SelectionDialogContent
{
  /**
   * Shown until a tree node or list entry is selected.
   */
  private static final String DEFAULT_HELP_TEXT = "Select an item to see its help.";

  private Label titleVisibilityLevel;
  private Text filterText;
  private TreeViewer filterTree;
  private FilteredList resultList;
  private Browser helpBrowser;

  private SashForm resultAreaForm;
  private SashForm helpAreaForm;

  /**
   * Javadoc-based help source passed as-is to each getHelpText call; it stays null when initialize
   * gets no class repository.
   */
  private IConfigurableHelpTextProvider helpTextProvider;

  private IIvyScriptVariableProvider environmentVariables;
  private IIvyScriptFunctionRepository functionRepos;
  /**
   * Level chosen in the GUI and applied only while filtering. It is cycled with ctrl+space and
   * persisted in the dialog settings.
   */
  private VisibilityLevel visibilityLevel = VisibilityLevel.defaultValue();
  /**
   * Level used when collecting members. The list therefore holds everything visible at expert
   * level, and visibilityLevel narrows it later without reloading.
   */
  private VisibilityLevel initialVisibilityLevel = VisibilityLevel.EXPERT;
  /**
   * Dotted path of the selected tree node, such as ivy.session; a list entry is shown only if its
   * namespace starts with it. It is empty when the tree has no selection.
   */
  private String filterTreeSearchString;
  private FunctionBrowserDialog dialog;
  
  FunctionBrowser(FunctionBrowserDialog dialog, Composite parent)
  {
    super(parent, SWT.NONE);
    this.dialog = dialog;
    createMethodBrowser();
    addListeners();
  }

  /**
   * Stores the data sources, builds the help provider, then fills the tree and list. The widgets
   * must already exist, which the constructor guarantees.
   */
  void initialize(IIvyScriptVariableProvider envVariables, IIvyScriptClassRepository classRepository, IIvyScriptFunctionRepository functionRepositories)
  {
    environmentVariables = envVariables;
    functionRepos = functionRepositories;

    //create helpTextProvider
    if (classRepository != null)
    {
      // The project that owns this class repository gives the Javadoc.
      Project project = IIvyProjectManager.instance().getIvyProjects().stream()
              .filter(ivyProject -> ivyProject.getIvyScriptClassRepository() == classRepository)
              .map(IIvyProject::project).findFirst().orElse(null);
      helpTextProvider = new JavadocHelpTextProvider(project);
    }
    
    initMethodAndFields();
  }

  /**
   * Returns the confirmed entry as namespace.name followed by its parameter text, without the
   * return type, or null when nothing is selected.
   */
  @Override
  public String getSelectedElement()
  {
    SearchResultItem selectedResultData = getSelectedResultListEntry();
    if (selectedResultData != null)
    {
      return selectedResultData.toString(true, true, false);
    }
    return null;
  }

  @Override
  public void setInput(Object input)
  {
    throw new UnsupportedOperationException("Code is not implemented");
  }

  SearchResultItem getSelectedResultListEntry()
  {
    // Only the first selected element is used, since the list is created single-selection.
    Object[] selection = resultList.getSelection();
    if (selection != null && selection.length >= 1)
    {
      SearchResultItem item = (SearchResultItem) selection[0];
      return item;
    }
    return null;
  }

  void saveDialogSettings(IDialogSettings dialogBoundsSettings)
  {
    // Settings live in a section named after this class, created on the first save so that later
    // opens find it.
    IDialogSettings settings = dialogBoundsSettings.getSection(FunctionBrowser.class.getName());
    if (settings == null)
    {
      settings = dialogBoundsSettings.addNewSection(FunctionBrowser.class.getName());
    }
    // Both sash forms have exactly two children, so each weight array has two entries.
    settings.put("HelpAreaForm.Weight_Left", helpAreaForm.getWeights()[0]);
    settings.put("HelpAreaForm.Weight_Right", helpAreaForm.getWeights()[1]);
    settings.put("ResultAreaForm.Weight_Left", resultAreaForm.getWeights()[0]);
    settings.put("ResultAreaForm.Weight_Right", resultAreaForm.getWeights()[1]);
    
    settings.put("FilterText.Text", filterText.getText());
    settings.put("VisibilityLevel.Name", visibilityLevel.name());
  }

  /**
   * Restores layout, visibility level and last search text, then focuses the search box and
   * filters once. Without a saved section it falls back to a 70:30 split between results and help
   * and a 25:75 split between tree and list.
   */
  void updateDialogSettings(IDialogSettings dialogBoundsSettings)
  {
    IDialogSettings settings = dialogBoundsSettings.getSection(FunctionBrowser.class.getName());
    if (settings == null)
    {
      helpAreaForm.setWeights(new int[] {70, 30});
      resultAreaForm.setWeights(new int[] {25, 75});
    }
    else
    {
      // Reads back all four weights, which saveDialogSettings always writes together.
      helpAreaForm.setWeights(new int[] {settings.getInt("HelpAreaForm.Weight_Left"), settings.getInt("HelpAreaForm.Weight_Right")});
      resultAreaForm.setWeights(new int[] {settings.getInt("ResultAreaForm.Weight_Left"), settings.getInt("ResultAreaForm.Weight_Right")});
      String visiblityLevel = settings.get("VisibilityLevel.Name");
      if (StringUtils.isNotBlank(visiblityLevel))
      {
        // valueOf requires the stored name to still be a VisibilityLevel constant, or it throws
        // IllegalArgumentException.
        visibilityLevel = VisibilityLevel.valueOf(visiblityLevel);
        updateVisibilityLevelText();
      }
      
      String lastSerachString = settings.get("FilterText.Text");
      if (StringUtils.isNotBlank(lastSerachString))
      {
         filterText.setText(lastSerachString);
         // Selecting the restored text lets the user's first keystroke replace it.
         filterText.setSelection(0, lastSerachString.length());
      }
    }
    filterText.forceFocus();
    performSearch(); // show content after dialog has been opened
  }
  
  // *****************************************
  // private methods
  // *****************************************
  private void initMethodAndFields()
  {
    List<SearchResultItem> allMethods = new ArrayList<SearchResultItem>();

    // Each variable becomes a namespace root; variables without a type contribute nothing to the
    // list but still appear in the tree.
    Variable[] variables = combineVariablesAndFunctionLibraryNames(environmentVariables, functionRepos);
    for (Variable variable : variables)
    {
      IIvyClass<?> type = variable.getType();
      if (type != null)
      {
        // Passing true lets each field add its own members one level further down.
        addVisibleMethods(allMethods, variable.getName(), type);
        addVisibleFields(allMethods, variable.getName(), type, true);
      }
    }

    // The tree receives the same Variable array, which its content provider returns as the roots.
    // Expanding to level 2 opens the roots so the children of ivy are visible.
    filterTree.setInput(variables);
    filterTree.expandToLevel(2);
    // FilteredList keeps the full element set and shows only the elements the matcher accepts.
    resultList.setElements(allMethods.toArray());
  }

  /**
   * Adds one entry per visible non-static field and, when addMembers is true, that field's methods
   * and fields under the namespace namespace.field. The recursive call passes false, so nesting
   * stops there: for variable ivy with field session, the members of ivy.session are listed, but
   * not the members of session's own fields.
   */
  private void addVisibleFields(List<SearchResultItem> result, String namespace, IIvyClass<?> type,
          boolean addMembers)
  {
    List<IIvyField> visibleFields = type.getVisibleFields(initialVisibilityLevel, IIvyClass.MemberMode.ONLY_NON_STATIC);
    for (IIvyField field : visibleFields)
    {
      SearchResultItem resultItem = new SearchResultItem();
      resultItem.original = field;
      resultItem.namespace = namespace;
      resultItem.name = field.getName();
      resultItem.returntype = field.getType().getSimpleName();
      result.add(resultItem);
      
      if (addMembers)
      {
        // Builds the child namespace: namespace ivy and field session give ivy.session.
        String itemPath = resultItem.toString(true, false, false);
        addVisibleMethods(result, itemPath, field.getType());
        addVisibleFields(result, itemPath, field.getType(), false);
      }
    }
  }

  /**
   * Adds one entry per visible non-static method and keeps its argument description as parameter
   * text, so queries containing ( can match against it.
   */
  private void addVisibleMethods(List<SearchResultItem> result, String namespace, IIvyClass<?> type)
  {
    List<IIvyMethod> methods = type.getVisibleMethods(initialVisibilityLevel, IIvyClass.MemberMode.ONLY_NON_STATIC);
    for (IIvyMethod method : methods)
    {
      SearchResultItem data = new SearchResultItem();
      data.original = method;
      data.namespace = namespace;
      data.name = method.getName();
      data.parameter = method.getSimpleArgumentDescription();
      data.returntype = method.getReturnType().getSimpleName();
      result.add(data);
    }
  }

  /**
   * Environment variables come first, then one Variable per function library. Each library
   * Variable is named after the library and typed by an adapter, so its functions appear as
   * members. Without a function repository, only the environment variables are returned.
   */
  private Variable[] combineVariablesAndFunctionLibraryNames(IIvyScriptVariableProvider envVariables, IIvyScriptFunctionRepository functionRepositories)
  {
    ArrayList<IVariable> variables = new ArrayList<IVariable>();
    variables.addAll(envVariables.getVariables());
    if (functionRepositories != null)
    {
      for (IIvyFunctionLibrary library : functionRepositories.getLibraries())
      {
        variables.add(new Variable(library.getName(), new IvyFunctionLibraryAdapter(library)));
      }
    }
    return variables.toArray(Variable[]::new);
  }

  /**
   * Rebuilds the namespace prefix from the tree, then re-applies the current search text. Applying
   * the text makes FilteredList pass it to ResultListFilterMatcher.setFilter and then run match on
   * the elements.
   */
  private void performSearch()
  {
    ISelection treeSelection = filterTree.getSelection();
    if (treeSelection == null)
    {
      return;
    }
    StringBuilder treeSeachString = new StringBuilder();
    // Only the first path is read because the loop breaks after it. Its segments are joined with
    // dots, so selecting session under ivy yields ivy.session. An empty selection has no paths and
    // leaves the prefix empty, which any non-null namespace passes.
    for (TreePath paths : ((TreeSelection) treeSelection).getPaths())
    {
      for (int i = 0; i < paths.getSegmentCount(); i++)
      {
        Object entry = paths.getSegment(i);
        assert (entry instanceof IClassMember) : "Should be an instance of IClassMember, bus was " + entry.getClass();
        if (i > 0)
        {
          treeSeachString.append(".");
        }
        treeSeachString.append(((IClassMember) entry).getName());
      }
      break;
    }
    filterTreeSearchString = treeSeachString.toString();
    resultList.setFilter(filterText.getText());
  }

  /**
   * Steps to the next GUI visibility level and wraps to the first after the last. A current level
   * missing from the GUI list gives index -1 + 1 = 0, the first level; with three levels, index 2
   * becomes 3 and wraps to 0.
   */
  private void alternateVisibilityLevel()
  {
    VisibilityLevel[] visibilityLevels = VisibilityLevel.getGuiVisibilityLevels();
    int newIndex = ArrayUtils.indexOf(visibilityLevels, visibilityLevel) + 1;
    if (newIndex >= visibilityLevels.length)
    {
      newIndex = 0;
    }
    visibilityLevel = visibilityLevels[newIndex];
    updateVisibilityLevelText();
    // Re-filters so that the new level takes effect at once.
    performSearch();
  }

  private void updateVisibilityLevelText()
  {
    // Turns a constant such as EXPERT into Expert for the label.
    titleVisibilityLevel.setText("Visibility level: "
            + StringUtils.capitalize(visibilityLevel.name().toLowerCase())
            + " (press ctrl+space to alternate)");
  }

  // *****************************************
  // creation of widgets
  // *****************************************
  private void createMethodBrowser()
  {
    // Builds a vertical sash with the tree-and-list area above the help area. Both children must
    // exist before updateDialogSettings assigns two weights to it.
    GridLayout layout = new GridLayout();
    layout.marginTop = 7;
    layout.marginLeft = 7;
    layout.marginRight = 7;
    setLayout(layout);

    helpAreaForm = new SashForm(this, SWT.SMOOTH | SWT.VERTICAL);
    GridLayout sashLayout = new GridLayout();
    sashLayout.verticalSpacing = 0;
    sashLayout.horizontalSpacing = 5;
    helpAreaForm.setLayout(sashLayout);
    helpAreaForm.setSashWidth(10);
    helpAreaForm.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));

    createResultAreaSashForm(helpAreaForm);
    createHelpAreaSashForm(helpAreaForm);
  }

  private void createStringSearchArea(Composite parent)
  {
    Label title = new Label(parent, SWT.NONE);
    title.setText("&Search with *, ?, ., (, : or camel case");
    filterText = new Text(parent, SWT.BORDER | SWT.SINGLE | SWT.SEARCH | SWT.ICON_SEARCH);
    GridData gdFilterText = new GridData();
    gdFilterText.horizontalAlignment = GridData.FILL;
    gdFilterText.grabExcessHorizontalSpace = true;
    filterText.setLayoutData(gdFilterText);
  }

  private void createVisiblityLevel(Composite parent)
  {
    titleVisibilityLevel = new Label(parent, SWT.NONE);
    updateVisibilityLevelText();
    GridData gdVisibilityLevel = new GridData();
    gdVisibilityLevel.horizontalAlignment = GridData.FILL;
    gdVisibilityLevel.grabExcessHorizontalSpace = true;
    titleVisibilityLevel.setLayoutData(gdVisibilityLevel);
  }

  private void createResultAreaSashForm(Composite parent)
  {
    // Horizontal sash: its first child holds the tree, and its second holds the search box, result
    // list and visibility label in that order. The two saved weights map to these children.
    resultAreaForm = new SashForm(parent, SWT.SMOOTH | SWT.H_SCROLL);
    GridLayout gdResultAreaForm = new GridLayout();
    gdResultAreaForm.marginHeight = 0;
    gdResultAreaForm.marginWidth = 0;
    gdResultAreaForm.verticalSpacing = 0;
    gdResultAreaForm.horizontalSpacing = 5;
    resultAreaForm.setLayout(gdResultAreaForm);
    resultAreaForm.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
    resultAreaForm.setSashWidth(10);

    Composite compositeRight = createDefaultComposite(resultAreaForm, SWT.NONE);
    createIvyTree(compositeRight);

    Composite compositeLeft = createDefaultComposite(resultAreaForm, SWT.NONE);
    createStringSearchArea(compositeLeft);
    createSearchResult(compositeLeft);
    createVisiblityLevel(compositeLeft);
  }

  private void createIvyTree(Composite parent)
  {
    filterTree = new TreeViewer(parent, SWT.BORDER | SWT.SINGLE);
    filterTree.getTree().setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));

    filterTree.setContentProvider(new EnvironmentTreeContentProvider());
    filterTree.setLabelProvider(new EnvironmentTreeLabelProvider());
    filterTree.setComparator(new ViewerComparator());

    GridData data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    data.verticalAlignment = GridData.FILL;
    data.grabExcessVerticalSpace = true;
    filterTree.getControl().setLayoutData(data);
  }

  private void createSearchResult(Composite parent)
  {
    final GridData data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    data.verticalAlignment = GridData.FILL;
    data.grabExcessVerticalSpace = true;
    // The flags are ignore case, allow duplicates and match an empty filter string.
    // ResultListFilterMatcher decides case sensitivity on its own and does not read the ignoreCase
    // argument.
    resultList = new FilteredList(parent, SWT.BORDER | SWT.SINGLE, new ResultListLabelProvider(), true, true, true);
    resultList.setFilterMatcher(new ResultListFilterMatcher());
    resultList.setLayoutData(data);
  }

  private void createHelpAreaSashForm(Composite parent)
  {
    // create help area with a title and a browser showing the help text
    GridData data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    data.verticalAlignment = GridData.FILL;
    data.grabExcessVerticalSpace = true;

    Composite composite = createDefaultComposite(parent, SWT.NONE);
    Label title = new Label(composite, SWT.NONE);
    title.setText("&Helptext");

    Composite browserComposite = createDefaultComposite(composite, SWT.BORDER);
    helpBrowser = new Browser(browserComposite, SWT.NONE);
    // Help text is rendered as browser content; the default text stays until a selection supplies
    // other text.
    helpBrowser.setText(DEFAULT_HELP_TEXT);
    helpBrowser.setLayoutData(data);
  }

  /**
   * Zero-margin grid composite that fills its parent, used for the panes here so that nested panes
   * add no extra insets.
   */
  private Composite createDefaultComposite(Composite parent, int style)
  {
    Composite defaultComposite = new Composite(parent, style);
    GridLayout layoutLeft = new GridLayout();
    layoutLeft.marginHeight = 0;
    layoutLeft.marginWidth = 0;
    defaultComposite.setLayout(layoutLeft);
    defaultComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
    return defaultComposite;
  }

  // *****************************************
  // private methods
  // *****************************************

  private void addListeners()
  {
    filterText.addKeyListener(new KeyListener()
    {
      @Override
      public void keyPressed(KeyEvent e)
      {
        // Ctrl+Space (key code 32) cycles the visibility level; setting doit to false keeps the
        // space out of the search text.
        if (e.stateMask == SWT.CTRL && e.keyCode == 32)
        {
          alternateVisibilityLevel();
          e.doit = false;
        }
      }

      @Override
      public void keyReleased(KeyEvent e)
      {
        // Arrow down moves focus to the result list. Every other key release, including modifier
        // releases, re-runs the search so the list follows the text as it is typed.
        if (e.keyCode == SWT.ARROW_DOWN)
        {
          resultList.setFocus();
        }
        else
        {
          performSearch();
        }
      }
    });

    // A tree selection narrows the namespace and clears the list selection. It also shows the
    // selected node's help when that node provides help.
    filterTree.addSelectionChangedListener(event ->
    {
      performSearch();
      resultList.setSelection(ArrayUtils.EMPTY_INT_ARRAY);
      ISelection treeSelection = filterTree.getSelection();
      if (treeSelection instanceof TreeSelection)
      {
        Object selectedElement = ((TreeSelection) treeSelection).getFirstElement();
        if (selectedElement instanceof IHelpTextProvider)
        {
          String helpText = ((IHelpTextProvider) selectedElement).getHelpText(helpTextProvider);
          helpBrowser.setText(helpText);
        }
      }
    });

    resultList.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // Events that carry no item are ignored.
        if (e.item == null)
        {
          return;
        }
        SearchResultItem selectedElement = getSelectedResultListEntry();
        if (selectedElement != null)
        {
          helpBrowser.setText(selectedElement.getHelpText());
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
        // A double-click or Enter confirms the dialog, which then reads getSelectedElement.
        dialog.okPressed();
      }
    });
  }

  // *****************************************
  // helper classes
  // *****************************************
  private class ResultListLabelProvider extends BaseLabelProvider implements ILabelProvider
  {
    /**
     * Icons are fetched once per provider instance. Entries that are neither invokable nor fields
     * get no icon.
     */
    private Image iconMethod = (Image) IconFactory.get().getMethod12();
    private Image iconAttribute = (Image) IconFactory.get().getAttribute12();

    @Override
    public Image getImage(Object element)
    {
      SearchResultItem variable = (SearchResultItem) element;
      if (variable.original instanceof IInvokable)
      {
        return iconMethod;
      }
      if (variable.original instanceof IIvyField)
      {
        return iconAttribute;
      }
      return null;
    }

    @Override
    public String getText(Object element)
    {
      SearchResultItem variable = (SearchResultItem) element;
      return variable.getVisibleText();
    }
  }

  /**
   * Accepts a list entry only if it sits under the selected tree path, meets the current
   * visibility level and matches the search regex. The regex is tested only against the parts of
   * the entry's text that the query asks for.
   */
  private class ResultListFilterMatcher implements FilteredList.FilterMatcher
  {

    private Pattern filterPattern;
    private boolean fSearchNamespace;
    private boolean fSearchParameter;
    private boolean fSearchReturnType;
    private Pattern oneUpperCasePattern = Pattern.compile("(\\p{Upper})");

    @Override
    public void setFilter(String searchString, boolean ignoreCase, boolean ignoreWildCards)
    {
      // A dot or a leading * adds the namespace to the searched text; ( or a trailing * adds the
      // parameters; : or a trailing * adds the return type. For example, get* searches name,
      // parameters and return type but not the namespace, while ivy.get searches namespace.name
      // only.
      fSearchNamespace = searchString.contains(".") || searchString.startsWith("*");
      fSearchParameter = searchString.contains("(") || searchString.endsWith("*");
      fSearchReturnType = searchString.contains(":") || searchString.endsWith("*");

      // Any upper-case letter makes the search case-sensitive: getNa must match that exact case,
      // while getna matches regardless of case.
      int patternFlags = oneUpperCasePattern.matcher(searchString).find() ?
              0 /* search case sensitive */ :
              Pattern.CASE_INSENSITIVE /* search caseInsensitive */;

      String searchPattern = StringUtil.convertSearchStringToRegExPatternString(searchString);
      filterPattern = Pattern.compile(searchPattern, patternFlags);
    }

    @Override
    public boolean match(Object element)
    {
      SearchResultItem listEntry = (SearchResultItem) element;
      // The entry's namespace must start with the tree path; an empty path accepts any non-null
      // namespace.
      if (!StringUtils.startsWith(listEntry.namespace, filterTreeSearchString))
      {
        return false;
      }
      VisibilityLevel level = listEntry.original.getVisibilityLevel();
      // An entry is hidden when its level comes before the selected level in the enum's declared
      // order, so selecting a later level hides more entries.
      if (visibilityLevel.compareTo(level) > 0)
      {
        return false;
      }

      String searchString = listEntry.toString(fSearchNamespace,
              fSearchParameter,
              fSearchReturnType);
      // find accepts a match anywhere in the text unless the pattern itself is anchored.
      return filterPattern.matcher(searchString).find(0);
    }

  }

  /**
   * One list entry: a method or field plus the dotted path it was reached through. original keeps
   * the member, which supplies the icon, visibility and help.
   */
  private class SearchResultItem
  {
    private String name;
    private String namespace;
    private String parameter;
    private String returntype;
    private IClassMember original;
    private String visibleText;

    public String getVisibleText()
    {
      // Built with all parts on first use and cached afterwards.
      if (visibleText == null)
      {
        visibleText = toString(true, true, true);
      }
      return visibleText;
    }

    public String getHelpText()
    {
      // Uses the shared helpTextProvider, which may be null when no class repository was given.
      return original.getHelpText(helpTextProvider);
    }

    /**
     * Builds namespace.name + parameter + " : " + returntype, leaving out parts that are switched
     * off or null. For example, namespace ivy, name log, return type Logger and no parameter give
     * "ivy.log : Logger" with all flags set.
     */
    protected String toString(boolean addNamespace, boolean addParameter, boolean addReturnType)
    {
      StringBuilder searchString = new StringBuilder();
      if (addNamespace && namespace != null)
      {
        searchString.append(namespace);
        searchString.append(".");
      }
      searchString.append(name);
      if (addParameter && parameter != null)
      {
        searchString.append(parameter);
      }

      // write return type
      if (addReturnType && returntype != null)
      {
        searchString.append(" : ");
        searchString.append(returntype);
      }
      return searchString.toString();
    }
  }

  private class EnvironmentTreeLabelProvider extends BaseLabelProvider implements ILabelProvider
  {
    @Override
    public Image getImage(Object element)
    {
      // Fields get the attribute icon; every other element gets the function icon.
      if (element instanceof IIvyField)
      {
        return (Image) IconFactory.get().getAttribute12();
      }
      return (Image) IconFactory.get().getFunction12();
    }

    @Override
    public String getText(Object element)
    {
      if (element instanceof IClassMember)
      {
        return ((IClassMember) element).getName();
      }
      return "unknown element";
    }
  }

  /**
   * Two-level tree: the roots are the input IVariable array, and only a variable named ivy has
   * children, namely its non-static fields visible at expert level. Every other node is a leaf.
   */
  public class EnvironmentTreeContentProvider implements ITreeContentProvider
  {
    @Override
    public void dispose()
    {
      // nothing to do
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
      // nothing to do
    }

    @Override
    public Object[] getElements(Object inputElement)
    {
      if (inputElement instanceof IVariable[])
      {// basically "ivy" as root element
        return (Object[]) inputElement;
      }
      else
      {
        return ArrayUtils.EMPTY_OBJECT_ARRAY;
      }
    }

    @Override
    public Object[] getChildren(Object parentElement)
    {
      // Matches the name exactly and case-sensitively; a variable with the same type under another
      // name shows no children.
      if (parentElement instanceof IVariable && ((IVariable) parentElement).getName().equals("ivy"))
      {
        IIvyClass<?> type = ((IVariable) parentElement).getType();
        return type.getVisibleFields(VisibilityLevel.EXPERT, IIvyClass.MemberMode.ONLY_NON_STATIC).toArray();
      }

      return ArrayUtils.EMPTY_OBJECT_ARRAY;
    }

    @Override
    public Object getParent(Object element)
    {
      return null;
    }

    @Override
    public boolean hasChildren(Object element)
    {
      // Computes the full child list just to test whether it is empty.
      if (getChildren(element).length > 0)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
  }

}
