package ch.veltavan.ivy.request;

/**
 * A process request for a single process element, carrying the process data.
 */
public interface IProcessElementRequest extends IProcessRequest
{
  /**
   * @return the process data of the element
   */
  Object getProcessData();
}
