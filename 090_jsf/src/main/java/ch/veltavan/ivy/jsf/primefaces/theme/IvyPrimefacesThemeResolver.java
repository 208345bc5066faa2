/*
 * Works out the PrimeFaces theme name for the current request. A session attribute comes first. If
 * there is none, the application's configured property is used, unless it is blank or the
 * server-default marker. If neither applies, the caller's default is returned. Theme reads and
 * writes, and the property registration, run inside the security manager's executeAsSystem2.
 * Building an instance registers an application configuration property once, guarded by a static
 * flag. Its allowed values are the marker followed by all themes from getThemes. getThemes joins
 * themes from a web.xml init parameter with fixed Ivy and PrimeFaces lists.
 */
package ch.veltavan.ivy.jsf.primefaces.theme;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.system.UserInterfaceFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.faces.bean.ApplicationScoped;
import javax.faces.bean.ManagedBean;
import javax.faces.context.FacesContext;

import org.apache.commons.lang3.StringUtils;

/**
 * Primefaces theme resolver for Ivy PIs. Resolves themes based on following
 * rules:
 * <ul>
 * <li>Theme is first resolved from session</li>
 * <li>If there is no session theme, theme is resolved from application. Theme
 * is specified in JSF application properties dialog</li>
 * <li>If application specifies "Server default" theme, the theme definded as
 * parameter in getTheme method is used</li>
 * </ul>
 */
@ApplicationScoped
@ManagedBean(name = "ivyPrimefacesThemeResolver")
@PublicAPI
public class IvyPrimefacesThemeResolver
{

  /**
   * This marker is the default value of the registered property and is the first enumeration
   * entry. When read back from the configuration, it counts as "no theme set".
   */
  private final static String SERVER_DEFAULT = "<Server default>";

  private final static String[] EMPTY_STRING_ARRAY = new String[0];
  private static final String PRIMEFACES_CUSTOMER_THEMES_WEB_XML_ATTRIBUTE_NAME = "primefaces.customer.themes";
  private static final String SESSION_ATTRIBUTE_NAME = "jsf.primefaces.theme";
  /**
   * The session attribute and the application configuration property share this key.
   */
  static final String APPLICATION_ATTRIBUTE_NAME = SESSION_ATTRIBUTE_NAME;

  private static final List<String> IVY_THEMES = Arrays.asList("ivy", "modena-ivy");
  private final static List<String> PRIMEFACES_STANDARD_THEMES = Arrays.asList("afterdark", "afternoon", "afterwork",
          "aristo", "black-tie", "blitzer", "bluesky",
          "bootstrap", "casablanca", "cupertino", "cruze",
          "dark-hive", "delta", "dot-luv", "eggplant",
          "excite-bike", "flick", "glass-x", "home", "hot-sneaks",
          "humanity", "le-frog", "midnight", "mint-choc", "overcast",
          "pepper-grinder", "redmond", "rocket", "sam", "smoothness",
          "south-street", "start", "sunny", "swanky-purse",
          "trontastic", "ui-darkness", "ui-lightness", "vader");

  private final static List<String> PRIMEFACES_ADDITIONAL_THEMES = Arrays.asList("modena");

  /**
   * This flag and the lock are static, so registration happens for the first instance only. Lists
   * built by later instances are ignored.
   */
  private static boolean isApplicationConfigurationPropertyRegistered = false;
  private static Object lock = new Object();
  
  private List<String> customerThemes;
  /**
   * Holds the default from the most recent getTheme call and is shared by every caller of this
   * application-scoped bean. It stays null until getTheme has run.
   */
  private String currentDefaultTheme;
  
  public IvyPrimefacesThemeResolver()
  {
    // This needs a current FacesContext, because getThemes reads the customer themes init
    // parameter through it.
    registerApplicationConfigurationProperty();
  }

  /**
   * Sets session theme to the given theme name
   *
   * @param theme theme name to set to
   */
  @PublicAPI
  public void setSessionTheme(String theme)
  {
    executeAsSystem(() -> setSessionThemeAsSystem(theme));
  }


  /**
   * Gets current session theme
   *
   * @return current session theme
   */
  @PublicAPI
  public String getSessionTheme()
  {
    // This does not return only the session value: without a session theme it falls back to the
    // application theme, then to the remembered default.
    return getTheme(currentDefaultTheme);
  }

  /**
   * Gets current theme
   *
   * @param defaultTheme theme used if neither session nor application specify one
   * @return current theme
   */
  @PublicAPI
  public String getTheme(String defaultTheme)
  {
    return executeAsSystem(() -> getThemeAsSystem(defaultTheme));
  }

  @PublicAPI
  public List<String> getThemes()
  {
    // The order is customer, Ivy, additional, then standard themes. Duplicates are kept, and 128
    // is only the initial capacity.
    List<String> themes = new ArrayList<>(128);
    themes.addAll(getCustomerThemes());
    themes.addAll(getIvyThemes());
    themes.addAll(getPrimefacesAdditionalThemes());
    themes.addAll(getPrimefacesStandardThemes());
    return themes;
  }

