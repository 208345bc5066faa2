package ch.veltavan.ivy.request;

/**
 * Holds a jSessionId and an ivySessionId. Instances come only from createInstance, which rejects a
 * null for either, so both fields are never null.
 */
public class ExecutionSessionCodeBuilder 
{
  private static final char SESSION_ID_DELIMITER = '-';
  
  private String jSessionId = null;

  private Integer ivySessionId = null;

  /**
   * Creates a class instance <code>ExecutionSessionCodeBuilder</code> from a <code>String</code> code.
   * The <code>String</code> has to be in the format:<br>
   * <i>jSessionId</i> + <code>SESSION_ID_DELIMITER</code> + <i>ivySessionId</i><br>
   * 
   * @param executionSessionCode The string to create the builder instance from.
   * @return the builder instance. Might be <code>null</code> if something was wrong with the argument.
   */
  public static ExecutionSessionCodeBuilder createInstance(
          String executionSessionCode) 
  {
    if (executionSessionCode == null) {
      return null;
    }
    
    // Each part is parsed on its own. If either parse yields null, the two-argument overload
    // returns null. For example, "abc-42" gives "abc" and 42, while "abc" without a delimiter
    // gives null.
    return createInstance(
            parseJSessionId(executionSessionCode),
            parseIvySessionId(executionSessionCode));
  }
  
  /**
   * Creates a class instance <code>ExecutionSessionCodeBuilder</code> from the two session ids.
   * 
   * @param jSessionId
   * @param ivySessionId
   * @return the builder instance. Might be <code>null</code> if something was wrong with the arguments.
   */
  public static ExecutionSessionCodeBuilder createInstance(
          String jSessionId,
          Integer ivySessionId) 
  {
    if ((ivySessionId == null) || (jSessionId == null)) {
      return null;
    }
    return new ExecutionSessionCodeBuilder(jSessionId, ivySessionId);
  }
  
  private ExecutionSessionCodeBuilder(
          String _jSessionId, 
          Integer _ivySessionId) 
  {
    super();
    
    jSessionId = _jSessionId;
    ivySessionId = _ivySessionId;
  }

  public String getjSessionId() {
    return jSessionId;
  }

  public Integer getIvySessionId() {
    return ivySessionId;
  } 
  
  /**
   * Builds a complete execution session code.
   * Append the <code>toString()</code> method result to the historic execution page
   * via the pattern:<i>http://localhost:8080/imc/req/page/</i>
   * 
   * @return The session code.
   */
  public String build() {
    // The capacity of 45 is only a sizing hint; longer codes simply grow the builder.
    StringBuilder stringBuilder = new StringBuilder(45);
    addCode(stringBuilder);
    return stringBuilder.toString();
  }
  
  /**
   * Builds a parameter string for a execution page URL ready for appending to an url.
   * 
   * @param stringBuilder The string builder to append the parameter to. Always use a chain like:
   *        <code>
   *          StringExecutionSessionCodeBuilder instance = ... 
   *          StringBuilder url = ...
   *          ...
   *          instance.appendUrlParameter(url);
   *          url.append('?' or '&' and parameterString);
   *        </code>
   *        For initial url use '?' infront of the parameter, append additional parameters via '&' infront.
   * @return the content of the passed StringBuilder after appending the parameter.
   */
  public String appendUrlParameter(StringBuilder stringBuilder) {
    stringBuilder.append(ReservedRequestParameter.PAGE_ARCHIVE_EXECUTION_SESSION.getParameter());
    stringBuilder.append('=');
    addCode(stringBuilder);
    return stringBuilder.toString();
  }
  
  /**
   * Writes jSessionId, '-', ivySessionId, so "abc" and 42 become "abc-42". Parsing splits at the
   * first '-', so only a jSessionId without '-' reads back unchanged.
   */
  private void addCode(StringBuilder stringBuilder) {
    stringBuilder.append(jSessionId);
    stringBuilder.append(SESSION_ID_DELIMITER);    
    stringBuilder.append(ivySessionId);
  }
  
  private static String parseJSessionId(String requestSessionCode)
  {
    int separatorIndex = requestSessionCode.indexOf(SESSION_ID_DELIMITER);
    if(separatorIndex < 0)
    {
      return null;
    }      
    return requestSessionCode.substring(0, separatorIndex);
  }
  
  private static Integer parseIvySessionId(String requestSessionCode)
  {
    int separatorIndex = requestSessionCode.indexOf(SESSION_ID_DELIMITER);
    // The check requires a non-empty jSessionId part, so "-42" yields null here even though
    // parseJSessionId returns "" for it.
    if(separatorIndex > 0)
    {
      try {
        // Everything after the first delimiter must parse as an int. "abc-" and "abc-4-2" both end
        // up as null.
        return Integer.parseInt(requestSessionCode.substring(separatorIndex+1));
      } catch (NumberFormatException ex) {}      
    }
    return null;
  }
}
