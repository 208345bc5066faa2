package ch.veltavan.ivy.richdialog.exec.databinding;

import ch.veltavan.ivy.datawrapper.AssignmentDescription;
import ch.veltavan.ivy.datawrapper.DataWrapper;
import ch.veltavan.ivy.datawrapper.DataWrapperFactory;
import ch.veltavan.ivy.datawrapper.DataWrapperRichDialogProcess;
import ch.veltavan.ivy.datawrapper.DataWrapperUtils;
import ch.veltavan.ivy.datawrapper.TagFilteredPanelIvyClass;
import ch.veltavan.ivy.dialog.configuration.ulc.UlcDialogUtil;
import ch.veltavan.ivy.java.JavaConfigurationNavigationUtil;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.ProcessNavigationUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.richdialog.config.IProcessBasedRichDialog;
import ch.veltavan.ivy.richdialog.config.IProjectRichDialog;
import ch.veltavan.ivy.richdialog.config.databinding.DataBindingDirection;
import ch.veltavan.ivy.richdialog.exec.RdMethodCallEvent;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.RdBroadcastEvent;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidationResult;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidator;
import ch.veltavan.log.Logger;
import ch.veltavan.validation.ValidationError;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Converts between the editable list of rich dialog data bindings and the two action tables kept
 * in the data wrapper. It also builds the script contexts used to validate the bindings.
 */
public class DataBindingsUtil
{
  private static final Logger LOGGER = Logger.getPackageLogger(DataBindingsUtil.class);

  /**
   * Update the bindings of the wrapper.
   * @param dataWrapper
   *          the wrapper for the rich dialog of the binding
   * @param _bindings
   *          the Rich Dialog Data bindings to store in the wrapper
   */
  public static void setDataBindings(DataWrapperRichDialogProcess dataWrapper, List<DataBinding> _bindings)
  {
    assert dataWrapper != null : "Parameter dataWrapper must not be null";
    assert _bindings != null : "Parameter _bindings must not be null";

    // create the action table
    List<AssignmentDescription> dataToUiList = new ArrayList<>();
    List<AssignmentDescription> uiToDataList = new ArrayList<>();

    for (DataBinding binding : _bindings)
    {
      String uiComponentPanelName = binding.getUiPanelComponentName();
      String richDialogDataName = binding.getRichDialogDataName();

      // do not copy empty bindings
      if (! ( (uiComponentPanelName==null || uiComponentPanelName.trim().length() == 0) && (richDialogDataName==null || richDialogDataName.trim().length() == 0)))
      {
        // add binding in rich dialog data 2 ui panel direction:
        if (binding.getDirection().equals(DataBindingDirection.RICH_DIALOG_DATA_2_UI_PANEL) ||
            binding.getDirection().equals(DataBindingDirection.BOTH))
        {
          // The stored tables use the real process variable names. For the data-to-UI direction,
          // the display name is rewritten to the in variable.
          String specificRichDialogDataName = replaceUserVariableName(richDialogDataName, PROCESS_DATA_IN);
          // The UI component is the path and the data expression is the expression.
          // addDataBindings reads them back in this same order.
          dataToUiList.add(new AssignmentDescription(uiComponentPanelName, specificRichDialogDataName));
        }

        // add binding in ui panel 2 rich dialog data direction:
        if (binding.getDirection().equals(DataBindingDirection.UI_PANEL_2_RICH_DIALOG_DATA) ||
            binding.getDirection().equals(DataBindingDirection.BOTH))
        {
          // For the UI-to-data direction, the display name is rewritten to the out variable, and
          // the data name becomes the path.
          String specificRichDialogDataName = replaceUserVariableName(richDialogDataName, PROCESS_DATA_OUT);
          uiToDataList.add(new AssignmentDescription(specificRichDialogDataName, uiComponentPanelName));
        }
      }
      else
      {
        LOGGER.debug("remove empty binding definition. {0} - {1}", new Object[] { uiComponentPanelName, richDialogDataName });
      }
    }

    // save back the action table in data wrapper
    LOGGER.debug("set action table RichDialogData2UIPanelBindings {0}", new Object[] { ArrayUtils.toString(dataToUiList) });
    // The zero-length array only supplies the element type for toArray. Both tables are always
    // replaced, even when empty.
    dataWrapper.getRichDialogData2UIPanelBindings().setActionTable(dataToUiList.toArray(EMPTY_ASSIGNEMENTDESCRIPTION_ARRAY));

    LOGGER.debug("set action table UIPanel2RichDialogDataBindings {0}", new Object[] { ArrayUtils.toString(uiToDataList) });
    dataWrapper.getUIPanel2RichDialogDataBindings().setActionTable(uiToDataList.toArray(EMPTY_ASSIGNEMENTDESCRIPTION_ARRAY));
  }

