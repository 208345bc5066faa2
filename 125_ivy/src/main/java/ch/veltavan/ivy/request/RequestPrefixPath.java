package ch.veltavan.ivy.request;

import javax.servlet.http.HttpServletRequest;

/**
 * This enum class makes the internal request URI structure analyzable. It is 
 * a prefix tree for internal request URIs. It analyzes full URIs and strips the
 * different prefixes by itself, to "remove a level" for the sub URI.
 * e.g. 
 * <code>
 *  RequestPrefixPath.removePrefixPath("/cmadmin/admin/rd/rdlib/myDialog.html")
 *    => PrefixPath.CM_ADMIN
 *    => request uri for this example = "admin/rd/rdlib/myDialog.html"
 * </code>
 * 
 * Examples of current, local URI structures:
 * <ul>
 * <li><code>/req/rd/&lt;application_name&gt;_&lt;{@link ch.veltavan.ivy.security.restricted.LoginMode loginMode queryString}&gt;/&lt;application_relative_dialog_path&gt;/&lt;dialog_id&gt;&lt;{@link RequestExtension request extension}&gt;&lt;Rich Dialog URL Parameter&gt;</code></li>
 * <li><code>/req/rdlib/&lt;Rich Dialog library file&gt;</code></li>
 * <li><code>/req/page/&lt;application_name&gt;_&lt;loginMode queryString&gt;/&lt;page&gt;&lt;extension&gt;&lt;{@link RequestParameter request parameters}&gt;</code></li>
 * <li><code>/req/pagearchive/&lt;application_name&gt;_&lt;loginMode queryString&gt;/&lt;page&gt;&lt;extension&gt;Run&lt;jSessionId&gt;-&lt;ivySessionId&gt;&lt;{@link RequestParameter request parameters}&gt;</code></li>
 * <li><code>/req/pro/&lt;application_name&gt;_&lt;loginMode queryString&gt;&lt;Process Element Path&gt;&lt;{@link RequestParameter request parameters}&gt;</code></li>
 * <li><code>/req/file/&lt;Application name&gt;/.app|.usr/&lt;File path&gt;</code></li>
 * <li><code>/req/wf/&lt;workflowServlet action&gt;?&lt;workflow parameters&gt;&lt;Taskid parameter&gt;</code></li>
 * <li><code>/req/ws/&lt;Application_m(ajor)&gt;.&lt;Application_s(ub)&gt;_&lt;seesion_hash&gt;</code></li>
 * <li><code>/req/casemap/&lt;application_name&gt;_&lt;loginMode queryString&gt;/&lt;relative casemap path&gt;&lt;.casemap&gt;&lt;extension&gt;&lt;URL Parameter&gt;</code></li>
 * <li><code>/cm/&lt;path&gt;</code></li>
 * <li><code>/cmadmin/&lt;path&gt;</code></li>
 * <li><code>/cmadminjsp/&lt;path&gt;</code>.jsp</li>
 * <li><code>/cmadmin/&lt;path&gt;</code></li>
 * </ul>
 * 
 */
public enum RequestPrefixPath
{
  /**
   * UNKNOWN has a null prefix: length() gives 0 for it, and hasPrefixPath never matches it. The
   * lookups return it only after no other constant matched.
   */
  UNKNOWN(null),
  CM("cm"),
  CM_ADMIN("cmadmin"),
  CM_ADMIN_JSP("cmadminjsp"),
  CASEMAP("casemap"),
  PROCESS("pro"),
  WORKFLOW("wf"),
  INFO("info"),
  ADMIN("admin"),
  SOAP("soap"),
  WEB_SERVICE("ws"),
  MAIL_JSP("mailjsp"),
  RICH_DIALOG("rd"),
  RICH_DIALOG_LIB("rdlib"),
  FILE("file"),
  APPLET_CODE_BASE("applet"),
  PAGEARCHIVE("pagearchive"),  
  PAGE("page"),
  ERROR_REPORT("error"),
  RICH_DIALOG_JNLP("rdjnlp");

  //######################################################################################
  // class = local request structure
  private String prefixPath;
  
  private RequestPrefixPath(String _prefixPath)
  {
    prefixPath = _prefixPath;
  }
  
  //######################################################################################
  // querys

  public int length()
  {
    return prefixPath == null ? 0 : prefixPath.length();
  }
  
  /**
   * @return the String representation of the prefix e.g. "pro"
   */
  public String getPrefixPath()
  {
    return prefixPath;
  }
  
