// Stand-in for an Eclipse validation framework bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.validation;

/** The configuration of a validator: id, name, whether it runs on builds and on request. */
public abstract class Validator
{
  private boolean buildValidation = true;
  private boolean manualValidation = true;

  public abstract String getId();

  public abstract String getName();

  public boolean isBuildValidation() { return buildValidation; }
  public void setBuildValidation(boolean buildValidation) { this.buildValidation = buildValidation; }
  public boolean isManualValidation() { return manualValidation; }
  public void setManualValidation(boolean manualValidation) { this.manualValidation = manualValidation; }

  /** a validator configured by id, name and the marker type of its messages */
  public static class V2 extends Validator
  {
    private final String id;
    private final String name;
    private final String markerId;

    public V2(String id, String name, String markerId)
    {
      this.id = id;
      this.name = name;
      this.markerId = markerId;
    }

    @Override
    public String getId() { return id; }

    @Override
    public String getName() { return name; }

    public String getMarkerId() { return markerId; }

    private AbstractValidator validator;

    /** the validator that does the work, or null */
    public AbstractValidator getValidator() { return validator; }

    public void setValidator(AbstractValidator validator)
    {
      this.validator = validator;
      if (validator != null)
      {
        validator.setParent(this);
      }
    }
  }
}
