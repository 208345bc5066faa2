/*
 * Shows one user, picked in a master list, as editable text fields plus role and property tables,
 * and writes each keystroke straight into that user object. The form must call initialize before
 * createContents, since the widgets are built with its toolkit and the roles table reads the form
 * input as the user configuration. selectionChanged and refresh reload the fields under the
 * fUpdatingTextFields flag, so the verify and modify listeners let those programmatic writes
 * through without copying them back into the model. isStale reports whether the model has drifted
 * from what the fields and tables show.
 */
package ch.veltavan.ivy.designer.user.ui;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.user.IUser;
import ch.veltavan.ivy.user.IUserConfiguration;
import ch.veltavan.ivy.user.InvalidUsernameException;
import ch.veltavan.swt.SwtUtil;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.validation.SimpleValidator;
import ch.veltavan.validation.ValidationResult;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class UserDetailsBlock implements IDetailsPage, VerifyListener, ModifyListener
{
  private final IModifyable fModifyable;
  /**
   * Set by initialize; its input is read as the user configuration and its shell hosts error
   * dialogs.
   */
  private IManagedForm fManagedForm;
  private FormToolkit fFormToolkit;
  /**
   * The user being edited, replaced on every selection change; null until the first selection
   * arrives.
   */
  private IUser fUser;
  /**
   * True only while loadUserData fills the fields, so the listeners can tell programmatic text
   * from user input.
   */
  private boolean fUpdatingTextFields;
  private Text fTxtUsername;
  private Text fTxtPassword;
  private Text fTxtFullName;
  private Text fTxtEmailAddress;
  private UserRolesTableEditor fTblUserRoles;
  private UserAdditionalPropertiesTableEditor fTblAdditionalProperties;

  public UserDetailsBlock(IModifyable modifyable)
  {
    fUpdatingTextFields = false;
    fModifyable = modifyable;
  }

  public void createContents(Composite parent)
  {
    TableWrapLayout layout = new TableWrapLayout();
    layout.topMargin = 5;
    layout.leftMargin = 5;
    layout.rightMargin = 2;
    layout.bottomMargin = 2;
    layout.numColumns = 2;
    parent.setLayout(layout);
    fFormToolkit.setBorderStyle(SWT.NULL);
    Section globlalSection = getGlobalSection(parent);
    globlalSection.setClient(getGlobalConfigComposite(globlalSection));
    // Locks every child widget when the model is immutable, whatever canModify later returns.
    SwtUtil.makeReadonly(parent, fModifyable.isImmutable());
  }

  private Section getGlobalSection(Composite parent)
  {
    Section globalSection = fFormToolkit.createSection(parent, 320);
    globalSection.marginWidth = 10;
    globalSection.setText("User configuration");
    TableWrapData td = new TableWrapData(256);
    td.colspan = 2;
    globalSection.setLayoutData(td);
    return globalSection;
  }

  private Composite getGlobalConfigComposite(Composite parent)
  {
    Composite globalConfigComp = fFormToolkit.createComposite(parent);
    TableWrapLayout configLayout = new TableWrapLayout();
    configLayout.leftMargin = 2;
    configLayout.rightMargin = 2;
    configLayout.numColumns = 2;
    globalConfigComp.setLayout(configLayout);
    fTxtUsername = createLabelTextFieldPair("Username", globalConfigComp);
    fTxtPassword = createLabelTextFieldPair("Password", globalConfigComp);
    fTxtFullName = createLabelTextFieldPair("Full name", globalConfigComp);
    fTxtEmailAddress = createLabelTextFieldPair("Email address", globalConfigComp);
    createUserRolesTableEditor(globalConfigComp);
    createAdditionalPropertiesComposite(globalConfigComp);
    fFormToolkit.paintBordersFor(globalConfigComp);
    return globalConfigComp;
  }

  /**
   * Adds a label and a text field as one row of the two-column layout and registers this block as
   * both verify and modify listener, which is how every edit reaches verifyText and modifyText.
   */
  private Text createLabelTextFieldPair(String labelText, Composite parent)
  {
    Label label = fFormToolkit.createLabel(parent, (new StringBuilder()).append(labelText).append(":").toString());
    label.setForeground(fFormToolkit.getColors().getColor("org.eclipse.ui.forms.TITLE"));
    TableWrapData td = new TableWrapData(2);
    label.setLayoutData(td);
    Text textfield = fFormToolkit.createText(parent, "");
    textfield.addModifyListener(this);
    textfield.addVerifyListener(this);
    td = new TableWrapData(256);
    textfield.setLayoutData(td);
    return textfield;
  }

  private void createUserRolesTableEditor(Composite parent)
  {
    Section sectionRoles = fFormToolkit.createSection(parent, 66);
    sectionRoles.setText("Roles");
    // Reads the form input, so initialize must already have run with an IUserConfiguration as
    // input.
    fTblUserRoles = new UserRolesTableEditor(sectionRoles, fModifyable, fFormToolkit, getUserConfiguration().project());
    sectionRoles.setClient(fTblUserRoles);
    TableWrapData td = new TableWrapData(256);
    td.colspan = 2;
    sectionRoles.setLayoutData(td);
  }

  private void createAdditionalPropertiesComposite(Composite parent) {
    Section sectionProperties = fFormToolkit.createSection(parent, 66);
    sectionProperties.setText("Additional properties");
    fTblAdditionalProperties = new UserAdditionalPropertiesTableEditor(fModifyable, null);
    fTblAdditionalProperties.setUpDownButtonsVisible(false);
    Composite additionalPropertiesComposite = fTblAdditionalProperties
            .createComponent(fFormToolkit, sectionProperties);
    sectionProperties.setClient(additionalPropertiesComposite);
    TableWrapData td = new TableWrapData(256);
    td.colspan = 2;
    sectionProperties.setLayoutData(td);
  }

  @Override
  public void commit(boolean onSave)
  {
  }

  /**
   * The model is changed only when validation passes. A rejected name tints the field and shows
   * the reasons as a tooltip, while the user keeps the old name, so isStale reports true until the
   * text is valid again. An empty field reaches the validator as null.
   */
  private void commitUserName()
  {
    String newUsername = getStringForDataModel(fTxtUsername);
    ValidationResult result = getUserValidator().validateValue(newUsername);
    if (result.isSuccess())
      try
      {
        fUser.setUsername(newUsername);
        fTxtUsername.setBackground(fFormToolkit.getColors().getBackground());
        fTxtUsername.setToolTipText("");
      }
      catch (InvalidUsernameException ex)
      {
        // Validation has already passed here, so a rejection by the setter is shown as a bug
        // dialog and not as input feedback.
        SwtCommonDialogs.openBugDialog(fManagedForm.getForm().getShell(), ex);
      }
    else
    {
      fTxtUsername.setBackground(fFormToolkit.getColors().createColor("ch.veltavan.ivy.designer.user.ui.invalidUsername", 255, 178, 178));
      fTxtUsername.setToolTipText(result.toToolTipString());
    }
  }

  private SimpleValidator getUserValidator()
  {
    // Rebuilt on every username keystroke so it matches the current user list. Names of the other
    // users are blocked, and input is limited to 200 characters.
    Set<String> existingUsers = new HashSet<>();
    for(IUser user : getUserConfiguration().getUsers())
    {
      // Compares by reference, so only the edited user itself is left out of the blocked names.
      if (user != fUser)
      {
        existingUsers.add(user.getUsername());
      }
    }
    return new SimpleValidator.Builder("user")
            .existingValuesToBlock(existingUsers)
            .maxInputLength(200)
            .build();
  }

  @Override
  public void dispose()
  {
  }

  @Override
  public void initialize(IManagedForm form)
  {
    fManagedForm = form;
    fFormToolkit = form.getToolkit();
  }

  @Override
  public boolean isDirty()
  {
    return false;
  }

  @Override
  public boolean isStale()
  {
    // Before any selection there is nothing to compare, so the page never counts as stale.
    if (fUser == null)
    {
      return false;
    }
    // Null model values count as empty text, matching what loadUserData writes. For example, a
    // null full name and an empty field compare equal and are not stale.
    if (!fUser.getUsername().equals(fTxtUsername.getText())
            || !getStringForTextField(fUser.getPassword()).equals(fTxtPassword.getText())
            || !getStringForTextField(fUser.getEmailAddress()).equals(fTxtEmailAddress.getText())
            || !getStringForTextField(fUser.getFullName()).equals(fTxtFullName.getText()))
    {
      return true;
    }
    if (fTblUserRoles.isStale())
    {
      return true;
    }
    if (fTblAdditionalProperties.isStale())
    {
      return true;
    }
    return false;
  }

  @Override
  public void refresh()
  {
    // Set before loading so the modify events fired by setText do not write back into the user.
    fUpdatingTextFields = true;
    loadUserData();
    fUpdatingTextFields = false;
  }

  @Override
  public void setFocus()
  {
  }

  @Override
  public boolean setFormInput(Object input)
  {
    return false;
  }

  @Override
  public void selectionChanged(IFormPart part, ISelection selection)
  {
    // Takes only the first selected element; any further ones are ignored.
    fUser = (IUser) ((IStructuredSelection) selection).getFirstElement();
    fUpdatingTextFields = true;
    loadUserData();
    fUpdatingTextFields = false;
  }

  private void loadUserData()
  {
    // Clears any invalid-name marking left from the previously shown user before the new name is
    // shown.
    fTxtUsername.setBackground(fFormToolkit.getColors().getBackground());
    fTxtUsername.setToolTipText("");
    fTxtUsername.setText(getStringForTextField(fUser.getUsername()));
    fTxtPassword.setText(getStringForTextField(fUser.getPassword()));
    fTxtFullName.setText(getStringForTextField(fUser.getFullName()));
    fTxtEmailAddress.setText(getStringForTextField(fUser.getEmailAddress()));
    fTblUserRoles.setUser(fUser);
    fTblAdditionalProperties.setUser(fUser);
  }

  /**
   * Maps null to "" for display; getStringForDataModel does the reverse, so clearing a field
   * stores null.
   */
  private String getStringForTextField(String text)
  {
    if (text == null)
    {
      return "";
    }
    else
    {
      return text;
    }
  }

  @Override
  public void verifyText(VerifyEvent e)
  {
    // Vetoes keystrokes only when the model cannot be modified; loads driven by refresh or
    // selection are always let through.
    if (!fUpdatingTextFields && !fModifyable.canModify())
    {
      e.doit = false;
    }
  }

  @Override
  public void modifyText(ModifyEvent e)
  {
    // Each field goes to its own setter on every change, so the model is updated per keystroke and
    // not on commit.
    if (!fUpdatingTextFields && fModifyable.canModify())
    {
      if (e.getSource() == fTxtUsername)
      {
        commitUserName();
      }
      else if (e.getSource() == fTxtPassword)
      {
        fUser.setPassword(getStringForDataModel(fTxtPassword));
      }
      else if (e.getSource() == fTxtFullName)
      {
        fUser.setFullName(getStringForDataModel(fTxtFullName));
      }
      else if (e.getSource() == fTxtEmailAddress)
      {
        fUser.setEmailAddress(getStringForDataModel(fTxtEmailAddress));
      }
    }
  }

  private IUserConfiguration getUserConfiguration()
  {
    return (IUserConfiguration) fManagedForm.getInput();
  }

  /**
   * An empty field becomes null, so an attribute the user clears is stored as absent and not as
   * "".
   */
  private String getStringForDataModel(Text textField)
  {
    String txt = textField.getText();
    if (txt.length() == 0)
    {
      return null;
    }
    else
    {
      return txt;
    }
  }
}
