/*
 * Builds an Eclipse preference page where the user sets up the SSL client's key store and trust
 * store and a switch for insecure connections. Each field editor is bound to the key that
 * sslClientSettings derives from a short name, and all values live in the designer preference
 * store. Choosing a provider refills the matching type combo through propertyChange, and the "use
 * custom key store" checkbox enables or disables the whole key store group. Two extra buttons
 * apply the settings and then try to open the store, and the trust store file editor gets an "Add
 * Cert..." button that imports a certificate file into that store.
 */
package ch.veltavan.ivy.designer.preferences;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.designer.process.ui.util.FieldEditorOverlayPage;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.ssl.client.restricted.SslClientSettings;
import ch.veltavan.ivy.ssl.restricted.IvyKeystore;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import javax.net.ssl.TrustManager;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The editor fields below are only assigned in createFieldEditors, so propertyChange and
 * changeEnablingOfKeyStoreFields depend on that method having run first.
 */
@SuppressWarnings("restriction")
public class SslClientPreferencePage extends FieldEditorOverlayPage implements IWorkbenchPreferencePage
{
  /**
   * Title of the message box shown when a test or a certificate import fails.
   */
  private static final String FAILURE = "Failure";

  private static final String SUCCESS = "Success";

  /**
   * Every key store editor is created in this group, and its controls must later be looked up with
   * this same parent.
   */
  private Group keyStoreGroup;
  private BooleanFieldEditor useKeyStore;
  private StoreFileFieldEditor keyStoreFile;
  private StringFieldEditor keyStorePassword;
  private StringFieldEditor keyPassword;
  private ComboFieldEditor keyStoreTypeSelection;
  private ComboFieldEditor keyStoreProviderSelection;
  private ComboFieldEditor keyStoreAlgorithmSelection;
  /**
   * Stays null until contributeButtons runs, which is why the enabling code checks it.
   */
  private Button testKeyStore;

  private Group trustStoreGroup;
  private StoreFileFieldEditor trustStoreFile;
  private StringFieldEditor trustStorePassword;
  private ComboFieldEditor trustStoreTypeSelection;
  private ComboFieldEditor trustStoreProviderSelection;
  private Button testTrustStore;

  /**
   * Turns short names such as "KeyStore.File" into the preference keys the editors store their
   * values under.
   */
  private SslClientSettings sslClientSettings;

  /**
   * Service type names used to filter each provider's services when the algorithm combos are
   * filled.
   */
  private static final String KEY_MANAGER_TYPE = "KeyManagerFactory";
  private static final String TRUST_MANAGER_TYPE = "TrustManagerFactory";

  public SslClientPreferencePage()
  {
    super(FieldEditorPreferencePage.GRID);
    // Has to be set before createFieldEditors, because every add* helper asks it for property
    // names.
    sslClientSettings = DiCore.getGlobalInjector().getInstance(SslClientSettings.class);
    // The store must be set before the field editors are created, since they read and write their
    // values through it.
    setPreferenceStore(DesignerSettings.SINGLETON.getPreferenceStore());
  }

  @Override
  protected String getPageId()
  {
    return "ch.veltavan.ivy.designer.process.ui.preferences.SslClientPreferencePage";
  }

  @Override
  protected void initializeEnablingState()
  {
    // Brings the key store group's enabled state in line with the value the checkbox currently
    // holds.
    changeEnablingOfKeyStoreFields();
  }

  @Override
  protected void performDefaults()
  {
    // Defaults are restored first so the enabling step reads the checkbox's restored value.
    super.performDefaults();
    changeEnablingOfKeyStoreFields();
  }

  @Override
  public void propertyChange(PropertyChangeEvent event)
  {
    // Sources are compared by identity with the stored editor references, so only these three
    // editors trigger extra work.
    if(event.getSource() == useKeyStore)
    {
      changeEnablingOfKeyStoreFields();
    }
    else if (event.getSource() == keyStoreProviderSelection)
    {
      // The type list follows the provider text currently in the combo; an empty provider yields
      // the types of all providers.
      String selectedProvider = keyStoreProviderSelection.getComboBoxControl(keyStoreGroup).getText();
      Combo comboBoxControl = keyStoreTypeSelection.getComboBoxControl(keyStoreGroup);
      comboBoxControl.setItems(getKeyStoreTypesForProvider(selectedProvider));
    }
    else if (event.getSource() == trustStoreProviderSelection)
    {
      String selectedProvider = trustStoreProviderSelection.getComboBoxControl(trustStoreGroup).getText();
      Combo comboBoxControl = trustStoreTypeSelection.getComboBoxControl(trustStoreGroup);
      comboBoxControl.setItems(getKeyStoreTypesForProvider(selectedProvider));
    }
    // Passed on for every event so the base page still handles the change as usual.
    super.propertyChange(event);
  }

