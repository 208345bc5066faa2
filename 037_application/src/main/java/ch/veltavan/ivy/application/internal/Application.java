package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.application.IExternalDatabaseConfiguration;
import ch.veltavan.ivy.application.IExternalNamingAndDirectoryConfiguration;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.calendar.internal.BusinessCalendarSettings;
import ch.veltavan.ivy.application.internal.data.ApplicationData;
import ch.veltavan.ivy.application.internal.data.ApplicationPropertyData;
import ch.veltavan.ivy.application.internal.data.EnvironmentData;
import ch.veltavan.ivy.application.internal.data.ExternalDatabaseConfigurationData;
import ch.veltavan.ivy.application.internal.data.ExternalNamingAndDirectoryConfigurationData;
import ch.veltavan.ivy.application.internal.data.GlobalVariableData;
import ch.veltavan.ivy.application.internal.data.LibraryData;
import ch.veltavan.ivy.application.internal.data.ProcessModelData;
import ch.veltavan.ivy.application.internal.data.WebServiceEnvironmentData;
import ch.veltavan.ivy.application.internal.property.ApplicationConfigurationProperty;
import ch.veltavan.ivy.application.internal.property.ApplicationCustomProperties;
import ch.veltavan.ivy.application.restricted.IEnvironment;
import ch.veltavan.ivy.application.restricted.IGlobalVariable;
import ch.veltavan.ivy.application.restricted.IWebService;
import ch.veltavan.ivy.event.SystemEventDispatcher;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.security.ISecurityConfigurationListener;
import ch.veltavan.ivy.security.ISecurityContextDataProvider;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheckAspect;
import ch.veltavan.ivy.system.IProperty;
import ch.veltavan.log.Logger;
import ch.veltavan.util.AttributeStore;
import com.axonivy.jmx.MBean;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import org.aspectj.lang.JoinPoint;

@MBean(value = "ivy Engine:type=Application,name=#{name}", //
        description = "Provides information about an Application.")
