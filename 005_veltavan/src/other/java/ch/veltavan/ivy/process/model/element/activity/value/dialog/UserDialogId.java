/*
 * Wraps a user dialog identifier written with dots. Blank input becomes the shared EMPTY value,
 * which marks an auto dialog. The remaining methods split the id at its last dot or rewrite the
 * dots as path separators.
 */
package ch.veltavan.ivy.process.model.element.activity.value.dialog;

import ch.veltavan.ivy.process.model.value.ProcessName;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public record UserDialogId(String id) {

  /**
   * Record equality compares only the id, so any instance holding "" is equal to this one and
   * counts as an auto dialog.
   */
  public static final UserDialogId EMPTY = new UserDialogId("");

  private static final String PACKAGE_SEPARATOR = ".";

  public static UserDialogId create(String userDialogId) {
    // Null, empty and whitespace-only input all map to EMPTY, so those ids are auto dialogs.
    if (StringUtils.isBlank(userDialogId)) {
      return EMPTY;
    }
    return new UserDialogId(userDialogId);
  }

  public static UserDialogId createFromNameSpace(String userDialogPath) {
    if (userDialogPath == null) {
      return EMPTY;
    }
    // Example: "a/b/Dlg" becomes "a.b.Dlg". A blank result still falls back to EMPTY through
    // create.
    var userDialogId = Strings.CS.replace(userDialogPath, "/", PACKAGE_SEPARATOR);
    return create(userDialogId);
  }

  public String getRawId() {
    return this.id;
  }

  @SuppressWarnings("deprecation")
  public String getSimpleDialogName() {
    // Example: "a.b.Dlg" gives "Dlg". With no dot, or with a trailing dot, the substring is blank
    // and the whole raw id is returned.
    var simpleName = StringUtils.substringAfterLast(getRawId(), PACKAGE_SEPARATOR);
    if (StringUtils.isBlank(simpleName)) {
      simpleName = getRawId();
    }
    return simpleName;
  }

  public String getNamespace() {
    // must set "" if no namespace
    // empty string marks auto dialog
    if (Strings.CS.contains(getRawId(), PACKAGE_SEPARATOR)) {
      // Example: "a.b.Dlg" gives "a.b".
      return StringUtils.substringBeforeLast(getRawId(), PACKAGE_SEPARATOR);
    }
    return "";
  }

  public String getDialogPath() {
    return Strings.CS.replace(getRawId(), PACKAGE_SEPARATOR, ProcessName.PATH_SEPARATOR);
  }

  public boolean isAutoDialog() {
    return this.equals(EMPTY);
  }

  @Override
  public String toString() {
    return this.id;
  }
}
