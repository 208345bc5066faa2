package ch.veltavan.ivy.bpm.engine.client.internal;

import ch.veltavan.ivy.security.ISession;

/**
 * Common aspects for the entry of any BPM request for user-dialogs, ProcessStart,
 * ...
 * are configuration for user and http 
 */
public class CommonBpmRequest
{
  /**
   * Final, so one settings object lives as long as the request. Change it through enable(),
   * disable() and post().
   */
  public final Http http = new Http();

  /**
   * session of the request - can be <code>null</code>, then an anonymous user is
   * used
   */
  public ISession session;
  
  public static final class Http
  {
    /**
     * is the request over http or directly on the ivy-engine.
     * Default is <code>true</code>
     */
    public boolean enable = true;
    /**
     * Defaults to GET. post() switches to POST, and nothing here switches it back.
     */
    public String method = "GET";
        
    public void enable()
    {
      enable = true;
    }
    
    public void disable()
    {
      enable = false;
    }
    
    public void post()
    {
      method = "POST";
    }
  }
}
