package ch.veltavan.ivy.process.model;

/**
 * {@link BaseElement}s that are hierarchically structured in a tree-like form.
 * <p>
 * <code>
 * Process -> ProcessElement -> ProcessElement ...
 * </code>
 * In order to enable navigation through the process structure, this interface defines
 * methods to find the parent of the element by using the tree-like structure.
 */
public interface HierarchicElement extends BaseElement
{
  /**
   * @return the parent of the element that allows hierarchic traversal, or null
   *         if no parent exist.
   */
  public BaseElement getParent();

  /**
   * @return the containing process
   */
  public Process getParentProcess();
}