  /**
   * Checks if a given request URI is more specialized to this prefix branch.
   * 
   * @param requestUri The full URI of a local request.
   * @return true if it is the prefix of it.
   */
  public boolean hasPrefixPath(String requestUri)
  {
    if (this == UNKNOWN) // not known for unknows because they allways match!!!
    {
      return false;
    }    
    //remove a "/" at front of request
    String requestRestUri = requestUri;  
    if (requestRestUri.startsWith("/"))
      requestRestUri = requestRestUri.substring(1, requestRestUri.length());
    
    // Only the first path segment is compared, case-insensitively and as a whole. "/pro/app/x"
    // matches PROCESS, "pagearchive/x" does not match PAGE, and "/pro" without a second '/'
    // matches nothing.
    int index = requestRestUri.indexOf('/');
    if (index >= 0)
      return requestRestUri.substring(0, index).equalsIgnoreCase(prefixPath);
    else
      return false;
  }

  //######################################################################################
  // action
  public static RequestPrefixPath getRequestPrefixPath(String requestUri)
  {
	//remove a "/" at front of request
	  String requestRestUri = requestUri;  
	    if (requestRestUri.startsWith("/"))
	    	requestRestUri = requestRestUri.substring(1, requestRestUri.length());
	    //try to find most specialized match
	    for (RequestPrefixPath p : values())
	    {
	      if (p.hasPrefixPath(requestRestUri))
	      {
	        return p;
	      }
	    }
	    return UNKNOWN;
  }
  
  /**
   * This method returns the RequestPrefixPath of a given http request.
   * It encapsulates the details of the automatically added context path by JSF
   * or similar.
   * For information about used URL structures of the ProcessEngine view
   * {@link RequestPrefixPath}.
   * 
   * @param httpRequest
   * @return the type of this request
   */
  public static RequestPrefixPath getRequestPrefixPath(HttpServletRequest httpRequest)
  {
	// The context path plus '/' is cut off so that the prefix becomes the first segment. For
	// example, context "/ivy" and URI "/ivy/pro/app/x" leave "pro/app/x"; a root context "" cuts
	// just "/".
	String ctx = httpRequest.getContextPath() + '/';
	String requestRestUri = httpRequest.getRequestURI();
	assert (requestRestUri.startsWith(ctx)) : "Invalid request to analyse! (not local request?)";

    // remove context from uri
	requestRestUri = requestRestUri.substring(ctx.length());
    
	//try to find most specialized match
    for (RequestPrefixPath p : values())
    {
      if (p.hasPrefixPath(requestRestUri))
      {
        return p;
      }
    }
    return UNKNOWN;
  }
  
  
  /**
   * Removes the prefix path if the request URI has hits first sub branch match. 
   * Returns the rest of the URI String, without the given prefix.
   * It also removes preceeding '/'.
   * 
   * @param requestUri The full URI of a local request.
   * @return the the rest of the URI String, without the given prefix.
   */
  public String removePrefixPath(String requestUri)
  {
    // A null URI gives an empty string, never null.
    if (requestUri == null)
    {
      return "";
    }
    if (this == UNKNOWN)
    {
      // requestRestUri is requestUri
      return requestUri;
    }
    String requestRestUri = requestUri;    
    //remove a "/" at front of request
    if (requestRestUri.startsWith("/"))
    	requestRestUri = requestRestUri.substring(1, requestRestUri.length());

    
    assert(prefixPath.length() < requestRestUri.length()) : "URI can not be shorter then its prefix!";
    assert(hasPrefixPath(requestUri)) : "Invalid URI, it does not have the prefix assumed!";
    // The prefix and the '/' after it are cut by length only, so "/cmadmin/admin/rd/x.html" gives
    // "admin/rd/x.html". The assertions above are checked only when assertions are enabled.
    return requestRestUri.substring(prefixPath.length() + 1, requestRestUri.length());        
  }
  
  /**
   * Removes the prefix path if the request URI has hits first sub branch match.
   * Returns the rest of the URI String, without the given prefix and following delimiter.
   * e.g.
   * <code>
   *   RequestPrefixPath.CM_ADMIN.removePrefixPathAllKnownElements("/cmadmin/admin/rd/rdlib/myDialog.html")
   *     => request uri for this example = "admin/rd/rdlib/myDialog.html"
   * </code>
   * 
   * But for empty paths it returns an empty String. Unknown URIs are returned unchanged.
   * 
   * @param requestUri The full URI of a local request.
   * @return the the rest of the URI String, without the given prefix.
   */
  public String removePrefixPathAllKnownElements(String requestUri)
  {
    String firstPartRemoved = removePrefixPath(requestUri);
    // An empty rest, including the one produced for a null URI, returns an empty string.
    if (("".equals(prefixPath)) || (firstPartRemoved.equals("")))
    {
      return ""; // eigentlich kein gültiger Uri
    }
    if (this == UNKNOWN)
    {
      // For UNKNOWN, removePrefixPath already returned the URI unchanged, so a non-empty unknown
      // URI comes back exactly as passed.
      return requestUri; // unbekannte Teile werden wieder voll zurückgegeben!
    }
    return firstPartRemoved;
  }
}