  /**
   * This is the inverse of replaceVariableName: it turns the display name back into the given
   * variable name. The expression must not be null.
   */
  public static String replaceUserVariableName(String expression, String replacement)
  {
    // When the target name is the display name, nothing would change, so the expression is
    // returned as is.
    if (PROCESS_DATA_DISPLAY_STRING.equals(replacement)) {
      // the targeted replacement equals to the display string
      // no replacement required
      return expression;
    }
    // A whole expression that is just the display name is returned as the replacement directly.
    if (expression.equals(PROCESS_DATA_DISPLAY_STRING)) {
      // the expression equals to the display string
      // variable replacement required
      return replacement;
    }
    // replace the display string with the replacement
    // this can only occur if the replacement is *not* the display string
    expression = replaceIt(expression, PROCESS_DATA_DISPLAY_STRING, replacement);
    return expression;
  }

  /**
   * Add a binding to the rich dialog binding list.
   *
   * @param richDialog the rich dialog
   * @param binding the binding to set into this rich dialog
   * @return always true
   */
  public static boolean addDataBinging(IProcessBasedRichDialog richDialog, DataBinding binding)
  {
    // The process must be a rich dialog process, otherwise the wrapper is null. The whole binding
    // list is read, extended and written back, so both action tables are rebuilt.
    IProcess process = ProcessNavigationUtil.getProcess(richDialog.getProcess().getModel());
    DataWrapperRichDialogProcess dataWrapper = getDataWrapperRichDialogProcess(process);
    List<DataBinding> bindings = getDataBindings(dataWrapper, null);
    bindings.add(binding);
    setDataBindings(dataWrapper, bindings);
    return true;
  }

  /**
   * Get the rich dialog data wrapper.
   *
   * @param _process the process
   * @return the data wrapper, or null if the process is no rich dialog process
   */
  public static DataWrapperRichDialogProcess getDataWrapperRichDialogProcess(IProcess _process)
  {
    assert _process != null : "Parameter _process must not be null";

    // Any other kind of wrapper built from the process root object leads to a null return.
    DataWrapper<?> dw = DataWrapperFactory.createDataWrapper(_process.getModRootZObject(), _process.getStorage().getProject().getAdapter(IIvyProject.class));

    if (dw instanceof DataWrapperRichDialogProcess)
    {
      return (DataWrapperRichDialogProcess) dw;
    }

    return null;
  }

  /**
   * Returns the list of DataBinding objects which contains UI Panel component name, binding direction and rich dialog data name.
   * @param process the process of the configuration to get the data wrapper
   * @param bindings  list which will be filled with the Rich Dialog Data bindings
   *
   * @return the value of bindings field
   */
  public static List<DataBinding> getDataBindings(IProcess process, List<DataBinding> bindings)
  {
    DataWrapperRichDialogProcess dataWrapper = getDataWrapperRichDialogProcess(process);
    return getDataBindings(dataWrapper, bindings);
  }

  /**
   * Returns the list of DataBinding objects which contains UI Panel component name, binding direction and rich dialog data name.
   * @param dataWrapper the rich dialog data wrapper containing all values of a rich dialog process
   * @param _bindings  list which will be filled with the Rich Dialog Data bindings
   *
   * @return the value of bindings field
   */
  public static List<DataBinding> getDataBindings(DataWrapperRichDialogProcess dataWrapper, List<DataBinding> _bindings)
  {
    assert dataWrapper != null : "Parameter dataWrapper must not be null";

    // A list passed in by the caller is cleared and reused, while null yields a new list.
    if (_bindings == null)
    {
      _bindings = new ArrayList<DataBinding>();
    }
    else
    {
      _bindings.clear();
    }

    AssignmentDescription[] data2Ui = dataWrapper.getRichDialogData2UIPanelBindings().getActionTable();
    AssignmentDescription[] ui2Data = dataWrapper.getUIPanel2RichDialogDataBindings().getActionTable();

    addDataBindings(_bindings, data2Ui, ui2Data);

    return _bindings;
  }

