package ch.veltavan.ivy.config.desc;

import ch.veltavan.util.IvyBundle;

import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Description tree of a configuration class. This root node has knowledge about
 * the i18n support at creation time .
 */
public class ConfigDesc extends ConfigNode
{
  private static final long serialVersionUID = 5345845537184707266L;

  /** base name of the i18n resource bundle */
  private String resBundle = null;

  /**
   * i18n resource bundle cache per language, populated on first access of a
   * language to deliver resources for every inheriting subnode.
   */
  private Hashtable<Locale, IvyBundle> bundles = null;

  /** classloader to load translations essentially needed for plugins */
  private ClassLoader resBundleClassLoader;

  /**
   * Creates a new describing root node for a configuration class and a
   * i18n-capable property resource file.
   * 
   * @param resBundleBaseName an internationalization resource property file.
   */
  public ConfigDesc(String resBundleBaseName)
  {
    // Passes a null loader, so the class loader of ConfigDesc is used. The root gets no name or
    // description code.
    this(resBundleBaseName, null, null);
  }
  
  /**
   * Creates a new describing root node for a configuration class and a
   * i18n-capable property resource file accessable by the resClassLoader.
   * 
   * @param resBundleBaseName an internationalization resource property file.
   * @param resClassLoader to resolve i18n resource property file
   */
  public ConfigDesc(String resBundleBaseName, ClassLoader resClassLoader)
  {
    this(resBundleBaseName, resClassLoader, null, null);
  }

  /**
   * Creates a new describing root node for a configuration class and a
   * i18n-capable property resource file.
   * @param resBundleBaseName an internationalization resource property file.
   * @param nameCode a display name property key to resolve for i18n support or
   *          a non-i18n string
   * @param descrCode a display description property key to resolve for i18n
   *          support or a non-i18n string
   */
  public ConfigDesc(String resBundleBaseName, String nameCode, String descrCode)
  {
    this(resBundleBaseName, null, nameCode, descrCode);
  }

  /**
   * Creates a new describing root node for a configuration class and a
   * i18n-capable property resource file.
   * 
   * @param resBundleBaseName an internationalization resource property file.
   * @param resClassLoader to resolve i18n resource property file, the class
   *          loader of this class if {@code null}
   * @param nameCode a display name property key to resolve for i18n support or
   *          a non-i18n string
   * @param descrCode a display description property key to resolve for i18n
   *          support or a non-i18n string
   */
  public ConfigDesc(String resBundleBaseName, ClassLoader resClassLoader, String nameCode, String descrCode)
  {
    super(nameCode, descrCode);
    resBundle = resBundleBaseName;
    if (resClassLoader != null)
    {
      resBundleClassLoader = resClassLoader;
    }
    else
    {
      // This loader is used only when the caller supplies none. Bundles reachable only through
      // another loader are then not found, and every lookup falls back to its default value.
      resBundleClassLoader = ConfigDesc.class.getClassLoader();
    }
  }

  /**
   * Gets a i18n resource string using the reource manager
   * @see #getResource(String, Locale, String)
   * @param key a string property key resolved by the default division
   * @param lang to this language
   * @return i18n resource string
   */
  public String getResource(String key, Locale lang)
  {
    // The key doubles as the default. A name code that is no bundle key is therefore shown as
    // given.
    return getResource(key, lang, key);
  }
  
  /**
   * Gets a i18n resource string using the reource manager.
   * The string is resolved by its key only, no further replacements are
   * performed.
   * @param key a string property key resolved by the default division
   * @param lang to this language
   * @param defaultValue a default value, if resolving fails.
   * @return i18n resource string
   */
  public String getResource(String key, Locale lang, String defaultValue)
  {
    // The cache is created on first lookup, even when the lookup below returns early.
    if (bundles == null)
    {
      bundles = new Hashtable<Locale, IvyBundle>();
    }
    // A null language or a null or empty bundle base name yields the default without any bundle
    // access.
    if ((lang == null) || (resBundle == null) || (resBundle.length() <= 0))
    {
      return defaultValue;
    }
    // One bundle per locale is created on first request and reused afterwards. Entries are never
    // removed.
    IvyBundle res = bundles.get(lang);
    if (res == null)
    {
      res = new IvyBundle(resBundle, lang, resBundleClassLoader);
      bundles.put(lang, res);
    }
    try
    {
      return res.getStringOrException(key);
    }
    catch(MissingResourceException exception)
    {
      // A missing key returns the default instead of propagating the exception.
      return defaultValue;
    }
  }

  /**
   * Overrides super type method
   * 
   * @return always this
   * @see ConfigNode#getRoot()
   */
  @Override
  public ConfigDesc getRoot()
  {
    // The inherited constructor stores null as root for this node, so this override is what lets
    // display lookups on the root and its children reach a bundle.
    return this;
  }
  
  /**
   * Interface to query evaluatable string representation.
   * 
   * @return a prefix followed by the display name code of this node
   */
  @Override
  public String toString()
  {
    return "ConfigDesc: "+super.toString();
  }
}
