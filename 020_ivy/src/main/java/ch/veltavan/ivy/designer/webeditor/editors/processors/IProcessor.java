package ch.veltavan.ivy.designer.webeditor.editors.processors;

/**
 * Interface for concrete processor implementations
 */
public interface IProcessor
{
  /**
   * Implement this method with the concrete processor functionality
   */
  public void process();
}
