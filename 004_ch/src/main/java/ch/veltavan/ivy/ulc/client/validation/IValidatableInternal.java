package ch.veltavan.ivy.ulc.client.validation;

/**
 * Lets a component tell the error visualizer whether to treat it as a validatable.
 */
public interface IValidatableInternal
{
  /**
   * Info used by client side error manager when calling {@link IvyErrorVisualizer#errorSet(ErrorObject)}. If the component
   * should act like a validatable, return true.
   * 
   * @return whether component has to show mandatory mark on error
   */
  public boolean isValid();
}
