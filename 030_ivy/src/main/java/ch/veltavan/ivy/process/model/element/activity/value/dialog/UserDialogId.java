package ch.veltavan.ivy.process.model.element.activity.value.dialog;

import ch.veltavan.ivy.model.SimpleValueObject;
import ch.veltavan.ivy.process.model.value.ProcessName;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IPath;

/**
 * Value object that represents an ID of a {@link UserDialog}.
 * Scripted UserDialogs are represented by sub-classes of this value object.
 */
public class UserDialogId extends SimpleValueObject<String>
{
  /** UserDialog id for default HTML UserDialogs */
  public static final UserDialogId EMPTY = new UserDialogId("");

  private static final String PACKAGE_SEPARATOR = ".";

  /**
   * A blank or null id gives the shared EMPTY instance. An id with a script prefix gives a
   * ScriptedUserDialogId; any other id gives a plain one.
   */
  public static UserDialogId create(String userDialogId)
  {
    if (StringUtils.isBlank(userDialogId))
    {
      return UserDialogId.EMPTY;
    }
    if (ScriptedUserDialogId.isScriptedId(userDialogId))
    {
      return new ScriptedUserDialogId(userDialogId);
    }
    return new UserDialogId(userDialogId);
  }

  public static UserDialogId create(IPath userDialogPath)
  {
    if (userDialogPath == null)
    {
      return UserDialogId.EMPTY;
    }
    // Slashes become dots, for example "a/b/Dialog" becomes "a.b.Dialog". The result then passes
    // through the same checks as a string id.
    String userDialogId = StringUtils.replace(userDialogPath.toString(), String.valueOf('/'), PACKAGE_SEPARATOR);
    return create(userDialogId);
  }

  /**
   * @param userDialogPath the dialog's name space path, for example "a/b/Dialog"
   */
  public static UserDialogId createFromNameSpace(String userDialogPath)
  {
    // StringUtils.replace keeps null, and create(null) gives EMPTY
    return create(StringUtils.replace(userDialogPath, "/", PACKAGE_SEPARATOR));
  }

  protected UserDialogId(String id)
  {
    super(id);
  }

  /**
   * @return the raw user defined ID of this user dialog
   */
  public String getRawId()
  {
    return getValue();
  }
  /**
   * @return the simple name of this UserDialog
   */
  public String getSimpleDialogName()
  {
    // For example, "a.b.Dialog" gives "Dialog". Without a dot, or with a trailing dot, the result
    // is blank, so the whole id is returned.
    String simpleName = StringUtils.substringAfterLast(getRawId(), PACKAGE_SEPARATOR);
    if (StringUtils.isBlank(simpleName))
    {
      simpleName = getRawId();
    }
    return simpleName;
  }

  /**
   * @return the namespace (folder) of this UserDialog
   */
  public String getNamespace()
  {
    // For example, "a.b.Dialog" gives "a.b". An id without a dot has an empty namespace.
    if (StringUtils.contains(getRawId(), PACKAGE_SEPARATOR))
    {
      return StringUtils.substringBeforeLast(getRawId(), PACKAGE_SEPARATOR);
    }
    return "";
  }

  /**
   * @return the simple path of this UserDialog
   */
  public String getDialogPath()
  {
    // Every dot is replaced by ProcessName.PATH_SEPARATOR, so "a.b.Dialog" becomes a three-part
    // path.
    return StringUtils.replace(getRawId(), PACKAGE_SEPARATOR, ProcessName.PATH_SEPARATOR);
  }

  /**
   * @return <code>true</code> if this is an auto-dialog
   * @see #isHtmlAutoDialog()
   */
  public boolean isAutoDialog()
  {
    return isHtmlAutoDialog();
  }

  /**
   * @return an auto/form html UserDialog
   */
  public boolean isHtmlAutoDialog()
  {
    // True only when equal to EMPTY. Blank ids passed to create map to EMPTY, so they also count
    // as auto dialogs.
    return EMPTY.equals(this);
  }
}
