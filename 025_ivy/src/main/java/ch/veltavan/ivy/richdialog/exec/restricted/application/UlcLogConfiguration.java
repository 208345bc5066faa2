/*
 * Turns a log configuration Anything into a client-side ULC log level and an optional log file
 * name. The constructors do all the work once, in initInternal, and the getters only read the
 * three resulting fields. A plain string config is the level itself. A vector config can give
 * per-user levels under "user-specific", a "default" level and a "log-to-file" base name, into
 * which the user name, HTTP session id and application id are inserted before the extension.
 */
package ch.veltavan.ivy.richdialog.exec.restricted.application;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.log.Logger;

import com.solvozo.base.shared.logging.Level;
import com.solvozo.base.shared.logging.SimpleLogConfig;

public class UlcLogConfiguration
{
  private static final Logger LOGGER = Logger.getClassLogger(UlcLogConfiguration.class);
  private String fLogFile = null;
  private String fLogFileSuffix = null;
  private String fLogLevel = null;

  public UlcLogConfiguration(Anything logConfig, String applicationId)
  {
    initInternal(logConfig, applicationId);
  }

  public UlcLogConfiguration(Anything logConfig)
  {
    initInternal(logConfig, null);
  }

  private void initInternal(Anything logConfig, String applicationId)
  {
    // Handle old syntax where log-level was a String instead of a Vector
    if (logConfig.getType()==Anything.ValueType.STRING)
    {
      // Old syntax: the whole config is the level name, and WARNING is used if it has no value.
      fLogLevel = logConfig.asString("WARNING");
    }
    // Handle new syntax
    else if (logConfig.getType()==Anything.ValueType.VECTOR)
    {
      fLogLevel = null; // none found yet
      
      // backward compatibility... take old syntax in-place, if new syntax is not found
      if (logConfig.isDefined("log-level") && !logConfig.isDefined("default"))
      {
        // put writes into the caller's config, so the old keys stay readable under the new names
        // for the lookups below.
        logConfig.put("default", logConfig.safeGet("log-level"));
      }
      if (logConfig.isDefined("log-file") && !logConfig.isDefined("log-to-file"))
      {
        logConfig.put("log-to-file", logConfig.safeGet("log-file"));
      }
      
      boolean userSpecificLogging = false;
      
      // see if there is a user-specific logging  
      String username = null;
      if (logConfig.isDefined("user-specific"))
      {
        try
        {
          if (MetaData.getSession()!=null && !MetaData.getSession().isSessionUserUnknown())
          {
            username = MetaData.getSession().getSessionUserName();
          }
        }
        catch(PersistencyException ex)
        {
          LOGGER.warn("Could not access session user name, will use default log-level for clientside ULC.",ex);
        }
        
        if (username!=null)
        {
          // A user with no entry leaves fLogLevel null, so the default level is taken below and
          // the user name is not added to the file name.
          fLogLevel = logConfig.safeGet("user-specific").safeGet(username).asString(null);
          userSpecificLogging = fLogLevel!=null;
        }
      }
      
      if (fLogLevel==null)
      {
        fLogLevel = logConfig.safeGet("default").asString("WARNING"); // fallback is WARNING
      }
      
      // find the log-to-file setting and base name for log file
      Anything logToFile = logConfig.safeGet("log-to-file");
      if (!logToFile.isNull())
      {
        String logFile = logToFile.asString(null);
        if (logFile!=null)
        {
          // The name is split at its last dot, so "client.log" gives name "client" and ext ".log",
          // and "client" gives ext "". With user u1, session s1 and app a1 the result is
          // "client.user=u1.http=s1.app=a1.log".
          int cut = logFile.lastIndexOf('.');
          String ext = cut<0?"":logFile.substring(cut);
          String name = cut<0?logFile:logFile.substring(0, cut);
          
          // add user-specific info
          if (userSpecificLogging && username!=null)
          {
            name += ".user=" + username;
          }
          
          // add http-session id
          try
          {
            String sessionId = MetaData.getSession().getHttpSessionIdentifier();
            String suffix = ".http=" + sessionId;
            if (applicationId!=null)
            {
              suffix += ".app="+applicationId;
            }
            // Set only if the session id could be read; otherwise it stays null and the file name
            // has no session or application part.
            fLogFileSuffix = suffix;
          }
          catch (PersistencyException ex)
          {
            LOGGER.warn("Could not access http session id. Logfiles will not contain session id.",ex);
          }
          
          fLogFile = name+(fLogFileSuffix!=null?fLogFileSuffix:"")+ext;
        }
      }
    }
  }

  /**
   * True only for a vector config whose "log-to-file" value (or old "log-file") is a string.
   */
  public boolean isFileLoggingEnabled()
  {
    if (fLogFile!=null)
    {
      return true;
    }
    return false;
  }

  public String getLogFile()
  {
    return fLogFile;
  }
  
  public String getLogFileSuffix()
  {
    return fLogFileSuffix;
  }

  public Level getLogLevel()
  {
    try
    {
      // A name that Level.parse rejects is logged and replaced by
      // SimpleLogConfig.DEFAULT_LOG_LEVEL.
      return Level.parse(fLogLevel);
    }
    catch(IllegalArgumentException e)
    {
      LOGGER.warn("Invalid ULC log level ''{0}'', using ''{1}'' instead.", fLogLevel, SimpleLogConfig.DEFAULT_LOG_LEVEL);
    }
    return SimpleLogConfig.DEFAULT_LOG_LEVEL;
  }
  
  @Override
  public String toString()
  {
    return "LogLevel=" + fLogLevel + ", logToFile=" + (isFileLoggingEnabled() ? fLogFile  : "<log to console>" );
  }
}
