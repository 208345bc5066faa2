package ch.veltavan.ivy.application.internal;
import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.application.calendar.restricted.DefaultBusinessCalendar;
import ch.veltavan.ivy.application.internal.data.ApplicationData;
import ch.veltavan.ivy.application.internal.data.WebServiceEnvironmentData;
import ch.veltavan.ivy.application.internal.db.DbWebServiceEnvironmentData;
import ch.veltavan.ivy.application.internal.property.ApplicationCustomProperties;
import ch.veltavan.ivy.application.property.ICustomProperties;
import ch.veltavan.ivy.application.restricted.IDefaultWebService;
import ch.veltavan.ivy.application.restricted.IEnvironment;
import ch.veltavan.ivy.application.restricted.IWebService;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.security.IEMailNotificationSettings;
import ch.veltavan.ivy.security.ISecurityContextDataProvider;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.ivy.security.restricted.EMailNotificationSettingsFactory;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.IPermissionChecker;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheckAspect;
import ch.veltavan.ivy.system.IProperty;
import ch.veltavan.log.Logger;
import com.axonivy.jmx.MBean;
import java.util.List;
import java.util.Locale;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Application is persisted as ApplicationData. Its web-service, calendar, e-mail and
 * custom-property accessors each have a plain *_aroundBody method and a matching *$advice wrapper,
 * which applies the permission rule before running that body.
 */
