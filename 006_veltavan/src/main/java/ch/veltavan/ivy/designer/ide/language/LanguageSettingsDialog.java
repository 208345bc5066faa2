/*
 * Resizable dialog laid out in two equal columns. The left group holds the simulation checkbox and
 * single-selection lists of content and formatting locales. The right group holds an editable
 * workflow language table. The constructor supplies the initial values, createDialogArea builds
 * the controls from them, and okPressed copies the selections back into the fields. The accessors
 * read those fields after open returns. The table edits the WorkflowLanguage objects of the given
 * list in place, so the caller reads the same objects back through workflowLanguages().
 */
package ch.veltavan.ivy.designer.ide.language;

import ch.veltavan.ivy.designer.util.DesignerHelp;

import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class LanguageSettingsDialog extends TrayDialog
{    
  /**
   * Both locale lists come from the caller and serve only as viewer input.
   */
  private final List<Locale> contentLanguages;
  private final List<Locale> formattingLanguages;
  private Button enableSimulationButton;
  /**
   * Holds the initial value until okPressed replaces it with the checkbox state; the two locale
   * fields below work the same way.
   */
  private boolean enableSimulation;
  private ListViewer formattingLanguagesViewer;
  private Locale formattingLanguage;
  private ListViewer contentLanguageViewer;
  private Locale contentLanguage;
  /**
   * The list itself is never replaced, but the table changes its entries' flags directly.
   */
  private final List<WorkflowLanguage> workflowLanguages;

  public LanguageSettingsDialog(Shell shell,
          List<Locale> contentLanguages,
          List<Locale> formattingLanguages,
          List<WorkflowLanguage> workflowLanguages,
          Locale contentLanguage,
          Locale formattingLanguage,
          boolean enableSimulation)
  {
    super(shell);
    this.contentLanguages = contentLanguages;
    this.formattingLanguages = formattingLanguages;
    this.workflowLanguages = workflowLanguages;
    this.contentLanguage = contentLanguage;
    this.formattingLanguage = formattingLanguage;
    this.enableSimulation = enableSimulation;
    // Adds SWT.RESIZE to the inherited shell style so the user can resize the dialog.
    setShellStyle(getShellStyle() | SWT.RESIZE);
  }

  @Override
  protected void okPressed()
  {
    // The lists are single-selection, so getFirstElement yields the one selected locale, or null
    // when no row is selected.
    this.contentLanguage = (Locale) ((IStructuredSelection) contentLanguageViewer.getSelection()).getFirstElement();
    this.formattingLanguage = (Locale) ((IStructuredSelection) formattingLanguagesViewer.getSelection()).getFirstElement();
    this.enableSimulation = enableSimulationButton.getSelection();
    // The widgets are read before super.okPressed, which closes the dialog and disposes them.
    super.okPressed();
  }
  
  /**
   * Before OK is pressed, this and the other accessors return the constructor values.
   */
  public Locale contentLanguage()
  {
    return contentLanguage;
  }

  public Locale formattingLanguage()
  {
    return formattingLanguage;
  }
  
  List<WorkflowLanguage> workflowLanguages()
  {
    return workflowLanguages;
  }

  public boolean isSimulationEnabled()
  {
    return enableSimulation;
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    // A help request on the dialog area opens the simulation help.
    parent.addHelpListener(e -> DesignerHelp.simulation());
    Composite composite = (Composite) super.createDialogArea(parent);
      
    getShell().setText("Language Settings");  
          
    // Two equal-width columns: the simulation group on the left and the workflow group on the
    // right.
    composite.setLayout(new GridLayout(2, true));
    createSimulationGroup(composite);
    createWorkflowLanguageGroup(composite);
    
    return composite;
  }  

  private void createSimulationGroup(Composite composite)
  {
    Group group = new Group(composite, SWT.NONE);
    group.setText("Simulation Languages");
    group.setToolTipText("Languages used for simulation.");
    GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
    // The 400 height hint leaves room for the checkbox plus the content list (hint 100) and the
    // formatting list (hint 200).
    gridData.heightHint = 400;
    group.setLayoutData(gridData);
    group.setLayout(new GridLayout());
    createSimulationButton(group);
    createLanguageGroup(group);
    createFormattingLanguageGroup(group);
  }

  private void createSimulationButton(Composite composite)
  {
    enableSimulationButton = new Button(composite, SWT.CHECK);
    enableSimulationButton.setText("Enable language simulation");
    enableSimulationButton.setToolTipText("If enabled browser and users settings will be ignored.");
    // Starts from the current simulation setting.
    enableSimulationButton.setSelection(enableSimulation);
  }

  private void createLanguageGroup(Composite composite)
  {
    Group group = new Group(composite, SWT.NONE);
    group.setText("Content Language");
    group.setToolTipText("Content language is used to for cms.");
    GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
    gridData.heightHint = 100;
    group.setLayoutData(gridData);
    group.setLayout(new GridLayout());                                

    org.eclipse.swt.widgets.List contentLanguageList = new org.eclipse.swt.widgets.List(group,  SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL );
    contentLanguageList.setLayoutData(new GridData(GridData.FILL_BOTH));
    contentLanguageViewer = new ListViewer(contentLanguageList);
    contentLanguageViewer.setContentProvider(new ArrayContentProvider());
    contentLanguageViewer.setInput(contentLanguages);
    // Preselects and reveals the current content locale.
    contentLanguageViewer.setSelection(new StructuredSelection(contentLanguage), true);
    // Rows show Locale.getDisplayName, which is localized in the JVM default locale.
    contentLanguageViewer.setLabelProvider(LabelProvider.createTextProvider(element -> ((Locale)element).getDisplayName()));
    // A plain ViewerComparator sorts the rows by their label text, so the locales appear
    // alphabetically by display name.
    contentLanguageViewer.setComparator(new ViewerComparator());
  }

  private void createFormattingLanguageGroup(Composite composite)
  {
    Group group = new Group(composite, SWT.NONE);
    group.setText("Formatting Language");
    group.setToolTipText("Formatting language is used to format values.");
    GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
    gridData.heightHint = 200;
    group.setLayoutData(gridData);
    group.setLayout(new GridLayout());

    org.eclipse.swt.widgets.List formattingLanguageList = new org.eclipse.swt.widgets.List(group,  SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL );
    formattingLanguageList.setLayoutData(new GridData(GridData.FILL_BOTH));
    formattingLanguagesViewer = new ListViewer(formattingLanguageList);
    formattingLanguagesViewer.setContentProvider(new ArrayContentProvider());
    formattingLanguagesViewer.setInput(formattingLanguages);
    formattingLanguagesViewer.setSelection(new StructuredSelection(formattingLanguage), true);
    formattingLanguagesViewer.setLabelProvider(LabelProvider.createTextProvider(element -> ((Locale)element).getDisplayName()));
    formattingLanguagesViewer.setComparator(new ViewerComparator());
  }

  private void createWorkflowLanguageGroup(Composite composite)
  {
    Group group = new Group(composite, SWT.NONE);
    // FillLayout lets the single table fill the whole group.
    group.setLayout(new FillLayout());
    
    group.setText("Workflow Languages");
    group.setToolTipText("Workflow Languages usesd for case and task names and descriptions.");
    GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
    gridData.heightHint = 200;
    group.setLayoutData(gridData);
    
    WorkflowLanguageTable table = new WorkflowLanguageTable(group, SWT.NONE);
    // The table receives the same list objects, so its edits are visible through
    // workflowLanguages().
    table.setItems(workflowLanguages);
  }
}
