package ch.veltavan.ivy.page.engine;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.macro.IMacroExpander;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.page.engine.internal.PageEngineManager;
import ch.veltavan.ivy.request.IRequestHandler;

import com.google.inject.ImplementedBy;

import javax.servlet.ServletContext;

/**
 * Resolved through Guice to PageEngineManager unless another binding is configured. Each process
 * model version gets its own page engine, obtained through getPageEngine.
 */
@ImplementedBy(PageEngineManager.class)
public interface IPageEngineManager extends IRequestHandler, IManager
{

  /**
   * Gets the page engine for a process model version.
   * 
   * @param processModelVersion
   *          a process model version
   * @return The corresponding page engine.
   */
  public IPageEngine getPageEngine(IProcessModelVersion processModelVersion);

  /**
   * Gets the macro expander.
   * 
   * @return the macro expander
   */
  public IMacroExpander getMacroExpander();

  /**
   * Sets the servlet context.
   * 
   * @param servletContext
   *          a servlet context
   */
  public void setServletContext(ServletContext servletContext);

}