  /**
   * The test button, both passwords, the store file and all three combos follow the checkbox; the
   * file editor and the new flag are also handed to PreferencePageUtil.
   */
  private void changeEnablingOfKeyStoreFields()
  {
    boolean customKeyStoreEnabled = useKeyStore.getBooleanValue();
    keyPassword.setEnabled(customKeyStoreEnabled, keyStoreGroup);
    keyStorePassword.setEnabled(customKeyStoreEnabled, keyStoreGroup);
    keyStoreFile.setEnabled(customKeyStoreEnabled, keyStoreGroup);
    PreferencePageUtil.resetEditorValueToDefaultWhenEditorGetsDisabled(keyStoreFile, customKeyStoreEnabled);

    keyStoreTypeSelection.setEnabled(customKeyStoreEnabled, keyStoreGroup);
    keyStoreProviderSelection.setEnabled(customKeyStoreEnabled, keyStoreGroup);
    keyStoreAlgorithmSelection.setEnabled(customKeyStoreEnabled, keyStoreGroup);

    // This can run before the button bar exists, when the button has not been created yet.
    if (testKeyStore != null)
    {
      testKeyStore.setEnabled(customKeyStoreEnabled);
    }
  }

  @Override
  protected void contributeButtons(Composite buttonBar)
  {
    // button key store
    testKeyStore = contributeButtonToButtonBar(buttonBar, "Test custom Keystore", "Apply settings and try to open keystore");
    testKeyStore.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        performApply();
        testKeyStoreSettings(KeyStoreType.KEY_STORE);
      }
    });
    testKeyStore.setEnabled(useKeyStore.getBooleanValue());

    // button trust store
    testTrustStore = contributeButtonToButtonBar(buttonBar, "Test custom Truststore", "Apply settings and try to open the truststore");
    testTrustStore.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        performApply();
        testKeyStoreSettings(KeyStoreType.TRUST_STORE);
      }});
    // The trust store has no enabling checkbox, so its test button is always enabled.
    testTrustStore.setEnabled(true);

    ((GridLayout) buttonBar.getLayout()).numColumns += 2;

    super.contributeButtons(buttonBar);
  }

  /**
   * Creates a push button in the bar; its width is the larger of the standard dialog button width
   * and its natural size, so a label that needs 120 pixels keeps 120 even if the standard width
   * converts to 75.
   */
  private Button contributeButtonToButtonBar(Composite buttonBar, String text, String tooltipText)
  {
    Button buttonToContribute = new Button(buttonBar, SWT.PUSH);
    buttonToContribute.setText(text);
    buttonToContribute.setToolTipText(tooltipText);
    Dialog.applyDialogFont(buttonToContribute);

    GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    Point minButtonSize = buttonToContribute.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
    int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
    data.widthHint = Math.max(widthHint, minButtonSize.x);
    buttonToContribute.setLayoutData(data);

    return buttonToContribute;
  }

  /**
   * Reads type, provider, password and file straight from the chosen group's widgets, opens the
   * store with IvyKeystore and reports the aliases it contains.
   */
  protected void testKeyStoreSettings(KeyStoreType keyStoreType)
  {
    String storeLabel = null;
    String storeType = null;
    String storeProvider = null;
    String storePassword = null;
    String storeFile = null;

    switch (keyStoreType)
    {
      case KEY_STORE:
        storeLabel = "Keystore";

        storeType = keyStoreTypeSelection.getComboBoxControl(keyStoreGroup).getText();
        storeProvider = keyStoreProviderSelection.getComboBoxControl(keyStoreGroup).getText();
        storePassword = keyStorePassword.getStringValue();
        storeFile = keyStoreFile.getStringValue();
        break;

      case TRUST_STORE:
        storeLabel = "Truststore";

        storeType = trustStoreTypeSelection.getComboBoxControl(trustStoreGroup).getText();
        storeProvider = trustStoreProviderSelection.getComboBoxControl(trustStoreGroup).getText();
        storePassword = trustStorePassword.getStringValue();
        storeFile = trustStoreFile.getStringValue();
        break;
    }

    // Only KeyStoreException is caught here, and it leads to a warning box with the exception
    // message.
    try
    {
      // The password text becomes a char array, so an empty field means an empty password.
      KeyStore keyStore = IvyKeystore.load(storeFile, storeType, storeProvider, storePassword.toCharArray())
        .getKeyStore();

      // The alias enumeration is copied into a list so it can be checked for emptiness and then
      // joined.
      ArrayList<String> aliases = Collections.list(keyStore.aliases());
      if (aliases.isEmpty())
      {
        showMessageBox(SUCCESS, storeLabel + " opened successfully, contains no entries.", SWT.ICON_WORKING);
      }
      else
      {
        // For example, aliases "a" and "b" give the message "... contains following key(s): a, b".
        String allAliases = aliases.stream().collect(Collectors.joining(", "));
        showMessageBox(SUCCESS, storeLabel + " opened successfully, contains following key(s): " + allAliases, SWT.ICON_WORKING);
      }
    }
    catch (KeyStoreException ex)
    {
      showMessageBox(FAILURE, "An error occured while testing the " + storeLabel + ": " + ex.getMessage(), SWT.ICON_WARNING);
    }
  }

  private void showMessageBox(String text, String message, int style)
  {
    // The box is parented to the page's shell, and open() waits until the user closes it.
    MessageBox msgBox = new MessageBox(getShell(), style);
    msgBox.setText(text);
    msgBox.setMessage(message);
    msgBox.open();
  }

  /**
   * Lays out a one-column, margin-free container holding the key store group, a spacer, the trust
   * store group, another spacer, and then the insecure SSL checkbox directly on the page parent.
   */
  @Override
  protected void createFieldEditors()
  {
    Composite overallGroup = new Composite(getFieldEditorParent(), SWT.NONE);
    GridData overallGroupLayoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
    overallGroup.setLayoutData(overallGroupLayoutData);
    GridLayout overallLayout = new GridLayout(1, false);
    overallLayout.marginWidth = 0;
    overallLayout.marginHeight = 0;
    overallGroup.setLayout(overallLayout);

    keyStoreGroup = new Group(overallGroup, SWT.SHADOW_ETCHED_IN);
    GridData keyGroupLayoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
    keyStoreGroup.setLayoutData(keyGroupLayoutData);
    keyStoreGroup.setText("Key Store");

    useKeyStore = addBooleanField("KeyStore.UseCustom", "Use custom key store",
            "If selected the key store configured below is used. If false the system default key store is used.", keyStoreGroup);

    keyStoreFile = addKeystoreFileField("KeyStore.File", "Key store file", keyStoreGroup);

    keyStorePassword = addPasswordField("KeyStore.Password", "Key store password",
            "The password needed to read the key store.", keyStoreGroup);

    keyPassword = addPasswordField("KeyStore.KeyPassword", "Key password",
            "The password needed to read the key from the key store. If emtpy then the key store password above is used.",
            keyStoreGroup);

    // The provider combo is created before the type combo because the type items are computed from
    // the provider text read right after creation.
    keyStoreProviderSelection = addComboField("KeyStore.Provider", "Key store provider", getSecurityProviders(), true, keyStoreGroup);
    String selectedKeyStoreProvider = keyStoreProviderSelection.getComboBoxControl(keyStoreGroup).getText();
    keyStoreTypeSelection = addComboField("KeyStore.Type", "Key store type", getKeyStoreTypesForProvider(selectedKeyStoreProvider),
            true, keyStoreGroup);
    keyStoreAlgorithmSelection = addComboField("KeyStore.Algorithm", "Key store algorithm", getAlgorithmsForType(KEY_MANAGER_TYPE),
            true, keyStoreGroup);

    // The cast assumes the group has a GridLayout once its editors are added; four columns are set
    // for the group.
    GridLayout layout = (GridLayout) keyStoreGroup.getLayout();
    layout.marginHeight = 10;
    layout.marginWidth = 10;
    layout.numColumns = 4;

    // Empty label used as a small vertical gap, since the page grid spacing is set to zero below.
    addLabel(overallGroup, "");

    trustStoreGroup = new Group(overallGroup, SWT.SHADOW_ETCHED_IN);
    GridData trustGroupLayoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
    trustStoreGroup.setLayoutData(trustGroupLayoutData);
    trustStoreGroup.setText("Trust Store");

    // Uses the trust store editor variant, which adds the certificate import button next to the
    // browse button.
    trustStoreFile = addTruststoreFileField("TrustStore.File", "Trust store file", trustStoreGroup);

    trustStorePassword = addPasswordField("TrustStore.Password", "Trust store password",
            "The password needed to read the trust store.", trustStoreGroup);

    trustStoreProviderSelection = addComboField("TrustStore.Provider", "Trust store provider", getSecurityProviders(), true,
            trustStoreGroup);
    String selectedTrustStoreProvider = trustStoreProviderSelection.getComboBoxControl(trustStoreGroup).getText();
    trustStoreTypeSelection = addComboField("TrustStore.Type", "Trust store type", getKeyStoreTypesForProvider(selectedTrustStoreProvider),
            true, trustStoreGroup);

    // This editor is not kept in a field, so neither propertyChange nor the enabling logic touch
    // it.
    addComboField("TrustStore.Algorithm", "Trust store algorithm", getAlgorithmsForType(TRUST_MANAGER_TYPE), true,
            trustStoreGroup);
    addTrustManagerClassField("TrustStore.ManagerClass", "Trust manager class",
            "A trust manager class that is used to validate server certificates. This field is only considered if use custom trust store and use system trust store are not selected.",
            trustStoreGroup);

    GridLayout trustLayout = (GridLayout) trustStoreGroup.getLayout();
    trustLayout.marginWidth = 10;
    trustLayout.marginHeight = 10;
    // Four columns, the same number that TrustStoreEditor reports for its controls.
    trustLayout.numColumns = 4;

    addLabel(overallGroup, "");
    // Created on the page parent rather than in a group, so it sits below both groups.
    addBooleanField("EnableInsecureSSL", "Enable insecure SSL and HTTPS connections",
      "Overwrites the JVMs default SSLSocketFactory, so that untrusted certificates are silently accepted.", getFieldEditorParent());

    // Zero spacing on the page grid; the gaps between sections come only from the spacer labels.
    GridLayout parent = (GridLayout) getFieldEditorParent().getLayout();
    parent.horizontalSpacing = 0;
    parent.verticalSpacing = 0;

    // Pressing the help key on the page opens the SSL client help topic.
    getControl().addHelpListener(e -> DesignerHelp.prefSslClient());
  }

  /**
   * Returns provider names in the order Security.getProviders lists them, led by an empty entry
   * meaning no specific provider.
   */
  private String[] getSecurityProviders()
  {
    ArrayList<String> providerNames = new ArrayList<>();
    providerNames.add("");

    for (Provider provider : Security.getProviders())
    {
      providerNames.add(provider.getName());
    }
    return providerNames.toArray(size -> new String[size]);
  }

  /**
   * Collects the algorithm names of every service of the given type across all providers after a
   * leading empty entry; a name offered by two providers appears twice.
   */
  private String[] getAlgorithmsForType(String type)
  {
    ArrayList<String> algorithmNames = new ArrayList<>();
    algorithmNames.add("");

    for (Provider securityProvider : Security.getProviders())
    {
      for (Provider.Service service : securityProvider.getServices())
      {
        if (service.getType().equals(type))
        {
          algorithmNames.add(service.getAlgorithm());
        }
      }
    }

    return algorithmNames.toArray(size -> new String[size]);
  }

  /**
   * With an empty provider, all KeyStore types known to Security are listed; otherwise only that
   * provider's KeyStore services are, and an unknown provider name gives just the empty entry.
   */
  private String[] getKeyStoreTypesForProvider(String securityProvider)
  {
    String keyStoreType = "KeyStore";

    ArrayList<String> algorithmNames = new ArrayList<>();
    algorithmNames.add("");

    if (StringUtils.isEmpty(securityProvider))
    {
      Set<String> algorithms = Security.getAlgorithms(keyStoreType);
      algorithmNames.addAll(algorithms);
    }
    else
    {
      Provider provider = Security.getProvider(securityProvider);
      if (provider != null)
      {
        for (Provider.Service service : provider.getServices())
        {
          if (service.getType().equals(keyStoreType))
          {
            algorithmNames.add(service.getAlgorithm());
          }
        }
      }
    }

    return algorithmNames.toArray(i -> new String[i]);
  }

  /**
   * Validates the class name on each state check: empty passes, otherwise the class must load,
   * implement TrustManager and be creatable through its no-argument constructor.
   */
  private StringFieldEditor addTrustManagerClassField(String property, String label, String tooltip, Composite parent)
  {
    StringFieldEditor fieldEditor = new StringFieldEditor(sslClientSettings.getPropertyName(property), label, parent)
    {
      @Override
      protected boolean doCheckState()
      {
        String className = getStringValue();
        if (StringUtils.isEmpty(className))
        {
          return true;
        }

        Class<?> clazz;
        try
        {
          // Class.forName uses the class loader of this code, so the class has to be visible to
          // the designer's own loader.
          clazz = Class.forName(className);
        }
        catch (Exception ex)
        {
          setErrorMessage("Cannot load Trust manager class " + className);
          return false;
        }

        if (!TrustManager.class.isAssignableFrom(clazz))
        {
          setErrorMessage("Class " + className + " is not a valid TrustManager");
          return false;
        }

        try
        {
          // A real instance is built during validation, so the class's constructor runs inside the
          // designer; a missing or inaccessible no-argument constructor fails here.
          clazz.getDeclaredConstructor().newInstance();
          return true;
        }
        catch (Exception ex)
        {
          setErrorMessage("Cannot instantiate class " + className);
          return false;
        }
      }
    };

    fieldEditor.getLabelControl(parent).setToolTipText(tooltip);
    fieldEditor.getTextControl(parent).setToolTipText(tooltip);
    addField(fieldEditor, parent);
    return fieldEditor;
  }

  private StringFieldEditor addPasswordField(String property, String label, String tooltip, Composite parent)
  {
    StringFieldEditor fieldEditor = addStringField(property, label, tooltip, parent);
    // The echo character only masks what is shown in the text field.
    fieldEditor.getTextControl(parent).setEchoChar('*');
    return fieldEditor;
  }

  private StringFieldEditor addStringField(String property, String label, String tooltip, Composite parent)
  {
    StringFieldEditor fieldEditor = new StringFieldEditor(sslClientSettings.getPropertyName(property), label, parent);
    addField(fieldEditor, parent);
    fieldEditor.getLabelControl(parent).setToolTipText(tooltip);
    fieldEditor.getTextControl(parent).setToolTipText(tooltip);

    return fieldEditor;
  }

  private StoreFileFieldEditor addKeystoreFileField(String property, String labelText, Composite fieldEditorParent)
  {
    StoreFileFieldEditor fileFieldEditor = new StoreFileFieldEditor(sslClientSettings.getPropertyName(property), labelText, false, fieldEditorParent);
    addField(fileFieldEditor, fieldEditorParent);
    return fileFieldEditor;
  }

  private TrustStoreEditor addTruststoreFileField(String property, String labelText, Composite fieldEditorParent)
  {
    TrustStoreEditor fileFieldEditor = new TrustStoreEditor(sslClientSettings.getPropertyName(property), labelText, false, fieldEditorParent);
    // The listener keeps the text control so it reads the store path at click time; this relies on
    // the editor's constructor having created addCertButton.
    fileFieldEditor.addCertButton.addSelectionListener(new TruststoreListener(fileFieldEditor.getTextControl()));
    addField(fileFieldEditor, fieldEditorParent);
    return fileFieldEditor;
  }

  /**
   * Non-static so it can reach the page's trust store editors and its shell.
   */
  private final class TruststoreListener extends SelectionAdapter
  {
    private final Text textControl;

    private TruststoreListener(Text textControl)
    {
      this.textControl = textControl;
    }

    @Override
    public void widgetSelected(SelectionEvent evt)
    {
      // With a blank store path the click does nothing and shows no message.
      if (!StringUtils.isEmpty(textControl.getText().trim()))
      {
        String certFile = chooseCertFile();
        if (certFile != null)
        {
          addCertToStore(certFile);
        }
      }
    }

    private String chooseCertFile()
    {
      // The dialog returns null when it is cancelled, and that skips the import.
      FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.SHEET);
      String file = dialog.open();
      if (file != null)
      {
        return file.trim();
      }
      return null;
    }

    /**
     * Type, provider and password are taken from the widgets under the text control's parent,
     * which is the trust store group the editors were created in.
     */
    private void addCertToStore(String certFile)
    {
      String storeFileName = textControl.getText();
      Composite parent = textControl.getParent();
      String storeType = SslClientPreferencePage.this.trustStoreTypeSelection.getComboBoxControl(parent).getText();
      String provider = SslClientPreferencePage.this.trustStoreProviderSelection.getComboBoxControl(parent).getText();
      char[] password = SslClientPreferencePage.this.trustStorePassword.getTextControl(parent).getText().toCharArray();
      try
      {
        // The store is loaded, the certificate is added, and the store is written back with the
        // same password it was opened with.
        IvyKeystore.load(storeFileName, storeType, provider, password).addCert(certFile).store(password);
        showMessageBox(SUCCESS, "Successfully added certificate to store", SWT.ICON_INFORMATION);
      }
      catch(KeyStoreException ex)
      {
        showMessageBox(FAILURE, "An error occured while loading certificate into store " + storeFileName + ": " + ex.getMessage(),
                SWT.ICON_ERROR);
      }
    }
  }

  /**
   * Store file editor with a second button for importing certificates, placed next to the browse
   * button.
   */
  public static class TrustStoreEditor extends StoreFileFieldEditor
  {
    public Button addCertButton;

    public TrustStoreEditor(String propertyName, String labelText, boolean b, Composite fieldEditorParent)
    {
      super(propertyName, labelText, b, fieldEditorParent);
    }

    @Override
    public int getNumberOfControls()
    {
      // Reports four grid columns, matching the four columns the page gives the trust store group.
      return 4;
    }

    @Override
    protected void doFillIntoGrid(Composite parent, int numColumns)
    {
      super.doFillIntoGrid(parent, numColumns);
    }

    @Override
    protected Button getChangeControl(Composite parent)
    {
      // The browse and "Add Cert..." buttons share a margin-free two-column wrapper so they fill a
      // single cell together.
      Composite wrapper = new Composite(parent, SWT.NONE);
      GridLayout layout = new GridLayout(2, false);
      layout.marginWidth = 0;
      layout.marginHeight = 0;
      wrapper.setLayout(layout);

      Button browse = super.getChangeControl(wrapper);
      addCertButton = new Button(wrapper, SWT.PUSH);
      addCertButton.setText("Add Cert...");
      addCertButton.setToolTipText("Add certificate to store");
      Dialog.applyDialogFont(addCertButton);

      // The browse button is returned so the base editor still treats it as its change button.
      return browse;
    }

    @Override
    public Text getTextControl()
    {
      return super.getTextControl();
    }

    @Override
    public void setEnabled(boolean enabled, Composite parent)
    {
      super.setEnabled(enabled, parent);
      // The button does not exist until the controls have been built.
      if (addCertButton != null)
      {
        addCertButton.setEnabled(enabled);
      }
    }
  }

  /**
   * Selects which group's editors testKeyStoreSettings reads.
   */
  private enum KeyStoreType
  {
    KEY_STORE,
    TRUST_STORE
  }

  private void addLabel(Composite overallGroup, String labelText)
  {
    // The label grabs spare space in both directions, but the height hint of 6 keeps it a thin
    // gap.
    Label label = new Label(overallGroup, SWT.NONE);
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    data.heightHint = 6;
    label.setLayoutData(data);
    label.setText(labelText);
  }

  /**
   * Every call on this page passes true for isComboWritable.
   */
  private ComboFieldEditor addComboField(String property, String label, String[] list, boolean isComboWritable, Composite parent)
  {
    ComboFieldEditor comboFieldEditor = new ComboFieldEditor(sslClientSettings.getPropertyName(property), label, list, isComboWritable,
            parent);
    addField(comboFieldEditor, parent);
    return comboFieldEditor;
  }

  private BooleanFieldEditor addBooleanField(String property, String label, String tooltip, Composite parent)
  {
    BooleanFieldEditor fieldEditor = new BooleanFieldEditor(sslClientSettings.getPropertyName(property), label, parent);
    addField(fieldEditor, parent);
    // The tooltip is set on the checkbox control, since a boolean editor has no separate text
    // field.
    fieldEditor.getDescriptionControl(parent).setToolTipText(tooltip);
    return fieldEditor;
  }

  @Override
  public void init(IWorkbench workbench)
  {
    //nothing to do
  }
}
