package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.application.internal.data.ApplicationData;
import ch.veltavan.ivy.application.internal.data.ApplicationPropertyData;
import ch.veltavan.ivy.application.internal.data.EnvironmentData;
import ch.veltavan.ivy.application.internal.db.DbApplicationPropertyData;
import ch.veltavan.ivy.application.internal.db.DbEnvironmentData;
import ch.veltavan.ivy.application.internal.property.ApplicationConfigurationProperty;
import ch.veltavan.ivy.application.restricted.ApplicationConfigurationConstants;
import ch.veltavan.ivy.application.restricted.IEnvironment;
import ch.veltavan.ivy.event.ISystemEventDispatcher;
import ch.veltavan.ivy.event.SystemEvent;
import ch.veltavan.ivy.event.SystemEventCategory;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.security.ISecurityConfigurationListener;
import ch.veltavan.ivy.security.ISecurityContextDataProvider;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.IPermissionChecker;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheckAspect;
import ch.veltavan.ivy.system.IProperty;
import ch.veltavan.util.AttributeStore;
import com.axonivy.jmx.MBean;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * One MBean is registered per application; the #{name} placeholder in the object name is filled
 * from the application's name, so two applications with the same name would map to the same MBean
 * name.
 */
@MBean(value = "ivy Engine:type=Application,name=#{name}", description = "Provides information about an Application.")
public class Application extends PersistentClientObject<ApplicationData> implements IApplicationInternal,
        ISecurityContextDataProvider, IAuthorisable {

  /**
   * The default environment exists only as this object. findEnvironment returns it for "Default"
   * without any database lookup, and deleteEnvironment refuses that name, so it can never be
   * removed.
   */
  private final IEnvironment fDefaultEnvironment = new DefaultEnvironment(this);

  private PersistentClientObjectChildren<EnvironmentData, IEnvironment, Environment> environments;
  private PersistentClientObjectChildren<ApplicationPropertyData, IProperty, ApplicationConfigurationProperty> configurationProperties;
  private ApplicationConfigurationManager applicationConfigurationManager;
  /**
   * Duplicates and unknown listeners are rejected only by assertions. With assertions disabled, a
   * listener registered twice is kept twice, and removing an unregistered listener does nothing.
   */
  private List<ISecurityConfigurationListener> securityConfigurationListeners = new ArrayList<ISecurityConfigurationListener>();
  private AttributeStore<Object> fAttributeStore = new AttributeStore<Object>();

  private static final void addSecurityConfigurationListener_aroundBody96(Application application,
      ISecurityConfigurationListener listener) {
    // Assertions run only when the JVM enables them. Otherwise a null or already registered
    // listener is added as is.
    assert listener != null : "Parameter listener must not be null";
    assert !application.securityConfigurationListeners.contains(listener) : "Listener must not yet be registered";
    application.securityConfigurationListeners.add(listener);
  }

  // Runs the body directly inside the system session; otherwise checks the permission first
  // and runs the body as the system session.
  private static final Object addSecurityConfigurationListener_aroundBody97$advice(Application application,
      ISecurityConfigurationListener listener, PermissionCheckAspect aspectInstance,
      IAuthorisable authorisable, PermissionCheck permissionCheck, AroundClosure aroundClosure,
      JoinPoint.StaticPart thisJoinPointStaticPart) {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    // This is an identity comparison. When the caller already runs as the system session, the
    // permission rule is skipped and nothing is pushed, so nested calls from inside another
    // checked method take this path.
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      addSecurityConfigurationListener_aroundBody96((Application) authorisable, listener);
      return null;
    }
    // The body below runs only after checkPermissionRule returns. The signature string identifies
    // the called method to the permission check.
    securityManager.checkPermissionRule(authorisable, permissionCheck,
        thisJoinPointStaticPart.getSignature().toLongString());
    // The push happens before the try, so pop runs only for a push that succeeded. The finally
    // restores the caller's context even when the body throws.
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      addSecurityConfigurationListener_aroundBody96((Application) authorisable, listener);
      return null;
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final void removeSecurityConfigurationListener_aroundBody98(Application application,
      ISecurityConfigurationListener listener) {
    assert listener != null : "Parameter listener must not be null";
    assert application.securityConfigurationListeners.contains(listener) : "Listener must not be registered";
    application.securityConfigurationListeners.remove(listener);
  }

  /**
   * This follows the same pattern as the add advice: the check is skipped inside the system
   * session, and otherwise the permission is checked and the body runs as the system session.
   */
  private static final Object removeSecurityConfigurationListener_aroundBody99$advice(Application application,
      ISecurityConfigurationListener listener, PermissionCheckAspect aspectInstance,
      IAuthorisable authorisable, PermissionCheck permissionCheck, AroundClosure aroundClosure,
      JoinPoint.StaticPart thisJoinPointStaticPart) {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      removeSecurityConfigurationListener_aroundBody98((Application) authorisable, listener);
      return null;
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
        thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      removeSecurityConfigurationListener_aroundBody98((Application) authorisable, listener);
      return null;
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final Object getAttribute_aroundBody100(Application application, String attributeName) {
    return application.fAttributeStore.getAttribute(attributeName);
  }

  /**
   * Attribute access goes through the same permission check as the other methods, including plain
   * reads.
   */
  private static final Object getAttribute_aroundBody101$advice(Application application, String attributeName,
      PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
      AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart) {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getAttribute_aroundBody100((Application) authorisable, attributeName);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
        thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getAttribute_aroundBody100((Application) authorisable, attributeName);
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final Set getAttributeNames_aroundBody102(Application application) {
    return application.fAttributeStore.getAttributeNames();
  }

  private static final Object getAttributeNames_aroundBody103$advice(Application application,
      PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
      AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart) {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getAttributeNames_aroundBody102((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
        thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getAttributeNames_aroundBody102((Application) authorisable);
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final Object removeAttribute_aroundBody104(Application application, String attributeName) {
    return application.fAttributeStore.removeAttribute(attributeName);
  }

  private static final Object removeAttribute_aroundBody105$advice(Application application, String attributeName,
      PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
      AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart) {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return removeAttribute_aroundBody104((Application) authorisable, attributeName);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
        thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return removeAttribute_aroundBody104((Application) authorisable, attributeName);
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final Object setAttribute_aroundBody106(Application application, String attributeName,
      Object attributeValue) {
    return application.fAttributeStore.setAttribute(attributeName, attributeValue);
  }

  private static final Object setAttribute_aroundBody107$advice(Application application, String attributeName,
      Object attributeValue, PermissionCheckAspect aspectInstance, IAuthorisable authorisable,
      PermissionCheck permissionCheck, AroundClosure aroundClosure,
      JoinPoint.StaticPart thisJoinPointStaticPart) {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return setAttribute_aroundBody106((Application) authorisable, attributeName, attributeValue);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
        thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return setAttribute_aroundBody106((Application) authorisable, attributeName, attributeValue);
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final List getConfigurationProperties_aroundBody108(Application application)
      throws PersistencyException {
    // The 1000 is only the initial capacity. The list grows past it and does not limit the number
    // of properties.
    List<IProperty> properties = new ArrayList<IProperty>(1000);
    // Stored properties without metadata are left out, so a row left over for a property that is
    // no longer configured never shows up. Example: stored A, B, X and metadata A, B, C give A, B
    // first, then C from the loop below.
    for (IProperty property : application.configurationProperties.find().all()) {
      if (application.applicationConfigurationManager.getApplicationConfigurationPropertiesMetaData().containsKey(
          property.getName())) {
        properties.add(property);
      }
    }

    // add the configured properties that are not stored yet
    for (String propertyName : application.applicationConfigurationManager.getApplicationConfigurationPropertiesMetaData()
        .keySet()) {
      // This is a linear scan of the list built so far, so the cost grows with stored count times
      // metadata count. Stored properties keep their stored order, and the missing ones follow in
      // the key order of the metadata map.
      boolean add = true;
      for (IProperty property : properties) {
        if (propertyName.equals(property.getName())) {
          add = false;
          break;
        }
      }
      if (add) {
        properties.add(application.getConfigurationProperty(propertyName));
      }
    }
    return properties;
  }

  private static final Object getConfigurationProperties_aroundBody109$advice(Application application,
      PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
      AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart) throws PersistencyException {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getConfigurationProperties_aroundBody108((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
        thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getConfigurationProperties_aroundBody108((Application) authorisable);
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  /**
   * This looks up the first stored row with this exact name.
   */
  private static final IProperty getConfigurationProperty_aroundBody110(Application application, String propertyName) {
    IProperty property = application.configurationProperties.find()
        .withFilter(DbApplicationPropertyData.COLUMN_PROPERTY_NAME, propertyName).any();
    // The result is null both when no row is stored and, below, when a stored row has no metadata.
    // Callers cannot tell those two cases apart.
    if (property == null) {
      return null;
    }
    if (application.applicationConfigurationManager.getApplicationConfigurationPropertiesMetaData().containsKey(
        property.getName())) {
      return property;
    }
    return null;
  }

  private static final Object getConfigurationProperty_aroundBody111$advice(Application application,
      String propertyName, PermissionCheckAspect aspectInstance, IAuthorisable authorisable,
      PermissionCheck permissionCheck, AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart) {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getConfigurationProperty_aroundBody110((Application) authorisable, propertyName);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
        thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getConfigurationProperty_aroundBody110((Application) authorisable, propertyName);
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final ISystemEventDispatcher.DispatchStatus sendSystemEvent_aroundBody112(Application application,
      SystemEvent event) {
    // only callers with the internal token may send events of categories other than THIRD_PARTY
    if (ApplicationConfigurationConstants.INTERNAL_SYSTEM_EVENT_TOKEN != event.getToken()
        && event.getCategory() != SystemEventCategory.THIRD_PARTY) {
      // A rejected event is reported through the status rather than an exception. Nothing is
      // dispatched locally or to other nodes.
      return ISystemEventDispatcher.DispatchStatus.WRONG_TOKEN;
    }
    // Local dispatch comes first. Forwarding to the cluster happens only after local listeners
    // have run.
    application.sendSystemEventInternal(event);
    // Only THIRD_PARTY events are forwarded to other cluster nodes. Internal categories stay on
    // this node, even with a valid token.
    if (event.getCategory() == SystemEventCategory.THIRD_PARTY) {
      application.applicationConfigurationManager.sendSystemEventToOtherClusterNodes(application, event);
    }
    return ISystemEventDispatcher.DispatchStatus.OK;
  }

  private static final Object sendSystemEvent_aroundBody113$advice(Application application, SystemEvent event,
      PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
      AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart) {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return sendSystemEvent_aroundBody112((Application) authorisable, event);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
        thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return sendSystemEvent_aroundBody112((Application) authorisable, event);
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final IEnvironment createEnvironment_aroundBody114(Application application, String name,
      String description, IEnvironment environment) throws PersistencyException {
    assert name != null : "Parameter name must not be null";

    // "Default" is always found, so creating it always throws. An empty name is not found by
    // findEnvironment, so it passes this check and gets created. The environment parameter is not
    // used.
    if (application.findEnvironment(name) == null) {
      // Creation runs inside a transaction, and the created environment is returned from it.
      return (IEnvironment) application.execute(
          transaction -> application._lambda$16(name, description, transaction));
    }
    throw new PersistencyException("The Environment " + name + " already exists for the application");
  }

  private static final Object createEnvironment_aroundBody115$advice(Application application, String name,
      String description, IEnvironment environment, PermissionCheckAspect aspectInstance,
      IAuthorisable authorisable, PermissionCheck permissionCheck, AroundClosure aroundClosure,
      JoinPoint.StaticPart thisJoinPointStaticPart) throws PersistencyException {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return createEnvironment_aroundBody114((Application) authorisable, name, description, environment);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
        thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return createEnvironment_aroundBody114((Application) authorisable, name, description, environment);
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final void deleteEnvironment_aroundBody116(Application application, String name)
      throws PersistencyException {
    assert name != null : "Parameter name must not be null";

    // The match is exact and case-sensitive. This throws IllegalArgumentException, not
    // PersistencyException, so callers that catch only the declared exception will not catch it.
    if ("Default".equals(name)) {
      throw new IllegalArgumentException("Default environment can not be deleted");
    }

    Environment env = (Environment) application.findEnvironment(name);
    // An unknown name is ignored silently, so deleting an environment twice is harmless.
    if (env != null) {
      // The child is deleted by its persistent key, not by its name.
      application.environments.deleteChild(env.getKey());
    }
  }

  private static final Object deleteEnvironment_aroundBody117$advice(Application application, String name,
      PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
      AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart) throws PersistencyException {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      deleteEnvironment_aroundBody116((Application) authorisable, name);
      return null;
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
        thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      deleteEnvironment_aroundBody116((Application) authorisable, name);
      return null;
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final IEnvironment findEnvironment_aroundBody118(Application application, String name) {

    // StringUtils.isEmpty is true for both null and "". A name made only of whitespace is not
    // empty and goes to the query.
    if (StringUtils.isEmpty(name)) {
      return null;
    }

    // "Default" is answered from memory before the query. A stored environment with that exact
    // name could never be returned from here.
    if ("Default".equals(name)) {
      return application.fDefaultEnvironment;
    }

    // The name filter is an exact column match, and any() returns one of the matching
    // environments.
    return application.environments.find().withFilter(DbEnvironmentData.COLUMN_NAME, name).any();
  }

  private static final Object findEnvironment_aroundBody119$advice(Application application, String name,
      PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
      AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart) {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return findEnvironment_aroundBody118((Application) authorisable, name);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
        thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return findEnvironment_aroundBody118((Application) authorisable, name);
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }
}
