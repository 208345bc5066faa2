/*
 * Keeps read-only content as an expression, plus an optional icon name and its placement. All
 * three are added to the inherited equals and hashCode.
 */
package ch.veltavan.ivy.dialog.form.component.output;

import ch.veltavan.ivy.dialog.form.FormExpression;
import ch.veltavan.ivy.dialog.form.component.VisibleComponentImpl;

import java.util.Objects;

/**
 * Read-only text, optionally shown with an icon beside it or above it.
 */
public class Text extends VisibleComponentImpl {

  public enum TextIconStyle {
    INLINE, BLOCK
  }

  private FormExpression content = FormExpression.EMPTY;
  /**
   * Empty by default. The icon style is kept even when no icon is set.
   */
  private String icon = "";
  private TextIconStyle iconStyle = TextIconStyle.INLINE;

  public FormExpression getContent() {
    return content;
  }

  public void setContent(FormExpression content) {
    this.content = content;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public TextIconStyle getIconStyle() {
    return iconStyle;
  }

  public void setIconStyle(TextIconStyle iconStyle) {
    this.iconStyle = iconStyle;
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + Objects.hash(content, icon, iconStyle);
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    Text other = (Text) obj;
    // The enum is compared with ==, which gives the same result as Objects.equals for enum
    // constants and also treats two nulls as equal.
    return Objects.equals(content, other.content) && Objects.equals(icon, other.icon)
            && iconStyle == other.iconStyle;
  }
}
