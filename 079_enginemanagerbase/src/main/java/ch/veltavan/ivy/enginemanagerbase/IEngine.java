package ch.veltavan.ivy.enginemanagerbase;

import ch.veltavan.ivy.request.IRequestHandler;

/**
 * Service of a process model version that handles requests.
 */  
@SuppressWarnings("nls")
public interface IEngine extends IProcessModelVersionService, IRequestHandler
{
}
