/*
 * Shows and edits the persistence unit selected in a master-details form. The page has a general
 * section with a data source combo and a description field, a managed classes table with an
 * "exclude unlisted classes" check box, and a properties table. initialize must run before
 * createContents, because building the widgets needs the form's toolkit and its input, which must
 * be an IProcessDataPersistenceConfig. selectionChanged and refresh fill the widgets from the unit
 * while updatingTextFields is true, so the listeners ignore those programmatic changes. User edits
 * are written straight into the unit, and setDirty tells the managed form. The two table editors
 * get this page as their IPageParent so they can mark it dirty too.
 */
package ch.veltavan.ivy.designer.persistence.ui;

import ch.veltavan.ivy.database.IProjectDatabaseConfigurationManager;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.guiComponents.swt.editors.IPageParent;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProcessDataPersistenceConfig;
import ch.veltavan.ivy.process.data.persistence.datamodel.PersistenceModelHelper;
import ch.veltavan.ivy.process.data.persistence.model.Persistence;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.swt.SwtUtil;

import java.util.ArrayList;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class PersistenceUnitDetailsBlock
        implements IDetailsPage, VerifyListener, ModifyListener, IPageParent, SelectionListener {

  private final IModifyable modifyable;
  private IManagedForm managedForm;
  private FormToolkit formToolkit;
  private Persistence.PersistenceUnit persistenceUnit;
  /**
   * Starts true, so the listeners ignore every widget event until the first selectionChanged or
   * refresh has loaded a unit and cleared it.
   */
  private boolean updatingTextFields = true;
  private Combo cbDataSource;
  private Text txtDescription;
  private Button btExcludeClasses;
  private PersistenceUnitManagedClassesTableEditor tblManagedClasses;
  private PersistenceUnitPropertiesTableEditor tblProperties;
  /**
   * Set to true by edits from this page or its table editors, and cleared only by commit(true).
   */
  private boolean dirty = false;

  public PersistenceUnitDetailsBlock(IModifyable modifyable) {
    this.modifyable = modifyable;
  }

  /**
   * Needs initialize to have run first, since formToolkit and managedForm are used here and in the
   * section builders.
   */
  public void createContents(Composite parent) {
    GridLayout layout = new GridLayout();
    layout.marginTop = 0;
    layout.marginLeft = 5;
    layout.marginRight = 5;
    layout.marginBottom = 5;
    parent.setLayout(layout);
    formToolkit.setBorderStyle(SWT.NONE);
    // Section configuration
    createGeneralSection(parent);
    // Section managed classes
    createManagedClassesSection(parent);
    // Section properties
    createPropertiesSection(parent);
    // Runs after all three sections exist, so the read-only state covers every widget they
    // created.
    SwtUtil.makeReadonly(parent, modifyable.isImmutable());
  }

  private void createGeneralSection(Composite parent) {
    Section globalSection =
            formToolkit.createSection(parent, Section.TITLE_BAR | Section.EXPANDED);
    globalSection.setText("General");
    globalSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    Composite globalConfigComp = formToolkit.createComposite(globalSection);
    TableWrapLayout configLayout = new TableWrapLayout();
    configLayout.bottomMargin = 5;
    configLayout.numColumns = 2;
    globalConfigComp.setLayout(configLayout);
    globalSection.setClient(globalConfigComp);
    cbDataSource =
            createLabelComboFieldPair("Data source",
                    "Choose one of the database configurations as data source.", globalConfigComp);
    // Fills the combo once at creation; loadData reloads it on every selection so the list stays
    // current.
    loadDataSourceComboEntries();
    txtDescription = createLabelTextFieldPair("Description", globalConfigComp);
    formToolkit.paintBordersFor(globalConfigComp);
  }

  private void createManagedClassesSection(Composite parent) {
    Section sectionManagedClasses = formToolkit.createSection(parent,
            ExpandableComposite.TITLE_BAR | Section.DESCRIPTION
                    | ExpandableComposite.EXPANDED);
    sectionManagedClasses.setText("Managed Classes");
    sectionManagedClasses.setLayoutData(new GridData(GridData.FILL_BOTH));
    sectionManagedClasses
            .setDescription("Specify the list of classes to be managed in this persistence unit. "
                    + "If 'Exclude unlisted classes' is checked, only the entity classes in the list below are included in the persistence unit. "
                    + "Otherwise all entity classes of the project are included automatically.");

    Composite managedClasses = formToolkit.createComposite(sectionManagedClasses);
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    managedClasses.setLayout(layout);
    managedClasses.setLayoutData(new TableWrapData(TableWrapData.FILL));
    sectionManagedClasses.setClient(managedClasses);

    btExcludeClasses =
            formToolkit.createButton(managedClasses, "Exclude unlisted classes", SWT.CHECK);
    btExcludeClasses.addSelectionListener(this);

    // The project comes from the form input; the class table uses it for type selection and for
    // opening data classes.
    IIvyProject ivyProject =
            IIvyProject.of(getPersistenceConfiguration().project());
    tblManagedClasses = new PersistenceUnitManagedClassesTableEditor(managedClasses, modifyable,
            formToolkit, this, ivyProject);
  }

  private void createPropertiesSection(Composite parent) {
    Section sectionProperties = formToolkit.createSection(parent,
            ExpandableComposite.TWISTIE | ExpandableComposite.TITLE_BAR
                    | ExpandableComposite.EXPANDED);
    sectionProperties.setText("Properties");
    sectionProperties.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Composite propertiesComposit = formToolkit.createComposite(sectionProperties);
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    propertiesComposit.setLayout(layout);
    propertiesComposit.setLayoutData(new TableWrapData(TableWrapData.FILL));

    sectionProperties.setClient(propertiesComposit);

    tblProperties = new PersistenceUnitPropertiesTableEditor(modifyable, this);
    // The up and down buttons are hidden before createComponent builds the widgets.
    tblProperties.setUpDownButtonsVisible(false);
    tblProperties.createComponent(formToolkit, propertiesComposit);
  }

  /**
   * Replaces the combo items with the names returned for the project's external database
   * configurations. A ResourceDataModelException is rethrown unchecked, so the failure reaches the
   * caller instead of leaving a stale list.
   */
  private void loadDataSourceComboEntries() {
    IIvyProject ivyProject =
        IIvyProject.of(getPersistenceConfiguration().project());
    try {
      ArrayList<String> dbConfigNames = new ArrayList<String>(
          IProjectDatabaseConfigurationManager.of(ivyProject.project())
              .getExternalDatabaseConfigurationNames(true));
      cbDataSource.setItems(dbConfigNames.toArray(new String[dbConfigNames.size()]));
    } catch (ResourceDataModelException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Creates a label - text field pair and adds it to the configuration section.
   * 
   * @param labelText the label on the left side of the text widget
   * @return the text widget on the right side of the label
   */
  private Text createLabelTextFieldPair(String labelText, Composite parent) {
    Label l = formToolkit.createLabel(parent, labelText + ":");
    l.setForeground(formToolkit.getColors().getColor(IFormColors.TITLE));
    TableWrapData td = new TableWrapData(TableWrapData.LEFT);
    l.setLayoutData(td);
    Text textfield = formToolkit.createText(parent, "");
    // The verify listener vetoes typing when the editor cannot be modified; the modify listener
    // writes accepted text into the unit.
    textfield.addModifyListener(this);
    textfield.addVerifyListener(this);
    td = new TableWrapData(TableWrapData.FILL_GRAB);
    textfield.setLayoutData(td);
    return textfield;
  }

  private Combo createLabelComboFieldPair(String labelText, String toolTip, Composite parent) {
    Label l = formToolkit.createLabel(parent, labelText + ":");
    l.setToolTipText(toolTip);
    l.setForeground(formToolkit.getColors().getColor(IFormColors.TITLE));
    TableWrapData td = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE);
    l.setLayoutData(td);
    // Created directly rather than through the toolkit, so adapt below is needed to give it the
    // form's colours. READ_ONLY limits the choice to the listed configurations.
    Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.FLAT);
    combo.addModifyListener(this);
    combo.addVerifyListener(this);
    td = new TableWrapData(TableWrapData.FILL_GRAB);
    combo.setLayoutData(td);
    formToolkit.adapt(combo);
    return combo;
  }

  @Override
  public void commit(boolean onSave) {
    if (onSave) {
      setDirty(false);
    }
  }

  @Override
  public void dispose() {}

  @Override
  public void initialize(IManagedForm form) {
    managedForm = form;
    formToolkit = form.getToolkit();
  }

  @Override
  public boolean isDirty() {
    return dirty;
  }

  /**
   * Compares what the widgets show with the model, using the same null mapping the listeners use.
   * Null description shows as "", blank data source reads as null, and the box matches the model
   * as loadData sets it, checked only for TRUE. Before any selection the page is never stale.
   */
  @Override
  public boolean isStale() {
    if (persistenceUnit == null) {
      return false;
    }
    if (!getStringForTextField(persistenceUnit.getDescription()).equals(txtDescription.getText())
            || !Objects.equals(persistenceUnit.getNonJtaDataSource(), getDataSourceValue())
            || Boolean.TRUE.equals(persistenceUnit.isExcludeUnlistedClasses())
                    != btExcludeClasses.getSelection()) {
      return true;
    }
    // Each table editor compares its own widgets with the unit.
    if (tblManagedClasses.isStale()) {
      return true;
    }
    if (tblProperties.isStale()) {
      return true;
    }
    return false;
  }

  @Override
  public void setDirty(boolean _dirty) {
    // The form is notified only on a clean-to-dirty change. For example, calls with true, true,
    // false, true notify twice: once on the first true and once on the last.
    boolean oldValue = dirty;
    dirty = _dirty;
    if (dirty && !oldValue) {
      managedForm.dirtyStateChanged();
    }
  }

  @Override
  public void refresh() {
    // Requires that selectionChanged has already set a unit, because loadData reads
    // persistenceUnit without a null check.
    updatingTextFields = true;
    loadData();
    updatingTextFields = false;
  }

  @Override
  public void setFocus() {}

  @Override
  public boolean setFormInput(Object input) {
    // Returns false because the page takes its state from selectionChanged, not from form input.
    return false;
  }

  @Override
  public void selectionChanged(IFormPart part, ISelection selection) {
    // Assumes a structured selection whose first element is a PersistenceUnit. An empty selection
    // yields null, which loadData then dereferences.
    persistenceUnit =
            (Persistence.PersistenceUnit) ((IStructuredSelection) selection).getFirstElement();
    updatingTextFields = true;
    loadData();
    updatingTextFields = false;
  }

  private void loadData() {
    // Resets the description's background and tooltip before the new unit's text is shown.
    txtDescription.setBackground(formToolkit.getColors().getBackground());

    txtDescription.setToolTipText("");
    txtDescription.setText(getStringForTextField(persistenceUnit.getDescription()));

    loadDataSourceComboEntries();
    // Set after the items are reloaded, because a read-only Combo ignores text that is not one of
    // its items.
    cbDataSource
            .setText(getStringForTextField(persistenceUnit.getNonJtaDataSource()));
    // The table gets the live unit, so its Add and Remove change the unit's class list directly.
    tblManagedClasses.setPersistenceUnit(persistenceUnit);
    // Only TRUE checks the box; null and FALSE both show unchecked.
    btExcludeClasses.setSelection(Boolean.TRUE.equals(persistenceUnit.isExcludeUnlistedClasses()));

    tblProperties.setProperties(PersistenceModelHelper.getPropertiesFromUnit(persistenceUnit));
  }

  private String getStringForTextField(String text) {
    return text == null ? "" : text;
  }

  @Override
  public void verifyText(VerifyEvent e) {
    // Widget filling during loading must not be vetoed, even when the editor is not modifiable.
    if (updatingTextFields) {
      return;
    }
    if (!modifyable.canModify()) {
      e.doit = false;
    }
  }

  @Override
  public void modifyText(ModifyEvent e) {
    if (updatingTextFields) {
      return;
    }
    if (!modifyable.canModify()) {
      return;
    }

    // Every description change marks the page dirty, and empty text is stored as null.
    if (e.getSource() == txtDescription) {
      persistenceUnit.setDescription(getStringForDataModel(txtDescription));
      setDirty(true);
    } else if (e.getSource() == cbDataSource) {
      // Compares trimmed values, so re-selecting the same data source does not dirty the page. For
      // example, model "db1" and combo "db1" give no change.
      if (!Objects.equals(persistenceUnit.getNonJtaDataSource(), getDataSourceValue())) {
        persistenceUnit.setNonJtaDataSource(getDataSourceValue());
        setDirty(true);
      }
    } else if (e.getSource() == btExcludeClasses) {
      if (!Objects.equals(persistenceUnit.isExcludeUnlistedClasses(), getExcludedClassesValue())) {
        persistenceUnit.setExcludeUnlistedClasses(getExcludedClassesValue());
        setDirty(true);
      }
    }
  }

  @Override
  public void widgetDefaultSelected(SelectionEvent e) {}

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (updatingTextFields) {
      return;
    }
    if (!modifyable.canModify()) {
      return;
    }

    if (e.getSource() == btExcludeClasses) {
      if (!Objects.equals(persistenceUnit.isExcludeUnlistedClasses(), getExcludedClassesValue())) {
        persistenceUnit.setExcludeUnlistedClasses(getExcludedClassesValue());
        setDirty(true);
      }
    }
  }

  private String getDataSourceValue() {
    // Trims the combo text; blank or whitespace-only text becomes null. For example, " db1 " gives
    // "db1".
    return StringUtils.trimToNull(cbDataSource.getText());
  }

  /**
   * Unchecked maps to null, not FALSE, and loadData and the listeners rely on this pairing.
   */
  private Boolean getExcludedClassesValue() {
    if (btExcludeClasses.getSelection()) {
      return Boolean.TRUE;
    }
    return null;
  }

  private IProcessDataPersistenceConfig getPersistenceConfiguration() {
    // The managed form's input must implement IProcessDataPersistenceConfig, or this cast throws
    // ClassCastException.
    return (IProcessDataPersistenceConfig) managedForm.getInput();
  }

  /**
   * Unlike the data source, the text is not trimmed: "" becomes null, but " " is stored as " ".
   */
  private String getStringForDataModel(Text textField) {
    String txt = textField.getText();
    if (txt.length() == 0) {
      return null;
    }
    return txt;
  }

}
