package ch.veltavan.ivy.dialog.form;

/**
 * Abstract implementation of Form.DisabledComponent
 */
public abstract class DisabledComponentImpl extends VisibleComponentImpl implements Form.DisabledComponent {

/**
 * Empty string by default, so the getter returns null only after setDisabled(null).
 */
private String disabled = "";

  /**
   * Constructor
   */
  public DisabledComponentImpl() {}

  /**
   * Get disabled
   * @return disabled
   */
  @Override
  public String getDisabled() {
    return disabled;
  }

  /**
   * Set disabled
   * @param disabled
   */
  public void setDisabled(String disabled) {
    this.disabled = disabled;
  }

}
