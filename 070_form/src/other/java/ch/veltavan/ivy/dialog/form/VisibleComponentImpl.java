package ch.veltavan.ivy.dialog.form;

/**
 * Abstract implementation of visible component
 */
public abstract class VisibleComponentImpl extends CommonComponentImpl implements Form.VisibleComponent {

  /**
   * Empty string by default, so the getter returns null only after setVisible(null).
   */
  private String visible = "";

  /**
   * Constructor
   */
  public VisibleComponentImpl() {}

  /**
   * Get visible
   * @return visible
   */
  @Override
  public String getVisible() {
    return visible;
  }


  /**
   * Set visible
   * @param visible
   */
  public void setVisible(String visible) {
    this.visible = visible;
  }

}
