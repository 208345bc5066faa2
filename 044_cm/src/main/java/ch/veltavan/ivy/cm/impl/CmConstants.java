package ch.veltavan.ivy.cm.impl;

/**
 * This class contains all string constants used in the Content Management
 * Manager to decouple the CMS implementation from its Dependency.
 * 
 */
public final class CmConstants
{
  public static final String Navigation_Folder_Descr = "Navigation Folder";
  public static final String ProcessPages_Folder_Descr = "Process Pages Folder";
  public static final String Content_Folder_Descr = "Content Folder";
  public static final String Images_Folder_Descr = "Images Folder";
  public static final String ContentPages_Folder_Descr = "Content Pages Folder";
  public static final String Documents_Folder_Descr = "Documents Folder";
  public static final String Project_Folder_Descr = "Project Folder";

  public static final String Config_Folder_Descr = "Config Folder";
  public static final String Layouts_Folder_Descr = "Layouts Folder";
  public static final String Styles_Folder_Descr = "Styles Folder";

  public static final String SYSTEM_USER = "SYSTEM";
   
  /**
   * A folder is recognised as a content object through a file with exactly this name. Callers
   * compare it case-sensitively.
   */
  public static final String CO_META_FILE_NAME = "co.meta";

  /**
   * The class is final and its constructor private, so it only serves as a holder of constants.
   */
  private CmConstants()
  {
  }
}
