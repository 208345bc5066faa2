/*
 * Holds a link's display name expression and target address as mutable bean state, and extends the
 * inherited equality and hash with both.
 */
package ch.veltavan.ivy.dialog.form.component.action;

import ch.veltavan.ivy.dialog.form.FormExpression;
import ch.veltavan.ivy.dialog.form.component.DisabledComponentImpl;

import java.util.Objects;

/**
 * Link with a display name expression and a plain target address.
 */
public class Link extends DisabledComponentImpl {

  private FormExpression name = FormExpression.EMPTY;
  private String href = "";

  public FormExpression getName() {
    return name;
  }

  public void setName(FormExpression name) {
    this.name = name;
  }

  public String getHref() {
    return href;
  }

  public void setHref(String href) {
    this.href = href;
  }

  @Override
  public int hashCode() {
    // Both values take part in the hash, so calling a setter on a Link used as a hash set element
    // or map key moves it to another bucket.
    return 31 * super.hashCode() + Objects.hash(name, href);
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    Link other = (Link) obj;
    return Objects.equals(name, other.name) && Objects.equals(href, other.href);
  }
}
