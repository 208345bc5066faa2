package ch.veltavan.ivy.richdialog.exec.servlet;

import ch.veltavan.ivy.enginemanagerbase.IEngine;
import ch.veltavan.ivy.request.IRequestHandler;

/**
 * A {@link IUlcServletContainerAdapter} launches a ULC application via a servlet. 
 *
 */
public interface IUlcServletContainerAdapter extends IRequestHandler, IEngine
{

}
