package ch.veltavan.ivy.process.model;

/**
 * Common interface for process elements that have a parent.
 * @see Process
 */
public interface HierarchicElement extends BaseElement {

  BaseElement getParent();
  
  /**
   * The nearest enclosing process, which may be embedded.
   */
  BaseProcess getParentProcess();
}