  /**
   * Add the bindings which are in the action tables to a list.
   * Bindings from ui2Data and data2Ui with same source field and target field are converted to one object with direction "both".
   * @param bindings  list which will be filled with the Rich Dialog Data bindings
   * @param data2Ui the action table from rich dialog data to UI panel
   * @param ui2Data the action table from UI panel to rich dialog data
   */
  public static void addDataBindings(List<DataBinding> bindings, AssignmentDescription[] data2Ui, AssignmentDescription[] ui2Data)
  {
    // Data-to-UI entries are added first, so that the UI-to-data pass can merge into them.
    for (AssignmentDescription assignementDescription : data2Ui)
    {
    	String data = replaceVariableName(assignementDescription.getExpression());
      bindings.add(new DataBinding(data, DataBindingDirection.RICH_DIALOG_DATA_2_UI_PANEL, assignementDescription.getPath()));
    }

    for (AssignmentDescription assignementDescription : ui2Data)
    {
    	// Both in and out names are shown as the display name. The direction is kept in the
    	// DataBinding instead of in the name.
    	String data = replaceVariableName(assignementDescription.getPath());

      boolean found = false;

      // check if same binding exists
      for (DataBinding mapping : bindings)
      {
        // A pair matches only when both the data name and the UI component name are equal. The
        // first match is set to BOTH, and an unmatched entry is added as UI-to-data only.
        if (mapping.getRichDialogDataName().equals(data) && mapping.getUiPanelComponentName().equals(assignementDescription.getExpression()))
        {
          mapping.setDirection(DataBindingDirection.BOTH);
          found = true;
          break;
        }
      }

      if (!found)
      {
        bindings.add((new DataBinding(data, DataBindingDirection.UI_PANEL_2_RICH_DIALOG_DATA, assignementDescription.getExpression())));
      }
    }
  }

  /**
   * Replaces every occurrence of the parameter toReplace in the parameter expression by the replacement.
   * An occurrence is only replaced if the characters before and after it are no word characters
   * (as defined by the regular expression \w) and the character before it is no '.'.
   */
  static String replaceIt(String expression, String toReplace, String replacement)
  {
    int pos = 0;
    int index = 0;

    StringBuilder replace = new StringBuilder(expression);
    while (replace.indexOf(toReplace, pos) >= 0)
    {
      index = replace.indexOf(toReplace, pos);

      if (index < 0)
      {
        break;
      }
      // The search resumes one character after the match start. This applies whether or not the
      // match was replaced, so an occurrence that was skipped is never retried.
      pos = index + 1;

      char charAfter = ' ';

      if (index + toReplace.length() < replace.length())
      {
        charAfter = replace.charAt(index + toReplace.length());
      }

      char charBefore = ' ';

      if (index > 0)
      {
        charBefore = replace.charAt(index - 1);
      }

      // Both neighbours must be non-word characters, and a member access such as "x.in" is left
      // alone.
      if (isSpecialChar(charAfter) && isSpecialChar(charBefore) && charBefore != '.')
      {
        replace = replace.replace(index, index + toReplace.length(), replacement);
      }
    }

    return replace.toString();
  }

  /**
   * Returns true if the char is none of the following characters: [a-z][A-Z][0-9]_
   * i.e. if it is not in the character class defined by the regular expression: \w
   */
  public static boolean isSpecialChar(char theChar)
  {
    if (theChar < '0')
    {
      return true;
    }
    if (theChar <= '9')
    {
      return false;
    }
    if (theChar < 'A')
    {
      return true;
    }
    if (theChar <= 'Z')
    {
      return false;
    }
    if (theChar == '_')
    {
      return false;
    }
    if (theChar < 'a')
    {
      return true;
    }
    if (theChar <= 'z')
    {
      return false;
    }
    return true;
  }

  public static String replaceVariableName(String expression)
  {
    // A whole-name match is replaced directly. Otherwise in and out occurrences inside longer
    // expressions are each rewritten to the display name.
    if (expression.equals(PROCESS_DATA_IN) || expression.equals(PROCESS_DATA_OUT))
    {
      return PROCESS_DATA_DISPLAY_STRING;
    }

    // replace all occurrence of in.
    expression = replaceIt(expression, PROCESS_DATA_IN, PROCESS_DATA_DISPLAY_STRING);
    expression = replaceIt(expression, PROCESS_DATA_OUT, PROCESS_DATA_DISPLAY_STRING);
    return expression;
  }

