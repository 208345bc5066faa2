package ch.veltavan.ivy.request.restricted;

/**
 * Constants for {@link WorkflowServlet}
 * 
 */
public class WorkflowServletConstants
{
	// REFERENCES
	/**
	 * Request reference for redirection error messages
	 */
  public final static String REDIRECT_ERROR_REF = "redirectError";
	/**
	 * Request reference for returning to application home
	 */
  public final static String APPLICATION_HOME_REF = "applicationHome";
	/**
	 * Request reference for returning to task list
	 */
  public final static String TASK_LIST_REF = "taskList";
	/**
	 * Request reference for returning to process start list
	 */
  public final static String PROCESS_START_LIST_REF = "processStartList";
	/**
	 * Request reference for ending session
	 */
  public final static String END_REF = "end";
	/**
	 * Request reference for logging in
	 */
  public final static String LOGIN_REF = "login";
  /**
   * Request command reference for logging in
   */
  public final static String LOGIN_COMMAND_REF = "login.jsp";
	/**
	 * Request reference for logging out
	 */
  public final static String LOGOUT_REF = "logout";

	// ATTRIBUTES
	/**
	 * Attribute name for tasks assigned to a user
	 */
  public final static String USER_TASKS_ATTR = "usertasks";
	/**
	 * Attribute name for processes startable by a user
	 */
  public final static String PROCESS_STARTS_ATTR = "processstarts";
	/**
	 * Attribute name for URL to return to after login
	 */
  public final static String ORIGINAL_URL_ATTR = "originalUrl";
	/**
	 * Attribute name for IvySession
	 */
  public final static String IVY_SESSION_ATTR = "ivySession";
	/**
	 * Attribute name for IvyApplication
	 */
  public final static String IVY_APPLICATION_ATTR = "ivyApplication";
	/**
	 * Attribute name for IvyRequest
	 */
  public final static String IVY_REQUEST_ATTR = "ivyRequest";
	/**
	 * Attribute name for username
	 */
  public final static String USERNAME_ATTR = "username";
	/**
	 * Attribute name for password
	 */
  public final static String PASSWORD_ATTR = "password";

	/**
	 * Holds constants and helpers only; no instances are created.
	 */
	private WorkflowServletConstants()
	{}

	/**
	 * Reference for the workflow servlet login page including an original URL
	 * parameter
	 * @param originalUrl URL to return to after login
	 * @return login reference
	 */
	public static String loginCommandRef(String originalUrl)
	{
		// originalUrl is appended as given, so "/x" gives "login.jsp?originalUrl=/x". A value
		// containing '&' or '=' must be encoded by the caller to stay one parameter.
		return LOGIN_COMMAND_REF+"?"+ORIGINAL_URL_ATTR+"="+originalUrl;
	}

  /**
   * Reference to the workflow servlet login command including an original
   * URL parameter
   * @param originalUrl URL to return to after login
   * @return login reference
   */
  public static String loginRef(String originalUrl)
  {
    // Same shape without the command suffix, so "/x" gives "login?originalUrl=/x".
    return LOGIN_REF+"?"+ORIGINAL_URL_ATTR+"="+originalUrl;
  }
	
	/**
	 * Reference to the workflow servlet login command including an original
	 * URL parameter and an username
	 * @param originalUrl URL to return to after login
	 * @param username     Username to login
	 * @return login reference
	 */
  public static String loginRef(String originalUrl, String username)
  {
    // The query already starts with '?', so the username follows with '&', giving
    // "login?originalUrl=/x&username=u1". The username is not encoded either.
    return loginRef(originalUrl)+"&"+USERNAME_ATTR+"="+username;
  }
}
