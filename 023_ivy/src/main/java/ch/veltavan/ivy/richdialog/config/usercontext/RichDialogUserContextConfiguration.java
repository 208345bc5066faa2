package ch.veltavan.ivy.richdialog.config.usercontext;

import ch.veltavan.anything.Anything;

import org.apache.commons.lang.StringUtils;

/**
 * The mode and name are kept in the Anything. The expanded name is kept only in a field, so
 * getAnyhting and the Anything constructor neither carry nor restore it.
 */
public class RichDialogUserContextConfiguration
{
  private static String ANYTHINGKEY_CONTEXT_MODE = "context-mode";
  private static String ANYTHINGKEY_CONTEXT_NAME = "context-name";
  private Anything fAnything;
  private String fExpandedContextName;


  
  /**
   * Creates an instance of this class based on a serialized anything.
   * @param serializedUiStateConfiguration the serialized configuration
   */
  public RichDialogUserContextConfiguration(String serializedUiStateConfiguration)
  {
    this(Anything.read(serializedUiStateConfiguration));
  }

  public RichDialogUserContextConfiguration(Anything anything)
  {
    if (anything == null)
    {
      fAnything = new Anything();
    }
    else
    {
      // Copied so that later changes on either side do not affect the other.
      fAnything = Anything.copy(anything);
    }
  }

  public RichDialogUserContextMode getMode()
  {
    String contextMode = fAnything.safeGet(ANYTHINGKEY_CONTEXT_MODE).asString(null);
    if (!StringUtils.isEmpty(contextMode))
    {
      // valueOf throws IllegalArgumentException when the stored text is not exactly a constant
      // name.
      return RichDialogUserContextMode.valueOf(contextMode);
    }
    // With assertions disabled, a missing mode reads as STANDALONE.
    assert false: "context mode must be defined for EACH configuration";
    return RichDialogUserContextMode.STANDALONE;
  }

  public void setMode(RichDialogUserContextMode mode)
  {
    // Stores the constant name, the form getMode reads back. A null mode throws
    // NullPointerException.
    fAnything.put(ANYTHINGKEY_CONTEXT_MODE, mode.name());
  }
  
  /**
   * The name of the expected context
   * @return the context name, or null if none is set
   */
  public String getContextName()
  {
    String contextName = fAnything.safeGet(ANYTHINGKEY_CONTEXT_NAME).asString(null);
    // An empty stored value reads as null, matching setContextName, which removes the key on empty
    // input.
    if (StringUtils.isEmpty(contextName))
    {
      return null;
    }
    return contextName;
  }
  
  /**
   * sets the name of the expected context.
   * @param contextName (null or empty == remove value)
   */
  public void setContextName(String contextName)
  {
    if (StringUtils.isEmpty(contextName))
    {
      fAnything.remove(ANYTHINGKEY_CONTEXT_NAME);
    }
    else
    {
      fAnything.put(ANYTHINGKEY_CONTEXT_NAME, contextName);
    }
  }

  /**
   * Sets the expanded name of the expected context
   * @param expandedContextName the expanded context name
   */
  public void setExpandedContextName(String expandedContextName)
  {
    fExpandedContextName = expandedContextName;
  }
  
  /**
   * Gets the expanded name of the expected context.
   * @return the expanded context name, or null if none is set
   */
  public String getExpandedContextName()
  {
    // Empty and null are both reported as null.
    if (StringUtils.isEmpty(fExpandedContextName))
    {
      return null;
    }
    return fExpandedContextName;
  }
  
  /**
   * @return a copy of the underlying anything-structure (avoiding unsynchronized modifications)
   */
  public Anything getAnyhting()
  {
    // Returns a copy, so the caller cannot change this configuration through it.
    return Anything.copy(fAnything);
  }

  /**
   * defines the default configuration for the embedded mode
   * @return a new configuration in embedded mode
   */
  public static RichDialogUserContextConfiguration createDefaultEmbeddedConfiguration()
  {
    RichDialogUserContextConfiguration defaultConfig = new RichDialogUserContextConfiguration(new Anything());
    defaultConfig.setMode(RichDialogUserContextMode.EMBEDDED);
    return defaultConfig;
  }

  /**
   * defines the default configuration for rd-calls
   * @return a new configuration in standalone mode
   */
  public static RichDialogUserContextConfiguration createDefaultRdCallConfiguration()
  {
    RichDialogUserContextConfiguration defaultConfig = new RichDialogUserContextConfiguration(new Anything());
    defaultConfig.setMode(RichDialogUserContextMode.STANDALONE);
    return defaultConfig;
  }

}
