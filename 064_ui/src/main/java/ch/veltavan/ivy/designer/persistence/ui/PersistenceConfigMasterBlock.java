/*
 * Builds the master side of the persistence configuration form: a titled section holding a
 * multi-select table of persistence units, with a column of New, Remove and Generate Schema
 * buttons beside it. The persistence config is read from the managed form's input, so that input
 * must be set before construction. Table selection changes update the button states and are fired
 * to the managed form with this section part as source, which is how the details side learns which
 * unit to show. Edits go through the config object and are guarded by the modifyable's canModify
 * check.
 */
package ch.veltavan.ivy.designer.persistence.ui;

import ch.veltavan.ivy.designer.persistence.ui.schema.GenerateSchemaWizard;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.process.data.persistence.ProcessDataPersistenceUtil;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProcessDataPersistenceConfig;
import ch.veltavan.ivy.process.data.persistence.model.Persistence.PersistenceUnit;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.swt.wizard.CommonWizards;
import ch.veltavan.validation.SimpleValidator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class PersistenceConfigMasterBlock
{
  /**
   * Taken once from the managed form input; the table viewer uses it as input, and the buttons add
   * and remove units through it.
   */
  private final IProcessDataPersistenceConfig persistenceConfig;

  private final IModifyable modifyable;

  private final IManagedForm managedForm;

  private final FormToolkit formToolkit;

  /**
   * Created in createPersistenceUnitTable; refresh and the selection helpers use it, so they work
   * only after construction has finished.
   */
  private TableViewer fPersistenceUnitsTableViewer;

  private Button btnRemove;

  private Button btnGenerate;

  private SectionPart sectionPart;

  private final Shell shell;

  /**
   * Fixed at construction from isImmutable and used only for the buttons' enabled states, while
   * each click checks canModify again.
   */
  private final boolean isEditable;

  public PersistenceConfigMasterBlock(Composite parent, IModifyable modifyable,
          IManagedForm managedForm)
  {
    this.modifyable = modifyable;
    this.managedForm = managedForm;
    this.formToolkit = managedForm.getToolkit();
    this.shell = managedForm.getForm().getShell();
    this.isEditable = !modifyable.isImmutable();
    persistenceConfig = getPersistenceConfig();
    createGlobalSection(parent);
  }

  private void createGlobalSection(Composite parent)
  {
    Section section = formToolkit.createSection(parent, Section.TITLE_BAR);
    section.setText("Persistence Units");
    section.marginWidth = 10;
    section.marginHeight = 5;
    // The section part is registered with the managed form so that selection events fired with it
    // as source reach the other form parts.
    sectionPart = new SectionPart(section);
    managedForm.addPart(sectionPart);
    section.setClient(getClientComposite(section));
  }

  private Composite getClientComposite(Section section)
  {
    Composite client = formToolkit.createComposite(section, SWT.WRAP);
    // Two columns: the table fills the first and the stack of buttons sits in the second.
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    layout.marginWidth = 2;
    layout.marginHeight = 2;
    client.setLayout(layout);

    createPersistenceUnitTable(client);
    createButtons(client);

    formToolkit.paintBordersFor(client);
    return client;
  }

  private void createPersistenceUnitTable(Composite parent)
  {
    // SWT.MULTI allows several rows to be selected, which lets Remove act on many units while
    // Generate Schema needs exactly one.
    final Table persistenceUnitsTable = formToolkit.createTable(parent, SWT.MULTI);
    TableColumn columnName = new TableColumn(persistenceUnitsTable, SWT.LEFT);
    columnName.setText("Name");
    columnName.setWidth(130);

    TableColumn columnDataSource = new TableColumn(persistenceUnitsTable, SWT.LEFT);
    columnDataSource.setText("Data source");
    columnDataSource.setWidth(200);

    persistenceUnitsTable.setHeaderVisible(true);

    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.heightHint = 50;
    gd.widthHint = 150;
    persistenceUnitsTable.setLayoutData(gd);

    fPersistenceUnitsTableViewer = new TableViewer(persistenceUnitsTable);
    fPersistenceUnitsTableViewer
            .setContentProvider(new PersistenceConfigTableContentProvider());
    fPersistenceUnitsTableViewer.setLabelProvider(new PersistenceConfigTableLabelProvider());
    fPersistenceUnitsTableViewer.setInput(persistenceConfig);

    // On each selection change the button states are updated first, then the managed form is told
    // of the new selection, then the whole table is refreshed.
    fPersistenceUnitsTableViewer.addSelectionChangedListener(event -> {
      updateButtonEnabledState();
      managedForm.fireSelectionChanged(sectionPart, event.getSelection());
      refresh(null);
    });
  }

  private void createButtons(Composite parent)
  {
    Composite buttons = formToolkit.createComposite(parent);
    GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    buttons.setLayoutData(gd);

    GridLayout st_layout = new GridLayout();
    st_layout.numColumns = 1;
    st_layout.marginWidth = 2;
    st_layout.marginHeight = 2;
    buttons.setLayout(st_layout);
    createAddButton(buttons);
    createRemoveButton(buttons);
    createGenerateButton(buttons);
  }

  private void createAddButton(Composite parent)
  {
    Button btnAdd = formToolkit.createButton(parent, "New", SWT.PUSH);

    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    btnAdd.setLayoutData(gd);
    btnAdd.setEnabled(isEditable);

    btnAdd.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // The button can be enabled while the editor is unable to modify at click time, so the
        // check is made again here.
        if (!modifyable.canModify())
        {
          return;
        }

        // The names of all current units go to the validator as blocked values, so typing an
        // existing unit's name again cannot be confirmed.
        Set<String> existingUnits = new HashSet<String>();
        for (PersistenceUnit unit : persistenceConfig.getPersistenceUnitConfigs())
        {
          existingUnits.add(unit.getName());
        }

        final String unitName = CommonWizards.openInputDialog(shell,
                "New Persistence Unit",
                "New Persistence Unit",
                "&Persistence Unit Name:",
                "Crate a new Persistence Unit",
                new SimpleValidator.Builder("persistence unit")
                        .existingValuesToBlock(existingUnits)
                        .maxInputLength(200).build());

        // A null name means the dialog was cancelled.
        if (unitName != null)
        {
          PersistenceUnit addedPersistenceUnit = persistenceConfig.addPersistenceUnitConfig(unitName);
          // If the config returns no unit, nothing changes. Otherwise the table is refreshed to
          // show the new row and that row is selected, which fires the selection listener and so
          // updates the buttons and the details side.
          if (addedPersistenceUnit != null)
          {
            refresh(null);
            fPersistenceUnitsTableViewer.
            setSelection(new StructuredSelection(addedPersistenceUnit));
          }
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
      }
    });
  }

  private void createRemoveButton(Composite parent)
  {
    btnRemove = formToolkit.createButton(parent, "Remove", SWT.PUSH);

    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    btnRemove.setLayoutData(gd);
    btnRemove.setEnabled(false);

    btnRemove.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        if (!modifyable.canModify())
        {
          return;
        }

        if (getSelectionCount() > 0)
        {

          // Units are removed one at a time only after the user confirms; if the question is
          // declined, the config is left untouched.
          if (SwtCommonDialogs.openQuestionDialog(shell,
                  "Remove persistence unit(s)",
                  "Are you sure you want to remove the selected persistence unit(s)?"))
          {
            for (PersistenceUnit unit : getSelectedPersistenceUnits())
            {
              persistenceConfig.removePersistenceUnitConfig(unit);
            }
          }
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
      }
    });
  }

  private void createGenerateButton(Composite parent)
  {
    btnGenerate = formToolkit.createButton(parent, "Generate Schema", SWT.PUSH);

    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    btnGenerate.setLayoutData(gd);
    btnGenerate.setEnabled(false);

    btnGenerate.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // Acts only when exactly one row is selected, matching the enabled rule in
        // updateButtonEnabledState.
        if (getSelectionCount() == 1)
        {
          PersistenceUnit unitConfig = getSelectedPersistenceUnits().get(0);
          // A unit whose data source name is null, empty or only whitespace gets a warning instead
          // of the wizard.
          if (StringUtils.isBlank(ProcessDataPersistenceUtil.getDataSourceName(unitConfig)))
          {
            SwtCommonDialogs.openWarningDialog(PersistenceConfigMasterBlock.this.sectionPart.getSection().getShell(),
                    "No data source configured", "Please configure first a data source for this persistence unit.");
          }
          else
          {
            // The wizard receives the selected unit and the project that owns the config.
            Project project = persistenceConfig.project();
            GenerateSchemaWizard wizard = new GenerateSchemaWizard(unitConfig, project);
            WizardDialog dialog = createWizardDialog(wizard);
            dialog.create();
            dialog.open();
          }  
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
      }
    });
  }

  private WizardDialog createWizardDialog(IWizard wizard)
  {
    return new WizardDialog(sectionPart.getSection().getShell(), wizard)
    {
      @Override
      public void updateButtons()
      {
        // The superclass update runs first so that the default button chosen below replaces the
        // one it set.
        super.updateButtons();
        // on the first page, "Next" is the default button
        if (getWizard().getStartingPage() == getWizard().getContainer().getCurrentPage())
        {
          getShell().setDefaultButton(getButton(IDialogConstants.NEXT_ID));
        }
      }
    };
  }

  /**
   * Returns a new list that is empty, never null, when the selection is empty or not structured;
   * elements that are not persistence units are skipped.
   */
  private List<PersistenceUnit> getSelectedPersistenceUnits()
  {
    List<PersistenceUnit> selected = new ArrayList<PersistenceUnit>();
    ISelection selection = fPersistenceUnitsTableViewer.getSelection();
    if (selection.isEmpty() || !(selection instanceof IStructuredSelection))
    {
      return selected;
    }

    IStructuredSelection structuredSelection = (IStructuredSelection) selection;
    for (Iterator<?> iterator = structuredSelection.iterator(); iterator.hasNext();)
    {
      Object obj = iterator.next();
      if (obj instanceof PersistenceUnit)
      {
        selected.add((PersistenceUnit) obj);
      }
    }
    return selected;
  }

  /**
   * Counts every element of a structured selection without checking its type; an empty or
   * non-structured selection counts as zero.
   */
  private int getSelectionCount()
  {
    ISelection sel = fPersistenceUnitsTableViewer.getSelection();
    if (sel.isEmpty() || !(sel instanceof IStructuredSelection))
    {
      return 0;
    }
    IStructuredSelection structuredSelection = (IStructuredSelection) sel;
    return structuredSelection.size();
  }

  /**
   * A given unit refreshes only that element's row, for example after its data source changed;
   * null re-reads the whole input, which picks up added or removed units.
   */
  void refresh(PersistenceUnit changedUnit)
  {
    if (changedUnit != null)
    {
      fPersistenceUnitsTableViewer.refresh(changedUnit);
    }
    else
    {
      fPersistenceUnitsTableViewer.refresh();
    }
  }

  private void updateButtonEnabledState()
  {
    // Remove needs an editable config and at least one selected row; Generate Schema needs exactly
    // one row, even when read-only. With two rows selected in an editable editor, Remove is
    // enabled and Generate Schema disabled.
    int selectionSize = getSelectionCount();
    btnRemove.setEnabled(isEditable && selectionSize > 0);
    btnGenerate.setEnabled(selectionSize == 1);
  }

  /**
   * Casts the managed form input, which the form page sets to the editor's persistence config
   * before this block is created.
   */
  private IProcessDataPersistenceConfig getPersistenceConfig()
  {
    return (IProcessDataPersistenceConfig) managedForm.getInput();
  }
}
