package ch.veltavan.ivy.application.internal;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.ExternalDatabaseConfigurationAccessFlag;
import ch.veltavan.ivy.application.IApplicationConfigurationExtension;
import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.application.IExternalDatabaseConfiguration;
import ch.veltavan.ivy.application.IExternalNamingAndDirectoryConfiguration;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.ILibrarySpecification;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.application.calendar.internal.BusinessCalendarSettings;
import ch.veltavan.ivy.application.internal.data.ApplicationData;
import ch.veltavan.ivy.application.internal.data.EnvironmentData;
import ch.veltavan.ivy.application.internal.data.ExternalDatabaseConfigurationData;
import ch.veltavan.ivy.application.internal.data.ExternalNamingAndDirectoryConfigurationData;
import ch.veltavan.ivy.application.internal.data.LibraryData;
import ch.veltavan.ivy.application.internal.data.ProcessModelData;
import ch.veltavan.ivy.application.internal.property.ApplicationCustomProperties;
import ch.veltavan.ivy.application.property.ICustomProperties;
import ch.veltavan.ivy.application.restricted.IDefaultWebService;
import ch.veltavan.ivy.application.restricted.IEnvironment;
import ch.veltavan.ivy.application.restricted.IWebService;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.security.IEMailNotificationSettings;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextDataProvider;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.restricted.EMailNotificationSettingsFactory;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheckAspect;
import ch.veltavan.ivy.system.IProperty;
import ch.veltavan.log.Logger;
import ch.veltavan.naming.JndiConfig;
import com.axonivy.jmx.MBean;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;

/**
 * Registered as a JMX bean whose object name is filled from the application name, so each
 * application gets its own entry under "ivy Engine".
 */
@MBean(value = "ivy Engine:type=Application,name=#{name}", description = "Provides information about an Application.")
public class Application extends PersistentClientObject<ApplicationData> implements IApplicationInternal, ISecurityContextDataProvider, IAuthorisable
{
  /**
   * Logger shared by every instance; used here only for the debug line when a process model is
   * created.
   */
  private static final Logger LOGGER;
  private PersistentClientObjectChildren<ProcessModelData, IProcessModel, ProcessModel> processModels;
  private PersistentClientObjectChildren<ExternalDatabaseConfigurationData, IExternalDatabaseConfiguration, ExternalDatabaseConfiguration> externalDatabaseConfigurations;
  private PersistentClientObjectChildren<ExternalNamingAndDirectoryConfigurationData, IExternalNamingAndDirectoryConfiguration, ExternalNamingAndDirectoryConfiguration> externalNamingAndDirectoryConfigurations;
  private PersistentClientObjectChildren<LibraryData, ILibrary, Library> libraries;
  private PersistentClientObjectChildren<EnvironmentData, IEnvironment, Environment> environments;
  private ApplicationConfigurationManager applicationConfigurationManager;
  private final BusinessCalendarSettings businessCalendarConfigurationSettings;
  private final ApplicationCustomProperties customProperties;
  /**
   * Each annotation slot pairs with the join point slot of the same number and caches the
   * PermissionCheck of one method after its first call.
   */
  private static JoinPoint.StaticPart ajc$tjp_72;
  private static Annotation ajc$anno$72;
  private static JoinPoint.StaticPart ajc$tjp_73;
  private static Annotation ajc$anno$73;
  private static JoinPoint.StaticPart ajc$tjp_74;
  private static Annotation ajc$anno$74;
  private static JoinPoint.StaticPart ajc$tjp_75;
  private static Annotation ajc$anno$75;
  private static JoinPoint.StaticPart ajc$tjp_76;
  private static Annotation ajc$anno$76;
  private static JoinPoint.StaticPart ajc$tjp_77;
  private static Annotation ajc$anno$77;
  private static JoinPoint.StaticPart ajc$tjp_78;
  private static Annotation ajc$anno$78;
  private static JoinPoint.StaticPart ajc$tjp_79;
  private static Annotation ajc$anno$79;
  private static JoinPoint.StaticPart ajc$tjp_80;
  private static Annotation ajc$anno$80;
  private static JoinPoint.StaticPart ajc$tjp_81;
  private static Annotation ajc$anno$81;
  private static JoinPoint.StaticPart ajc$tjp_82;
  private static Annotation ajc$anno$82;
  private static JoinPoint.StaticPart ajc$tjp_83;
  private static Annotation ajc$anno$83;
  private static JoinPoint.StaticPart ajc$tjp_84;
  private static Annotation ajc$anno$84;
  
