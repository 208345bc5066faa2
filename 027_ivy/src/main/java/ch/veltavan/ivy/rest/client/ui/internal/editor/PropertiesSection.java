/*
 * Builds the Properties part of the REST client editor: a name/value table with Add, Add Password
 * and Remove buttons beside it, plus a wizard for naming new properties. selectionChanged stores
 * the edited client config and hands it to the table. The button actions read that stored config,
 * so a selection must be pushed first. One JaxRsFeatureProperties instance, built on a
 * JdtDocReader over the editor's project, supplies the property names offered in the wizard and
 * the Javadoc shown in tooltips and in the wizard's browser.
 */
package ch.veltavan.ivy.rest.client.ui.internal.editor;

import ch.veltavan.ivy.designer.ui.editor.AbstractSection;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.guiComponents.completors.HtmlToPrettyRawStringConverter;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestProperty;
import ch.veltavan.swt.events.SelectionAdapter;
import ch.veltavan.swt.wizard.CommonWizards;
import ch.veltavan.swt.wizard.NewComboElementPage;
import ch.veltavan.swt.wizard.NewElementWizard;
import ch.veltavan.swt.wizard.PageSettings;
import ch.veltavan.validation.IValidator;
import ch.veltavan.validation.SimpleValidator;

import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Shows the client properties.
 */
class PropertiesSection extends AbstractSection {

  private PropertiesTable propertiesTable;
  /**
   * Null until selectionChanged is first called; the add, add password, remove and dialog methods
   * all dereference it.
   */
  private IRestClientConfig model;
  private Button removeButton;
  private Button addButton;
  /**
   * Public and final so RestClientConfigDetailsPage can pass it to GridSize.sync together with
   * controls of other sections.
   */
  public final Button passwordButton;
  private final IModifyable modifyable;
  private final JaxRsFeatureProperties jaxRsProps;

  PropertiesSection(Composite parent, RestClientEditor editor) {
    super(parent, "Properties", 2);
    modifyable = editor;
    this.jaxRsProps = new JaxRsFeatureProperties(new JdtDocReader(editor.getIIvyProject().getProject()));

    // Creation order sets grid placement: the table comes first and spans four rows, then the
    // three buttons take the cells next to it in this order.
    createPropertiesTable();
    createAddButton();
    passwordButton = createAddPasswordButton();
    createRemoveButton();
  }

  private void createPropertiesTable() {
    propertiesTable = new PropertiesTable(this.panel, this.formToolkit, modifyable);
    propertiesTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 4));
    // Name column text is the property name, and its tooltip is that name's Javadoc turned into
    // plain text; non-property elements, or names without Javadoc, get neither.
    propertiesTable.tableNameCol.setLabelProvider(new ColumnLabelProvider() {

      @Override
      public String getText(Object element) {
        if (element instanceof IRestProperty) {
          var property = (IRestProperty)element;
          return property.getName();
        }
        return null;
      }

      @Override
      public String getToolTipText(Object element) {
        if (element instanceof IRestProperty) {
          var property = (IRestProperty)element;
          var html = jaxRsProps.getJavadoc(property.getName());
          if (html != null) {
            return HtmlToPrettyRawStringConverter.getPlainText(html);
          }
        }
        return null;
      }
    });
    // Without this call the viewer never shows the tooltips returned by getToolTipText above.
    ColumnViewerToolTipSupport.enableFor(propertiesTable.tableViewer);
  }

  private void createAddButton() {
    addButton = formToolkit.createButton(panel, "Add", SWT.PUSH);
    addButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    // Enabled state is decided once here from isImmutable and not changed later in this class.
    addButton.setEnabled(!modifyable.isImmutable());
    addButton.addSelectionListener(SelectionAdapter.onWidgetSelected(this::addProperty));
  }

  private Button createAddPasswordButton() {
    var pass = formToolkit.createButton(panel, "Add Password", SWT.PUSH);
    pass.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    pass.setEnabled(!modifyable.isImmutable());
    pass.addSelectionListener(SelectionAdapter.onWidgetSelected(this::addPasswordProperty));
    return pass;
  }

  private void createRemoveButton() {
    removeButton = formToolkit.createButton(panel, "Remove", SWT.PUSH);
    removeButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    removeButton.setEnabled(!modifyable.isImmutable());
    removeButton.addSelectionListener(SelectionAdapter.onWidgetSelected(this::removeProperty));
  }

  /**
   * Must run before any button action because it sets the model they use; the table input is then
   * replaced and refreshed.
   */
  void selectionChanged(IRestClientConfig selectedRestClientConfig) {
    this.model = selectedRestClientConfig;
    propertiesTable.selectionChanged(selectedRestClientConfig);
    refresh();
  }

  void refresh() {
    propertiesTable.refresh();
  }

  /**
   * A null name means nothing is added; otherwise the property starts with an empty value,
   * editable later in the table's value column.
   */
  private void addProperty() {
    var name = openAddPropertyDialog();
    if (name == null) {
      return;
    }
    model.addProperty(name, "");
  }

  private void addPasswordProperty() {
    var name = openAddPropertyDialog();
    if (name == null) {
      return;
    }
    model.addPasswordProperty(name, "");
  }

  /**
   * Existing names are collected so the validator blocks duplicates and names over 200 characters,
   * e.g. with properties a and b present, entering a is rejected.
   */
  private String openAddPropertyDialog() {
    Set<String> propertyNames = model.getProperties().stream()
            .map(IRestProperty::getName)
            .collect(Collectors.toSet());
    IValidator validator = new SimpleValidator.Builder("property")
            .maxInputLength(200)
            .existingValuesToBlock(propertyNames)
            .build();
    var settings = new PageSettings("Add property",
            "Name", "Enter the name of the new property", validator, "");
    var wizard = new NewElementWizard(new NewPropertyPage(settings, jaxRsProps), "Add property", null);

    return CommonWizards.openInputDialog(panel.getShell(), wizard);
  }

  /**
   * Only the first selected row is removed, although the table allows multi-selection; with
   * nothing selected nothing happens.
   */
  private void removeProperty() {
    IRestProperty property = propertiesTable.getSelection();
    if (property != null) {
      model.removeProperty(property);
    }
  }

  /**
   * Wizard page whose combo lists the known JAX-RS property names and shows the chosen name's
   * Javadoc in an embedded browser.
   */
  private static class NewPropertyPage extends NewComboElementPage {

    private Browser jdocViewer;
    private final JaxRsFeatureProperties jaxRsProps;

    private NewPropertyPage(PageSettings settings, JaxRsFeatureProperties jaxRsProps) {
      super(settings, jaxRsProps.getNames());
      this.jaxRsProps = jaxRsProps;
    }

    @Override
    protected void createInputControl(Composite container) {
      super.createInputControl(container);

      var label = new Label(container, SWT.NONE);
      label.setLayoutData(new GridData());

      jdocViewer = new Browser(container, SWT.BORDER);
      jdocViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
    }

    @Override
    protected void setElementName(String name) {
      super.setElementName(name);

      var doc = jaxRsProps.getJavadoc(name);
      // Only non-blank Javadoc is wrapped in a smaller-font body; a null result becomes an empty
      // string through defaultString, so a name without Javadoc clears the browser.
      if (StringUtils.isNotBlank(doc)) {
        doc = "<body style=\"font-size:0.8em\">"+doc+"</body>";
      }
      jdocViewer.setText(StringUtils.defaultString(doc));
    }
  }

}
