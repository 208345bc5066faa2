package ch.veltavan.ivy.page.engine;

import ch.veltavan.ivy.enginemanagerbase.IEngine;
import ch.veltavan.ivy.request.IRequestHandler;

/**
 * A page engine is responsible to generate the pages of the page elements of a
 * process model version.
 * 
 */
public interface IPageEngine extends IRequestHandler, IEngine
{}