  // the permission check is done by the PermissionCheckAspect advice before the body runs
  @Override
  @PermissionCheck("NOTHING")
  public void deleteWebService(String generationIdentifier) throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      // The cached annotation is looked up by reflection once. A concurrent first call may repeat
      // the lookup, but both store the annotation of the same method.
      Annotation annotation = ajc$anno$72;
      if (annotation == null)
      {
        // The name and parameter types must match this method exactly. After a rename or a
        // signature change the lookup throws NoSuchMethodException on the first call.
        annotation = Application.class.getDeclaredMethod("deleteWebService", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$72 = annotation;
      }
      deleteWebService_aroundBody145$advice(this, generationIdentifier, aspect, this, (PermissionCheck) annotation, null, ajc$tjp_72);
    }
    catch (Throwable undeclared$)
    {
      // Every Throwable from the check or the body, including checked ones this signature does not
      // declare, goes through rethrow$ and its result is thrown.
      throw rethrow$(undeclared$);
    }
  }
  
  @Override
  @PermissionCheck("NOTHING")
  public IWebService findWebService(String generationIdentifier) throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$73;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("findWebService", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$73 = annotation;
      }
      return (IWebService) findWebService_aroundBody147$advice(this, generationIdentifier, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_73);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  @Override
  @PermissionCheck("NOTHING")
  public IDefaultWebService findDefaultWebService(String generationIdentifier) throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$74;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("findDefaultWebService", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$74 = annotation;
      }
      return (IDefaultWebService) findDefaultWebService_aroundBody149$advice(this, generationIdentifier, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_74);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  @Override
  @PermissionCheck("NOTHING")
  public List<IWebService> getDefaultWebServices() throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$75;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getDefaultWebServices")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$75 = annotation;
      }
      return (List) getDefaultWebServices_aroundBody151$advice(this, aspect, this, (PermissionCheck) annotation,
              null, ajc$tjp_75);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  @Override
  @PermissionCheck("NOTHING")
  public List<IWebService> getWebServices() throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$76;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getWebServices").getAnnotation(PermissionCheck.class);
        ajc$anno$76 = annotation;
      }
      return (List) getWebServices_aroundBody153$advice(this, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_76);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  /**
   * Only the permission expression matters here. Callers invoke this purely to have the check run.
   */
  @PermissionCheck("SESSION OWNS ApplicationRead PERMISSION OR OWNS ApplicationRead@SYSTEM PERMISSION")
  void checkReadPermission()
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$77;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("checkReadPermission")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$77 = annotation;
      }
      checkReadPermission_aroundBody155$advice(this, aspect, this, (PermissionCheck) annotation, null, ajc$tjp_77);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  /**
   * Same pattern as checkReadPermission, with ProcessModelVersionReadAll in the session or at
   * system level.
   */
  @PermissionCheck("SESSION OWNS ProcessModelVersionReadAll PERMISSION OR OWNS ProcessModelVersionReadAll@SYSTEM PERMISSION")
  void checkProcessModelVersionReadAllPermission()
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$78;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("checkProcessModelVersionReadAllPermission")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$78 = annotation;
      }
      checkProcessModelVersionReadAllPermission_aroundBody157$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_78);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  @Override
  @PermissionCheck("NOTHING")
  public IEMailNotificationSettings getDefaultEMailNotifcationSettings() throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$79;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getDefaultEMailNotifcationSettings")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$79 = annotation;
      }
      return (IEMailNotificationSettings) getDefaultEMailNotifcationSettings_aroundBody159$advice(this, aspect,
              this, (PermissionCheck) annotation, null, ajc$tjp_79);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  @Override
  public void setDefaultEMailNotifcationSettings(IEMailNotificationSettings settings) throws PersistencyException
  {
    // The property key is used exactly as spelled; any reader of this setting must use the same
    // string.
    IProperty property = getConfigurationProperty("defaultEMailNotificationSetttings");
    if (settings == null)
    {
      // A null setting is stored as -1 instead of a memento value.
      property.setValue(-1);
    }
    else
    {
      property.setValue(EMailNotificationSettingsFactory.createMemento(settings).intValue());
    }
  }

  @Override
  @PermissionCheck("NOTHING")
  public Locale getDefaultEMailLanguage() throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$80;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getDefaultEMailLanguage")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$80 = annotation;
      }
      return (Locale) getDefaultEMailLanguage_aroundBody161$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_80);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  @Override
  public void setDefaultEMailLanguage(Locale emailLanguage) throws PersistencyException
  {
    IProperty property = getConfigurationProperty("defaultEMailLanguageSetttings");
    if (emailLanguage == null)
    {
      // A null language is stored as an empty string.
      property.setValue("");
    }
    else
    {
      // Stored as Locale.toString(), for example Locale.GERMANY becomes "de_DE" and Locale.ENGLISH
      // becomes "en".
      property.setValue(emailLanguage.toString());
    }
  }
  
  @Override
  public IEnvironment findEnvironment(long environmentId) throws PersistencyException
  {
    // Unlike most lookups here, this one has no PermissionCheck.
    return (IEnvironment) environments.find().byId(environmentId);
  }
  
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public ILibrary findLibrary(String requiredLibraryId, QualifiedVersion minVersion, QualifiedVersion maxVersion) throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$81;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("findLibrary", String.class, QualifiedVersion.class, QualifiedVersion.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$81 = annotation;
      }
      return (ILibrary) findLibrary_aroundBody163$advice(this, requiredLibraryId, minVersion, maxVersion, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_81);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Collects every required-library specification that names requiredLibraryId and whose version
   * range accepts qualifiedVersion. The result is empty when nothing matches.
   */
  List<ILibrarySpecification> findSpecificationsWhichRequireLibrary(String requiredLibraryId, QualifiedVersion qualifiedVersion)
  {
    // All libraries and version checks are read in one transaction, so the result reflects a
    // single consistent state.
    return execute(transaction -> 
    {
      List<ILibrarySpecification> result = new ArrayList<>();
      for (ILibrary library : libraries.find(transaction).all())
      {
        for (ILibrarySpecification requiredLibrarySpecification : library.getRequiredLibrarySpecifications())
        {
          // The comparison is null-safe. A null requiredLibraryId matches only specifications
          // whose id is also null.
          boolean specificationMatchesLibraryId = StringUtils.equals(requiredLibrarySpecification.getId(), requiredLibraryId);
          if (specificationMatchesLibraryId)
          {
            // Every specification is assumed to be a LibrarySpecification; any other
            // implementation fails here with ClassCastException.
            boolean speficiationFitsVersion = ((LibrarySpecification)requiredLibrarySpecification)
                                       .fitsVersionSpecification(transaction, qualifiedVersion);
            if (speficiationFitsVersion)
            {
              result.add(requiredLibrarySpecification);
            }
          }
        }
      }
      return result;
    });
  }

  @Override
  public BusinessCalendarSettings getBusinessCalendarSettings()
  {
    // Returned without a permission check, unlike getBusinessCalendar.
    return businessCalendarConfigurationSettings;
  }

  @Override
  @PermissionCheck("NOTHING")
  public IDefaultBusinessCalendar getBusinessCalendar()
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$82;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getBusinessCalendar")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$82 = annotation;
      }
      return (IDefaultBusinessCalendar) getBusinessCalendar_aroundBody165$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_82);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @Override
  @PermissionCheck("NOTHING")
  public void setBusinessCalendar(IBusinessCalendar calendar)
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$83;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("setBusinessCalendar", IBusinessCalendar.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$83 = annotation;
      }
      setBusinessCalendar_aroundBody167$advice(this, calendar, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_83);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS ApplicationCustomPropertyRead PERMISSION OR OWNS ApplicationCustomPropertyRead@SYSTEM PERMISSION")
  public ICustomProperties customProperties()
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$84;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("customProperties")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$84 = annotation;
      }
      return (ICustomProperties) customProperties_aroundBody169$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_84);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  /**
   * Moves INACTIVE or LOCKED to ACTIVE. If the application is already ACTIVE, nothing is written.
   * Returns null because only the state change matters.
   */
  private Object activateApplication(IPersistentTransaction transaction) throws PersistencyException
  {
    final ApplicationData sourceData = getData(transaction);
    if (sourceData.getState()==ActivityState.INACTIVE.intValue() || sourceData.getState()==ActivityState.LOCKED.intValue())
    {
      final ApplicationData modifiedData = sourceData.setState(ActivityState.ACTIVE.intValue());
      writeData(transaction, modifiedData);
    }
    return null;
  }
  
  /**
   * Moves ACTIVE or LOCKED to INACTIVE. If the application is already INACTIVE, nothing is
   * written.
   */
  private Object deactivateApplication(IPersistentTransaction transaction) throws PersistencyException
  {
    final ApplicationData sourceData=getData(transaction);
    if (sourceData.getState()==ActivityState.ACTIVE.intValue() || sourceData.getState()==ActivityState.LOCKED.intValue())
    {
      final ApplicationData modifiedData = sourceData.setState(ActivityState.INACTIVE.intValue());
      writeData(transaction, modifiedData);
    }
    return null;
  }
  
  /**
   * Only an ACTIVE application can be locked. An INACTIVE one stays INACTIVE and nothing is
   * written.
   */
  private Object lockApplication(IPersistentTransaction transaction) throws PersistencyException
  {
    final ApplicationData sourceData=getData(transaction);
    if (sourceData.getState()==ActivityState.ACTIVE.intValue())
    {
      final ApplicationData modifiedData = sourceData.setState(ActivityState.LOCKED.intValue());
      writeData(transaction, modifiedData);
    }
    return null;
  }
  
  private IProcessModel createProcessModel(String name, String description, IPersistentTransaction aTransaction) throws PersistencyException
  {
    // A new process model always starts INACTIVE, belongs to this application and has no id of its
    // own yet.
    ProcessModelData data=new ProcessModelData(null,getId(),name,description,ActivityState.INACTIVE.intValue());
    // The model exists before the extensions run, so each extension receives the created instance.
    IProcessModel processModel = processModels.createChild(data);
    
    // The placeholder {0} is filled with the model name.
    LOGGER.debug("Create process model {0}",name);
    // Extensions are notified in iterator order within aTransaction. An exception from one stops
    // the remaining ones and reaches the caller.
    Iterator<IApplicationConfigurationExtension> iterator = applicationConfigurationManager.getExtensions();
    while(iterator.hasNext())
    {
      iterator.next().creatingProcessModel(aTransaction, processModel);
    }
    return processModel;
  }

  private IProcessModel findProcessModelInTransaction(String processModelName, IPersistentTransaction transaction) throws PersistencyException
  {
    return findProcessModel(transaction, processModelName);
  }

  /**
   * The transaction parameter is unused; it keeps the same parameter list as the other application
   * data setters. Returns the modified copy, and the caller writes it.
   */
  private static ApplicationData setApplicationDescription(String description, IPersistentTransaction t, ApplicationData data) throws PersistencyException
  {
    return data.setDescription(description);
  }
  
  private static ApplicationData setApplicationFileDirectory(String directory, IPersistentTransaction t, ApplicationData data) throws PersistencyException
  {
    // A relative directory is resolved against the process working directory, for example "apps"
    // with working directory /opt/engine becomes /opt/engine/apps.
    return data.setFileDirectory(new File(directory).getAbsolutePath());
  }

  private static ApplicationData setApplicationOwnerName(String ownerName, IPersistentTransaction t, ApplicationData data) throws PersistencyException
  {
    return data.setOwnerName(ownerName);
  }

  private ISecurityDescriptor getSecurityDescriptorInTransaction(IPersistentTransaction t) throws PersistencyException
  {
    return getSecurityDescriptor(t);
  }
  
  private ISecurityContext getSecurityContextInTransaction(IPersistentTransaction t) throws PersistencyException
  {
    return getSecurityContext(t);
  }
  
  private ExternalDatabaseConfiguration createExternalDatabaseConfiguration(String name, DatabaseConnectionConfiguration dbParams, EnumSet accessFlags, int defaultLimit, IPersistentTransaction transaction) throws PersistencyException
  {
    // The access flags EnumSet is converted to the stored flag form. The record has no id yet and
    // is created with false for its last field.
    ExternalDatabaseConfigurationData data=new ExternalDatabaseConfigurationData(null,getId(),null,null,name,
            dbParams.getConnectionUrl(), dbParams.getDriverName(), dbParams.getUserName(), dbParams.getPassword(),
            ExternalDatabaseConfigurationAccessFlag.getAccessFlags(accessFlags),defaultLimit,false);
    // The configuration must be persisted first so that its connection properties can be attached
    // to it in the same transaction.
    ExternalDatabaseConfiguration config=externalDatabaseConfigurations.createChild(transaction, data);
    config.createConnectionProperties(transaction, dbParams);
    return config;
  }
  
  /**
   * Like the other static setters, this returns the modified data and leaves writing it to the
   * caller.
   */
  private static ApplicationData setSystemUserId(long userId, IPersistentTransaction t, ApplicationData data) throws PersistencyException
  {
    return data.setSystemUserId(userId);
  }
  
  private ExternalNamingAndDirectoryConfiguration createExternalNamingAndDirectoryConfiguration(String name, JndiConfig jndi, IPersistentTransaction transaction) throws PersistencyException
  {
    // Provider name and class both come from the JNDI provider. The option flags are derived from
    // the whole config by ExternalNamingAndDirectoryConfiguration.toFlags.
    ExternalNamingAndDirectoryConfigurationData data=new ExternalNamingAndDirectoryConfigurationData(null,getId(),name,
            jndi.getProvider().getProviderName(),
            jndi.getProvider().getProviderClass(),
            jndi.getUrl(),
            jndi.getAuthenticationKind(),
            jndi.getUserName(),
            jndi.getPassword(),
            ExternalNamingAndDirectoryConfiguration.toFlags(jndi),
            jndi.getDefaultContextAsUnsafeString());
    ExternalNamingAndDirectoryConfiguration config=externalNamingAndDirectoryConfigurations.createChild(transaction, data);
    return config;
  }
}
