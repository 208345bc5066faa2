/*
 * Edits one database connection configuration as the details half of a master-details form,
 * filling and reading back a set of SWT widgets. selectionChanged stores the chosen configuration
 * and calls refresh, which copies its values into the widgets while the refreshing flag is raised
 * so that the widget listeners do not write those same values back. User edits go back into the
 * configuration through selection, modify and focus listeners, guarded by modifyable.canModify()
 * except for the maximum connection count. isStale compares every widget with the configuration,
 * and connection test results reach the status section through the IConnectionTestListener
 * callback.
 */
package ch.veltavan.ivy.designer.database;

import ch.veltavan.db.jdbc.ConnectionConfigurator;
import ch.veltavan.db.jdbc.ConnectionProperty;
import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.JdbcDriver;
import ch.veltavan.icons.Size;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionContext;
import ch.veltavan.ivy.database.IDatabaseConfiguration;
import ch.veltavan.ivy.database.IDatabaseDefaultConfiguration;
import ch.veltavan.ivy.designer.decorator.DecoratorFactory;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.designer.ui.editor.binding.DecoratorBinding;
import ch.veltavan.ivy.guiComponents.swt.dialogs.ImageSelectionDialog;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.swt.SwtUtil;
import ch.veltavan.swt.icons.IconFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class DatabaseConfigDetailsPage implements IDetailsPage, IConnectionTestListener {

  /**
   * Last entry of both the product and the driver combo; its index lies past the known entries, so
   * selecting it maps to a null product or driver.
   */
  private static final String OTHERS = "Others";
  private static final String DETAILS_HEADER_TITLE = "Database Connection Configuration ";
  private IManagedForm mform;
  /**
   * Null until the first selectionChanged; only isStale and getIcon check for null, so the other
   * refresh and listener paths expect a selection to have happened.
   */
  private IDatabaseConfiguration configuration;

  private Section statusSection;
  private Label statusIcon;
  private Text statusText;
  /**
   * Shared tester; this page registers as its listener in createStatusSection and unregisters in
   * dispose.
   */
  private final ConnectionTester connectionTester;
  private DecoratorBinding iconBinding;
  private Label iconLabel;
  private final DatabaseIcon databaseIcon;

  private Combo productCombo;
  private Combo driverCombo;
  private Text maxConText;
  /**
   * Keyed by connection configurator class, so drivers whose configurators share a class also
   * share one panel of text fields.
   */
  private final Map<Class<?>, ConnectionPropertiesPanel> connectionPropertiesPanels =
          new HashMap<Class<?>, ConnectionPropertiesPanel>();
  /**
   * Parent of all property panels; its StackLayout shows only the panel for the current
   * configuration's configurator.
   */
  private Composite connectionPropertiesPanel;
  private PropertyTable propertyTable;

  private final IModifyable modifyable;
  private final Project project;

  /**
   * Raised by refresh while it sets widget values; listeners return early when it is true, so
   * programmatic setText or select calls are not taken as user edits.
   */
  private boolean refreshing;
  /**
   * Created lazily by getNonMandatoryColor and owned by this page, which disposes it in dispose.
   */
  private Color nonMandatoryColor;

  public DatabaseConfigDetailsPage(IModifyable modifyable, Project project, IconFactory iconFactory, ConnectionTester connectionTester) {
    this.modifyable = modifyable;
    this.databaseIcon = new DatabaseIcon(iconFactory, project);
    this.connectionTester = connectionTester;
    this.project = project;
  }

  /**
   * Holds one label and text field per connection property of a configurator, inside its own
   * composite that sits in the stack.
   */
  private class ConnectionPropertiesPanel {
    private final Composite panel;
    private final Map<ConnectionProperty, Text> propertiesText = new EnumMap<ConnectionProperty, Text>(
            ConnectionProperty.class);

    public ConnectionPropertiesPanel(Composite panel) {
      this.panel = panel;
    }

    public Composite getPanel() {
      return this.panel;
    }

    /**
     * Three-column layout: each property's label takes one column and its text field the other
     * two.
     */
    public void setup(FormToolkit toolkit, ConnectionConfigurator connectionConfigurator) {
      TableWrapLayout layout = new TableWrapLayout();
      layout.rightMargin = 2;
      layout.leftMargin = 2;
      layout.numColumns = 3;
      panel.setLayout(layout);
      toolkit.paintBordersFor(panel);
      for (ConnectionProperty property : connectionConfigurator.getDatabaseConnectionProperties()) {
        addUiForProperty(property, toolkit);
      }
    }

    private void addUiForProperty(final ConnectionProperty property, FormToolkit toolkit) {
      int style = SWT.SINGLE;
      // Confidential properties get SWT.PASSWORD so the typed value is masked.
      style = property.isConfidential() ? style |= SWT.PASSWORD : style;
      final Label label = toolkit.createLabel(panel, property.getLabel());
      if (!property.isMandatory()) {
        label.setForeground(getNonMandatoryColor(label.getForeground()));
      }
      TableWrapData td = new TableWrapData(TableWrapData.FILL);
      td.valign = TableWrapData.MIDDLE;
      label.setLayoutData(td);
      final Text text = toolkit.createText(panel, "", style);
      td = new TableWrapData(TableWrapData.FILL_GRAB);
      td.valign = TableWrapData.MIDDLE;
      td.colspan = 2;
      text.setLayoutData(td);
      // Number properties reject any inserted fragment that is not an int; see verifyNumber.
      if (property.isNumber()) {
        text.addVerifyListener(new VerifyListener() {
          @Override
          public void verifyText(VerifyEvent e) {
            verifyNumber(e);
          }
        });
      }
      // The value is written back when the field loses focus, not on each keystroke.
      ConnectionPropertyModifyListener listener = new ConnectionPropertyModifyListener(text, property);
      text.addFocusListener(listener);
      propertiesText.put(property, text);
    }

    /**
     * event.text is only the fragment being inserted, not the whole content. An empty fragment (a
     * deletion) is always allowed; "12" passes, "a" is refused, "-5" passes because parseInt
     * accepts a sign, and a pasted "99999999999" is refused because it overflows int.
     */
    private void verifyNumber(VerifyEvent event) {
      String txt = event.text;
      event.doit = true;
      if (StringUtils.isEmpty(txt)) {
        return;
      }
      try {
        Integer.parseInt(txt);
      } catch (NumberFormatException ex) {
        event.doit = false;
      }
    }

    /**
     * Returns null for a property this panel was not set up with.
     */
    Text getUiForProperty(ConnectionProperty property) {
      return propertiesText.get(property);
    }
  }

  /**
   * Must run before createContents, which takes its toolkit from this form.
   */
  public void initialize(IManagedForm managedForm) {
    mform = managedForm;
  }

  @Override
  public void createContents(Composite parent) {
    // Two columns; every section spans both except the test connection section, which spans one.
    TableWrapLayout layout = new TableWrapLayout();
    layout.topMargin = 5;
    layout.leftMargin = 5;
    layout.rightMargin = 2;
    layout.bottomMargin = 2;
    layout.numColumns = 2;
    parent.setLayout(layout);
    FormToolkit toolkit = mform.getToolkit();
    createStatusSection(toolkit, parent);
    createDataBaseSection(toolkit, parent);
    createConnectionPropertySection(toolkit, parent);
    createPropertiesSection(toolkit, parent);
    createTestConnectionSection(toolkit, parent);
    // Runs after all sections exist, so the read-only state reaches every control created above.
    SwtUtil.makeReadonly(parent, modifyable.isImmutable());
  }

  private void createDataBaseSection(final FormToolkit toolkit, Composite parent) {
    toolkit.setBorderStyle(SWT.NULL);
    Section databaseTypeSection = toolkit.createSection(parent, Section.EXPANDED);
    databaseTypeSection.marginWidth = 10;
    databaseTypeSection.setText("Database");
    // Three columns: product row holds label, combo and icon chooser; driver and max connection
    // rows span their control over two columns.
    Composite typeAndDriverPanel = toolkit.createComposite(databaseTypeSection);
    GridLayout layout = new GridLayout();
    layout.marginWidth = 2;
    layout.numColumns = 3;
    typeAndDriverPanel.setLayout(layout);
    createDatabaseProduct(typeAndDriverPanel, toolkit);
    createIcon(typeAndDriverPanel, toolkit);
    createDriver(typeAndDriverPanel, toolkit);
    createMaxConnection(typeAndDriverPanel, toolkit);
    toolkit.paintBordersFor(typeAndDriverPanel);
    databaseTypeSection.setClient(typeAndDriverPanel);
    TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);
    td.colspan = 2;
    databaseTypeSection.setLayoutData(td);
  }

  private void createStatusSection(FormToolkit toolkit, Composite parent) {
    statusSection = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED);
    statusSection.marginWidth = 10;
    statusSection.setText(DETAILS_HEADER_TITLE);
    Composite panel = toolkit.createComposite(statusSection);
    TableWrapLayout layout = new TableWrapLayout();
    layout.rightMargin = 2;
    layout.leftMargin = 2;
    layout.numColumns = 3;
    panel.setLayout(layout);
    statusIcon = new Label(panel, SWT.NONE);
    TableWrapData td = new TableWrapData(TableWrapData.FILL);
    td.valign = TableWrapData.TOP;
    td.colspan = 1;
    // The configuration is still null here, so getIcon yields null and the image shows the UNKNOWN
    // state.
    statusIcon.setImage(databaseIcon.getIcon(getIcon(), ConnectionTest.TestState.UNKNOWN, Size.SIZE_24));
    connectionTester.addConnectionTestListener(this);
    statusIcon.setLayoutData(td);
    statusText = new Text(panel, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL);
    td = new TableWrapData(TableWrapData.FILL);
    td.valign = TableWrapData.MIDDLE;
    td.colspan = 2;
    td.heightHint = 50;
    td.grabHorizontal = true;
    td.maxHeight = 100;
    statusText.setLayoutData(td);
    // Background is read before setEditable(false) and set again afterwards, so the read-only
    // field keeps the colour it had while editable.
    Color color = statusText.getBackground();
    statusText.setEditable(false);
    statusText.setBackground(color);
    statusSection.setClient(panel);
    td = new TableWrapData(TableWrapData.FILL_GRAB);
    td.colspan = 2;
    statusSection.setLayoutData(td);
  }

  private void createIcon(Composite typeAndDriverPanel, final FormToolkit toolkit) {
    Composite wrapper = toolkit.createComposite(typeAndDriverPanel);
    GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 0;
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    layout.marginLeft = 5;
    layout.marginHeight = 0;
    wrapper.setLayout(layout);
    wrapper.setBackground(wrapper.getDisplay().getSystemColor(SWT.COLOR_WHITE));
    iconLabel = toolkit.createLabel(wrapper, "Icon:");
    iconLabel.setText("Icon:");
    ToolBar actionBar = new ToolBar(wrapper, SWT.HORIZONTAL);
    toolkit.adapt(actionBar);
    ToolItem icon = new ToolItem(actionBar, 0);
    icon.setToolTipText("Choose an icon");
    ToolItem reset = new ToolItem(actionBar, 0);
    reset.setImage((Image)IconFactory.get(actionBar.getDisplay()).getUndo16());
    reset.setToolTipText("Reset");
    Image standardImage = (Image)IconFactory.get().getIvyDatabase(Size.SIZE_24);
    // The binding reads and writes the icon through getIcon and setIcon and falls back to
    // standardImage; hasIcon decides whether it is enabled.
    iconBinding = new DecoratorBinding(
        icon,
        modifyable,
        project,
        standardImage,
        this::getIcon, this::setIcon);
    iconBinding.setEnabler(this::hasIcon);
    // Each action returns the URI the binding should apply: chooseIcon the picked or current icon,
    // resetIcon null.
    iconBinding.addButtonAction(icon, this::chooseIcon);
    iconBinding.addButtonAction(reset, this::resetIcon);
  }

  private void createDatabaseProduct(Composite typeAndDriverPanel, final FormToolkit toolkit) {
    toolkit.createLabel(typeAndDriverPanel, "Database:");
    productCombo = new Combo(typeAndDriverPanel, SWT.READ_ONLY);
    toolkit.adapt(productCombo);
    // Item order matters: index i is getAvailableProducts().get(i) and the final OTHERS index
    // equals the list size, which databaseProductSelected turns into null.
    for (DatabaseProduct p : DatabaseProduct.getAvailableProducts()) {
      productCombo.add(p.getName());
    }
    productCombo.add(OTHERS);
    productCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> databaseProductSelected()));

    GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
    gd.grabExcessHorizontalSpace = true;
    productCombo.setLayoutData(gd);
    productCombo.setEnabled(true);
  }

  private void createDriver(Composite typeAndDriverPanel, final FormToolkit toolkit) {
    toolkit.createLabel(typeAndDriverPanel, "Driver:");
    driverCombo = new Combo(typeAndDriverPanel, SWT.READ_ONLY);
    toolkit.adapt(driverCombo);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 2;
    driverCombo.setLayoutData(gd);
    driverCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> driverSelected()));
  }

  /**
   * Combo indices follow configuration.getJdbcDrivers() with OTHERS appended; with two drivers,
   * index 2 selects OTHERS and leaves driver null.
   */
  protected void driverSelected() {
    JdbcDriver driver = null;
    if (refreshing) {
      return;
    }
    if (driverCombo.getSelectionIndex() < configuration.getJdbcDrivers().size()) {
      driver = configuration.getJdbcDrivers().get(driverCombo.getSelectionIndex());
    }
    // Writes only when old and new driver differ, treating two nulls as equal; if canModify is
    // false the combo keeps the user's choice while the configuration keeps its driver, which
    // isStale then reports.
    if (((driver != null) && (configuration.getJdbcDriver() == null)) ||
            ((driver == null) && (configuration.getJdbcDriver() != null)) ||
            ((driver != null) && (configuration.getJdbcDriver() != null) && !configuration.getJdbcDriver().equals(driver))) {
      if (modifyable.canModify()) {
        configuration.setJdbcDriver(driver);
      }
    }
  }

  /**
   * Same index mapping as driverSelected, but against DatabaseProduct.getAvailableProducts(), the
   * list that filled the combo.
   */
  protected void databaseProductSelected() {
    DatabaseProduct product = null;
    if (refreshing) {
      return;
    }
    int selectionIndex = productCombo.getSelectionIndex();
    List<DatabaseProduct> availableProducts = DatabaseProduct.getAvailableProducts();
    if (selectionIndex < availableProducts.size()) {
      product = availableProducts.get(selectionIndex);
    }
    if (((product != null) && (configuration.getDatabaseProduct() == null)) ||
            ((product == null) && (configuration.getDatabaseProduct() != null)) ||
            ((product != null) && (configuration.getDatabaseProduct() != null) && !configuration.getDatabaseProduct().equals(product))) {
      if (modifyable.canModify()) {
        configuration.setDatabaseProduct(product);
      }
    }
  }

  /**
   * StackLayout shows one child at a time; refreshConnectionProperties picks which.
   */
  private void createConnectionPropertySection(FormToolkit toolkit, Composite parent) {
    Section connectionPropertiesSection = toolkit.createSection(parent, Section.EXPANDED);
    connectionPropertiesSection.marginWidth = 10;
    connectionPropertiesSection.setText("Connection Properties");
    connectionPropertiesPanel = toolkit.createComposite(connectionPropertiesSection);
    StackLayout layout = new StackLayout();
    connectionPropertiesPanel.setLayout(layout);
    createConnectionPropertiesPanels(connectionPropertiesPanel, toolkit);
    toolkit.paintBordersFor(connectionPropertiesPanel);
    connectionPropertiesSection.setClient(connectionPropertiesPanel);
    TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);
    td.colspan = 2;
    connectionPropertiesSection.setLayoutData(td);
  }

  /**
   * Builds one panel per distinct configurator class across all drivers, then a panel for the
   * default configurator, which is put into the map unconditionally.
   */
  private void createConnectionPropertiesPanels(Composite parent, FormToolkit toolkit) {
    for (JdbcDriver driver : JdbcDriver.all()) {
      ConnectionPropertiesPanel panel = connectionPropertiesPanels.get(driver.getConnectionConfigurator().getClass());
      if (panel == null) {
        panel = new ConnectionPropertiesPanel(toolkit.createComposite(parent));
        panel.setup(toolkit, driver.getConnectionConfigurator());
        connectionPropertiesPanels.put(driver.getConnectionConfigurator().getClass(), panel);
      }
    }
    ConnectionConfigurator configurator = ConnectionConfigurator.getDefault();
    ConnectionPropertiesPanel panel = new ConnectionPropertiesPanel(toolkit.createComposite(parent));
    panel.setup(toolkit, configurator);
    connectionPropertiesPanels.put(configurator.getClass(), panel);
  }

  private void createMaxConnection(Composite panel, FormToolkit toolkit) {
    toolkit.createLabel(panel, "Max Connections:");
    maxConText = toolkit.createText(panel, "", SWT.SINGLE);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 2;
    maxConText.setLayoutData(gd);
    // Same rule as verifyNumber: empty fragments pass and anything parseInt rejects is refused.
    maxConText.addVerifyListener(e -> {
      String text = e.text;
      e.doit = true;
      if (StringUtils.isEmpty(text)) {
        return;
      }
      try {
        Integer.parseInt(text);
      } catch (NumberFormatException ex) {
        e.doit = false;
      }
    });
    // Unlike connection properties, this writes on every text change; empty text leaves the stored
    // maximum as it is.
    maxConText.addModifyListener(e -> {
      if (!refreshing) {
        String text = ((Text)e.getSource()).getText();
        if (!"".equals(text)) {
          try {
            int max = Integer.parseInt(text);
            configuration.setMaxConnections(max);
          } catch (NumberFormatException ex) {
            // Text that is not a valid int keeps the previous maximum in the configuration.
          }
        }
      }
    });
  }

  /**
   * Despite its name, this reacts to focus loss and pushes the field's whole text into the
   * configuration at that moment.
   */
  public class ConnectionPropertyModifyListener implements FocusListener {

    private final Text text;
    private ConnectionProperty property;

    public ConnectionPropertyModifyListener(Text text, ConnectionProperty property) {
      this.text = text;
      this.property = property;
    }

    public void setProperty(ConnectionProperty property) {
      this.property = property;
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
      connectionPropertyChanged(this.property, this.text.getText());
    }
  }

  /**
   * TWISTIE lets the user collapse this section; it starts expanded.
   */
  private void createPropertiesSection(FormToolkit toolkit, Composite parent) {
    Section userEntriesSection = toolkit.createSection(parent, Section.TWISTIE | Section.EXPANDED);
    userEntriesSection.marginWidth = 10;
    userEntriesSection.setText("Additional Connection Properties");
    Composite client = toolkit.createComposite(userEntriesSection);
    TableWrapLayout layout = new TableWrapLayout();
    layout.rightMargin = 2;
    layout.leftMargin = 2;
    layout.numColumns = 3;
    client.setLayout(layout);
    createPropertyTable(client, toolkit);
    toolkit.paintBordersFor(client);
    userEntriesSection.setClient(client);
    TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);
    td.colspan = 2;
    userEntriesSection.setLayoutData(td);
  }

  private void createPropertyTable(Composite client, FormToolkit toolkit) {
    // Stale checking for these entries is delegated to this table at the end of isStale.
    propertyTable = new PropertyTable();
    propertyTable.createControl(client, toolkit);
  }

  private void createTestConnectionSection(FormToolkit toolkit, Composite parent) {
    toolkit.setBorderStyle(SWT.NULL);
    Section testConnectionSection = toolkit.createSection(parent, Section.NO_TITLE | Section.EXPANDED);
    testConnectionSection.marginWidth = 10;

    Composite testConnectionPanel = toolkit.createComposite(testConnectionSection);
    TableWrapLayout layout = new TableWrapLayout();
    layout.rightMargin = 2;
    layout.leftMargin = 2;
    layout.numColumns = 1;
    testConnectionPanel.setLayout(layout);

    createTestConnectionButton(toolkit, testConnectionPanel);

    testConnectionSection.setClient(testConnectionPanel);
    TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);
    // Spans one of the two parent columns, so the button does not stretch across the form.
    td.colspan = 1;
    testConnectionSection.setLayoutData(td);
  }

  private void createTestConnectionButton(FormToolkit toolkit, final Composite testConnectionPanel) {
    Button testConnectionButton = toolkit.createButton(testConnectionPanel, "Test Connection", SWT.PUSH);
    testConnectionButton.setEnabled(true);
    testConnectionButton.addSelectionListener(
        SelectionListener.widgetSelectedAdapter(e -> testConfiguration()));
  }

  /**
   * The test is initialised before being triggered; its progress and result come back through
   * connectionTestChanged.
   */
  private void testConfiguration() {
    connectionTester.initializeConnectionTest(this.configuration);
    connectionTester.triggerTest(this.configuration);
  }

  @Override
  public void selectionChanged(IFormPart part, ISelection selection) {
    // Assumes a structured selection whose first element is an IDatabaseConfiguration. refresh
    // runs before updateStatus so the status icon is built from the new configuration.
    this.configuration = (IDatabaseConfiguration)((IStructuredSelection)selection).getFirstElement();
    this.statusSection.setText(DETAILS_HEADER_TITLE);
    refresh();
    updateStatus(connectionTester.getConnectionTest(this.configuration));
  }

  @Override
  public void commit(boolean onSave) {
  }

  @Override
  public void setFocus() {
  }

  /**
   * Unregisters from the shared tester and disposes the lazily created colour and the icon helper.
   */
  @Override
  public void dispose() {
    connectionTester.removeConnectionTestListener(this);
    if (nonMandatoryColor != null) {
      nonMandatoryColor.dispose();
    }
    databaseIcon.dispose();
  }

  /**
   * Builds "name [subprotocol]", adding " (not installed)" when the driver is not installed,
   * inside the project's process model version context. refreshDriver and isStale both use it, so
   * their strings compare equal.
   */
  @SuppressWarnings("cast")
  private String getDriverDisplayName(JdbcDriver driver) {
    IProcessModelVersion pmv = IProcessModelVersion.of(project);
    return new ProcessModelVersionContext(pmv)
            .getInContext(() -> {
              StringBuilder builder = new StringBuilder(200);
              builder.append(driver.getName());
              builder.append(" [");
              builder.append(driver.getSubProtocol());
              builder.append("]");
              if (!driver.isInstalled()) {
                builder.append(" (not installed)");
              }
              return builder.toString();
            });
  }

  void setTableContentChanged() {
  }

  /**
   * Also refreshes the status display and icon binding on every call before comparing. Returns
   * true at the first mismatch, checking product, selected driver, driver list, max connections,
   * visible panel, property values, then the additional property table.
   */
  @Override
  public boolean isStale() {
    int pos = 0;
    ArrayList<String> drivers = new ArrayList<String>();
    if (configuration == null) {
      return false;
    }
    updateStatus(connectionTester.getConnectionTest(this.configuration));
    iconBinding.refresh();

    // A null product must be shown as OTHERS; otherwise the combo text must equal the product
    // name.
    if (configuration.getDatabaseProduct()!=null) {
      if (!configuration.getDatabaseProduct().getName().equals(productCombo.getText())) {
        return true;
      }
    } else if (!OTHERS.equals(productCombo.getText())) {
      return true;
    }

    if (configuration.getJdbcDriver()!=null) {
      if (!getDriverDisplayName(configuration.getJdbcDriver()).equals(driverCombo.getText())) {
        return true;
      }
    } else if (!OTHERS.equals(driverCombo.getText())) {
      return true;
    }
    for (JdbcDriver driver : configuration.getJdbcDrivers()) {
      drivers.add(getDriverDisplayName(driver));
    }
    drivers.add(OTHERS);
    // Item-by-item comparison with the list refreshDriver would build; with two drivers three
    // items are expected, so a combo of four leaves pos at 3 and fails the check below.
    for (String driver : drivers) {
      if (pos >= driverCombo.getItemCount()) {
        return true;
      }
      if (!driverCombo.getItem(pos).equals(driver)) {
        return true;
      }
      pos++;
    }
    if (pos != driverCombo.getItemCount()) {
      return true;
    }
    // Compares text, so "05" in the field against a stored 5 counts as stale.
    if (!("" + configuration.getMaxConnections()).equals(maxConText.getText())) {
      return true;
    }

    ConnectionPropertiesPanel panel = connectionPropertiesPanels.get(configuration.getConnectionConfigurator()
            .getClass());
    // Stale when the stacked panel for the configuration's configurator class is not the one on
    // top.
    if (((StackLayout)connectionPropertiesPanel.getLayout()).topControl != panel.getPanel()) {
      return true;
    }
    for (ConnectionProperty property : configuration.getConnectionProperties()) {
      Text text = panel.getUiForProperty(property);
      String value = configuration.getConnectionPropertyValue(property);
      // Null values are displayed as empty text, matching refreshConnectionProperties.
      if (value == null) {
        value = "";
      }
      if (!text.getText().equals(value)) {
        return true;
      }
    }
    return propertyTable.isStale();
  }

  @Override
  public void refresh() {
    // The finally block lowers the flag even if a refresh step throws, so listeners do not stay
    // muted.
    try {
      refreshing = true;
      refreshIcon();
      refreshProduct();
      refreshDriver();
      refreshMaxConnections();
      refreshConnectionProperties();
      refreshAdditionalProperties();
    } finally {
      refreshing = false;
    }
  }

  private void refreshIcon() {
    iconBinding.refresh();
    iconLabel.setEnabled(hasIcon());
  }

  private void refreshMaxConnections() {
    // Integer shown as decimal text; isStale compares it the same way.
    maxConText.setText("" + configuration.getMaxConnections());
  }

  private void refreshAdditionalProperties() {
    propertyTable.setInput(this.configuration);
  }

  /**
   * Brings the configurator's panel to the top and re-lays out the parent only when it changes,
   * then fills each property field.
   */
  private void refreshConnectionProperties() {
    ConnectionPropertiesPanel panel = connectionPropertiesPanels.get(configuration.getConnectionConfigurator()
            .getClass());
    StackLayout layout = (StackLayout)panel.getPanel().getParent().getLayout();
    if (layout.topControl != panel.getPanel()) {
      layout.topControl = panel.getPanel();
      panel.getPanel().getParent().layout();
    }
    for (ConnectionProperty property : configuration.getConnectionProperties()) {
      String value = configuration.getConnectionPropertyValue(property);
      if (value == null) {
        value = "";
      }
      // Expects the panel to have a field for every property the configuration reports.
      panel.getUiForProperty(property).setText(value);
    }
  }

  /**
   * Writes only when the text differs from the stored value. A stored null shown as "" differs
   * from "" on focus loss, so "" is then written if the page can modify.
   */
  protected void connectionPropertyChanged(ConnectionProperty property, String value) {
    if (refreshing) {
      return;
    }
    if (!value.equals(configuration.getConnectionPropertyValue(property))) {
      if (modifyable.canModify()) {
        configuration.setConnectionPropertyValue(property, value);
      }
    }
  }

  /**
   * Updates combo items in place: items that differ are replaced, missing ones appended, extras
   * trimmed from the end. Combo [A, B, C, Others] with drivers [A] becomes [A, Others, C, Others],
   * then trimmed to [A, Others].
   */
  private void refreshDriver() {
    ArrayList<String> drivers = new ArrayList<String>();
    int pos = 0;
    for (JdbcDriver driver : configuration.getJdbcDrivers()) {
      drivers.add(getDriverDisplayName(driver));
    }
    drivers.add(OTHERS);
    for (String name : drivers) {
      if (pos < driverCombo.getItemCount()) {
        if (!driverCombo.getItem(pos).equals(name)) {
          driverCombo.setItem(pos, name);
        }
      } else {
        driverCombo.add(name);
      }
      pos++;
    }
    while (drivers.size() < driverCombo.getItemCount()) {
      driverCombo.remove(driverCombo.getItemCount() - 1);
    }
    String selectedDriver;
    if (configuration.getJdbcDriver()!=null) {
      selectedDriver = getDriverDisplayName(configuration.getJdbcDriver());
    } else {
      selectedDriver = OTHERS;
    }
    // No break: if names repeat, the last match wins; if none matches, the selection is left as it
    // was.
    for (pos = 0; pos < driverCombo.getItemCount(); pos++) {
      if (driverCombo.getItem(pos).equals(selectedDriver)) {
        if (driverCombo.getSelectionIndex() != pos) {
          driverCombo.select(pos);
        }
        driverCombo.setText(driverCombo.getItem(pos));
      }
    }
  }

  /**
   * Looks up the product name or OTHERS among the combo items; an unknown name leaves the
   * selection unchanged.
   */
  private void refreshProduct() {
    String product;
    if (configuration.getDatabaseProduct()!=null) {
      product = configuration.getDatabaseProduct().getName();
    } else {
      product = OTHERS;
    }
    int i = 0;
    for (i = 0; i < productCombo.getItemCount(); i++) {
      if (productCombo.getItem(i).equals(product)) {
        if (productCombo.getSelectionIndex() != i) {
          productCombo.select(i);
        }
        break;
      }
    }
  }

  @Override
  public boolean setFormInput(Object input) {
    return false;
  }

  @Override
  public boolean isDirty() {
    return false;
  }

  /**
   * Built once, a grey of 100,100,100 on the device of the first label's colour; later calls
   * ignore their argument.
   */
  Color getNonMandatoryColor(Color foreground) {
    if (nonMandatoryColor == null) {
      nonMandatoryColor = new Color(foreground.getDevice(), 100, 100, 100);
    }
    return nonMandatoryColor;
  }

  /**
   * The tester may call this from a non-UI thread, so the update is queued on the display thread;
   * updateStatus checks disposal again because the widget may be gone by then.
   */
  @Override
  public void connectionTestChanged(final ConnectionTest connectionTest) {
    if (statusIcon.isDisposed()) {
      return;
    }
    statusIcon.getDisplay().asyncExec(() -> updateStatus(connectionTest));
  }

  protected void updateStatus(ConnectionTest connectionTest) {
    if (statusIcon.isDisposed()) {
      return;
    }
    if (connectionTest == null) {
      setStatusUnknown();
      return;
    }
    // Identity check: results for a configuration other than the one shown are ignored and the
    // status stays as it was.
    if (connectionTest.getExternalDatabaseConfiguration() == this.configuration) {
      statusIcon.setImage(databaseIcon.getIcon(getIcon(), connectionTest.getState(), Size.SIZE_24));
      switch (connectionTest.getState()) {
      case CONNECTING:
        statusText.setText("Connecting to database ...");
        break;
      case SUCESSFUL:
        statusText.setText("Successful connected to database");
        break;
      case ERROR:
        statusText.setText("Error: " + connectionTest.getError().getLocalizedMessage());
        break;
      default:
        setStatusUnknown();
        break;
      }
    }
  }

  private void setStatusUnknown() {
    statusIcon.setImage(databaseIcon.getIcon(getIcon(), ConnectionTest.TestState.UNKNOWN, Size.SIZE_24));
    statusText.setText("");
  }

  /**
   * A cancelled dialog returns the current icon, so the binding applies no change.
   */
  private URI chooseIcon() {
    IFile imageFile = ImageSelectionDialog.selectImage(statusSection.getShell(), iconBinding.project());
    if (imageFile == null) {
      return getIcon();
    }
    return DecoratorFactory.create(imageFile);
  }

  private URI resetIcon() {
    return null;
  }

  private URI getIcon() {
    if (configuration == null) {
      return null;
    }
    return getDefaultConfiguration().getIcon();
  }

  private void setIcon(URI iconUri) {
    getDefaultConfiguration().setIcon(iconUri);
  }

  /**
   * An icon can be edited only when the selected configuration is itself a default configuration.
   */
  private boolean hasIcon() {
    return configuration instanceof IDatabaseDefaultConfiguration;
  }

  /**
   * For a non-default configuration, icon reads and writes go to its default configuration.
   */
  private IDatabaseDefaultConfiguration getDefaultConfiguration() {
    if (configuration instanceof IDatabaseDefaultConfiguration) {
      return (IDatabaseDefaultConfiguration)configuration;
    }
    return configuration.getDefaultConfiguration();
  }
}
