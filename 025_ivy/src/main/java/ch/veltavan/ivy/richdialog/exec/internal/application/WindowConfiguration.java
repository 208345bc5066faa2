/*
 * Holds a window's title, applet page URI, size and flags in an Anything structure and applies
 * them to a rich-application window. It can be built from explicit values, from an existing
 * Anything, or from a serialized string, where a leading "#" marks the older properties format
 * that is converted key by key. Getters read the structure with fixed defaults, apply copies the
 * settings onto a window, and expandMacros rewrites the title and page URI once. A configuration
 * with nothing in it counts as undefined.
 */
package ch.veltavan.ivy.richdialog.exec.internal.application;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.macro.IStatefulMacroExpander;
import ch.veltavan.ivy.macro.MacroException;
import ch.veltavan.ivy.richdialog.exec.application.IWindowConfiguration;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.util.Dimension;

import java.nio.charset.Charset;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

public class WindowConfiguration implements IWindowConfiguration
{
  private final static Logger LOGGER = Logger.getClassLogger(WindowConfiguration.class);
  private static final String TITLE = "title";
  private static final String PAGE_URI = "page_uri";
  private static final String HEIGHT = "height";
  private static final String WIDTH = "width";
  private static final String CENTERED = "centered";
  private static final String RESIZABLE = "resizable";
  private static final String MAXIMIZED = "maximized";
  private static final String CLOSE_AFTER_LAST_RD = "close_after_last_rd";
  /**
   * Backing structure for all settings; keys absent from it fall back to the getters' defaults.
   */
  private Anything fAny;
  
  /**
   * marks that the macros were already expanded, so that expanding happens only once.
   */
  private boolean fIsExpanded = false;

  public WindowConfiguration()
  {
    initUndefined();
  }

  public WindowConfiguration(String title, String pageUri, Dimension size,
      boolean centered, boolean resizable, boolean maximized, boolean doCloseAfterLastRd)
  {
    // The result is always defined, since the four flags are stored even when title, pageUri and
    // size are null.
    initConfigInternal(title, pageUri, size, centered, resizable, maximized, doCloseAfterLastRd);
  }

  public WindowConfiguration(Anything windowConfig)
  {
    fAny = Anything.copy(windowConfig);
  }

  public WindowConfiguration(String serializedWindowConfig)
  {
    // Any string not starting with "#" is handed to Anything.read.
    if (serializedWindowConfig.startsWith("#"))
    {
      // this is a properties format
      String unescaped = serializedWindowConfig.replaceAll("\\\\\\\\", "\\\\");
      Properties properties = new Properties();
      try
      {
        // Parsed only after doubled backslashes have been collapsed to single ones.
        properties.load(IOUtils.toInputStream(unescaped, Charset.defaultCharset()));
      }
      catch (Throwable ex)
      {
        // Any failure while loading leaves the properties empty, so conversion falls back to an
        // undefined configuration.
        LOGGER.warn("Could not de-serialize old window config format", ex);
        properties.clear();
      }
      convertFromProperties(properties);
    }
    else
    {
      fAny = Anything.read(serializedWindowConfig);
    }
  }

  private void convertFromProperties(Properties properties)
  {
    // Empty properties or use_default=true give an undefined configuration. Example:
    // "#\nwidth=800\ncentered=yes" stores width 800 and centered false, since parseBoolean accepts
    // only "true", in any case.
    if (properties.size() > 0
            && !Boolean.parseBoolean(properties.getProperty("use_default")))
    {
      fAny = new Anything();
      for (String key : new String[]
      {
        TITLE, PAGE_URI
      })
      {
        String value = properties.getProperty(key);
        if (value != null)
        {
          fAny.put(key, value);
        }
      }
      for (String key : new String[]
      {
        WIDTH, HEIGHT
      })
      {
        String value = properties.getProperty(key);
        if (value != null)
        {
          // A non-numeric value throws NumberFormatException out of the constructor; it is not
          // caught here.
          fAny.put(key, Integer.parseInt(value));
        }
      }
      for (String key : new String[]
      {
        CENTERED, RESIZABLE, MAXIMIZED, CLOSE_AFTER_LAST_RD
      })
      {
        String value = properties.getProperty(key);
        if (value != null)
        {
          fAny.put(key, Boolean.parseBoolean(value));
        }
      }
    }
    else
    {
      initUndefined();
    }
  }

