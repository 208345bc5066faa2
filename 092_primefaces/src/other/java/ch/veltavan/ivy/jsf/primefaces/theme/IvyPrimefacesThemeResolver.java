package ch.veltavan.ivy.jsf.primefaces.theme;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.exec.Sudo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

import javax.faces.bean.ApplicationScoped;
import javax.faces.bean.ManagedBean;
import javax.faces.component.UIViewRoot;
import javax.faces.component.html.HtmlHead;
import javax.faces.context.FacesContext;

import org.apache.commons.lang3.StringUtils;

/**
 * One instance serves the whole application, so customerThemes and currentDefaultTheme are shared
 * by all sessions and requests.
 */
@Deprecated
@ApplicationScoped
@ManagedBean(name = "ivyPrimefacesThemeResolver")
@PublicAPI
public class IvyPrimefacesThemeResolver
{
  private static final String PRIMEFACES_CUSTOMER_THEMES_WEB_XML_ATTRIBUTE_NAME = "primefaces.customer.themes"; //$NON-NLS-1$
  /**
   * These keys differ only in the case of the first letter. One is a session attribute, the other
   * an application configuration key.
   */
  private static final String SESSION_ATTRIBUTE_NAME = "jsf.primefaces.theme"; // NOSONAR Typing does not matter
  public static final String APPLICATION_ATTRIBUTE_NAME = "Jsf.primefaces.theme"; // NOSONAR Typing does not matter

  private static final List<String> IVY_THEMES = List.of("freya-ivy-light", "freya-ivy-dark", "serenity-ivy");

  private static final List<String> PRIMEFACES_STANDARD_THEMES = List.of("vela", "saga", "arya");
  private static final List<String> PRIMEFACES_ADDITIONAL_THEMES = List.of( //
          "serenity-amber", "serenity-blue", "serenity-bluegrey", "serenity-brown", //
          "serenity-cyan", "serenity-deeporange", "serenity-deeppurple", "serenity-green", //
          "serenity-grey", "serenity-indigo", "serenity-lightblue", "serenity-lightgreen", //
          "serenity-lime", "serenity-orange", "serenity-pink", "serenity-purple", //
          "serenity-teal", "serenity-yellow");

  private static final List<String> DEPRECATED_THEMES = List.of("luna-amber", "luna-blue", "luna-green", "luna-pink", "nova-colored", "nova-dark", "nova-light");

  private List<String> customerThemes;
  private String currentDefaultTheme;

  /**
   * Allows you to override the default PrimeFaces theme
   *
   * @param theme theme name stored on the session; a blank value removes the session theme
   */
  @PublicAPI
  public void setSessionTheme(String theme)
  {
    // The session attribute is written under the system identity via Sudo.
    executeAsSystem(() -> setSessionThemeAsSystem(theme));
  }

  /**
   * Theme set by {@link IvyPrimefacesThemeResolver#setSessionTheme(String theme)}
   *
   * @return theme, behaves like {@link IvyPrimefacesThemeResolver#getTheme(String)} with the last used default theme
   */
  @PublicAPI
  public String getSessionTheme()
  {
    // Uses the default passed to the most recent getTheme call by any caller. Before any such call
    // it is null, so the result can be null.
    return getTheme(currentDefaultTheme);
  }

  /**
   * Gets the effective theme that should be used.
   * <ol>
   * <li>Checks the head of the view-root for a theme, if not found...</li>
   * <li>Checks session-attribute, set by setSessionTheme(theme), if not found...</li>
   * <li>Checks application configuration {@code Jsf.primefaces.theme}, if not found...</li>
   * <li>gets the theme passed as parameter (defaultTheme)</li>
   * </ol>
   *
   * @param defaultTheme the theme which should be used when no other theme was found
   * @return effective theme that could be used
   */
  @PublicAPI
  public String getTheme(String defaultTheme)
  {
    return executeAsSystem(() -> getThemeAsSystem(defaultTheme));
  }

  /**
   *
   * @return all themes: customer, ivy, additional, standard and deprecated themes together in one List
   */
  @PublicAPI
  public List<String> getThemes()
  {
    // The order is customer, ivy, additional, standard, then deprecated themes. Duplicates across
    // groups are kept, and 128 is only the initial capacity.
    List<String> themes = new ArrayList<>(128);

    themes.addAll(getCustomerThemes());
    themes.addAll(getIvyThemes());
    themes.addAll(getPrimefacesAdditionalThemes());
    themes.addAll(getPrimefacesStandardThemes());
    themes.addAll(getDeprecatedThemes());

    return themes;
  }

