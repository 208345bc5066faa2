/*
 * Holds the component cid behind a getter and setter; it stays null until setCid is called.
 */
package ch.veltavan.ivy.dialog.form;

/**
 * Abstract implementation of Form.Component
 */
public abstract class ComponentImpl implements Form.Component {

  private String cid;

  public ComponentImpl() {}

  @Override
  public String getCid() {
    return cid;
  }

  public void setCid(String cid) {
    this.cid = cid;
  }

}
