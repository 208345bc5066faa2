/*
 * Holds the localized texts of the user editor UI as public static String fields. The Eclipse NLS
 * loader fills these fields from the messages bundle when the class initializes. Callers then read
 * a text directly, e.g. Messages.UserMasterBlock_BtnNew, with no lookup call.
 */
package ch.veltavan.ivy.designer.user.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  /**
   * Base name of the properties bundle. Each key in that bundle must match a field name below
   * exactly.
   */
  private static final String BUNDLE_NAME = "ch.veltavan.ivy.designer.user.ui.messages"; //$NON-NLS-1$

  /**
   * NLS binds fields by name. Renaming a field without renaming its key leaves the field set to
   * Eclipse's "missing message" placeholder, and the NLS loader logs a warning.
   */
  public static String GeneralUserFormPage_UserEditor;
  public static String UserAdditionalPropertiesTableEditor_ColumnName;
  public static String UserAdditionalPropertiesTableEditor_ColumnValue;

  public static String UserAdditionalPropertiesTableEditor_NewPropertyDlgText;

  public static String UserAdditionalPropertiesTableEditor_NewPropertyDlgTitle;
  public static String UserAdditionalPropertiesTableEditor_PropertyNameInvalidDlgText;
  public static String UserAdditionalPropertiesTableEditor_PropertyNameInvalidDlgTitle;
  public static String UserDetailsBlock_AdditionalProperties;
  public static String UserDetailsBlock_EmailAddress;
  public static String UserDetailsBlock_Fullname;
  public static String UserDetailsBlock_Password;
  public static String UserDetailsBlock_Roles;
  public static String UserDetailsBlock_UserConfiguration;
  public static String UserDetailsBlock_Username;
  public static String UserDetailsBlock_UsernameNotValidMessage;
  public static String UserDetailsBlock_UsernameNotValidTitle;
  public static String UserEditor_DataModelCouldNotOpen;
  public static String UserEditor_SaveFileFailed;
  public static String UserMasterBlock_BtnExport;
  public static String UserMasterBlock_BtnImport;
  public static String UserMasterBlock_BtnNew;
  public static String UserMasterBlock_BtnRemove;
  public static String UserMasterBlock_BtnSort;
  public static String UserMasterBlock_DeleteUsersText;
  public static String UserMasterBlock_DeleteUsersTitle;
  public static String UserMasterBlock_ExportErrorText;
  public static String UserMasterBlock_ExportErrorTitle;
  public static String UserMasterBlock_ImportErrorText;
  public static String UserMasterBlock_ImportErrorTitle;
  public static String UserMasterBlock_ExportSuccessText;
  public static String UserMasterBlock_ExportSuccessTitle;
  public static String UserMasterBlock_ImportSuccessText;
  public static String UserMasterBlock_ImportSuccessTitle;
  public static String UserMasterBlock_ImportWarningText;
  public static String UserMasterBlock_ImportWarningTitle;
  public static String UserMasterBlock_FullName;
  public static String UserMasterBlock_NewUserUsernameField;
  public static String UserMasterBlock_NewUserWindowTitle;
  public static String UserMasterBlock_NewUserWizardDescription;
  public static String UserMasterBlock_NewUserWizardTitle;
  public static String UserMasterBlock_Username;
  public static String UserMasterBlock_Users;
  public static String UsernameFormatChecker_UserNameEmpty;
  public static String UsernameFormatChecker_UsernameExists;
  public static String UsernameFormatChecker_UsernameTooLong;
  public static String UserRolesComposite_BtnAdd;
  public static String UserRolesComposite_BtnRemove;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Only the static fields are used, so no instances are created.
   */
  private Messages() {
  }
}
