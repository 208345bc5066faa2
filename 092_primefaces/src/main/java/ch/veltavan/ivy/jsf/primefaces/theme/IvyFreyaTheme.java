/*
 * Session-scoped bean that derives the Freya theme name, layout stylesheet and logo from a light
 * or dark mode stored as a session attribute. The constructor seeds the mode from a request
 * cookie. Every getter reads the session again, falling back to light when there is no session or
 * the stored value is not recognized. With "dark", the theme is "freya-ivy-dark", the layout is
 * "css/layout-ivy-dark.css" and the logo is "logo_light".
 */
package ch.veltavan.ivy.jsf.primefaces.theme;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.ISession;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.context.FacesContext;
import javax.servlet.http.Cookie;

/**
 * Freya theme configuration for Ivy
 */
@SessionScoped
@ManagedBean(name = "ivyFreyaTheme")
@PublicAPI
public final class IvyFreyaTheme
{
  private static final String PRIMEFACES_THEME_MODE = "primefaces-theme-mode";
  private static final String DEFAULT_THEME = "freya-ivy-";
  private static final String DEFAULT_LIBRARY = "freya-layout";
  private static final String LAYOUT_CSS_BASE = "css/layout-ivy-";
  private static final String CSS_EXT = ".css";

  private enum ThemeMode
  {
    LIGHT("light", "logo"), DARK("dark", "logo_light");

    private final String mode;
    private final String logo;

    ThemeMode(String mode, String logo)
    {
      this.mode = mode;
      this.logo = logo;
    }

    /**
     * Matches the exact mode string and returns null for null or unknown input, which
     * getModeFromSession turns into LIGHT.
     */
    public static ThemeMode of(Object mode)
    {
      for (var theme : values())
      {
        if (theme.mode.equals(mode))
        {
          return theme;
        }
      }
      return null;
    }
  }

  public IvyFreyaTheme()
  {
    // Initializes the session theme mode from the theme mode cookie, if present
    var cookieMap = FacesContext.getCurrentInstance().getExternalContext().getRequestCookieMap();
    var cookie = cookieMap.get(PRIMEFACES_THEME_MODE);
    if (cookie instanceof Cookie)
    {
      Cookie c = (Cookie) cookie;
      // The cookie value is stored as given; an unrecognized value later reads back as light.
      setMode(c.getValue());
    }
  }

  @PublicAPI
  public void setMode(String themeMode)
  {
    // Any string is stored without checking; with no current session the call has no effect.
    setModeOnSession(themeMode);
  }

  /**
   * @return "light" or "dark" theme mode
   */
  @PublicAPI
  public String getMode()
  {
    return getModeFromSession().mode;
  }

  @PublicAPI
  public String getTheme()
  {
    return DEFAULT_THEME + getModeFromSession().mode;
  }

  @PublicAPI
  public String getLayout()
  {
    return LAYOUT_CSS_BASE + getModeFromSession().mode + CSS_EXT;
  }

  @PublicAPI
  public String getLibrary()
  {
    return DEFAULT_LIBRARY;
  }

  @PublicAPI
  public String getLogo()
  {
    return getModeFromSession().logo;
  }

  /**
   * Toggle between light and dark mode
   */
  @PublicAPI
  public void toggleTheme()
  {
    // A missing or unknown stored mode counts as LIGHT, so the first toggle switches to dark.
    var mode = getModeFromSession() == ThemeMode.LIGHT ? //
            ThemeMode.DARK : //
            ThemeMode.LIGHT;
    setModeOnSession(mode.mode);
  }

  private static void setModeOnSession(String themeMode)
  {
    var session = ISession.current();
    if (session != null)
    {
      session.setAttribute(PRIMEFACES_THEME_MODE, themeMode);
    }
  }

  private static ThemeMode getModeFromSession()
  {
    var session = ISession.current();
    if (session != null)
    {
      var sessionMode = ThemeMode.of(session.getAttribute(PRIMEFACES_THEME_MODE));
      if (sessionMode != null)
      {
        return sessionMode;
      }
    }
    return ThemeMode.LIGHT;
  }

}
