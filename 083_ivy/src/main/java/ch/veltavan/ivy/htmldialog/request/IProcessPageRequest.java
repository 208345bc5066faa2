package ch.veltavan.ivy.htmldialog.request;

import ch.veltavan.ivy.request.ITaskRequest;
import ch.veltavan.ivy.workflow.IProcessData;

/**
 * Represents an HTML page request originating from the Html-Dialog.
 * The CMS page the user wants to jump to while performing a page
 * navigation will be handled by an instance of this interface.
 *
 */
public interface IProcessPageRequest extends ITaskRequest, IPageRequest 
{
  /**
   * @return the process data the task of this request holds for the requested element, or null
   */
  IProcessData getTaskProcessData();
}