  /**
   * @return from web.xml-element: primefaces.customer.themes (themes must be separated by comma)
   */
  @PublicAPI
  public List<String> getCustomerThemes()
  {
    // Only a non-blank parameter is cached. A blank one is re-read on every call.
    if (customerThemes == null)
    {
      var primefacesCustomerThemes = FacesContext.getCurrentInstance().getExternalContext().getInitParameter(PRIMEFACES_CUSTOMER_THEMES_WEB_XML_ATTRIBUTE_NAME);
      if (StringUtils.isBlank(primefacesCustomerThemes))
      {
        return Collections.emptyList();
      }

      // Splitting drops empty entries but not spaces: "a, b" gives "a" and " b". The list is
      // fixed-size, so adding to it throws.
      customerThemes = Arrays.asList(StringUtils.split(primefacesCustomerThemes, ","));
    }

    return customerThemes;
  }

  /**
   * @return available ivy themes
   */
  @PublicAPI
  public List<String> getIvyThemes()
  {
    return IVY_THEMES;
  }

  /**
   * @return all additional PrimeFaces themes
   */
  @PublicAPI
  public List<String> getPrimefacesAdditionalThemes()
  {
    return PRIMEFACES_ADDITIONAL_THEMES;
  }

  /**
   * @return standard PrimeFaces themes
   */
  public List<String> getPrimefacesStandardThemes()
  {
    return PRIMEFACES_STANDARD_THEMES;
  }

  /**
   * @return deprecated themes
   */
  public List<String> getDeprecatedThemes()
  {
    return DEPRECATED_THEMES;
  }

  private static void setSessionThemeAsSystem(String theme)
  {
    var session = ISession.current();
    if (session == null)
    {
      return;
    }
    // A blank theme removes the attribute, so lookup falls through to the application
    // configuration.
    if (StringUtils.isNotBlank(theme))
    {
      session.setAttribute(SESSION_ATTRIBUTE_NAME, theme);
    }
    else
    {
      session.removeAttribute(SESSION_ATTRIBUTE_NAME);
    }
  }

  private String getThemeAsSystem(String defaultTheme)
  {
    // Stored before the lookup so that getSessionTheme can repeat it with the same default.
    currentDefaultTheme = defaultTheme;
    // The precedence is head attribute, session attribute, application configuration, then the
    // default. Each later source is queried only if the earlier ones are empty.
    return getThemeFromHead()
            .orElseGet(() -> getThemeFromSession()
                    .orElseGet(() -> getThemeFromApplication()
                            .orElse(defaultTheme)));
  }

  private static Optional<String> getThemeFromHead()
  {
    return Optional.ofNullable(FacesContext.getCurrentInstance())
            .map(FacesContext::getViewRoot)
            .flatMap(IvyPrimefacesThemeResolver::getThemeFromViewRoot);
  }

  private static Optional<String> getThemeFromViewRoot(UIViewRoot viewRoot)
  {
    // Only one HtmlHead child is inspected. A head without a "primefaces.THEME" attribute yields
    // empty.
    return viewRoot
            .getChildren()
            .stream()
            .filter(HtmlHead.class::isInstance)
            .findAny()
            .map(htmlHead -> htmlHead.getAttributes().get("primefaces.THEME"))
            .map(Object::toString);
  }

  private static Optional<String> getThemeFromSession()
  {
    return Optional.ofNullable(ISession.current())
            .map(session -> session.getAttribute(SESSION_ATTRIBUTE_NAME))
            .map(Object::toString);
  }

  private static Optional<String> getThemeFromApplication()
  {
    var application = (IApplicationInternal) IApplication.current();
    if (application == null)
    {
      return Optional.empty();
    }
    // A blank configured value is treated as unset.
    var theme = application.getConfiguration().getOrDefault(APPLICATION_ATTRIBUTE_NAME);
    if (StringUtils.isBlank(theme))
    {
      return Optional.empty();
    }
    return Optional.of(theme);
  }

  private static void executeAsSystem(Runnable code)
  {
    Sudo.run(code::run);
  }

  /**
   * A lambda that returns a value resolves to this overload. Void lambdas resolve to the Runnable
   * overload, which runs through Sudo.
   */
  private static <T> T executeAsSystem(Callable<T> code)
  {
    ISecurityManager securityManager = DiCore.getGlobalInjector().getInstance(ISecurityManager.class);
    return securityManager.executeAsSystem2(code); // NOSONAR Ignore this warning
  }

}
