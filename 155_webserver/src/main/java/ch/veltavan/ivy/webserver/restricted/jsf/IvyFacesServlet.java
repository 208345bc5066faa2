/*
 * Servlet that passes every call to an embedded JSF FacesServlet, changing only when
 * initialization happens.
 */
package ch.veltavan.ivy.webserver.restricted.jsf;

import ch.veltavan.ivy.dialog.execution.jsf.controller.IvyServletContextListener;

import java.io.IOException;

import javax.faces.webapp.FacesServlet;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.MultipartConfig;

/**
 * Lets the container parse multipart requests, such as file uploads, before they reach the wrapped
 * FacesServlet.
 */
@MultipartConfig
public class IvyFacesServlet implements Servlet
{
  private final FacesServlet facesServlet = new FacesServlet();

  @Override
  public void init(ServletConfig config) throws ServletException
  {
    // Blocks until the IvyServletContextListener, stored as a servlet context attribute under its
    // class name, reports that it has started. Only then is the FacesServlet initialized, so JSF
    // setup never starts before that listener is ready.
    var listener = (IvyServletContextListener) 
            config.getServletContext().getAttribute(IvyServletContextListener.class.getName());
    listener.waitUntilStarted();
    facesServlet.init(config);
  }

  @Override
  public void destroy()
  {
    facesServlet.destroy();
  }

  @Override
  public void service(ServletRequest req, ServletResponse resp) throws ServletException, IOException
  {
    facesServlet.service(req, resp);
  }

  @Override
  public ServletConfig getServletConfig()
  {
    return facesServlet.getServletConfig();
  }

  @Override
  public String getServletInfo()
  {
    return facesServlet.getServletInfo();
  }
}
