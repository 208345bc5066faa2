package ch.veltavan.ivy.page.engine.internal.jsp;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.RequestPrefixPath;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class JspUtils
{  
  /**
   * The cms directory sits directly under the project directory. Failures are logged and rethrown
   * unchanged.
   */
  public static File getPagesDirectory(IProcessModelVersion processModelVersion)
      throws PersistencyException
  {
    try
    {
      return new File(processModelVersion.getProjectDirectory(), "cms");
    }
    catch (PersistencyException ex)
    {
      Logger.getLogger(JspUtils.class).error("Cannot get pages directory", ex);
      throw ex;
    }
  }
  
  /**
   * Cuts parts of the full jsp uri to match a cms uri
   * To generate a unique name for a jsp file we use these rules:
   *    <server name><context><app name>/<path in the cms folder of the ivy project> 
   *    <app name> depends on the environment we run the ivy engine  
   * Example:
   *   Assume we have an ivy project with Test1 application and following cms files 
   *     PageRequest 
   *         Custom.jsp
   * 
   * To get the running cms uri we will remove these prefixes:
   *     context path is ivy/cmsJsp
   *     follows the application webapp path which could be any of
   *         ivy for default
   *         abc for ivy if the app is running on an environment where the nominal context dir is abc
   *         ivy/abc if the ivy engine is running in persistent mode and the app is running on an app server and on an environment where the nominal context dir is abc
   *     then the project name for the process model as the portable version
   *     then the process model version
   *     at the end the path to a cms file
   * 
   *  A complete full jsp uri could be for example 
   *     http://localhost:8080/ivy/jspEngine/projectPersistent/abc/145A40B2746A7295/PageRequest/Custom.jsp
   * 
   * @param fullURI
   * @param servletRequest
   * @return the path of the file inside the cms folder
   */
  public static String getExtractedPagesURI(String fullURI, HttpServletRequest servletRequest)
  {    
    String ctx = servletRequest.getContextPath();
    // Assumes fullURI starts with the context path. Only its length is cut, and a shorter fullURI
    // throws.
    String withoutCtx = fullURI.substring(ctx.length());
    String appPathIncluded = RequestPrefixPath.getRequestPrefixPath(withoutCtx).removePrefixPath(withoutCtx);
    
    // remove app webapp path
    int slashIdx = appPathIncluded.indexOf('/');
    // If there is no '/', indexOf gives -1 and substring(0) keeps the whole string. For example,
    // "a/b/c/d.jsp" becomes "b/c/d.jsp".
    String pmAndPmvPathIncluded = appPathIncluded.substring(slashIdx + 1);
    
    // The substring after the portable project name is useful
    // get rid of project name
    slashIdx = pmAndPmvPathIncluded.indexOf('/');
    // Keeps the leading slash: "b/c/d.jsp" becomes "/c/d.jsp". A string without '/' makes
    // substring(-1) throw.
    String result = pmAndPmvPathIncluded.substring(slashIdx);
    
    // Remove paramters if the servlet get is used ?Task=XXXX
    slashIdx = result.indexOf('?');
    // Drops the query part, so "/c/d.jsp?Task=1" becomes "/c/d.jsp".
    if (slashIdx >= 0)
    {
      result = result.substring(0, slashIdx);
    }    
    return result;
  }
}