  private void initUndefined()
  {
    // Any is null
    fAny = new Anything();
  }

  private void initConfigInternal(String title, String pageUri, Dimension size,
          boolean centered, boolean resizable, boolean maximized, boolean doCloseAfterLastRd)
  {
    fAny = new Anything();
    if (title != null)
    {
      fAny.put(TITLE, title);
    }
    if (pageUri != null)
    {
      fAny.put(PAGE_URI, pageUri);
    }
    if (size != null)
    {
      fAny.put(WIDTH, size.getWidth());
      fAny.put(HEIGHT, size.getHeight());
    }
    fAny.put(CENTERED, centered);
    fAny.put(RESIZABLE, resizable);
    fAny.put(MAXIMIZED, maximized);
    fAny.put(CLOSE_AFTER_LAST_RD, doCloseAfterLastRd);
  }
  
  public void apply(IRichApplicationWindow window)
  {
    String title = getTitle();
    // A blank or whitespace-only title is replaced by the window's root id.
    if (title == null || title.trim().length() == 0)
    {
      title = window.getRootId();
    }
    window.setTitle(title);
    
    int h = getHeight();
    int w = getWidth();
    // A non-positive value means "use the packed size" for that dimension. Example: width 800 and
    // height 0 pack the window, then set it 800 wide with the packed height.
    if (h <= 0 && w <= 0)
    {
      window.pack();
    }
    else if (h <= 0)
    {
      window.pack();
      Dimension d = window.getSize();
      window.setSize(new Dimension(w, d.getHeight()));
    }
    else if (w <= 0)
    {
      window.pack();
      Dimension d = window.getSize();
      window.setSize(new Dimension(d.getWidth(), h));
    }
    else
    {
      window.setSize(new Dimension(w, h));
    }
    // Runs after sizing, so centering uses the final size.
    if (isCentered())
    {
      window.center();
    }
    window.setResizable(isResizable());
    // RichApplicationDialog's setExtendedState does nothing, so maximizing has no effect on
    // dialogs.
    if (isMaximized())
    {
      // maximized both horizontally and vertically
      window.setExtendedState(6);
    }
    // The dialog also ignores this call, while the frame stores the flag.
    window.markForCloseAfterLastRd(doCloseAfterLastRd());
  }

  @Override
  public boolean isUndefined()
  {
    // True for the default constructor and for properties that were empty or marked use_default.
    return fAny.isNull();
  }

  @Override
  public Anything toAnything()
  {
    // Returns the backing structure itself, so changes made through it show up in the getters.
    return fAny;
  }

  @Override
  public String getTitle()
  {
    return fAny.safeGet(TITLE).asString("");
  }

  @Override
  public String getAppletPageUri()
  {
    return fAny.safeGet(PAGE_URI).asString("");
  }

  @Override
  public int getWidth()
  {
    return fAny.safeGet(WIDTH).asInt(0);
  }

  @Override
  public int getHeight()
  {
    return fAny.safeGet(HEIGHT).asInt(0);
  }

  @Override
  public boolean isResizable()
  {
    // When the key is absent, resizing and centering default to true and maximizing to false.
    return fAny.safeGet(RESIZABLE).asBoolean(true);
  }

  @Override
  public boolean isCentered()
  {
    return fAny.safeGet(CENTERED).asBoolean(true);
  }

  @Override
  public boolean isMaximized()
  {
    return fAny.safeGet(MAXIMIZED).asBoolean(false);
  }

  @Override
  public boolean doCloseAfterLastRd()
  {
    return fAny.safeGet(CLOSE_AFTER_LAST_RD).asBoolean(true);
  }

  @Override
  public String toString()
  {
    return fAny.toStringPretty();
  }

  public void expandMacros(IStatefulMacroExpander macroExpander) throws MacroException
  {
    // Runs once per instance, so later calls, even with another expander, do nothing. Undefined
    // configurations are left untouched.
    if (fIsExpanded || isUndefined())
    {
      return;
    }
    String newTitle = macroExpander.expandMacros(getTitle());
    // Written even if the key was absent, so after expansion the title and page URI keys are
    // always present.
    fAny.put(TITLE, newTitle);
    String newPageUri = macroExpander.expandMacros(getAppletPageUri());
    fAny.put(PAGE_URI, newPageUri);
    fIsExpanded = true;
  }

}