@MBean(value="ivy Engine:type=Application,name=#{name}",
description="Provides information about an Application.")
public class Application extends PersistentClientObject<ApplicationData> implements IApplicationInternal,
        ISecurityContextDataProvider, IAuthorisable
{
  private static final Logger LOGGER;
  private PersistentClientObjectChildren<WebServiceEnvironmentData, IWebService, WebService> webServices;
  /**
   * Final, so customProperties returns this same instance on every call.
   */
  private final ApplicationCustomProperties customProperties;

  /*
   * Each *$advice method runs its body directly when the current execution context is already the
   * system session; otherwise it checks the permission rule and runs the body as system session.
   */
  private static final Object deleteWebService_aroundBody145$advice(Application application, String generationIdentifier,
          PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    // The session test below is an identity comparison: only the system session object itself
    // counts as already privileged. An equal but different session object would still go through
    // the rule check.
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      // The body runs against authorisable cast to Application; any other type fails here with
      // ClassCastException. Nothing was pushed on this path, so nothing is popped.
      deleteWebService_aroundBody144((Application) authorisable, generationIdentifier);
      // A void body has no result, so the advice returns null as its Object value.
      return null;
    }
    // The rule is checked before the push, so it is judged against the caller's own context rather
    // than the system session. The long signature string names the intercepted method.
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    // While the body runs, nested guarded calls see the system session and take the direct path
    // without checking again.
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      deleteWebService_aroundBody144((Application) authorisable, generationIdentifier);
      return null;
    } finally {
      // Popping in finally restores the caller's context even when the body throws. Without it the
      // thread would stay in the system session after this call.
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final IWebService findWebService_aroundBody146(Application application, String generationIdentifier)
  {
    // The lookup goes through the environment returned by getActualEnvironment for a null
    // argument, not through the webServices children directly.
    IEnvironment env = application.getActualEnvironment(null);
    return env.findWebService(generationIdentifier);
  }

  private static final Object findWebService_aroundBody147$advice(Application application, String generationIdentifier,
          PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      // The body's result is returned as Object; the woven call site casts it back to the declared
      // type.
      return findWebService_aroundBody146((Application) authorisable, generationIdentifier);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return findWebService_aroundBody146((Application) authorisable, generationIdentifier);
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final IDefaultWebService findDefaultWebService_aroundBody148(Application application,
          String generationIdentifier)
  {
    // The lookup runs inside application.execute, with the lambda receiving the transaction. Its
    // result is cast to IDefaultWebService.
    return (IDefaultWebService) application.execute(transaction -> application._lambda$20(generationIdentifier, transaction));
  }

  private static final Object findDefaultWebService_aroundBody149$advice(Application application,
          String generationIdentifier, PermissionCheckAspect aspectInstance, IAuthorisable authorisable,
          PermissionCheck permissionCheck, AroundClosure aroundClosure,
          JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return findDefaultWebService_aroundBody148((Application) authorisable, generationIdentifier);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return findDefaultWebService_aroundBody148((Application) authorisable, generationIdentifier);
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  /**
   * Returns a raw List of the entries whose environment column is null, as the filter below
   * selects them.
   */
  private static final List getDefaultWebServices_aroundBody150(Application application)
  {
    // default web services are the ones not bound to an environment
    return application.webServices.find().withFilter(DbWebServiceEnvironmentData.COLUMN_ENVIRONMENT_ID, null).all();
  }

  private static final Object getDefaultWebServices_aroundBody151$advice(Application application,
          PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getDefaultWebServices_aroundBody150((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getDefaultWebServices_aroundBody150((Application) authorisable);
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final List getWebServices_aroundBody152(Application application)
  {
    // Like findWebService, this lists services of the environment from getActualEnvironment(null).
    IEnvironment env = application.getActualEnvironment(null);
    return env.getWebServices();
  }

  private static final Object getWebServices_aroundBody153$advice(Application application,
          PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getWebServices_aroundBody152((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getWebServices_aroundBody152((Application) authorisable);
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  /**
   * The body is empty: the only effect of calling checkReadPermission is the rule applied by its
   * advice, so it serves as a pure guard. Inside the system session it does nothing at all.
   */
  private static final void checkReadPermission_aroundBody154(Application application) {}

  private static final Object checkReadPermission_aroundBody155$advice(Application application,
          PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      checkReadPermission_aroundBody154((Application) authorisable);
      return null;
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      checkReadPermission_aroundBody154((Application) authorisable);
      return null;
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  /**
   * Empty body as well; its advice's rule check is the whole effect.
   */
  private static final void checkProcessModelVersionReadAllPermission_aroundBody156(Application application) {}

  private static final Object checkProcessModelVersionReadAllPermission_aroundBody157$advice(Application application,
          PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      checkProcessModelVersionReadAllPermission_aroundBody156((Application) authorisable);
      return null;
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      checkProcessModelVersionReadAllPermission_aroundBody156((Application) authorisable);
      return null;
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final IEMailNotificationSettings getDefaultEMailNotifcationSettings_aroundBody158(Application application)
  {
    // The key must match the stored property name exactly as written here. Changing its spelling
    // would read a different, likely unset, property.
    IProperty defaultEmailSettingsProperty = application.getConfigurationProperty("defaultEMailNotificationSetttings");
    // toInt gives -1 for a null or non-numeric value. For example "42" yields 42, while "" and "x"
    // yield -1; that -1 is what the factory then receives.
    Integer memento = NumberUtils.toInt(defaultEmailSettingsProperty.getValue(), -1);
    return EMailNotificationSettingsFactory.createApplicationSettings(memento);
  }

  private static final Object getDefaultEMailNotifcationSettings_aroundBody159$advice(Application application,
          PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getDefaultEMailNotifcationSettings_aroundBody158((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getDefaultEMailNotifcationSettings_aroundBody158((Application) authorisable);
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final Locale getDefaultEMailLanguage_aroundBody160(Application application)
  {
    // The key is used exactly as written and must match the stored property name.
    IProperty defaultEmailSettingsProperty = application.getConfigurationProperty("defaultEMailLanguageSetttings");
    String language = defaultEmailSettingsProperty.getValue();
    // A null, empty or whitespace-only value skips parsing and logs nothing, going straight to the
    // English fallback.
    if (StringUtils.isNotBlank(language)) {
      // For example "de_CH#x" is cut to "de_CH" and parsed as that locale, and "fr" with no '#' is
      // used whole. A malformed string such as "english" makes toLocale throw, which is caught
      // below.
      try {
        // only the part before '#' is the locale
        return LocaleUtils.toLocale(StringUtils.substringBefore(language, "#"));
      } catch (Exception ex) {
        // Any exception from parsing is caught and only logged as a warning, so a bad property
        // never fails the caller.
        LOGGER.warn("Could not parse default email language form application property.", ex);
      }
    }
    // English is returned both for a blank value and for one that could not be parsed.
    return Locale.ENGLISH;
  }

  private static final Object getDefaultEMailLanguage_aroundBody161$advice(Application application,
          PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getDefaultEMailLanguage_aroundBody160((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getDefaultEMailLanguage_aroundBody160((Application) authorisable);
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final ILibrary findLibrary_aroundBody162(Application application, String requiredLibraryId,
          QualifiedVersion minVersion, QualifiedVersion maxVersion)
  {
    // Runs inside application.execute with the transaction. The id and both version bounds are
    // passed to the lambda unchanged, and the result is cast to ILibrary.
    return (ILibrary) application.execute(transaction -> application._lambda$21(requiredLibraryId, minVersion, maxVersion,
            transaction));
  }

  private static final Object findLibrary_aroundBody163$advice(Application application, String requiredLibraryId,
          QualifiedVersion minVersion, QualifiedVersion maxVersion, PermissionCheckAspect aspectInstance,
          IAuthorisable authorisable, PermissionCheck permissionCheck, AroundClosure aroundClosure,
          JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return findLibrary_aroundBody162((Application) authorisable, requiredLibraryId, minVersion, maxVersion);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return findLibrary_aroundBody162((Application) authorisable, requiredLibraryId, minVersion, maxVersion);
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final IDefaultBusinessCalendar getBusinessCalendar_aroundBody164(Application application)
  {
    // The id is a boxed Long and may be null; it is passed on as is. A new calendar object is
    // built on each call from the current data.
    Long businessCalendarId = ((ApplicationData) application.getData()).getBusinessCalendarId();
    return new DefaultBusinessCalendar(application.getBusinessCalendarSettings(), businessCalendarId);
  }

  private static final Object getBusinessCalendar_aroundBody165$advice(Application application,
          PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getBusinessCalendar_aroundBody164((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getBusinessCalendar_aroundBody164((Application) authorisable);
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final void setBusinessCalendar_aroundBody166(Application application, IBusinessCalendar calendar)
  {
    // The id is resolved from the settings before the data manipulator starts, so that lookup is
    // not part of the data change.
    Long calendarId = application.getBusinessCalendarSettings().getBusinessCalendarId(calendar);
    // The new id is written through executeDataManipulator, whose lambda receives the transaction
    // and the ApplicationData to change.
    application.executeDataManipulator((transaction, data) -> _lambda$23(calendarId, transaction,
            (ApplicationData) data));
  }

  private static final Object setBusinessCalendar_aroundBody167$advice(Application application,
          IBusinessCalendar calendar, PermissionCheckAspect aspectInstance, IAuthorisable authorisable,
          PermissionCheck permissionCheck, AroundClosure aroundClosure,
          JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      setBusinessCalendar_aroundBody166((Application) authorisable, calendar);
      return null;
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      setBusinessCalendar_aroundBody166((Application) authorisable, calendar);
      return null;
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final ICustomProperties customProperties_aroundBody168(Application application)
  {
    // The field itself is returned, not a copy, so callers share one instance.
    return application.customProperties;
  }

  private static final Object customProperties_aroundBody169$advice(Application application,
          PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return customProperties_aroundBody168((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return customProperties_aroundBody168((Application) authorisable);
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }
}
