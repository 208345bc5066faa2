/*
 * Holds the fields every form component shares and bases equality on them. Each subclass level
 * adds its own fields and extends hashCode and equals by calling super first. Two components are
 * therefore equal only if they have the same class and every level agrees.
 */
package ch.veltavan.ivy.dialog.form.component;

import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.Form.LayoutAlignItems;

import java.util.Objects;

/**
 * Base of all form components: the cid, the optional id, the lg and md spans and the self
 * alignment inside a layout.
 */
public abstract class ComponentImpl implements Form.CommonComponent {

  /**
   * Has no default and stays null until set; Objects.equals and Objects.hash accept null.
   */
  private String cid;
  private String id = "";
  private String lgSpan = "6";
  private String mdSpan = "12";
  private LayoutAlignItems alignSelf = LayoutAlignItems.START;

  @Override
  public String getCid() {
    return cid;
  }

  public void setCid(String cid) {
    this.cid = cid;
  }

  @Override
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  @Override
  public String getLgSpan() {
    return lgSpan;
  }

  public void setLgSpan(String lgSpan) {
    this.lgSpan = lgSpan;
  }

  @Override
  public String getMdSpan() {
    return mdSpan;
  }

  public void setMdSpan(String mdSpan) {
    this.mdSpan = mdSpan;
  }

  @Override
  public LayoutAlignItems getAlignSelf() {
    return alignSelf;
  }

  public void setAlignSelf(LayoutAlignItems alignSelf) {
    this.alignSelf = alignSelf;
  }

  @Override
  public int hashCode() {
    return Objects.hash(cid, id, lgSpan, mdSpan, alignSelf);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // Compares exact classes, not instanceof, so components of different types never match even
    // with equal base fields. The subclass equals methods rely on this check before their casts.
    if (obj == null || getClass() != obj.getClass())
      return false;
    ComponentImpl other = (ComponentImpl) obj;
    return Objects.equals(cid, other.cid) && Objects.equals(id, other.id)
            && Objects.equals(lgSpan, other.lgSpan) && Objects.equals(mdSpan, other.mdSpan)
            && alignSelf == other.alignSelf;
  }
}
