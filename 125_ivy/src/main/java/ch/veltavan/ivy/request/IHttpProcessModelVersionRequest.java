package ch.veltavan.ivy.request;

/**
 * A request that an HTTP client sent to a process model version.
 */
public interface IHttpProcessModelVersionRequest extends IProcessModelVersionRequest, IHttpRequest
{
}
