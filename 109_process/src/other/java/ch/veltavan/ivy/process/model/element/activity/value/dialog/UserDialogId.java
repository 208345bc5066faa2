/*
 * Record holding a dotted user dialog id; its factories map blank or null input to EMPTY, and its
 * helpers split the id at the last dot.
 */
package ch.veltavan.ivy.process.model.element.activity.value.dialog;

import ch.veltavan.ivy.process.model.value.ProcessName;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.core.runtime.IPath;

public record UserDialogId(String id)
{
  public static final UserDialogId EMPTY = new UserDialogId("");

  private static final String PACKAGE_SEPARATOR = ".";

  public static UserDialogId create(String userDialogId)
  {
    if (StringUtils.isBlank(userDialogId))
    {
      return EMPTY;
    }
    return new UserDialogId(userDialogId);
  }

  public static UserDialogId create(IPath userDialogPath)
  {
    if (userDialogPath == null)
    {
      return EMPTY;
    }
    // IPath segments are joined by dots instead, e.g. "a/b/Form" becomes "a.b.Form"; a blank
    // result falls back to EMPTY.
    String userDialogId = Strings.CS.replace(userDialogPath.toString(), String.valueOf(IPath.SEPARATOR), PACKAGE_SEPARATOR);
    return create(userDialogId);
  }

  public String getRawId()
  {
    return id;
  }

  public String getSimpleDialogName()
  {
    // Takes the text after the last dot, e.g. "a.b.Form" gives "Form"; with no dot, or with a
    // trailing dot, the whole id is returned.
    String simpleName = StringUtils.substringAfterLast(getRawId(), PACKAGE_SEPARATOR);
    if (StringUtils.isBlank(simpleName))
    {
      simpleName = getRawId();
    }
    return simpleName;
  }

  public String getNamespace()
  {
    if (Strings.CS.contains(getRawId(), PACKAGE_SEPARATOR))
    {
      // "a.b.Form" gives "a.b"; an id without a dot has no namespace.
      return StringUtils.substringBeforeLast(getRawId(), PACKAGE_SEPARATOR);
    }
    return "";
  }

  public String getDialogPath()
  {
    return Strings.CS.replace(getRawId(), PACKAGE_SEPARATOR, ProcessName.PATH_SEPARATOR);
  }
  
  public boolean isAutoDialog()
  {
    // Record equality compares only the id, so any instance with an empty id counts, not just the
    // EMPTY constant.
    return this.equals(EMPTY);
  }

  @Override
  public final String toString()
  {
    return id;
  }

}
