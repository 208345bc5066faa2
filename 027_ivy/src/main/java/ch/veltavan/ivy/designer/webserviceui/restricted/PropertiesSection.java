/*
 * Shows a web service configuration's properties in a two-column table and lets the user add plain
 * or password properties and remove the selected one. The owning page calls selectionChanged with
 * the config and its service info, and every later button action reads both fields, so that call
 * must come first. Adding opens a wizard whose combo offers the property names known to the call
 * library, sorted, and previews the library's HTML description for the typed name. The chosen name
 * is then added with an empty value. Tooltips on the name column show the same description as
 * plain text.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted;

import ch.veltavan.ivy.designer.ui.editor.AbstractSection;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.guiComponents.completors.HtmlToPrettyRawStringConverter;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceInfo;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceProperty;
import ch.veltavan.ivy.webservice.exec.WebServiceCallLibrary;
import ch.veltavan.ivy.webservice.exec.WebServiceCallLibraryRegistry;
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

class PropertiesSection extends AbstractSection {

  private PropertiesTable propertiesTable;
  private IWebServiceConfig model;
  private Button removeButton;
  private Button addButton;
  private Button addPasswordButton;
  /**
   * Decides whether the three buttons are enabled, and is passed to the table, which allows cell
   * editing only when it is mutable.
   */
  private final IModifyable modifyable;
  /**
   * Read only to look up the call library by name; set in selectionChanged.
   */
  private IWebServiceInfo wsInfo;

  /**
   * Wizard page that pairs the name combo with a browser that renders the description of the
   * property currently named.
   */
  private static class NewPropertyPage extends NewComboElementPage {

    private Browser jdocViewer;
    private final WebServiceCallLibrary wsLibrary;

    private NewPropertyPage(PageSettings settings, WebServiceCallLibrary wsLibrary) {
      // Names from the library are sorted before becoming the combo items, so the list appears in
      // alphabetical order.
      super(settings, wsLibrary.getPropertyNames().stream().sorted().toArray(String[]::new));
      this.wsLibrary = wsLibrary;
    }

    @Override
    protected void createInputControl(Composite container) {
      super.createInputControl(container);

      // The label has no text and takes a grid cell ahead of the browser.
      Label label = new Label(container, SWT.NONE);
      label.setLayoutData(new GridData());

      jdocViewer = new Browser(container, SWT.BORDER);
      // Spans three columns and grabs space both ways, so the description viewer takes the rest of
      // the page.
      jdocViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
    }

    /**
     * Extends the base naming hook so that each name set here also refreshes the description shown
     * below.
     */
    @Override
    protected void setElementName(String name) {
      super.setElementName(name);
      var doc = wsLibrary.getPropertyDescription(name);
      // Only a non-blank description is wrapped in a body with a smaller font; a null one is shown
      // as an empty string through defaultString.
      if (StringUtils.isNotBlank(doc)) {
        doc = "<body style=\"font-size:0.8em\">" + doc + "</body>";
      }
      jdocViewer.setText(StringUtils.defaultString(doc));
    }
  }

  PropertiesSection(Composite parent, IModifyable editor) {
    super(parent, "Properties", 2);
    modifyable = editor;
    // Creation order sets the grid placement: the table fills the first of the two columns across
    // four rows, and the three buttons then stack in the second column.
    createPropertiesTable();
    createAddButton();
    createAddPasswordButton();
    createRemoveButton();
  }

  private void createPropertiesTable() {
    propertiesTable = new PropertiesTable(panel, formToolkit, modifyable);
    propertiesTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 4));
    // A column-specific label provider is needed here because ColumnViewerToolTipSupport reads
    // tooltips from column label providers; its text is the property name again.
    propertiesTable.tableNameCol.setLabelProvider(new ColumnLabelProvider(){
      @Override
      public String getText(Object element) {
        if (element instanceof IWebServiceProperty property) {
          return property.getName();
        }
        return null;
      }

      @Override
      public String getToolTipText(Object element) {
        if (element instanceof IWebServiceProperty property) {
          // Resolves the library from wsInfo on each tooltip request, so it follows the latest
          // selectionChanged.
          var description = getLibrary().getPropertyDescription(property.getName());
          if (description != null) {
            description =  "<body style=\"font-size:0.8em\">" + description + "</body>";
            // The HTML description becomes plain text for the tooltip; a null description gives no
            // tooltip.
            return HtmlToPrettyRawStringConverter.getPlainText("<body>" + description + "</body>");
          }
        }
        return null;
      }
    });
    ColumnViewerToolTipSupport.enableFor(propertiesTable.tableViewer);
  }

  private void createAddButton() {
    addButton = formToolkit.createButton(panel, "Add", SWT.PUSH);
    addButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    // Enabled state is fixed here when the section is built; an immutable editor gets disabled
    // buttons for good.
    addButton.setEnabled(!modifyable.isImmutable());
    addButton.addSelectionListener(SelectionAdapter.onWidgetSelected(this::addProperty));
  }

  private void createAddPasswordButton() {
    addPasswordButton = formToolkit.createButton(panel, "Add Password", SWT.PUSH);
    addPasswordButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    addPasswordButton.setEnabled(!modifyable.isImmutable());
    addPasswordButton.addSelectionListener(SelectionAdapter.onWidgetSelected(this::addPasswordProperty));
  }

  private void createRemoveButton() {
    removeButton = formToolkit.createButton(panel, "Remove", SWT.PUSH);
    removeButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    removeButton.setEnabled(!modifyable.isImmutable());
    removeButton.addSelectionListener(SelectionAdapter.onWidgetSelected(this::removeProperty));
  }

  /**
   * Stores the config and info, rebinds the table and redraws it. The section collapses when the
   * config has no properties, but a non-empty config does not expand it here.
   */
  void selectionChanged(IWebServiceConfig wsConfig, IWebServiceInfo newWsInfo) {
    this.model = wsConfig;
    this.wsInfo = newWsInfo;
    propertiesTable.selectionChanged(wsConfig);
    refresh();
    if (wsConfig.getProperties().isEmpty()) {
      section.setExpanded(false);
    }
  }

  void refresh() {
    propertiesTable.refresh();
  }

  private void addProperty() {
    String name = openAddPropertyDialog();
    // A null name means the dialog was closed without a result, so nothing is added.
    if (name == null) {
      return;
    }

    model.addProperty(name, "");
  }

  private void addPasswordProperty() {
    String name = openAddPropertyDialog();
    if (name == null) {
      return;
    }

    // Same flow as addProperty, but the new entry is stored as a password property, which the
    // table masks.
    model.addPasswordProperty(name, "");
  }

  private String openAddPropertyDialog() {

    // Names already in the config are blocked by the validator, so a duplicate name cannot be
    // entered; names are also capped at 200 characters.
    Set<String> propertyNames = model.getProperties().stream()
        .map(IWebServiceProperty::getName)
        .collect(Collectors.toSet());
    IValidator validator = new SimpleValidator.Builder("property")
        .maxInputLength(200)
        .existingValuesToBlock(propertyNames)
        .build();
    PageSettings settings = new PageSettings("Add property", "Name", "Enter the name of the new property",
        validator, "");

    NewElementWizard wizard = new NewElementWizard(new NewPropertyPage(settings, getLibrary()), "Add property", null);
    return CommonWizards.openInputDialog(panel.getShell(), wizard);
  }

  private WebServiceCallLibrary getLibrary() {
    // Looks the library up by the name in wsInfo on every call; nothing is cached.
    return WebServiceCallLibraryRegistry.findLibrary(wsInfo.getLibrary());
  }

  private void removeProperty() {
    // The table allows multi-selection, but getSelection yields only the first selected property,
    // so one row is removed per click.
    IWebServiceProperty property = propertiesTable.getSelection();
    if (property != null) {
      model.removeProperty(property);
    }
  }
}
