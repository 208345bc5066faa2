package ch.veltavan.ivy.datawrapper;

/**
 * Provides access to dialog related configuration information.
 * <p>
 * This is the central interface for all Dialog process elements and their needs
 * concerning the contained information that is not mapped by the action table
 * or the simple name information.
 * </p>
 */
public interface IDialogInfo extends IDialogSimpleInfo, IUserRoleInfo
{
  /**
   * Retrieves the outLinks of the dialog.
   * 
   * @return String[]
   */
  String [] getOutLinks();

  /**
   * Sets the outLinks of the dialog.
   * 
   * @param i_outLinks OutLink values
   * @param i_editMode
   */
  void setOutLinks(String[] i_outLinks, boolean i_editMode);

  /**
   * Returns true if the properties for optional page archiving are activated.
   * 
   * @return boolean
   */
  boolean isPageArchivingActivated();

  /**
   * Sets wether the page archiving is activated for this dialog system
   * component.
   * 
   * @param i_pageArchivingActive
   */
  void setPageArchivingActivated(boolean i_pageArchivingActive);

  /**
   * Returns the page archiving name of the associated dialog.
   * 
   * @return String
   */
  String getPageArchiveName();

  /**
   * Sets the page archiving name of the associated dialog.
   * 
   * @param i_pageArchivingName
   */
  void setPageArchiveName(String i_pageArchivingName);

  /**
   * Sets the role exception.
   * 
   * @param i_taskUser
   */
  @Override
  void setRoleException(String i_taskUser);

  /**
   * Output types are replaced as a whole array, while setOutLinks also takes an edit mode flag.
   */
  void setOutputTypes(String[] i_value);

  /**
   * Returns the output types as an array of strings.
   */
  String[] getOutputTypes();
}