  static final AssignmentDescription[] EMPTY_ASSIGNEMENTDESCRIPTION_ARRAY = new AssignmentDescription[0];
  static final String PROCESS_DATA_DISPLAY_STRING = "in";
  static final String PROCESS_DATA_IN = IvyScriptProcessVariables.IN.getVariableName();
  static final String PROCESS_DATA_OUT = IvyScriptProcessVariables.OUT.getVariableName();
  private final static Pattern SELECTION_PATTERN = Pattern.compile(".*(\\.selected|#selected).*");

  /**
   * Validate the bindings possibly depending on variables from the rich dialog, the project and all Ivy classes in a project.
   * Only the first validation error of each binding is reported.
   * @param projectRichDialog the rich dialog
   * @param ivyProject the project
   * @param dependencies project and other dependent resources of the bindings are added to the set
   * @return a list of all validation errors
   */
  public static List<ValidationError> validateBindings(IProjectRichDialog projectRichDialog,
          IIvyProject ivyProject, Set<IResource> dependencies, IProgressMonitor monitor)
  {
    // The rich dialog must be process-based for this cast to succeed.
    IProcess process = ProcessNavigationUtil.getProcess(((IProcessBasedRichDialog) projectRichDialog).getProcess().getModel());
    List<DataBinding> bindings = getDataBindings(process, null);
    List<ValidationError> errors = new ArrayList<ValidationError>();
    for (DataBinding binding : bindings)
    {
      List<ValidationError> bindingErrors = validateBinding(projectRichDialog, ivyProject, binding, dependencies);
      if (bindingErrors.size()>0) {
          // Only the first error of each binding is kept, so the result holds at most one error
          // per binding.
          errors.add(bindingErrors.get(0));
      }
    }
    return errors;
  }

  /**
   * Validate the bindings possibly depending on variables from the rich dialog.
   * @param binding the rich dialog data binding
   * @param dependencies Project and other dependent resources of the binding are added to the set
   */
  public static List<ValidationError> validateBinding(IProjectRichDialog projectRichDialog, IIvyProject ivyProject,
          DataBinding binding, Set<IResource> dependencies)
  {
    // Each part of a binding is validated against its own context. The UI component name is
    // checked against panel variables only. The data name is checked against environment plus rich
    // dialog data. The direction is checked against all of them, with panel variables layered over
    // the data context.
    IIvyScriptContext panelContext = createPanelContext(projectRichDialog, null);
    IIvyScriptContext processDataContext = createEnvironmentContext(ivyProject, null);
    processDataContext = createProcessDataContext(projectRichDialog, processDataContext);
    IIvyScriptContext contextAll = createPanelContext(projectRichDialog, processDataContext);

    IIvyScriptEngine engine = ivyProject.getIvyScriptEngine();

    IvyScriptValidator validatorPanelComponent = new IvyScriptValidator(engine,
            panelContext);
    IvyScriptValidationResult result = binding.validateUiPanelComponentName(validatorPanelComponent);

    IvyScriptValidator validatorRichDialogData = new IvyScriptValidator(engine,
            processDataContext);
    result = result.createMergedResult(binding.validateRichDialogDataName(validatorRichDialogData));

    IvyScriptValidator validatorAll = new IvyScriptValidator(engine, contextAll);
    result = result.createMergedResult(binding.validateDirection(validatorAll));

    // The dependencies collected from all three validations are added to the caller's set.
    dependencies.addAll(JavaConfigurationNavigationUtil.getResources(result.getDependencies()));
    return result.getValidationErrors();
  }

  /**
   * Creates a context for all components of the {@link IRichDialogPanel}.
   * @param richDialog the rich dialog
   * @param outerContext context from which the rich dialog panel context is derived
   * @return the rich dialog panel context
   */
  public static IIvyScriptContext createPanelContext(IProjectRichDialog richDialog, IIvyScriptContext outerContext)
  {
    IIvyScriptContext context = IvyScriptContextFactory.createIvyScriptContext(outerContext);
    try
    {
      // If a name clash occurs, it is logged and the context is returned without the panel
      // variables.
      context.declareVariables(getPanelVariables(richDialog));
    }
    catch (IvyScriptVariableAlreadyDeclaredException ex)
    {
      LOGGER.error("Could not evaluate panel context for {0}", ex, new Object[] { richDialog });
    }
    return context;
  }

