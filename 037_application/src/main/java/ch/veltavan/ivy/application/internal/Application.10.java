package ch.veltavan.ivy.application.internal;
import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.application.IExternalNamingAndDirectoryConfiguration;
import ch.veltavan.ivy.application.internal.data.ApplicationData;
import ch.veltavan.ivy.application.internal.data.ApplicationPropertyData;
import ch.veltavan.ivy.application.internal.data.ExternalNamingAndDirectoryConfigurationData;
import ch.veltavan.ivy.application.internal.db.DbExternalNamingAndDirectoryConfigurationData;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.security.ISecurityContextDataProvider;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.IPermissionChecker;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheckAspect;
import ch.veltavan.naming.JndiConfig;
import com.axonivy.jmx.MBean;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Each application is registered as its own MBean, named by its application name through the
 * #{name} placeholder.
 */
@MBean(value="ivy Engine:type=Application,name=#{name}", description="Provides information about an Application.")
public class Application extends PersistentClientObject<ApplicationData>
    implements IApplicationInternal, ISecurityContextDataProvider, IAuthorisable
{
  /**
   * Child collection holding this application's external naming and directory configurations,
   * looked up by user-friendly name.
   */
  private PersistentClientObjectChildren<ExternalNamingAndDirectoryConfigurationData, IExternalNamingAndDirectoryConfiguration, ExternalNamingAndDirectoryConfiguration> externalNamingAndDirectoryConfigurations;

  private ApplicationConfigurationManager applicationConfigurationManager;

  /**
   * When false, the explicit null-argument checks below throw AssertionError.
   */
  private static final boolean $assertionsOff;

  // Inside the system session the body runs directly; otherwise the permission is checked
  // and the body runs as the system session.
  private static final Object getSystemUserIdentifier_aroundBody75$advice(Application application,
      IPersistentTransaction transaction, PermissionCheckAspect aspectInstance, IAuthorisable authorisable,
      PermissionCheck permissionCheck, AroundClosure aroundClosure, StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    // The identity check against the system session means a call that is already running as the
    // system session skips both the permission check and the context push. Without it, nested
    // internal calls would be checked again and would stack extra system-session entries.
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      // The long result is boxed because the around advice returns Object.
      return Conversions.longObject(getSystemUserIdentifier_aroundBody74((Application) authorisable, transaction));
    }
    // The rule is checked against the caller's context before anything is pushed. If the check
    // throws, the stack is unchanged, which is why the push sits outside the try.
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    // The body runs as the system session, so calls it makes to other guarded methods take the
    // fast path above instead of being checked again.
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return Conversions.longObject(getSystemUserIdentifier_aroundBody74((Application) authorisable, transaction));
    }
    finally {
      // Popping in finally keeps the context stack balanced even when the body throws. Every path
      // that pushed must pop exactly once.
      securityManager.popCurrentExecutionContext();
    }
  }

  /**
   * The identifier is written through executeDataManipulator, so the change is applied to this
   * application's data within the given transaction.
   */
  private static final void setSystemUserIdentifier_aroundBody76(Application application, IPersistentTransaction transaction, final long systemUserIdentifier)
  {
    application.executeDataManipulator(transaction, (trans, data) -> _lambda$13(systemUserIdentifier, trans, data));
  }

  private static final Object setSystemUserIdentifier_aroundBody77$advice(Application application,
      IPersistentTransaction transaction, long systemUserIdentifier, PermissionCheckAspect aspectInstance,
      IAuthorisable authorisable, PermissionCheck permissionCheck, AroundClosure aroundClosure,
      StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      setSystemUserIdentifier_aroundBody76((Application) authorisable, transaction, systemUserIdentifier);
      // The setter has no result, so the advice returns null.
      return null;
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      setSystemUserIdentifier_aroundBody76((Application) authorisable, transaction, systemUserIdentifier);
      return null;
    }
    finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  /**
   * Returns the stored value of one configuration property, or null when no row exists for that
   * name.
   */
  private static final java.lang.String getConfigurationPropertyValue_aroundBody78(Application application, IPersistentTransaction transaction, final String propertyName)
  {
    IClassPersistencyService cps = application.applicationConfigurationManager.getApplicationPropertyClassPersistencyService();
    
    // Properties are looked up by the "PropertyName" column under this application's key. A
    // missing row gives a null handle and therefore a null value.
    IPersistentObjectHandle handle = cps.read(transaction, application.getKey(), "PropertyName", propertyName);
    if (handle != null)
      return ((ApplicationPropertyData)handle.getObject(transaction)).getPropertyValue();
    return null;
  }

  /**
   * Reads need the same permission handling as writes. The property read also runs as the system
   * session once the check passes.
   */
  private static final Object getConfigurationPropertyValue_aroundBody79$advice(Application application,
      IPersistentTransaction transaction, String propertyName, PermissionCheckAspect aspectInstance,
      IAuthorisable authorisable, PermissionCheck permissionCheck, AroundClosure aroundClosure,
      StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getConfigurationPropertyValue_aroundBody78((Application) authorisable, transaction, propertyName);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getConfigurationPropertyValue_aroundBody78((Application) authorisable, transaction, propertyName);
    }
    finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  /**
   * Returns null when no naming configuration exists under the given name.
   */
  private static final JndiConfig getNamingAndDirectoryConfiguration_aroundBody80(Application application, IPersistentTransaction transaction, final String name) throws PersistencyException
  {
    IExternalNamingAndDirectoryConfiguration namingAndDirectoryConfig = application.findExternalNamingAndDirectoryConfiguration(name);
    if (namingAndDirectoryConfig != null)
    	return namingAndDirectoryConfig.getNamingAndDirectoryConfiguration(); 
    return null;
  }

  private static final Object getNamingAndDirectoryConfiguration_aroundBody81$advice(Application application,
      IPersistentTransaction transaction, String name, PermissionCheckAspect aspectInstance,
      IAuthorisable authorisable, PermissionCheck permissionCheck, AroundClosure aroundClosure,
      StaticPart thisJoinPointStaticPart) throws PersistencyException
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getNamingAndDirectoryConfiguration_aroundBody80((Application) authorisable, transaction, name);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getNamingAndDirectoryConfiguration_aroundBody80((Application) authorisable, transaction, name);
    }
    finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  /**
   * Upserts or deletes one configuration property in the given transaction. A non-null value
   * updates the existing row or creates one, and a null value deletes the existing row.
   */
  private static final void setConfigurationPropertyValue_aroundBody82(Application application, IPersistentTransaction transaction, final String propertyName, final String propertyValue)
  {
    IClassPersistencyService cps = application.applicationConfigurationManager.getApplicationPropertyClassPersistencyService();
    
    IPersistentObjectHandle handle = cps.read(transaction, application.getKey(), "PropertyName", propertyName);
    if (handle != null)
    {
      ApplicationPropertyData data = (ApplicationPropertyData)handle.getObject(transaction);
      // A null value removes the stored row rather than storing null. So a later read returns null
      // both for "never set" and for "set to null".
      if (propertyValue != null)
      {
        // The data object returned by setPropertyValue is the one written. Keep the reassignment,
        // or the old value is persisted.
        data = data.setPropertyValue(propertyValue);
        cps.write(transaction, data);
      }
      else
        cps.delete(transaction, data);
    }
    else
    {
      // Setting null on a property that does not exist is a no-op. A non-null value creates a row
      // with a fresh key from the persistency service.
      if (propertyValue != null)
      {
        ApplicationPropertyData data = new ApplicationPropertyData(cps.getNextKey(transaction), application.getId(), propertyName, propertyValue);
        cps.create(transaction, data);
      }
    }
  }

  /**
   * The permission is checked once for the whole upsert or delete. The reads and writes inside the
   * body then run as the system session.
   */
  private static final Object setConfigurationPropertyValue_aroundBody83$advice(Application application,
      IPersistentTransaction transaction, String propertyName, String propertyValue,
      PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
      AroundClosure aroundClosure, StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      setConfigurationPropertyValue_aroundBody82((Application) authorisable, transaction, propertyName, propertyValue);
      return null;
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      setConfigurationPropertyValue_aroundBody82((Application) authorisable, transaction, propertyName, propertyValue);
      return null;
    }
    finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  /**
   * Upserts the naming configuration by name: an existing entry is updated in place, otherwise a
   * new child entry is created.
   */
  private static final void setNamingAndDirectoryConfiguration_aroundBody84(Application application, IPersistentTransaction transaction, final String name, final JndiConfig namingAndDirectoryConfiguration) throws PersistencyException
  {
    IExternalNamingAndDirectoryConfiguration namingAndDirectoryConfig = application.findExternalNamingAndDirectoryConfiguration(name);
    if (namingAndDirectoryConfig != null)
      namingAndDirectoryConfig.setNamingAndDirectoryConfiguration(namingAndDirectoryConfiguration);
  	else
  		namingAndDirectoryConfig = application.createExternalNamingAndDirectoryConfiguration(name, namingAndDirectoryConfiguration);
  }

  private static final Object setNamingAndDirectoryConfiguration_aroundBody85$advice(Application application,
      IPersistentTransaction transaction, String name, JndiConfig namingAndDirectoryConfiguration,
      PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
      AroundClosure aroundClosure, StaticPart thisJoinPointStaticPart) throws PersistencyException
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      setNamingAndDirectoryConfiguration_aroundBody84((Application) authorisable, transaction, name, namingAndDirectoryConfiguration);
      return null;
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      setNamingAndDirectoryConfiguration_aroundBody84((Application) authorisable, transaction, name, namingAndDirectoryConfiguration);
      return null;
    }
    finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final IExternalNamingAndDirectoryConfiguration createExternalNamingAndDirectoryConfiguration_aroundBody86(Application application, final String userFriendlyName, final JndiConfig namingAndDirectoryConfiguration)
  {
    // These null checks run only while $assertionsOff is false. Otherwise a null argument is
    // passed on to the creation lambda unchecked.
    if (!$assertionsOff && userFriendlyName == null)
      throw new AssertionError("Parameter userFriendlyName must not be null");
    if (!$assertionsOff && namingAndDirectoryConfiguration == null)
      throw new AssertionError("Parameter namingAndDirectoryConfiguration must not be null");
    // Creation runs through the children collection's execute, which supplies the transaction
    // passed to the lambda.
    return application.externalNamingAndDirectoryConfigurations.
    	execute(trans -> application._lambda$14(userFriendlyName, namingAndDirectoryConfiguration, trans));
  }

  private static final Object createExternalNamingAndDirectoryConfiguration_aroundBody87$advice(Application application,
      String userFriendlyName, JndiConfig namingAndDirectoryConfiguration,
      PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
      AroundClosure aroundClosure, StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return createExternalNamingAndDirectoryConfiguration_aroundBody86((Application) authorisable, userFriendlyName, namingAndDirectoryConfiguration);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return createExternalNamingAndDirectoryConfiguration_aroundBody86((Application) authorisable, userFriendlyName, namingAndDirectoryConfiguration);
    }
    finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  /**
   * Removes the naming configuration child with the given name, found by the same name lookup as
   * the getters.
   */
  private final static void deleteExternalNamingAndDirectoryConfiguration_aroundBody88(Application application, final String userFriendlyName) throws PersistencyException
  {
    if (!$assertionsOff && userFriendlyName == null)
      throw new AssertionError("Parameter userFriendlyName must not be null");
    ExternalNamingAndDirectoryConfiguration config =
            (ExternalNamingAndDirectoryConfiguration)application.findExternalNamingAndDirectoryConfiguration(userFriendlyName);
    // Deleting an unknown name is a no-op and does not throw.
    if (config != null)
    	application.externalNamingAndDirectoryConfigurations.deleteChild(config.getKey());
  }

  private static final Object deleteExternalNamingAndDirectoryConfiguration_aroundBody89$advice(Application application,
      String userFriendlyName, PermissionCheckAspect aspectInstance, IAuthorisable authorisable,
      PermissionCheck permissionCheck, AroundClosure aroundClosure, StaticPart thisJoinPointStaticPart) throws PersistencyException
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      deleteExternalNamingAndDirectoryConfiguration_aroundBody88((Application) authorisable, userFriendlyName);
      return null;
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      deleteExternalNamingAndDirectoryConfiguration_aroundBody88((Application) authorisable, userFriendlyName);
      return null;
    }
    finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  private final static IExternalNamingAndDirectoryConfiguration findExternalNamingAndDirectoryConfiguration_aroundBody90(Application application, final String userFriendlyName)
  {
    // Matches on the user-friendly name column, and callers treat a null result as "not found". If
    // several entries share a name, only one of them is returned.
    return application.externalNamingAndDirectoryConfigurations.find().
      withFilter(DbExternalNamingAndDirectoryConfigurationData.COLUMN_USER_FRIENDLY_NAME, userFriendlyName).any();
  }

  private static final Object findExternalNamingAndDirectoryConfiguration_aroundBody91$advice(Application application,
      String userFriendlyName, PermissionCheckAspect aspectInstance, IAuthorisable authorisable,
      PermissionCheck permissionCheck, AroundClosure aroundClosure, StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return findExternalNamingAndDirectoryConfiguration_aroundBody90((Application) authorisable, userFriendlyName);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return findExternalNamingAndDirectoryConfiguration_aroundBody90((Application) authorisable, userFriendlyName);
    }
    finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  /**
   * Returns every naming configuration child of this application, with no filter.
   */
  private final static List getExternalNamingAndDirectoryConfigurations_aroundBody92(Application application)
  {
    return application.externalNamingAndDirectoryConfigurations.find().all();
  }

  private static final Object getExternalNamingAndDirectoryConfigurations_aroundBody93$advice(Application application,
      PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
      AroundClosure aroundClosure, StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getExternalNamingAndDirectoryConfigurations_aroundBody92((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getExternalNamingAndDirectoryConfigurations_aroundBody92((Application) authorisable);
    }
    finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  /**
   * Collects the names of all configuration properties stored under this application's key. The
   * result is empty, never null, when readAll yields an empty list.
   */
  private static final List getConfigurationPropertyNames_aroundBody94(Application application, IPersistentTransaction transaction)
  {
    IClassPersistencyService cps = application.applicationConfigurationManager.getApplicationPropertyClassPersistencyService();
    List handles = cps.readAll(transaction, application.getKey());
    // The list is presized to the handle count, since exactly one name is added per handle.
    List names = new ArrayList(handles.size());
    for (Iterator it = handles.iterator(); it.hasNext(); )
    {
      IPersistentObjectHandle handle = (IPersistentObjectHandle)it.next();
      // Each handle is loaded in the same transaction it was read in.
      names.add(((ApplicationPropertyData)handle.getObject(transaction)).getPropertyName());
    }
    return names;
  }

  private static final Object getConfigurationPropertyNames_aroundBody95$advice(Application application,
      IPersistentTransaction transaction, PermissionCheckAspect aspectInstance, IAuthorisable authorisable,
      PermissionCheck permissionCheck, AroundClosure aroundClosure, StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getConfigurationPropertyNames_aroundBody94((Application) authorisable, transaction);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getConfigurationPropertyNames_aroundBody94((Application) authorisable, transaction);
    }
    finally {
      securityManager.popCurrentExecutionContext();
    }
  }
}
