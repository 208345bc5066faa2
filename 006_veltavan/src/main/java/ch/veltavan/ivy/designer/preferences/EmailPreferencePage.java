/*
 * Builds the SMTP preference page, keeps dependent editors enabled or disabled as checkboxes and
 * the encryption combo change, and adds a button that applies the settings and sends a test mail.
 * createFieldEditors lays the editors out in two groups. initializeEnablingState and
 * propertyChange then call the change*Enabling helpers, which read live editor values through the
 * shared mailServerGroup parent. The test button runs performApply before sendTestMail, so the
 * stored settings match the screen when the mail config is built. updateApplyButton ties the test
 * button's enabled state to page validity.
 */
package ch.veltavan.ivy.designer.preferences;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.designer.process.ui.util.FieldEditorOverlayPage;
import ch.veltavan.ivy.designer.process.ui.util.OverlayPropertyStore;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.mail.MailClient;
import ch.veltavan.ivy.mail.MailClientConfig;
import ch.veltavan.ivy.mail.MailClientConfigProvider;
import ch.veltavan.ivy.mail.MailConstants;
import ch.veltavan.ivy.mail.MailMessage;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.swt.events.SelectionAdapter;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EmailPreferencePage extends FieldEditorOverlayPage implements IWorkbenchPreferencePage
{
  private BooleanFieldEditor useCustomMailServer;
  private BooleanFieldEditor useDefaultPort;
  private IntegerFieldEditor port;
  private ComboFieldEditor encryption;
  private BooleanFieldEditor useClientKey;
  private StringFieldEditor clientKeyAlias;
  private Button testMailButton;
  /**
   * Parent passed to every setEnabled call and control getter of the server editors; a FieldEditor
   * resolves its controls against the parent it was created in.
   */
  private Group mailServerGroup;

  public EmailPreferencePage()
  {
    super(GRID);
    // Starts on the designer-wide store; getIvyProject finds a project only when the page's store
    // is an OverlayPropertyStore instead.
    setPreferenceStore(DesignerSettings.SINGLETON.getPreferenceStore());
  }

  @Override
  protected String getPageId()
  {
    return "ch.veltavan.ivy.designer.process.ui.preferences.EmailPreferencePage";
  }

  @Override
  protected void createFieldEditors()
  {
    // Zero spacing on the field editor parent, so the nested composite, the groups and the 6-pixel
    // spacers alone decide the gaps.
    var parent = (GridLayout)getFieldEditorParent().getLayout();
    parent.horizontalSpacing = 0;
    parent.verticalSpacing = 0;

    var overallGroup = new Composite(getFieldEditorParent(),SWT.NONE);
    overallGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    var overallLayout = new GridLayout(1,false);
    overallLayout.marginWidth = 0;
    overallLayout.marginHeight = 0;
    overallGroup.setLayout(overallLayout);

    mailServerGroup = createGroup(overallGroup, "Mail Server");
    useCustomMailServer = new BooleanFieldEditor("SMTP_USE_CUSTOM_MAIL_SERVER", "Use custom mail server", mailServerGroup);
    addField(useCustomMailServer, mailServerGroup);
    var host = new StringFieldEditor("SMTP_HOST_NAME", "&SMTP host name:", mailServerGroup);
    addField(host, mailServerGroup);
    useDefaultPort = new BooleanFieldEditor("SMTP_USE_DEFAULT_PORT", "Use &default SMTP port", mailServerGroup);
    addField(useDefaultPort, mailServerGroup);
    port = new IntegerFieldEditor("SMTP_PORT", "SMTP p&ort:", mailServerGroup);
    // A value outside 1..65535 makes the page invalid, and isValid also drives the test button's
    // enabled state.
    port.setValidRange(1, 65535);
    addField(port, mailServerGroup);
    var user = new StringFieldEditor("SMTP_USER", "SMTP &user name:", mailServerGroup);
    addField(user, mailServerGroup);
    var password = new StringFieldEditor("SMTP_PASSW", "SMTP p&assword:", mailServerGroup);
    password.getTextControl(mailServerGroup).setEchoChar('*');
    addField(password, mailServerGroup);
    // changeClientKeyFieldEditorsEnabling compares the combo's visible text with
    // EmailEncryption.NONE.name(), so the entry shown for NONE must read exactly as that enum
    // name.
    encryption = new ComboFieldEditor("SMTP_ENCRYPTION_METHOD", "&Encryption method:",
            MailConstants.EmailEncryption.stringValues(), mailServerGroup);
    addField(encryption, mailServerGroup);
    useClientKey = new BooleanFieldEditor("SMTP_SSL_USE_KEY", "Use SSL client key", mailServerGroup);
    useClientKey.getDescriptionControl(mailServerGroup)
        .setToolTipText("Check to send client key if server requests it. The key will be read from the keystore configured in the SSL Client settings.");
    addField(useClientKey, mailServerGroup);
    clientKeyAlias = new StringFieldEditor("SMTP_SSL_KEY_ALIAS", "SSL client key alias:", mailServerGroup);
    clientKeyAlias.getTextControl(mailServerGroup)
        .setToolTipText("The name of the key to use. If empty the first key in the key store is used");
    clientKeyAlias.getLabelControl(mailServerGroup)
        .setToolTipText("The name of the key to use. If empty the first key in the key store is used");
    addField(clientKeyAlias, mailServerGroup);
    // createGroup installs no layout, so this GridLayout cast relies on one having been set on the
    // group while its fields were added; it must stay after the addField calls.
    layoutGroup(mailServerGroup);
    addSpacer(overallGroup);

    var testAddresses = createGroup(overallGroup, "Test Mail Addresses");
    var from = new StringFieldEditor("SMTP_TEST_FROM", "&From:", testAddresses);
    addField(from, testAddresses);
    var to = new StringFieldEditor("SMTP_TEST_TO", "&To:", testAddresses);
    addField(to, testAddresses);
    layoutGroup(testAddresses);
    addSpacer(overallGroup);

    getControl().addHelpListener(e -> DesignerHelp.prefEmail());
  }

  /**
   * Two columns put each editor's label and control side by side; the margins pad 10 pixels inside
   * the group border.
   */
  private void layoutGroup(Composite group)
  {
    var layout = (GridLayout) group.getLayout();
    layout.marginHeight = 10;
    layout.marginWidth = 10;
    layout.numColumns = 2;
  }

  /**
   * Empty label used as a gap between groups, 6 pixels high by hint; its grab flags also let it
   * take up spare vertical space.
   */
  private void addSpacer(Composite overallGroup)
  {
    var label = new Label(overallGroup, SWT.NONE);
    var data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    data.heightHint = 6;
    label.setLayoutData(data);
  }

  private Group createGroup(Composite parent, String groupName)
  {
    var group = new Group(parent, SWT.SHADOW_ETCHED_IN);
    group.setText(groupName);
    group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    return group;
  }

  /**
   * changeMailServerGroupEnabling runs last so that, with the custom server off, it disables every
   * control, including any the first two calls just enabled.
   */
  @Override
  protected void initializeEnablingState()
  {
    changePortEnabling();
    changeClientKeyFieldEditorsEnabling();
    changeMailServerGroupEnabling();
  }

  @Override
  public void propertyChange(PropertyChangeEvent event)
  {
    super.propertyChange(event);

    if (event.getSource() == useDefaultPort)
    {
      changePortEnabling();
    }

    if (event.getSource() == useCustomMailServer)
    {
      changeMailServerGroupEnabling();
    }

    // Both the encryption combo and the client-key checkbox feed the alias rule, so a change to
    // either refreshes it.
    if (event.getSource() == encryption)
    {
      changeClientKeyFieldEditorsEnabling();
    }

    if (event.getSource() == useClientKey)
    {
      changeClientKeyFieldEditorsEnabling();
    }
  }

  private void changeClientKeyFieldEditorsEnabling()
  {
    // Reads the combo's visible text rather than the store, so the rule reacts before Apply.
    // Example: choosing NONE disables both the checkbox and the alias; any other method with the
    // checkbox ticked enables both.
    boolean enableClientKeys = !MailConstants.EmailEncryption.NONE.name()
                    .equals(encryption.getComboBoxControl(mailServerGroup).getText());
    useClientKey.setEnabled(enableClientKeys, mailServerGroup);

    boolean enableClientKeyAlias = enableClientKeys && useClientKey.getBooleanValue();
    clientKeyAlias.setEnabled(enableClientKeyAlias, mailServerGroup);
  }

  private void changePortEnabling()
  {
    boolean enable = !useDefaultPort.getBooleanValue();
    port.setEnabled(enable, mailServerGroup);
    // While the default port is in use, the disabled editor is also passed to PreferencePageUtil
    // together with the enable flag.
    PreferencePageUtil.resetEditorValueToDefaultWhenEditorGetsDisabled(port, enable);
  }

  private void changeMailServerGroupEnabling()
  {
    boolean enable = useCustomMailServer.getBooleanValue();
    // Switches every child control of the group, labels included, then turns the master checkbox
    // back on so the group can be re-enabled.
    for (var control : mailServerGroup.getChildren())
    {
      control.setEnabled(enable);
    }
    useCustomMailServer.setEnabled(true, mailServerGroup);
    // The loop has just enabled everything, so the port and client-key rules are reapplied to
    // disable the editors their own conditions rule out.
    if (enable)
    {
      changeClientKeyFieldEditorsEnabling();
      changePortEnabling();
    }
  }

  @Override
  public void init(IWorkbench workbench)
  {
  }

  @Override
  protected void contributeButtons(Composite buttonBar)
  {
    // Created before super adds the default buttons, so it sits first in the bar; the numColumns
    // increment gives it its own grid cell.
    testMailButton = new Button(buttonBar, SWT.PUSH);
    testMailButton.setText("Send Test Email");
    testMailButton.setToolTipText("Apply settings and send a test Email message");
    Dialog.applyDialogFont(testMailButton);
    var data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    var minButtonSize = testMailButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
    // At least 61 horizontal dialog units wide, widened to the button's preferred width when its
    // text needs more.
    var widthHint = convertHorizontalDLUsToPixels(61);
    data.widthHint = Math.max(widthHint, minButtonSize.x);
    testMailButton.setLayoutData(data);
    testMailButton.addSelectionListener(SelectionAdapter.onWidgetSelected(() -> {
      // Stores the on-screen values first, since sendTestMail builds its config and recipient from
      // the project settings, not from the editors.
      performApply();
      sendTestMail();
    }));
    testMailButton.setEnabled(isValid());
    ((GridLayout)buttonBar.getLayout()).numColumns++;
    super.contributeButtons(buttonBar);
  }

  @Override
  protected void updateApplyButton()
  {
    // The base class can call this before contributeButtons has created the button, hence the null
    // check.
    if (testMailButton != null)
    {
      testMailButton.setEnabled(isValid());
    }
    super.updateApplyButton();
  }

  private void sendTestMail()
  {
    var mailClientConfig = createMailClientConfig();
    // The recipient comes from the project settings, not from the To editor on this page.
    var to = MailClientConfigProvider.to(getIvyProject());
    var mailMessage = createTestMail(to);

    try
    {
      // Display the MailSnag view to show the test mail if we don't use the custom mail server.
      if (!MailClientConfigProvider.useCustomMailServer(getIvyProject()))
      {
        EclipseUiUtil.EclipseViewUtil.showView("com.foosbar.mailsnag.views.MessagesView");
      }

      // try-with-resources closes the client after the single send, also when send throws.
      try (var mailClient = MailClient.newMailClient(mailClientConfig))
      {
        mailClient.send(mailMessage);
      }
      showMsgBox("Success", "Test email was sent successfully", SWT.ICON_INFORMATION);
    } catch (Exception ex) {
      showMsgBox("Failure", "An error occured while sending the test email: " + ex.getMessage(), SWT.ICON_WARNING);
    }
  }

  private MailClientConfig createMailClientConfig()
  {
    IIvyProject ivyProject = getIvyProject();
    // Overrides only the connection and read timeouts for this test client; every other setting
    // comes from the project's designer configuration.
    return MailClientConfigProvider.forDesigner(ivyProject)
    .connectionTimeout("1000")
    .timeout("5000")
    .toMailClientConfig();
  }

  private static MailMessage createTestMail(String to)
  {
    return MailMessage.create()
      .to(to)
      .subject("Test Email")
      .htmlContent("Hello from " + Advisor.instance().getApplicationName() + " " + Advisor.instance().getVersion())
      .toMailMessage();
  }

  /**
   * Derives the project from the name of the parent node of the project preferences node; for any
   * other store it returns null, and callers pass that null on to MailClientConfigProvider.
   */
  private IIvyProject getIvyProject()
  {
    IPreferenceStore preferenceStore = getPreferenceStore();
    if (preferenceStore instanceof OverlayPropertyStore)
    {
      IEclipsePreferences projectPreferences = ((OverlayPropertyStore)preferenceStore)
              .getProjectPreferences();
      String projectName = projectPreferences.parent().name();
      IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
      return IvyProjectNavigationUtil.getIvyProject(project);
    }
    return null;
  }

  private void showMsgBox(String text, String message, int style) {
    MessageBox messageBox = new MessageBox(getShell(), style);
    messageBox.setText(text);
    messageBox.setMessage(message);
    messageBox.open();
  }

}
