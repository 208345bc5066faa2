package ch.veltavan.ivy.dialog.form;

import java.util.Objects;

/**
 * Settings of a whole form: the renderer technology that turns it into a view, the form type
 * (which selects the page template) and the title.
 */
public class FormConfig {

  public enum FormType {
    FORM, COMPONENT
  }

  private String renderer = "JSF";
  private FormType type = FormType.FORM;
  private String title = "";

  public String getRenderer() {
    return renderer;
  }

  public void setRenderer(String renderer) {
    this.renderer = renderer;
  }

  public FormType getType() {
    return type;
  }

  public void setType(FormType type) {
    this.type = type;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public int hashCode() {
    return Objects.hash(renderer, type, title);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    FormConfig other = (FormConfig) obj;
    return Objects.equals(renderer, other.renderer) && type == other.type && Objects.equals(title, other.title);
  }
}