  /**
   * Get all variables of the implementation class of the {@link IRichDialogPanel}.
   * @param richDialog the rich dialog
   * @return all panel variables
   */
  public static Variable[] getPanelVariables(IProjectRichDialog richDialog)
  {
    Variable panelVar = null;
    IIvyClass<?> panelIvyClazz = null;
    try
    {
      // Only ULC dialogs get a panel variable. For others the result is an empty array.
      if (UlcDialogUtil.isUlcDialog(richDialog))
      {
        panelIvyClazz = richDialog.getIvyScriptPanelClass();
        IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(richDialog.getProcessModelVersion());
        IIvyClass<?> baseRichDialogClass = ivyProject.getIvyScriptClassRepository().getIvyClassForType(IRichDialogPanel.class);
        // The panel class is reduced to the methods carrying one of these two tags, measured
        // against the base panel class.
        TagFilteredPanelIvyClass<?> filteredPanelIvyClass = new TagFilteredPanelIvyClass((IIvyClass) panelIvyClazz,
                (IIvyClass) baseRichDialogClass, new String[] { "RichDialogInterfaceMethodTag",
                "RichDialogULCComponentMethodTag" });
        panelVar = IvyScriptProcessVariables.PANEL.getVariable(filteredPanelIvyClass,
                IvyScriptProcessVariableHelp.HelpContext.DATA_BINDING);
        panelVar.setHelpContext(IvyScriptProcessVariableHelp.HelpContext.DATA_BINDING);
      }
    }
    catch (ClassNotFoundException ex)
    {
      LOGGER.error("Could not evaluate context for {0}", ex, new Object[] { panelIvyClazz });
    }
    return panelVar == null ? new Variable[0] : new Variable[] { panelVar };
  }

  /**
   * Creates a context for all rich dialog data variables.
   * @param richDialog the rich dialog
   * @param outerContext context from which the rich dialog panel context is derived
   * @return composite context of the rich dialog data variables added to the process element
   */
  public static IIvyScriptContext createProcessDataContext(IProjectRichDialog richDialog, IIvyScriptContext outerContext)
  {
    IIvyScriptContext context = IvyScriptContextFactory.createIvyScriptContext(outerContext);
    try
    {
      context.declareVariables(getProcessDataVariables(richDialog));
    }
    catch (IvyScriptVariableAlreadyDeclaredException ex)
    {
      LOGGER.error("Could not evaluate process data context for {0}", ex, new Object[] { richDialog });
    }
    return context;
  }

  /**
   * Get all data variables of the {@link ch.veltavan.ivy.process.IProcess}.
   * @param richDialog the rich dialog
   * @return all rich dialog data variables
   */
  public static Variable[] getProcessDataVariables(IProjectRichDialog richDialog)
  {
    if (richDialog instanceof IProcessBasedRichDialog)
    {
      try
      {
        IIvyClass<?> inType = ((IProcessBasedRichDialog)richDialog).getIvyScriptDataClass();
        // The data class of the dialog is exposed under the in variable name.
        return new Variable[] { IvyScriptProcessVariables.IN.getVariable(
                inType, IvyScriptProcessVariableHelp.HelpContext.DATA_BINDING) };
      }
      catch (Exception ex)
      {
        LOGGER.error("Could not get ivy script data class of rich dialog", ex);
      }
    }
    return new Variable[0];
  }

  /**
   * Creates a context for all components of the {@link IRichDialogPanel} and the rich dialog data
   * variables.
   * @param richDialog the rich dialog
   * @param outerContext context from which the rich dialog panel context is derived
   * @return composite context of the variables defined by {@link #createPanelContext(IProjectRichDialog, IIvyScriptContext)} and
   * {@link #createProcessDataContext(IProjectRichDialog, IIvyScriptContext)}
   */
  public static IIvyScriptContext createContext(IProjectRichDialog richDialog, IIvyScriptContext outerContext)
  {
    IIvyScriptContext context = IvyScriptContextFactory.createIvyScriptContext(outerContext);
    try
    {
      // Data and panel variables are declared in separate try blocks, so a clash in one still lets
      // the other be declared.
      context.declareVariables(getProcessDataVariables(richDialog));
    }
    catch (IvyScriptVariableAlreadyDeclaredException ex)
    {
      LOGGER.error("Could not evaluate context for {0}", ex, new Object[] { richDialog });
    }
    try
    {
      context.declareVariables(getPanelVariables(richDialog));
    }
    catch (IvyScriptVariableAlreadyDeclaredException ex)
    {
      LOGGER.error("Could not evaluate context for {0}", ex, new Object[] { richDialog });
    }
    return context;
  }

