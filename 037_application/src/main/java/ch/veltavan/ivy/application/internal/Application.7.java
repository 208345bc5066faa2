package ch.veltavan.ivy.application.internal;
import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.internal.data.ApplicationData;
import ch.veltavan.ivy.application.internal.data.EnvironmentData;
import ch.veltavan.ivy.application.internal.data.GlobalVariableData;
import ch.veltavan.ivy.application.internal.data.LibraryData;
import ch.veltavan.ivy.application.internal.data.ProcessModelData;
import ch.veltavan.ivy.application.internal.data.WebServiceData;
import ch.veltavan.ivy.application.internal.data.WebServiceEnvironmentData;
import ch.veltavan.ivy.application.internal.db.DbLibraryData;
import ch.veltavan.ivy.application.internal.db.DbWebServiceData;
import ch.veltavan.ivy.application.internal.db.DbWebServiceEnvironmentData;
import ch.veltavan.ivy.application.restricted.IDefaultWebService;
import ch.veltavan.ivy.application.restricted.IEnvironment;
import ch.veltavan.ivy.application.restricted.IGlobalVariable;
import ch.veltavan.ivy.application.restricted.IWebService;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.application.value.WebServiceAuthentication;
import ch.veltavan.ivy.persistence.FieldValuePair;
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
import ch.veltavan.log.Logger;
import com.axonivy.jmx.MBean;

import java.io.File;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@MBean(value="ivy Engine:type=Application,name=#{name}", description="Provides information about an Application.")
public class Application extends PersistentClientObject<ApplicationData> implements IApplicationInternal, ISecurityContextDataProvider, IAuthorisable
{
  private static final Logger LOGGER;

  private PersistentClientObjectChildren<ProcessModelData, IProcessModel, ProcessModel> processModels;
  private PersistentClientObjectChildren<LibraryData, ILibrary, Library> libraries;
  private PersistentClientObjectChildren<GlobalVariableData, IGlobalVariable, GlobalVariable> globalVariables;
  private PersistentClientObjectChildren<EnvironmentData, IEnvironment, Environment> environments;
  private PersistentClientObjectChildren<WebServiceEnvironmentData, IWebService, WebService> webServices;

  private ApplicationConfigurationManager applicationConfigurationManager;

  private static final boolean $assertionsOff;

  private Environment _lambda$16(String name, String description, IPersistentTransaction transaction) throws PersistencyException
  {
    EnvironmentData data = new EnvironmentData(null,
            getId(),
            name,
            description,
            null);
    // The new environment is owned by this application through getId().
    return (Environment) environments.createChild(data);
  }

  private GlobalVariable _lambda$17(final String name, final String value, final String description, final IPersistentTransaction transaction) throws PersistencyException
  {
    GlobalVariableData data = new GlobalVariableData(null,
            getId(),
            null, null, name, value, description);
    // The new global variable is owned by this application through getId().
    return globalVariables.createChild(data);
  }

  private IDefaultWebService _lambda$18(String name, String displayName, String description, String packageName, String generationIdentifier, boolean enabled, int timeout, String wsdlUrl, int port, String serviceName, WebServiceAuthentication authentication, IPersistentTransaction transaction) throws PersistencyException
  {
    // The web service row gets its key from getNextKey before it is created, because the
    // environment entry below needs that key. A null description or generationIdentifier is stored
    // as "".
    WebServiceData data = new WebServiceData(getWebServicePersistencyService().getNextKey(transaction),
            getId(),
            name,
            displayName,
            description == null ? "" : description,
            packageName,
            generationIdentifier == null ? "" : generationIdentifier,
            enabled,
            timeout,
            wsdlUrl,
            port,
            serviceName);
    IPersistentObjectHandle<WebServiceData> webServiceHandle = getWebServicePersistencyService().create(transaction, data);
    // A null environment id marks this as the default entry of the web service, which is what
    // _lambda$20 looks up. The authentication argument must not be null, since each of its fields
    // is read here.
    WebServiceEnvironmentData defaultData = new WebServiceEnvironmentData(null,
            getId(),
            webServiceHandle.getKey(),
            null,
            authentication.getType(),
            authentication.getUserName(),
            authentication.getPassword(),
            authentication.getHost(),
            authentication.getDomain());
    // The child is created from the environment data, so the returned object wraps the default
    // entry and not the web service row itself.
    return (IDefaultWebService) webServices.createChild(defaultData);
  }

  private Object _lambda$19(WebService webservice, IPersistentTransaction transaction) throws PersistencyException
  {
    // The web service row is deleted only if it can still be read under the identifier. A missing
    // row is skipped without error.
    IPersistentObjectHandle<WebServiceData> handle = getWebServicePersistencyService().read(transaction, Long.valueOf(webservice.getWebServiceIdentifier()));
    if (handle != null)
    {
      getWebServicePersistencyService().delete(transaction, handle.getObject(transaction));
    }
    // The result is always null. It exists only so the method can serve as a transaction body that
    // yields a value.
    return null;
  }

