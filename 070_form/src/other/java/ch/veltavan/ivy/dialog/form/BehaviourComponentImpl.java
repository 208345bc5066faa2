package ch.veltavan.ivy.dialog.form;

/**
 * Base for components that add required and update-on-change settings on top of the disabled,
 * visible and common settings.
 */
public abstract class BehaviourComponentImpl extends DisabledComponentImpl implements Form.BehaviourComponent {
  private String required = "";
  private String requiredMessage = "";
  /**
   * Starts as false, but the setter accepts null, so callers that unbox the getter must handle
   * null.
   */
  private Boolean updateOnChange = false;

  /**
   * Constructor
   */
  public BehaviourComponentImpl() {}

  /**
   * Get required
   * @return required
   */
  @Override
  public String getRequired() {
    return required;
  }

  /**
   * Set required
   * @param required
   */
  public void setRequired(String required) {
    this.required = required;
  }

  /**
   * Get required message
   * @return required message
   */
  @Override
  public String getRequiredMessage() {
    return requiredMessage;
  }

  /**
   * Set required message
   * @param requiredMsg
   */
  public void setRequiredMessage(String requiredMsg) {
    this.requiredMessage = requiredMsg;
  }

  /**
   * Get update on change
   * @return updateOnChange
   */
  @Override
  public Boolean getUpdateOnChange() {
    return updateOnChange;
  }

  /**
   * Set update on change
   * @param updateOnChange
   */
  public void setUpdateOnChange(Boolean updateOnChange) {
    this.updateOnChange = updateOnChange;
  }

}
