package ch.veltavan.ivy.htmldialog.request;

import ch.veltavan.ivy.request.ITaskRequest;

/**
 * Represents an HTML page request originating from the Html-Dialog.
 * The CMS page the user wants to jump to while performing a page
 * navigation will be handled by an instance of this interface.
 *
 */
public interface IProcessPageRequest extends ITaskRequest, IPageRequest 
{
}