public class Application extends PersistentClientObject<ApplicationData>
        implements IApplicationInternal, ISecurityContextDataProvider, IAuthorisable {
  /**
   * These are package-private so other classes in this package read and write the same property
   * keys.
   */
  static final String ACTIVE_ENVIRONMENT_PROPERTY = "environment";
  static final String DEFAULT_EMAIL_NOTIFICATION_SETTINGS_PROPERTY = "defaultEMailNotificationSetttings";
  static final String DEFAULT_EMAIL_LANGUAGE_PROPERTY = "defaultEMailLanguageSetttings";

  private static final String FILE_AREA_DIRECTORY_PREFIX = "files/";
  /**
   * These evaluate to "files/session/" and "files/application/". Both keep the trailing slash, so
   * names can be appended directly.
   */
  private static final String SESSION_FILE_AREA_DIRECTORY_PART = FILE_AREA_DIRECTORY_PREFIX+"session/";
  private static final String APPLICATION_FILE_AREA_DIRECTORY_PART = FILE_AREA_DIRECTORY_PREFIX+"application/";

  private static final Logger LOGGER = Logger.getPackageLogger(Application.class);

  /**
   * This runs as a field initializer, after the superclass constructor but before the constructor
   * body. DefaultEnvironment therefore receives an Application whose child collections and
   * configuration manager are still null, so it must not reach them while it is being constructed.
   */
  private final IEnvironment fDefaultEnvironment = new DefaultEnvironment(this);
  private PersistentClientObjectChildren<ProcessModelData, IProcessModel, ProcessModel> processModels;
  private PersistentClientObjectChildren<ExternalDatabaseConfigurationData, IExternalDatabaseConfiguration, ExternalDatabaseConfiguration> externalDatabaseConfigurations;
  private PersistentClientObjectChildren<ExternalNamingAndDirectoryConfigurationData, IExternalNamingAndDirectoryConfiguration, ExternalNamingAndDirectoryConfiguration> externalNamingAndDirectoryConfigurations;
  private PersistentClientObjectChildren<LibraryData, ILibrary, Library> libraries;
  private PersistentClientObjectChildren<GlobalVariableData, IGlobalVariable, GlobalVariable> globalVariables;
  private PersistentClientObjectChildren<EnvironmentData, IEnvironment, Environment> environments;
  private PersistentClientObjectChildren<WebServiceEnvironmentData, IWebService, WebService> webServices;
  private PersistentClientObjectChildren<ApplicationPropertyData, IProperty, ApplicationConfigurationProperty> configurationProperties;
  private ApplicationConfigurationManager applicationConfigurationManager;

  /**
   * These are per-instance, so listeners, attributes and dispatched events are never shared
   * between applications.
   */
  private List<ISecurityConfigurationListener> securityConfigurationListeners = new ArrayList<ISecurityConfigurationListener>();
  private AttributeStore<Object> fAttributeStore = new AttributeStore<Object>();
  private SystemEventDispatcher fSystemEventDispatcher = new SystemEventDispatcher();
  private final BusinessCalendarSettings businessCalendarConfigurationSettings;
  private final ApplicationCustomProperties customProperties;

  private static final boolean $assertionsOff;
  /**
   * Each advised method owns one join point part and one cached annotation slot under the same
   * index: activate uses 0, deactivate 1, lock 2, createProcessModel 3, deleteProcessModel 4 and
   * findProcessModel 5. Reusing an index makes two methods share a cached annotation.
   */
  private static JoinPoint.StaticPart ajc$tjp_0;
  private static Annotation ajc$anno$0;
  private static JoinPoint.StaticPart ajc$tjp_1;
  private static Annotation ajc$anno$1;
  private static JoinPoint.StaticPart ajc$tjp_2;
  private static Annotation ajc$anno$2;
  private static JoinPoint.StaticPart ajc$tjp_3;
  private static Annotation ajc$anno$3;
  private static JoinPoint.StaticPart ajc$tjp_4;
  private static Annotation ajc$anno$4;
  private static JoinPoint.StaticPart ajc$tjp_5;
  private static Annotation ajc$anno$5;
  private static JoinPoint.StaticPart ajc$tjp_6;
  private static Annotation ajc$anno$6;
  private static JoinPoint.StaticPart ajc$tjp_7;
  private static Annotation ajc$anno$7;
  private static JoinPoint.StaticPart ajc$tjp_8;
  private static Annotation ajc$anno$8;
  private static JoinPoint.StaticPart ajc$tjp_9;
  private static Annotation ajc$anno$9;
  private static JoinPoint.StaticPart ajc$tjp_10;
  private static Annotation ajc$anno$10;
  private static JoinPoint.StaticPart ajc$tjp_11;
  private static Annotation ajc$anno$11;
  private static JoinPoint.StaticPart ajc$tjp_12;
  private static Annotation ajc$anno$12;
  private static JoinPoint.StaticPart ajc$tjp_13;
  private static Annotation ajc$anno$13;
  private static JoinPoint.StaticPart ajc$tjp_14;
  private static Annotation ajc$anno$14;
  private static JoinPoint.StaticPart ajc$tjp_15;
  private static Annotation ajc$anno$15;
  private static JoinPoint.StaticPart ajc$tjp_16;
  private static Annotation ajc$anno$16;
  private static JoinPoint.StaticPart ajc$tjp_17;
  private static Annotation ajc$anno$17;
  private static JoinPoint.StaticPart ajc$tjp_18;
  private static Annotation ajc$anno$18;
  private static JoinPoint.StaticPart ajc$tjp_19;
  private static Annotation ajc$anno$19;
  private static JoinPoint.StaticPart ajc$tjp_20;
  private static Annotation ajc$anno$20;
  private static JoinPoint.StaticPart ajc$tjp_21;
  private static Annotation ajc$anno$21;
  private static JoinPoint.StaticPart ajc$tjp_22;
  private static Annotation ajc$anno$22;
  private static JoinPoint.StaticPart ajc$tjp_23;
  private static Annotation ajc$anno$23;
  private static JoinPoint.StaticPart ajc$tjp_24;
  private static Annotation ajc$anno$24;
  private static JoinPoint.StaticPart ajc$tjp_25;
  private static Annotation ajc$anno$25;
  private static JoinPoint.StaticPart ajc$tjp_26;
  private static Annotation ajc$anno$26;
  private static JoinPoint.StaticPart ajc$tjp_27;
  private static Annotation ajc$anno$27;
  private static JoinPoint.StaticPart ajc$tjp_28;
  private static Annotation ajc$anno$28;
  private static JoinPoint.StaticPart ajc$tjp_29;
  private static Annotation ajc$anno$29;
  private static JoinPoint.StaticPart ajc$tjp_30;
  private static Annotation ajc$anno$30;
  private static JoinPoint.StaticPart ajc$tjp_31;
  private static Annotation ajc$anno$31;
  private static JoinPoint.StaticPart ajc$tjp_32;
  private static Annotation ajc$anno$32;
  private static JoinPoint.StaticPart ajc$tjp_33;
  private static Annotation ajc$anno$33;
  private static JoinPoint.StaticPart ajc$tjp_34;
  private static Annotation ajc$anno$34;
  private static JoinPoint.StaticPart ajc$tjp_35;
  private static Annotation ajc$anno$35;
  private static JoinPoint.StaticPart ajc$tjp_36;
  private static Annotation ajc$anno$36;
  private static JoinPoint.StaticPart ajc$tjp_37;
  private static Annotation ajc$anno$37;
  private static JoinPoint.StaticPart ajc$tjp_38;
  private static Annotation ajc$anno$38;
  private static JoinPoint.StaticPart ajc$tjp_39;
  private static Annotation ajc$anno$39;
  private static JoinPoint.StaticPart ajc$tjp_40;
  private static Annotation ajc$anno$40;
  private static JoinPoint.StaticPart ajc$tjp_41;
  private static Annotation ajc$anno$41;
  private static JoinPoint.StaticPart ajc$tjp_42;
  private static Annotation ajc$anno$42;
  private static JoinPoint.StaticPart ajc$tjp_43;
  private static Annotation ajc$anno$43;
  private static JoinPoint.StaticPart ajc$tjp_44;
  private static Annotation ajc$anno$44;
  private static JoinPoint.StaticPart ajc$tjp_45;
  private static Annotation ajc$anno$45;
  private static JoinPoint.StaticPart ajc$tjp_46;
  private static Annotation ajc$anno$46;
  private static JoinPoint.StaticPart ajc$tjp_47;
  private static Annotation ajc$anno$47;
  private static JoinPoint.StaticPart ajc$tjp_48;
  private static Annotation ajc$anno$48;
  private static JoinPoint.StaticPart ajc$tjp_49;
  private static Annotation ajc$anno$49;
  private static JoinPoint.StaticPart ajc$tjp_50;
  private static Annotation ajc$anno$50;
  private static JoinPoint.StaticPart ajc$tjp_51;
  private static Annotation ajc$anno$51;
  private static JoinPoint.StaticPart ajc$tjp_52;
  private static Annotation ajc$anno$52;
  private static JoinPoint.StaticPart ajc$tjp_53;
  private static Annotation ajc$anno$53;
  private static JoinPoint.StaticPart ajc$tjp_54;
  private static Annotation ajc$anno$54;
  private static JoinPoint.StaticPart ajc$tjp_55;
  private static Annotation ajc$anno$55;
  private static JoinPoint.StaticPart ajc$tjp_56;
  private static Annotation ajc$anno$56;
  private static JoinPoint.StaticPart ajc$tjp_57;
  private static Annotation ajc$anno$57;
  private static JoinPoint.StaticPart ajc$tjp_58;
  private static Annotation ajc$anno$58;
  private static JoinPoint.StaticPart ajc$tjp_59;
  private static Annotation ajc$anno$59;
  private static JoinPoint.StaticPart ajc$tjp_60;
  private static Annotation ajc$anno$60;
  private static JoinPoint.StaticPart ajc$tjp_61;
  private static Annotation ajc$anno$61;
  private static JoinPoint.StaticPart ajc$tjp_62;
  private static Annotation ajc$anno$62;
  private static JoinPoint.StaticPart ajc$tjp_63;
  private static Annotation ajc$anno$63;
  private static JoinPoint.StaticPart ajc$tjp_64;
  private static Annotation ajc$anno$64;
  private static JoinPoint.StaticPart ajc$tjp_65;
  private static Annotation ajc$anno$65;
  private static JoinPoint.StaticPart ajc$tjp_66;
  private static Annotation ajc$anno$66;
  private static JoinPoint.StaticPart ajc$tjp_67;
  private static Annotation ajc$anno$67;
  private static JoinPoint.StaticPart ajc$tjp_68;
  private static Annotation ajc$anno$68;
  private static JoinPoint.StaticPart ajc$tjp_69;
  private static Annotation ajc$anno$69;
  private static JoinPoint.StaticPart ajc$tjp_70;
  private static Annotation ajc$anno$70;
  private static JoinPoint.StaticPart ajc$tjp_71;
  private static Annotation ajc$anno$71;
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

  static {
    // This runs first in static initialization so the join point parts are set before any advised
    // method can be called.
    ajc$preClinit();
    // This is computed once per class load and is true when assertions are disabled for this
    // class.
    $assertionsOff = !Application.class.desiredAssertionStatus();
  }

  /**
   * Every handle passed to the provider yields a new Application sharing the given manager. No
   * instance is cached here.
   */
  public static IPersistentClientObjectProvider<ApplicationData, Application> factory(
          ApplicationConfigurationManager applicationConfigurationManager) {
    return handle -> new Application(applicationConfigurationManager, handle);
  }

  /**
   * This is private so instances are only created through factory.
   */
  private Application(ApplicationConfigurationManager applicationConfigurationManager,
          IPersistentObjectHandle<ApplicationData> dataHandle) {
    super(applicationConfigurationManager.getPersistencyService(), ApplicationData.class,
            dataHandle);
    // The settings receive this object before any child collection is assigned, so they must not
    // call into those collections during their own construction.
    this.businessCalendarConfigurationSettings = new BusinessCalendarSettings(this,
            applicationConfigurationManager);
    // Process models are resolved through the registry rather than a class persistency service.
    // Like the other children, they are scoped to this application's data key.
    this.processModels = new PersistentClientObjectChildren<>(
            applicationConfigurationManager.getProcessModelRegistry(), dataHandle.getKey());
    // Each child collection is bound to this application's key, so it only holds entries belonging
    // to this application.
    this.externalDatabaseConfigurations = new PersistentClientObjectChildren<>(
            ExternalDatabaseConfiguration.factory(applicationConfigurationManager),
            applicationConfigurationManager.getPersistencyService().getClassPersistencyService(
                    ExternalDatabaseConfigurationData.class),
            dataHandle.getKey());
    this.externalNamingAndDirectoryConfigurations = new PersistentClientObjectChildren<>(
            ExternalNamingAndDirectoryConfiguration.factory(applicationConfigurationManager),
            applicationConfigurationManager.getPersistencyService().getClassPersistencyService(
                    ExternalNamingAndDirectoryConfigurationData.class),
            dataHandle.getKey());
    this.libraries = new PersistentClientObjectChildren<>(
            Library.factory(applicationConfigurationManager),
            applicationConfigurationManager.getPersistencyService()
                    .getClassPersistencyService(LibraryData.class),
            dataHandle.getKey());
    this.environments = new PersistentClientObjectChildren<>(
            Environment.factory(applicationConfigurationManager),
            applicationConfigurationManager.getPersistencyService()
                    .getClassPersistencyService(EnvironmentData.class),
            dataHandle.getKey());
    this.globalVariables = new PersistentClientObjectChildren<>(
            GlobalVariable.factory(applicationConfigurationManager),
            applicationConfigurationManager.getPersistencyService()
                    .getClassPersistencyService(GlobalVariableData.class),
            dataHandle.getKey());
    this.webServices = new PersistentClientObjectChildren<>(
            WebService.factory(applicationConfigurationManager),
            applicationConfigurationManager.getPersistencyService()
                    .getClassPersistencyService(WebServiceEnvironmentData.class),
            dataHandle.getKey());
    this.configurationProperties = new PersistentClientObjectChildren<>(
            ApplicationConfigurationProperty.factory(applicationConfigurationManager),
            applicationConfigurationManager.getPersistencyService()
                    .getClassPersistencyService(ApplicationPropertyData.class),
            dataHandle.getKey());
    // The configuration manager field is assigned only on the next line, so
    // ApplicationCustomProperties must not read it back through this object while it is being
    // constructed.
    this.customProperties = new ApplicationCustomProperties(applicationConfigurationManager, this);
    this.applicationConfigurationManager = applicationConfigurationManager;
  }

  // The permission check aspect runs around the actual body; the annotation is looked up once and cached.
  @Override
  @PermissionCheck("SESSION OWNS ApplicationActivate PERMISSION OR OWNS ApplicationActivate@SYSTEM PERMISSION")
  public void activate() throws PersistencyException {
    try {
      // This gets the aspect instance whose around advice performs the permission check before the
      // body runs.
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$0;
      // Two threads can both see null and both look the annotation up. Each stores an equivalent
      // PermissionCheck, so the later write changes nothing.
      if (annotation == null) {
        // The name and parameter types here must match the method's declaration exactly. If they
        // drift, getDeclaredMethod throws NoSuchMethodException, which the catch below turns into
        // a failure of every call instead of a permission check.
        annotation = Application.class.getDeclaredMethod("activate").getAnnotation(PermissionCheck.class);
        ajc$anno$0 = annotation;
      }
      // The cached PermissionCheck is handed to the advice, which evaluates its expression against
      // the current session.
      activate_aroundBody1$advice(this, aspect, this, (PermissionCheck) annotation, null, ajc$tjp_0);
    } catch (Throwable thrown) {
      // Every Throwable ends up here, including reflection failures, a refused permission check
      // and the PersistencyException from the body. Throwing the result ends this path, so no
      // return is needed after the catch.
      throw rethrow$(thrown);
    }
  }

  /**
   * Same pattern as activate, using slot 1 and the ApplicationDeactivate permission.
   */
  @Override
  @PermissionCheck("SESSION OWNS ApplicationDeactivate PERMISSION OR OWNS ApplicationDeactivate@SYSTEM PERMISSION")
  public void deactivate() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$1;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("deactivate").getAnnotation(PermissionCheck.class);
        ajc$anno$1 = annotation;
      }
      deactivate_aroundBody3$advice(this, aspect, this, (PermissionCheck) annotation, null, ajc$tjp_1);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  /**
   * Same pattern as activate, using slot 2 and the ApplicationLock permission.
   */
  @Override
  @PermissionCheck("SESSION OWNS ApplicationLock PERMISSION OR OWNS ApplicationLock@SYSTEM PERMISSION")
  public void lock() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$2;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("lock").getAnnotation(PermissionCheck.class);
        ajc$anno$2 = annotation;
      }
      lock_aroundBody5$advice(this, aspect, this, (PermissionCheck) annotation, null, ajc$tjp_2);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  /**
   * Creates a process model behind the ProcessModelCreate check, using slot 3. The advised result
   * comes back as Object and is cast to IProcessModel.
   */
  @Override
  @PermissionCheck("SESSION OWNS ProcessModelCreate PERMISSION OR OWNS ProcessModelCreate@SYSTEM PERMISSION")
  public IProcessModel createProcessModel(String processModelName, String description)
          throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$3;
      if (annotation == null) {
        // Both String parameters must be listed here in declaration order.
        annotation = Application.class.getDeclaredMethod("createProcessModel", String.class, String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$3 = annotation;
      }
      return (IProcessModel) createProcessModel_aroundBody7$advice(this, processModelName, description,
              aspect, this, (PermissionCheck) annotation, null, ajc$tjp_3);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  /**
   * Deletes a process model by name behind the ProcessModelDelete check, using slot 4.
   */
  @Override
  @PermissionCheck("SESSION OWNS ProcessModelDelete PERMISSION OR OWNS ProcessModelDelete@SYSTEM PERMISSION")
  public void deleteProcessModel(String processModelName) throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$4;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("deleteProcessModel", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$4 = annotation;
      }
      deleteProcessModel_aroundBody9$advice(this, processModelName, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_4);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  /**
   * Looks up a process model by identifier behind the ProcessModelRead check, using slot 5. The
   * result of the advised body is cast back to IProcessModel.
   */
  @Override
  @PermissionCheck("SESSION OWNS ProcessModelRead PERMISSION OR OWNS ProcessModelRead@SYSTEM PERMISSION")
  public IProcessModel findProcessModel(Object identifier) throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$5;
      if (annotation == null) {
        // The lookup uses Object.class, the declared parameter type, not the runtime type of the
        // identifier passed in.
        annotation = Application.class.getDeclaredMethod("findProcessModel", Object.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$5 = annotation;
      }
      return (IProcessModel) findProcessModel_aroundBody11$advice(this, identifier, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_5);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }
}