  private IDefaultWebService _lambda$20(String generationIdentifier, IPersistentTransaction transaction) throws PersistencyException
  {
    // The lookup is limited to this application's key, so the same generation identifier in
    // another application is never matched.
    IPersistentObjectHandle<WebServiceData> handle = getWebServicePersistencyService().read(transaction, new FieldValuePair[] {new FieldValuePair(DbWebServiceData.COLUMN_APPLICATION_ID, getKey()), new FieldValuePair(DbWebServiceData.COLUMN_GENERATION_IDENTIFIER, generationIdentifier)});
    if (handle != null)
    {
      // Only the default entry, the one with a null environment id, is returned. Entries for
      // specific environments are ignored.
      IDefaultWebService ws = (IDefaultWebService) webServices.find().<Long> withFilter(DbWebServiceEnvironmentData.COLUMN_WEB_SERVICE_ID, handle.getKey())
          .<Long> withFilter(DbWebServiceEnvironmentData.COLUMN_ENVIRONMENT_ID, null)
          .any();
      return ws;
    }
    // Null when this application has no web service with that generation identifier.
    return null;
  }

  /**
   * Resolves the highest version of the library <code>libraryId</code> that fits <code>fromVersion</code> and <code>toVersion</code>
   * @param libraryId id of the library
   * @param fromVersion lower version bound
   * @param toVersion upper version bound
   * @param transaction the transaction to read the libraries in
   * @return the resolved library or <code>null</code> if no version fits
   */
  private ILibrary _lambda$21(String libraryId, QualifiedVersion fromVersion, QualifiedVersion toVersion, IPersistentTransaction transaction) throws PersistencyException
  {
    ILibrary resolved = null;
    List<ILibrary> versions = libraries.find(transaction).<String> withFilter(DbLibraryData.COLUMN_ID, libraryId).all();
    for (ILibrary library : versions)
    {
      // A library replaces the current pick only if it is newer than the current pick and also
      // fits the range. The result is therefore the newest fitting version, whatever order all()
      // returns. For example, with 3.0 outside the range and 1.0 and 2.0 inside it, the result is
      // 2.0. A newer version that does not fit never displaces an older one that does.
      if ((resolved == null || resolved.getQualifiedVersion().isLessThan(library.getQualifiedVersion()))
          && LibrarySpecification.fitsVersion(library.getQualifiedVersion(), fromVersion, toVersion))
      {
        resolved = library;
      }
    }
    // Stays null when no library has this libraryId or when no version fits between fromVersion
    // and toVersion.
    return resolved;
  }

  private static ApplicationData _lambda$23(Long businessCalendarId, IPersistentTransaction transaction, ApplicationData data) throws PersistencyException
  {
    // Only the business calendar id changes. The transaction is accepted but not used.
    return data.setBusinessCalendarId(businessCalendarId);
  }

  private static final void activate_aroundBody0(Application application)
  {
    // The state change runs inside a single transaction of this application.
    application.execute(transaction -> application._lambda$1(transaction));
  }