  @PublicAPI
  public List<String> getCustomerThemes()
  {
    // The cache is set only when the parameter is non-blank, so a blank parameter is read again on
    // every call.
    if (customerThemes == null)
    {
      String primefacesCustomerThemes = FacesContext.getCurrentInstance().getExternalContext()
              .getInitParameter(PRIMEFACES_CUSTOMER_THEMES_WEB_XML_ATTRIBUTE_NAME);
      if (StringUtils.isBlank(primefacesCustomerThemes))
      {
        return Collections.emptyList();
      }
      // StringUtils.split merges adjacent commas and does not trim, so "a,,b" gives [a, b] while
      // "a, b" keeps the space in " b".
      customerThemes = Arrays.asList(StringUtils.split(primefacesCustomerThemes, ","));
    }
    return customerThemes;
  }

  @PublicAPI
  public List<String> getIvyThemes()
  {
    return IVY_THEMES;
  }

  @PublicAPI
  public List<String> getPrimefacesAdditionalThemes()
  {
    return PRIMEFACES_ADDITIONAL_THEMES;
  }

  public List<String> getPrimefacesStandardThemes()
  {
    return PRIMEFACES_STANDARD_THEMES;
  }

  private void setSessionThemeAsSystem(String theme)
  {
    IProcessModelVersionRequest request = getRequest();
    // Outside a process model version request, the call stores nothing and returns silently.
    if (request == null)
    {
      return;
    }
    ISession session = request.getSession();
    // A null or blank theme removes the attribute, so later lookups fall through to the
    // application setting.
    if (StringUtils.isNotBlank(theme))
    {
      session.setAttribute(SESSION_ATTRIBUTE_NAME, theme);
    } else
    {
      session.removeAttribute(SESSION_ATTRIBUTE_NAME);
    }
  }

  private String getThemeAsSystem(String defaultTheme)
  {
    // The default is remembered before the request check, so it is updated even when no request is
    // available.
    currentDefaultTheme = defaultTheme;
    IProcessModelVersionRequest request = getRequest();
    if (request == null)
    {
      return defaultTheme;
    }
    String theme = getTheme(request);
    if (theme == null)
    {
      return defaultTheme;
    }
    return theme;
  }

  private String getTheme(IProcessModelVersionRequest request)
  {
    String theme = getThemeFromSession(request);
    if (theme != null)
    {
      return theme;
    }
    theme = getThemeFromApplication(request);
    if (theme != null)
    {
      return theme;
    }
    return null;
  }

  private String getThemeFromSession(IProcessModelVersionRequest request)
  {
    // Any non-null attribute value is turned into a String with toString.
    Object theme = request.getSession().getAttribute(SESSION_ATTRIBUTE_NAME);
    if (theme == null)
    {
      return null;
    }
    return theme.toString();
  }

  private String getThemeFromApplication(IProcessModelVersionRequest request)
  {
    // the application's setting, from its configuration
    String theme = ApplicationRepository.instance().findById(request.getApplication().getId())
            .flatMap(app -> app.config().get().get(APPLICATION_ATTRIBUTE_NAME))
            .orElse(null);
    // A missing application or property ends the Optional chain as null, which is handled like
    // blank. A configured "<Server default>" also returns null, so the caller's default wins.
    if (StringUtils.isBlank(theme) || SERVER_DEFAULT.equals(theme))
    {
      return null;
    }
    return theme;
  }

  private IProcessModelVersionRequest getRequest()
  {
    // A null request fails the instanceof test and gives null, like any other request type.
    IRequest request = MetaData.getRequest();
    if (request instanceof IProcessModelVersionRequest)
    {
      return (IProcessModelVersionRequest) request;
    }
    return null;
  }

  private void registerApplicationConfigurationProperty()
  {
    executeAsSystem(() -> {
      List<String> availableThemes = new ArrayList<>();
      // The marker goes first so it heads the enumeration offered for the property.
      availableThemes.add(SERVER_DEFAULT);
      availableThemes.addAll(getThemes());
      registerApplicationConfigurationProperty(availableThemes);
    });
  }

  private static void registerApplicationConfigurationProperty(List<String> availableThemes)
  {
    synchronized (lock)
    {
      // Checking the flag inside the lock keeps concurrent constructors from registering twice.
      if (!isApplicationConfigurationPropertyRegistered)
      {
        IApplicationConfigurationManager manager = DiCore.getGlobalInjector().getInstance(IApplicationConfigurationManager.class);

        manager.registerApplicationConfigurationProperty(
                APPLICATION_ATTRIBUTE_NAME,
                SERVER_DEFAULT,
                UserInterfaceFormat.ENUMERATION,
                "jsfTheme",
                availableThemes.toArray(EMPTY_STRING_ARRAY));
        isApplicationConfigurationPropertyRegistered = true;
      }
    }
  }
  
  private void executeAsSystem(Runnable code)
  {
    // The Runnable is wrapped as a Callable returning null, so both overloads share one path.
    executeAsSystem(() -> {
      code.run();
      return null;
    });
  }
  
  private <T> T executeAsSystem(Callable<T> code)
  {
    ISecurityManager securityManager = DiCore.getGlobalInjector().getInstance(ISecurityManager.class);
    // The security manager is fetched from the global injector on every call rather than held in a
    // field.
    return securityManager.executeAsSystem2(code);
  }
}