  /**
   * Creates a context that defines variables of the environment. Currently not more than the "ivy" object adapter.
   * @param richDialog the rich dialog
   * @param outerContext context from which the rich dialog panel context is derived
   * @return composite context of the environment variables
   */
  public static IIvyScriptContext createEnvironmentContext(IProjectRichDialog richDialog, IIvyScriptContext outerContext)
  {
    // Falls back to a plain derived context when the dialog is not process-based, has no project
    // adapter, or its project cannot be read.
    if (richDialog instanceof IProcessBasedRichDialog)
    {
      try
      {
        IIvyProject project = (IIvyProject) richDialog.getProcessModelVersion().getProject()
            .getAdapter(IIvyProject.class);
        if (project != null)
        {
          return createEnvironmentContext(project, outerContext);
        }
      }
      catch (PersistencyException ex)
      {
        LOGGER.error("Could not get project environment context", ex);
      }
    }
    return IvyScriptContextFactory.createIvyScriptContext(outerContext);
  }

  public static IIvyScriptContext createEnvironmentContext(IIvyProject project, IIvyScriptContext outerContext)
  {
    try
    {
      IIvyScriptContext context = IvyScriptContextFactory.createIvyScriptContext(outerContext);
      for (IVariable variable : getEnvironmentVariables(project))
      {
        context.declareVariable(variable.getName(), variable.getType());
      }
      return context;
    }
    catch (IvyScriptException ex)
    {
      // On failure a fresh context is returned, so no partially declared set of variables is
      // handed out.
      LOGGER.error("Could not create project environment context", ex);
      return IvyScriptContextFactory.createIvyScriptContext(outerContext);
    }
  }

  /**
   * @param project the project, may be null
   * @return all environment variables. Currently only the ivy adapter is defined here; empty if the project is null.
   */
  public static List<? extends IVariable> getEnvironmentVariables(IIvyProject project)
  {
    List<Variable> variables = new ArrayList<Variable>(1);
    if (project != null)
    {
      // Without a project the list stays empty. The capacity of 1 matches the single ivy variable.
      DataWrapperUtils.addIvyVariable(variables, project, null);
    }
    return variables;
  }

  /**
   * Compares two data bindings.
   * Bindings that refer to a selection (".selected" or "#selected") are ordered after all others.
   * @param left the left operand (must be lower case)
   * @param right the right operand (must be lower case)
   *
   * @return a negative value, zero or a positive value like Strings are compared
   */
  public static int compareBindings(String left, String right)
  {
    assert left != null : "parameter left must not be null.";
    assert right != null : "parameter right must not be null.";
    assert left.equals(left.toLowerCase()) : "parameter left must be lower case";
    assert right.equals(right.toLowerCase()) : "parameter right must be lower case";

    // The pattern needs no word boundary. For example, "table.selectedrow" also counts as a
    // selection binding, so compareBindings("table.selectedrow", "name") returns 1.
    boolean lhsContainsSel = SELECTION_PATTERN.matcher(left).matches();
    boolean rhsContainsSel = SELECTION_PATTERN.matcher(right).matches();

    if (lhsContainsSel && ! rhsContainsSel)
    {
      return 1;
    }

    if (rhsContainsSel && ! lhsContainsSel)
    {
      return -1;
    }

    // Two bindings that are both selections, or both not, fall back to plain string order.
    return left.compareTo(right);
  }

  /**
   * Checks if the down bindings (rich dialog data to UI panel) should be executed.
   * This is the case for a regular method call that is not part of the same ULC request,
   * for a broadcast event, for a request with call depth 0 and for an irregular end.
   * @param request current request
   * @param event possible incoming event
   * @param sameUlcRequest true if the event belongs to the same ULC request
   * @param isIrregularEnd true if the execution ended irregularly
   *
   * @return true if data binding items should be executed
   */
  public static boolean shouldExecuteDownBinding(IProcessRequest request,
          EventObject event, boolean sameUlcRequest, boolean isIrregularEnd)
  {
    assert request != null : "Request should not be null here!";

    // A regular method call inside the same ULC request does not trigger by itself. It can still
    // return true through call depth 0 or an irregular end.
    if (event instanceof RdMethodCallEvent.RdRegularMethodCallEvent && ! sameUlcRequest)
    {
      return true;
    }
    if (event instanceof RdBroadcastEvent)
    {
      return true;
    }
    if (request.getCallDepth() == 0)
    {
      return true;
    }

    if(isIrregularEnd) {
        return true;
    }

    return false;
  }
}