  /**
   * Runs the body within the system session. Outside of the system session the permission rule is checked first.
   */
  private static final Object activate_aroundBody1$advice(Application application, PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck, AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    // A caller already running in the system session skips the permission rule and does not push
    // the session a second time.
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      activate_aroundBody0((Application) authorisable);
      return null;
    }
    // The rule is checked before the push, so it is evaluated against the caller's own execution
    // context rather than the system session.
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    // From here the body runs in the system session, so any guarded calls it makes do not check
    // permissions again.
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      activate_aroundBody0((Application) authorisable);
      return null;
    }
    finally
    {
      // The pop sits in finally so the execution context stack stays balanced even when the body
      // throws.
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final void deactivate_aroundBody2(Application application)
  {
    application.execute(transaction -> application._lambda$2(transaction));
  }

  private static final Object deactivate_aroundBody3$advice(Application application, PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck, AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      deactivate_aroundBody2((Application) authorisable);
      return null;
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      deactivate_aroundBody2((Application) authorisable);
      return null;
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final void lock_aroundBody4(Application application)
  {
    application.execute(transaction -> application._lambda$3(transaction));
  }

  private static final Object lock_aroundBody5$advice(Application application, PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck, AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      lock_aroundBody4((Application) authorisable);
      return null;
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      lock_aroundBody4((Application) authorisable);
      return null;
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final IProcessModel createProcessModel_aroundBody6(Application application, String processModelName, String description)
  {
    // The process model is created within the transaction of the process model children.
    return (IProcessModel) application.processModels.execute(transaction -> application._lambda$4(processModelName, description, transaction));
  }

  private static final Object createProcessModel_aroundBody7$advice(Application application, String processModelName, String description, PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck, AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return createProcessModel_aroundBody6((Application) authorisable, processModelName, description);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return createProcessModel_aroundBody6((Application) authorisable, processModelName, description);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final void deleteProcessModel_aroundBody8(Application application, String processModelName)
  {
    // Looking up by name goes through the guarded findProcessModel. An unknown name does nothing
    // and logs nothing.
    ProcessModel processModel = (ProcessModel) application.findProcessModel(processModelName);
    if (processModel != null)
    {
      LOGGER.debug("Delete process model {0}", new Object[] {processModelName});
      // The child is deleted by its key, not by name.
      application.processModels.deleteChild(processModel.getKey());
    }
  }

  private static final Object deleteProcessModel_aroundBody9$advice(Application application, String processModelName, PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck, AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      deleteProcessModel_aroundBody8((Application) authorisable, processModelName);
      return null;
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      deleteProcessModel_aroundBody8((Application) authorisable, processModelName);
      return null;
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final IProcessModel findProcessModel_aroundBody10(Application application, Object identifier)
  {
    // This looks up by identifier without opening an explicit transaction, unlike the lookup by
    // name.
    return (IProcessModel) application.processModels.find().byId(identifier);
  }

  private static final Object findProcessModel_aroundBody11$advice(Application application, Object identifier, PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck, AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return findProcessModel_aroundBody10((Application) authorisable, identifier);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return findProcessModel_aroundBody10((Application) authorisable, identifier);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final IProcessModel findProcessModel_aroundBody12(Application application, String processModelName)
  {
    // The name lookup runs inside a transaction of the process model children.
    return (IProcessModel) application.processModels.execute(transaction -> application._lambda$5(processModelName, transaction));
  }

  private static final Object findProcessModel_aroundBody13$advice(Application application, String processModelName, PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck, AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return findProcessModel_aroundBody12((Application) authorisable, processModelName);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return findProcessModel_aroundBody12((Application) authorisable, processModelName);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final IProcessModelVersion findProcessModelVersion_aroundBody14(Application application, String processModelVersionUrl)
  {
    // the url is either <processModelName>$<versionNumber> or only <processModelName>
    int i = processModelVersionUrl.indexOf('$');
    if (i >= 0)
    {
      String processModelName = processModelVersionUrl.substring(0, i);
      String versionNumber = processModelVersionUrl.substring(i + 1, processModelVersionUrl.length());

      // An unknown process model name yields null before the version is parsed.
      IProcessModel processModel = application.findProcessModel(processModelName);
      if (processModel == null)
      {
        return null;
      }

      // Integer.parseInt throws NumberFormatException when the text after '$' is empty or not a
      // number, as in "orders$" or "orders$x".
      return processModel.findProcessModelVersion(Integer.parseInt(versionNumber));
    }
    else
    {
      IProcessModel processModel = application.findProcessModel(processModelVersionUrl);
      if (processModel == null)
      {
        return null;
      }

      // Without a version number, the released process model version is used.
      return processModel.getReleasedProcessModelVersion();
    }
  }

  private static final Object findProcessModelVersion_aroundBody15$advice(Application application, String processModelVersionUrl, PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck, AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return findProcessModelVersion_aroundBody14((Application) authorisable, processModelVersionUrl);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return findProcessModelVersion_aroundBody14((Application) authorisable, processModelVersionUrl);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final IProcessModelVersion findProcessModelVersion_aroundBody16(Application application, Object processModelVersionIdentifier)
  {
    IProcessModelVersion pmv = application.applicationConfigurationManager.getProcessModelVersion(processModelVersionIdentifier);
    // The configuration manager can return a process model version of another application. It is
    // returned only when its application equals this one, otherwise null.
    if (pmv != null && ((Object) pmv.getApplication()).equals(application))
    {
      return pmv;
    }
    return null;
  }

  private static final Object findProcessModelVersion_aroundBody17$advice(Application application, Object processModelVersionIdentifier, PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck, AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return findProcessModelVersion_aroundBody16((Application) authorisable, processModelVersionIdentifier);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return findProcessModelVersion_aroundBody16((Application) authorisable, processModelVersionIdentifier);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final String getDescription_aroundBody18(Application application)
  {
    // The description is read from the cached data, not from a new transaction.
    return application.getData().getDescription();
  }

  private static final Object getDescription_aroundBody19$advice(Application application, PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck, AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getDescription_aroundBody18((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return getDescription_aroundBody18((Application) authorisable);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final File getFileArea_aroundBody20(Application application)
  {
    // The path is the application's absolute file directory followed by "files/application/". For
    // example, "/ivy/app" becomes "/ivy/app/files/application/".
    String fileAreaPath = application.getAbsoluteFileDirectory() + File.separator + "files/application/";

    File fileAreaDir = new File(fileAreaPath);
    if (!fileAreaDir.exists())
    {
      // The result of mkdirs is not checked. Failure only surfaces through the checks below, and
      // only when $assertionsOff is false.
      fileAreaDir.mkdirs();
    }
    // These checks run only when $assertionsOff is false.
    if (!$assertionsOff && !fileAreaDir.exists())
    {
      throw new AssertionError("File area directory must exist");
    }
    if (!$assertionsOff && !fileAreaDir.isDirectory())
    {
      throw new AssertionError("File area must be a directory");
    }

    return fileAreaDir;
  }
}
