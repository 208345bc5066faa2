/*
 * Holds the data class editor's localized strings as static fields that NLS fills from the
 * messages bundle when the class is first loaded. Each field is filled from the bundle key with
 * the same name as the field.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
  /**
   * This is the bundle base name NLS resolves the properties file from.
   */
  private static final String BUNDLE_NAME = "ch.veltavan.ivy.designer.dataClasses.ui.editor.messages"; //$NON-NLS-1$

  /**
   * These fields must stay public, static, non-final Strings so NLS can assign them by reflection.
   * Renaming a field also requires renaming its key in the bundle.
   */
  public static String DataClassEditorControl_ClassComment;

  public static String DataClassEditorControl_AttributeCommentFor;

  public static String DataClassEditorControl_AttributeComment;

  public static String DataClassEditorControl_Attributes;

  public static String DataClassEditorControl_IvyScriptClass;

  public static String DataClassEditorControl_Name;

  public static String DataClassEditorControl_Type;

  public static String DataClassEditorControl_Comment;

  public static String DataClassEditorControl_Persistent;

  public static String IvyClassToolBarBuilder_AddField;

  public static String IvyClassToolBarBuilder_CopyField;

  public static String IvyClassToolBarBuilder_CutField;

  public static String IvyClassToolBarBuilder_DeleteField;

  public static String IvyClassToolBarBuilder_MoveDown;

  public static String IvyClassToolBarBuilder_MoveUp;

  public static String IvyClassToolBarBuilder_PasteField;

  public static String IvyClassToolBarBuilder_SortFields;

  public static String YES;

  public static String NO;

  /**
   * The static initializer runs once, when the class loads, so the fields are filled before any of
   * them is first read.
   */
  static
  {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * The private constructor prevents instances; the class is used only through its static fields.
   */
  private Messages()
  {
  }
}
