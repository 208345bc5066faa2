package ch.veltavan.ivy.request;

/**
 * A request that an HTTP client sent to a project.
 */
public interface HttpProjectRequest extends IApplicationRequest, IHttpRequest
{
}
