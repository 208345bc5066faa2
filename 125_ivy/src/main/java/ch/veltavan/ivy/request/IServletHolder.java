package ch.veltavan.ivy.request;

import javax.servlet.ServletContext;

/**
 * Interface to be implemented by all UseCaseBeans that want to access out of them e.g. all services
 * like IProcessWebService or IUserWebService or use localTransaction or ivy.log the ServletContext must be set from the outside. All UseCaseBeans
 * that are running directly within a GUI want this interface.
 * 
 */
public interface IServletHolder
{
  /**
   * Sets the servlet context of the servlet containers' web application this is running on  
   * @param servletContext
   */
  void setServletContext(ServletContext servletContext);
}
