/*
 * Drives the wizard step that picks the data class for a new process: either a generated new name
 * or an existing class chosen in a dialog. For callable sub processes it also picks a caller data
 * class and builds an in/out mapping model for it. createControl wires the composite's widgets to
 * this page as listener, then adapts the page to the process kind. It then derives a default
 * caller class, fills the generated name and runs verify. A page-changing hook repeats these steps
 * when the wizard moves onto this page or off the project page. Results are written into the
 * shared NewProcessState (processDataClass, inOutMappingModel), and verify decides the page's
 * error message and completeness.
 */
package ch.veltavan.ivy.designer.project.ui.wizard.process;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizardPage;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.IvyTypeSelectionExtension;
import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.TypeSelectionDialog;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.ProcessNavigationUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.project.IvyProjectUtil;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.DataClassNavigationUtil;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.inoutmapping.IInOutMappingListener;
import ch.veltavan.ivy.scripting.dataclass.inoutmapping.InOutMappingModel;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.swt.icons.IconFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorInput;

/**
 * Wizard page that defines the data class of the new process.
 */
public class NewIvyProcessWizardProcessDataPage extends AbstractIvyResourceWizardPage
        implements SelectionListener, ModifyListener, ISelectionChangedListener {
  private static final String DESCRIPTION_CALL_SUB = "Define which data is transfered from the calling "
          + "process to the callable sub process (In) and vice versa (Out).\n";
  private static final String DESCRIPTION_NORMAL = "Define the data that will be used in the new process.";

  /**
   * One icon instance shared by both selection buttons of the composite.
   */
  private final Image ICON_DATACLASS = (Image) IconFactory.get().getIvyDataClass16();
  /**
   * Shared wizard state: project, process kind, names and calling process are read from it;
   * processDataClass and inOutMappingModel are written back by verify and updateMappingArea.
   */
  private final NewProcessState wizardData;
  /**
   * Last computed default caller class; updateCallerDataClass compares the caller text against it
   * to tell whether the user has typed over the default.
   */
  private String defaultCallerDataClass;

  private NewIvyProcessWizardProcessDataPageComposite gui;
  private final List<Button> dataClassRadioButtons = new ArrayList<>();
  /**
   * Set only by evaluateDefaultCallerDataClass; getCallerIvyClass resolves names in this project,
   * so it must be set before any caller lookup.
   */
  private IIvyProject callerProject; // project of the current caller data class
  /**
   * One mapping model per caller class, so mapping edits survive switching the caller away and
   * back, and each model gets its listener only once.
   */
  private final Map<IIvyClass<?>, InOutMappingModel> loadedInOutMappingModels = new HashMap<>(); // keeps the loaded models, so they can be reused

  public NewIvyProcessWizardProcessDataPage(ISelection selection, NewProcessState creationData) {
    super("Process Data", "Process Data", DESCRIPTION_NORMAL, "wizard_new_process.png", selection);
    this.wizardData = creationData;
  }

  @Override
  public void createControl(Composite parent) {
    gui = new NewIvyProcessWizardProcessDataPageComposite(parent, SWT.NONE);
    gui.getCreateNewDataclassButton().addSelectionListener(this);
    // Radio buttons are collected so selectAndUpdateRadioButtons can keep exactly one selected
    // when selection is set from code.
    dataClassRadioButtons.add(gui.getCreateNewDataclassButton());
    gui.getUseExistingDataclassButton().addSelectionListener(this);
    dataClassRadioButtons.add(gui.getUseExistingDataclassButton());
    gui.getDataclassSelectionButton().addSelectionListener(this);
    gui.getDataclassNameText().addModifyListener(this);
    gui.getDataclassSelectionButton().setImage(ICON_DATACLASS);
    // Starts disabled because "create new" is the initial choice; selectWidget enables it for
    // "existing".
    gui.getDataclassSelectionButton().setEnabled(false);
    gui.getCallerDataclassSelectionButton().setImage(ICON_DATACLASS);
    gui.getCallerDataclassSelectionButton().addSelectionListener(this);
    gui.getCallerDataClass().addModifyListener(this);
    setControl(gui);

    // Order matters: customizeForProcessType selects "create new" before the name is generated,
    // and setting the caller text in initializeCallerDataClass fires modifyText, which builds the
    // mapping model.
    customizeForProcessType();
    registerPageChangeListener();
    initializeCallerDataClass();
    updateDataclassName();
    verify();
  }

  private void registerPageChangeListener() {
    ((WizardDialog) getContainer()).addPageChangingListener(event -> {
      var leavingPage = (IDialogPage) event.getCurrentPage();
      // The project page is recognised by comparing its toString result with a fixed identifier.
      var leavingNewProjectPage1 = Objects.equals(leavingPage.toString(), "ivy.wizard.newproject.main");

      if (leavingNewProjectPage1 || (event.getTargetPage() == this)) {
        // the project changed or the target page is this page
        // now that we know the project, update the sub process data mapping models
        customizeForProcessType();
        updateCallerDataClass();
        updateDataclassName();
      }
    });
  }

  private void customizeForProcessType() {
    if (this.wizardData.processKind == ProcessKind.CALLABLE_SUB) {
      setDescription(DESCRIPTION_CALL_SUB);
      gui.getDataclassGroup().setText("Callable Sub Process Data");
      // Setting a radio's selection from code fires no selection event, so selectWidget is called
      // afterwards to apply the enable and visibility states for "create new".
      selectAndUpdateRadioButtons(gui.getCreateNewDataclassButton());
      gui.getCreateNewDataclassButton().moveAbove(gui.getUseExistingDataclassButton());
      selectWidget(gui.getCreateNewDataclassButton());

      // disable the caller data class selection when a calling process is given
      gui.getCallerDataClass().setEnabled(wizardData.callingProcess == null);
      gui.getCallerDataclassSelectionButton().setEnabled(wizardData.callingProcess == null);

    } else {
      setDescription(DESCRIPTION_NORMAL);
      gui.getDataclassGroup().setText("Process Data");
      selectAndUpdateRadioButtons(gui.getCreateNewDataclassButton());
      gui.getCreateNewDataclassButton().moveAbove(gui.getUseExistingDataclassButton());
      selectWidget(gui.getCreateNewDataclassButton());
    }
  }

  /**
   * Setting selection on an SWT radio from code does not clear its siblings, so every button
   * except the chosen one is cleared explicitly.
   */
  private void selectAndUpdateRadioButtons(Button radioButtonToSelect) {
    for (Button radioButton : dataClassRadioButtons) {
      if (radioButton == radioButtonToSelect) {
        radioButton.setSelection(true);
        continue;
      }
      radioButton.setSelection(false);
    }
  }

  private void initializeCallerDataClass() {
    defaultCallerDataClass = evaluateDefaultCallerDataClass();
    if (defaultCallerDataClass != null) {
      // Left untouched when no default could be derived.
      gui.getCallerDataClass().setText(defaultCallerDataClass); // this call will also cause an updateMappingArea() call
    }
  }

  /**
   * Re-derives the default when none exists, when the user has not changed it, or when the caller
   * project cannot see the newly chosen target project; otherwise the user's entry is kept. The
   * mapping area is refreshed in every case.
   */
  private void updateCallerDataClass() {
    if (defaultCallerDataClass == null || defaultCallerDataClass.equals(gui.getCallerDataClass().getText())) {
      initializeCallerDataClass();
    } else if (!IvyProjectUtil.isTargetProjectVisibleFromCaller(callerProject, wizardData.project)) {
      initializeCallerDataClass();
    }
    updateMappingArea();
  }

  /**
   * Tries sources in a fixed order and returns the first hit: the calling process's type; the
   * process open in the active editor; the data class of the selected resource; the data class
   * open in the editor; finally the default for the target project. Each hit also sets
   * callerProject to the project owning that source. Editor and selection candidates count only if
   * the target project is visible from them. Any exception is rethrown unchecked.
   */
  private String evaluateDefaultCallerDataClass() {
    try {
      if (wizardData.callingProcess != null) {
        callerProject = IvyProjectNavigationUtil.getIvyProject(wizardData.callingProcess);
        return wizardData.callingProcess.getType();
      }

      IResource resource = null;
      var activeEditor = EclipseUiUtil.getActiveEditor();
      if (activeEditor != null) {
        IEditorInput editorInput = activeEditor.getEditorInput();
        resource = editorInput.getAdapter(IResource.class);
      }

      IProcess caller = ProcessNavigationUtil.getProcess(resource);
      if (caller != null && isProcessVisibleFromCaller(caller)) {
        callerProject = IvyProjectNavigationUtil.getIvyProject(caller);
        return caller.getType();
      }

      IDataClass callerDataClass = DataClassNavigationUtil.getDataClass(getSelectedResource());
      if (callerDataClass != null && isProcessVisibleFromCaller(callerDataClass)) {
        callerProject = IvyProjectNavigationUtil.getIvyProject(callerDataClass);
        return callerDataClass.getName();
      }

      IDataClass editorClass = DataClassNavigationUtil.getDataClass(resource);
      if (editorClass != null && isProcessVisibleFromCaller(editorClass)) {
        callerProject = IvyProjectNavigationUtil.getIvyProject(editorClass);
        return editorClass.getName();
      }

      callerProject = wizardData.project;
      var processDataClass = new ProcessDataClass(wizardData);
      return processDataClass.getDefault();
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  private boolean isProcessVisibleFromCaller(IResourceDataModel callerDataModel) {
    return IvyProjectUtil.isTargetProjectVisibleFromCaller(callerDataModel, wizardData.project);
  }

  /**
   * Returns false only when the name resolves to a class stored in a different project than the
   * target. An unknown name counts as in the same project.
   */
  private boolean isDataclassInSameProject(String dataclassName) {
    try {
      var dataclass = IProjectDataClassManager.of(wizardData.project.project()).findDataClass(dataclassName);
      if (dataclass != null && !dataclass.getStorage().project().equals(wizardData.project.project())) {
        return false;
      }
      return true;
    } catch (ResourceDataModelException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * The dialog is scoped to the target project and to data class types; a cancelled dialog yields
   * null, which clears the field and so fires modifyText.
   */
  private void openSelectDataclassDialog(Text dataClassTextField) {
    var typeName = TypeSelectionDialog.create(getShell(), wizardData.project)
            .forTypeSelection(IvyTypeSelectionExtension.TypeSelection.DATACLASS_TYPES)
            .open();
    dataClassTextField.setText((typeName != null) ? typeName : "");
  }

  /**
   * With "existing" chosen, the name the user picked is kept as is.
   */
  private void updateDataclassName() {
    if (gui.getUseExistingDataclassButton().getSelection()) {
      return; // existing data class
    }
    var dataClassName = "";
    if (gui.getCreateNewDataclassButton().getSelection()) {
      dataClassName = evaluateNewDataClassName(wizardData);
    }
    gui.getDataclassNameText().setText(dataClassName);
  }

  /**
   * The namespace comes from parentPath with slashes turned into dots, or from the default
   * namespace when parentPath is empty or contains a space. For example, parentPath "acme/orders"
   * and processName " Checkout " give "acme.orders.CheckoutData". An empty namespace or name gives
   * "".
   */
  public static String evaluateNewDataClassName(NewProcessState wizardData) {
    var parentPath = wizardData.parentPath;
    var namespace = "";
    if(StringUtils.isEmpty(parentPath) || parentPath.contains(" ")) {
      var ns = new ProcessDataClass(wizardData).getDefaultNamespace();
      if(ns != null) {
        namespace = ns;
      }
    }else {
      namespace = parentPath.replace('/', '.');
    }
    var name = wizardData.processName.trim();
    if(StringUtils.isEmpty(namespace) || StringUtils.isEmpty(name)) {
      return "";
    }
    return namespace + "." + name + "Data";
  }

  /**
   * Only callable sub processes have a mapping. An empty caller clears the model. An unknown
   * caller shows an error and returns early, leaving the previous model in the state and the tree.
   * Otherwise the model is taken from the cache or created and cached. On success messages are
   * reset and the page marked complete; a following verify may override this.
   */
  private void updateMappingArea() {
    if (wizardData.processKind != ProcessKind.CALLABLE_SUB) {
      return;
    }
    var callerClassName = StringUtils.trimToEmpty(gui.getCallerDataClass().getText());
    if (StringUtils.isEmpty(callerClassName)) {
      wizardData.inOutMappingModel = null; // no caller selected: disable the mapping area
    } else {
      var callerIvyClass = getCallerIvyClass();
      if (callerIvyClass == null) {
        setMessage("Class '" + callerClassName + "' could not be found or does not exists.", IMessageProvider.ERROR);
        setPageComplete(false);
        return;
      }

      wizardData.inOutMappingModel = loadedInOutMappingModels.get(callerIvyClass);
      if (wizardData.inOutMappingModel == null) {
        wizardData.inOutMappingModel = InOutMappingModel.createModelFrom(callerIvyClass, wizardData.project.project());
        wizardData.inOutMappingModel.addInOutMappingListener(new InOutMappingListener());
        loadedInOutMappingModels.put(callerIvyClass, wizardData.inOutMappingModel);
      }
    }

    gui.getInOutDataMappingTree().setMappingModel(wizardData.inOutMappingModel);

    // clean the ui
    setMessage(getDescription(), IMessageProvider.NONE);
    setPageComplete(true);
  }

  /**
   * The name is resolved in the caller's project, not the target project; an empty name yields
   * null without a lookup.
   */
  private IIvyClass<?> getCallerIvyClass() {
    var callerClassName = StringUtils.trimToEmpty(gui.getCallerDataClass().getText());
    if (!StringUtils.isEmpty(callerClassName)) {
      return IProjectDataClassManager.of(callerProject.project())
              .getIvyScriptEngine()
              .getClassRepository()
              .getIvyClassForName(callerClassName);
    }
    return null;
  }

  @Override
  public void selectionChanged(SelectionChangedEvent event) {
    updateDataclassName();
    verify();
  }

  @Override
  public void modifyText(ModifyEvent e) {
    // Both the name text and the caller text report here, but only a caller change rebuilds the
    // mapping.
    if (e.widget == gui.getCallerDataClass()) {
      updateMappingArea();
    }
    verify();
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // A radio group also fires a selection event on the button that loses selection; that event is
    // ignored so only the newly chosen button is handled.
    if (((e.widget.getStyle() & SWT.RADIO) > 0) && (e.widget instanceof Button) && !((Button)e.widget).getSelection()) {
      return; // avoid handling of unselected radio button
    }
    selectWidget(e.widget);
  }

  /**
   * Dispatches on the widget that was activated and always finishes with verify.
   */
  public void selectWidget(Widget widgetToSelect) {
    if (widgetToSelect == gui.getCreateNewDataclassButton()) {
      gui.getDataclassSelectionButton().setEnabled(false);
      gui.getDataclassNameText().setEnabled(true);
      showParameterGroup(true);
      updateDataclassName();

      if (wizardData.inOutMappingModel != null) {
        // reset to short generated attribute names
        wizardData.inOutMappingModel.setUseFullAttributePathForCalleeMapping(false);
      }
    } else if (widgetToSelect == gui.getUseExistingDataclassButton()) {
      gui.getDataclassSelectionButton().setEnabled(true);
      gui.getDataclassNameText().setEnabled(false);
      showParameterGroup(false);
      // Choosing "existing" opens the type dialog right away.
      openSelectDataclassDialog(gui.getDataclassNameText());
    } else if (widgetToSelect == gui.getDataclassSelectionButton()) {
      openSelectDataclassDialog(gui.getDataclassNameText());
    } else if (widgetToSelect == gui.getCallerDataclassSelectionButton()) {
      openSelectDataclassDialog(gui.getCallerDataClass());
      updateMappingArea();
    }
    verify();
  }

  /**
   * Clears messages first. Empty state leaves completeness untouched; otherwise the page stays
   * incomplete until every check passes. Checks run in order: name format, new project (done),
   * warning for a class from a required project (non-blocking), name already taken when creating,
   * then caller class resolvable when parameters are shown. The name is stored in the state before
   * validation, so an invalid name is stored too.
   */
  private void verify() {
    setErrorMessage(null);
    setMessage(null, IMessageProvider.WARNING);

    if (wizardData.isEmpty()) {
      return;
    }
    setPageComplete(false);

    wizardData.processDataClass = gui.getDataclassNameText().getText();

    var nameError = validateName(wizardData.processDataClass);
    if (nameError != null) {
      setErrorMessage(nameError);
      return;
    }

    if (wizardData.isNewProject()) {
      setPageComplete(true);
      return;
    }

    if (!isDataclassInSameProject(wizardData.processDataClass)) {
      setMessage("Data class is defined in a required project. It is strongly recommended to use"
              + " a data class from the selected project.", IMessageProvider.WARNING);
    }

    if (gui.getCreateNewDataclassButton().getSelection()) {
      var alreadyTaken = IProjectDataClassManager.of(wizardData.project.project())
              .getIvyScriptEngine().getClassRepository().getIvyClassForName(wizardData.processDataClass) != null;
      if (alreadyTaken) {
        setErrorMessage("Data class '" + wizardData.processDataClass + "' exists already.");
        return;
      }
    }

    // check the caller class
    if (gui.getParameterGroup().isVisible() && getCallerIvyClass() == null) {
      setErrorMessage("Caller data class '" + gui.getCallerDataClass().getText() + "' does not exist.");
      return;
    }

    setPageComplete(true);
  }

  /**
   * Checks run in order: empty, missing dot, then the strict Java class-name format. For example,
   * "Checkout" fails with the namespace message, while "acme.CheckoutData" reaches the format
   * check.
   */
  private static String validateName(String name) {
    if (StringUtils.isEmpty(name)) {
      return "Please select a data class for the new process.";
    } else if (!name.contains(".")) {
      return "Data class must have a namespace.";
    }

    var formatCheck = CommonFormats.JAVA_CLASSNAME_STRICT.getValidationMessage(name);
    if (formatCheck.isError()) {
      return "Data class: " + formatCheck.toString();
    }
    return null;
  }

  /**
   * Mapping edits change the error and complete state directly, between verify runs. A failed
   * mapping marks the page incomplete; a valid one lets verify decide the state.
   */
  private class InOutMappingListener implements IInOutMappingListener {
    @Override
    public void nodeChanged(Object changedNode) {
      var result = wizardData.inOutMappingModel.getValidationResult();
      if (result.isSuccess()) {
        verify();
      } else {
        setErrorMessage(result.toToolTipString());
        setPageComplete(false);
      }
    }
  }

  /**
   * For callable sub processes exactly one of the parameter group and the "not available" hint is
   * visible; for other kinds both are hidden.
   */
  private void showParameterGroup(boolean isShowParameterGroup) {
    if (wizardData.processKind == ProcessKind.CALLABLE_SUB) {
      gui.getParameterGroup().setVisible(isShowParameterGroup);
      gui.getParameterMappingNotAvailableText().setVisible(!isShowParameterGroup);
    } else {
      gui.getParameterGroup().setVisible(false);
      gui.getParameterMappingNotAvailableText().setVisible(false);
    }
  }

  @Override
  public void widgetDefaultSelected(SelectionEvent e) {
    // A default selection, such as pressing Enter, is handled like a normal selection.
    widgetSelected(e);
  }
}
