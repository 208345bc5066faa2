/*
 * Implements a persistent application: one ApplicationData record plus child collections for
 * process models, external database and naming configurations, libraries, environments, global
 * variables, web service links and configuration properties, each built with this application's
 * key. Methods that use the advice pattern cache their @PermissionCheck annotation on first use
 * and pass it to a static *$advice method. That method runs the matching *_aroundBody method
 * directly when the current execution context is the system session. Otherwise it checks the rule,
 * pushes the system session, runs the body and pops the session in a finally block. Bodies read
 * through getData or the child finders and write through execute, executeDataManipulator,
 * createChild and deleteChild. The effective environment comes from the case, then the session,
 * then the application's "environment" configuration property, and the name "Default" maps to an
 * in-memory environment.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ActivityOperationState;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.ExternalDatabaseConfigurationAccessFlag;
import ch.veltavan.ivy.application.IApplicationConfigurationExtension;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.application.IApplicationProperty;
import ch.veltavan.ivy.application.IExternalDatabaseConfiguration;
import ch.veltavan.ivy.application.IExternalDatabaseDefaultConfiguration;
import ch.veltavan.ivy.application.IExternalNamingAndDirectoryConfiguration;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.ILibrarySpecification;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.SystemDatabaseExternalDatabaseDefaultConfiguration;
import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.application.calendar.internal.BusinessCalendarSettings;
import ch.veltavan.ivy.application.calendar.restricted.DefaultBusinessCalendar;
import ch.veltavan.ivy.application.internal.data.ApplicationData;
import ch.veltavan.ivy.application.internal.data.ApplicationPropertyData;
import ch.veltavan.ivy.application.internal.data.EnvironmentData;
import ch.veltavan.ivy.application.internal.data.ExternalDatabaseConfigurationData;
import ch.veltavan.ivy.application.internal.data.ExternalNamingAndDirectoryConfigurationData;
import ch.veltavan.ivy.application.internal.data.GlobalVariableData;
import ch.veltavan.ivy.application.internal.data.LibraryData;
import ch.veltavan.ivy.application.internal.data.ProcessModelData;
import ch.veltavan.ivy.application.internal.data.WebServiceData;
import ch.veltavan.ivy.application.internal.data.WebServiceEnvironmentData;
import ch.veltavan.ivy.application.internal.db.DbApplicationPropertyData;
import ch.veltavan.ivy.application.internal.db.DbEnvironmentData;
import ch.veltavan.ivy.application.internal.db.DbExternalDatabaseConfigurationData;
import ch.veltavan.ivy.application.internal.db.DbExternalNamingAndDirectoryConfigurationData;
import ch.veltavan.ivy.application.internal.db.DbGlobalVariableData;
import ch.veltavan.ivy.application.internal.db.DbLibraryData;
import ch.veltavan.ivy.application.internal.db.DbProcessModelData;
import ch.veltavan.ivy.application.internal.db.DbWebServiceData;
import ch.veltavan.ivy.application.internal.db.DbWebServiceEnvironmentData;
import ch.veltavan.ivy.application.internal.property.ApplicationConfigurationProperty;
import ch.veltavan.ivy.application.internal.property.ApplicationCustomProperties;
import ch.veltavan.ivy.application.property.ICustomProperties;
import ch.veltavan.ivy.application.restricted.ApplicationConfigurationConstants;
import ch.veltavan.ivy.application.restricted.IDefaultGlobalVariable;
import ch.veltavan.ivy.application.restricted.IDefaultWebService;
import ch.veltavan.ivy.application.restricted.IEnvironment;
import ch.veltavan.ivy.application.restricted.IGlobalVariable;
import ch.veltavan.ivy.application.restricted.IWebService;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.application.value.WebServiceAuthentication;
import ch.veltavan.ivy.event.ISystemEventDispatcher;
import ch.veltavan.ivy.event.ISystemEventListener;
import ch.veltavan.ivy.event.SystemEvent;
import ch.veltavan.ivy.event.SystemEventCategory;
import ch.veltavan.ivy.event.SystemEventDispatcher;
import ch.veltavan.ivy.persistence.ClassPersistencyTransientID;
import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.restricted.TableKeyCompatibilityConvertor;
import ch.veltavan.ivy.security.IEMailNotificationSettings;
import ch.veltavan.ivy.security.ISecurityConfigurationListener;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextDataProvider;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.ivy.security.restricted.EMailNotificationSettingsFactory;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.IPermissionChecker;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheckAspect;
import ch.veltavan.ivy.security.restricted.fw.SecurityMemberIdentifier;
import ch.veltavan.ivy.system.IProperty;
import ch.veltavan.ivy.system.restricted.PropertyMetaData;
import ch.veltavan.log.Logger;
import ch.veltavan.naming.JndiConfig;
import ch.veltavan.util.AttributeStore;
import ch.veltavan.util.Pair;
import ch.veltavan.util.adapter.IvyAdapterManager;
import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MBeanAttribute;
import java.io.File;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/*
@MBean(value = "ivy Engine:type=Application,name=#{name}", description = "Provides information about an Application.")
public class Application extends PersistentClientObject<ApplicationData>
        implements IApplicationInternal, ISecurityContextDataProvider, IAuthorisable {
@MBean(value="ivy Engine:type=Application,name=#{name}", description="Provides information about an Application.")
public class Application extends PersistentClientObject<ApplicationData> implements IApplicationInternal, ISecurityContextDataProvider, IAuthorisable
{
@MBean(value = "ivy Engine:type=Application,name=#{name}",
        description = "Provides information about an Application.")
public class Application extends PersistentClientObject<ApplicationData> implements IApplicationInternal, ISecurityContextDataProvider, IAuthorisable
{
@MBean(value="ivy Engine:type=Application,name=#{name}", description="Provides information about an Application.")
public class Application extends PersistentClientObject<ApplicationData>
    implements IApplicationInternal, ISecurityContextDataProvider, IAuthorisable
{
@MBean(value = "ivy Engine:type=Application,name=#{name}", description = "Provides information about an Application.")
public class Application extends PersistentClientObject<ApplicationData> implements IApplicationInternal,
        ISecurityContextDataProvider, IAuthorisable {
@MBean(value="ivy Engine:type=Application,name=#{name}", description = "Provides information about an Application.")
public class Application extends PersistentClientObject<ApplicationData>
  implements IApplicationInternal, ISecurityContextDataProvider, IAuthorisable
{
@MBean(value="ivy Engine:type=Application,name=#{name}",
description="Provides information about an Application.")
public class Application extends PersistentClientObject<ApplicationData> implements IApplicationInternal,
        ISecurityContextDataProvider, IAuthorisable
{
*/
/*
 * Implementation of the application interface.
 */
/**
 * Registered as a JMX bean whose object name is filled from the application name, so each
 * application gets its own entry under "ivy Engine".
 * A persistent application whose accessors each run through a permission-checking advice. The
 * advice either runs the body directly in the system session, or checks the rule and then runs the
 * body as the system session.
 * Each application is registered as its own MBean, named by its application name through the
 * #{name} placeholder.
 * One MBean is registered per application; the #{name} placeholder in the object name is filled
 * from the application's name, so two applications with the same name would map to the same MBean
 * name.
 * Application is persisted as ApplicationData. Its web-service, calendar, e-mail and
 * custom-property accessors each have a plain *_aroundBody method and a matching *$advice wrapper,
 * which applies the permission rule before running that body.
 */
@SuppressWarnings("nls")
@MBean(value = "ivy Engine:type=Application,name=#{name}", //
        description = "Provides information about an Application.")
public class Application extends PersistentClientObject<ApplicationData>
        implements IApplicationInternal, ISecurityContextDataProvider, IAuthorisable {
  /**
   * Key of the configuration property that holds the application-wide active environment name.
   * setActiveEnvironment and getActiveEnvironment pass the literal "environment" rather than this
   * constant, so this value and those literals must stay equal or reads and writes would reach
   * different property rows.
   */
  static final String ACTIVE_ENVIRONMENT_PROPERTY = "environment";
  /**
   * Key of the configuration property that stores the default e-mail notification settings as an
   * integer memento. The getter and setter pass the same literal to getConfigurationProperty, so
   * the stored key must keep exactly this spelling.
   */
  static final String DEFAULT_EMAIL_NOTIFICATION_SETTINGS_PROPERTY = "defaultEMailNotificationSetttings";
  /**
   * Key of the configuration property that holds the default e-mail language as a Locale string
   * such as "de_CH". getDefaultEMailLanguage and setDefaultEMailLanguage use an identical literal,
   * which must keep matching this value.
   */
  static final String DEFAULT_EMAIL_LANGUAGE_PROPERTY = "defaultEMailLanguageSetttings";

  /**
   * Subdirectory below the application's file directory that holds both the application-wide file
   * area and the per-session file areas.
   */
  private static final String FILE_AREA_DIRECTORY_PREFIX = "files/";
  /**
   * Relative part for session file areas. cleanupSessionDirectory deletes this whole tree at once,
   * so every per-session directory below it is transient.
   */
  private static final String SESSION_FILE_AREA_DIRECTORY_PART = FILE_AREA_DIRECTORY_PREFIX+"session/";
  /**
   * Relative part for the application file area. For a file directory of "/srv/app", getFileArea
   * builds "/srv/app" plus a separator plus this value, which java.io.File normalizes on Unix to
   * "/srv/app/files/application".
   */
  private static final String APPLICATION_FILE_AREA_DIRECTORY_PART = FILE_AREA_DIRECTORY_PREFIX+"application/";

  /**
   * Package logger shared by all instances. It reports session-directory cleanup, the creation and
   * deletion of process models at debug level, failed listener notification and unparsable e-mail
   * language values.
   */
  private static final Logger LOGGER = Logger.getPackageLogger(Application.class);

  /*
  private static final Logger LOGGER;
  */

  /**
   * This runs as a field initializer, after the superclass constructor but before the constructor
   * body. DefaultEnvironment therefore receives an Application whose child collections and
   * configuration manager are still null, so it must not reach them while it is being constructed.
   * The default environment exists only as this object. findEnvironment returns it for "Default"
   * without any database lookup, and deleteEnvironment refuses that name, so it can never be
   * removed.
   * Each application owns exactly one default environment instance, bound to itself.
   */
  private final IEnvironment fDefaultEnvironment = new DefaultEnvironment(this);
  /**
   * Holds the child process models of this application. Finders and listings query through it
   * rather than loading the models eagerly.
   * These are the process model children of this application, and they back getProcessModels and
   * its sorted variant.
   */
  private PersistentClientObjectChildren<ProcessModelData, IProcessModel, ProcessModel> processModels;
  /**
   * Child collection of external database configurations. Rows with a null environment id count as
   * defaults. findDefaultExternalDatabaseConfiguration also requires a null parent id, while
   * getDefaultExternalDatabaseConfigurations and deleteAllExternalDatabaseConfigurations filter
   * only on the environment.
   */
  private PersistentClientObjectChildren<ExternalDatabaseConfigurationData, IExternalDatabaseConfiguration, ExternalDatabaseConfiguration> externalDatabaseConfigurations;
  /**
   * Child collections of this application, used both to persist the children and to look them up
   * by id.
   * Child collection holding this application's external naming and directory configurations,
   * looked up by user-friendly name.
   */
  private PersistentClientObjectChildren<ExternalNamingAndDirectoryConfigurationData, IExternalNamingAndDirectoryConfiguration, ExternalNamingAndDirectoryConfiguration> externalNamingAndDirectoryConfigurations;
  /**
   * Child collection of libraries. It is queried by library id for version resolution, and by
   * process model version id when a version's library is created, found or deleted.
   */
  private PersistentClientObjectChildren<LibraryData, ILibrary, Library> libraries;
  /**
   * Child collection of global variables. A row whose environment id is null is a default
   * variable; findDefaultGlobalVariable also requires a null parent variable id.
   */
  private PersistentClientObjectChildren<GlobalVariableData, IGlobalVariable, GlobalVariable> globalVariables;
  /**
   * Holds persisted environments only. "Default" is never stored here: findEnvironment(String)
   * answers it with fDefaultEnvironment, and findEnvironment(long) therefore cannot reach it.
   */
  private PersistentClientObjectChildren<EnvironmentData, IEnvironment, Environment> environments;
  /**
   * Holds WebServiceEnvironmentData link rows, not WebServiceData. The definition of a web service
   * is stored through getWebServicePersistencyService, and each link row here binds it to an
   * environment, with a null environment id marking the default binding.
   */
  private PersistentClientObjectChildren<WebServiceEnvironmentData, IWebService, WebService> webServices;
  /**
   * Child collection of stored ApplicationPropertyData rows. getConfigurationProperty and
   * getConfigurationProperties hide rows whose name has no entry in the manager's property
   * metadata, so a stored key without metadata is invisible through them.
   */
  private PersistentClientObjectChildren<ApplicationPropertyData, IProperty, ApplicationConfigurationProperty> configurationProperties;
  /**
   * Stays null until the last constructor statement. Field initializers and the
   * BusinessCalendarSettings and ApplicationCustomProperties constructors run while it is still
   * unset.
   */
  private ApplicationConfigurationManager applicationConfigurationManager;

  /**
   * These are per-instance, so listeners, attributes and dispatched events are never shared
   * between applications.
   * Duplicates and unknown listeners are rejected only by assertions. With assertions disabled, a
   * listener registered twice is kept twice, and removing an unregistered listener does nothing.
   */
  private List<ISecurityConfigurationListener> securityConfigurationListeners = new ArrayList<ISecurityConfigurationListener>();

  /*
  private List<ISecurityConfigurationListener> securityConfigurationListeners = new ArrayList<>();
  */
  private AttributeStore<Object> fAttributeStore = new AttributeStore<Object>();
  /**
   * Keeps system event listeners per SystemEventCategory. sendSystemEvent dispatches through it,
   * and sendSystemEventInternal loops over the listeners it returns for the event's category.
   */
  private SystemEventDispatcher fSystemEventDispatcher = new SystemEventDispatcher();
  /**
   * Created in the constructor with this application. getBusinessCalendar and setBusinessCalendar
   * use it to turn a calendar into the stored calendar id and back.
   */
  private final BusinessCalendarSettings businessCalendarConfigurationSettings;
  /**
   * The single instance that customProperties() returns on every call, so all callers share the
   * same object.
   */
  private final ApplicationCustomProperties customProperties;

  /**
   * True when assertions are disabled for this class. Static bodies test it before their explicit
   * AssertionError checks, so with assertions off those null-argument and directory checks are not
   * run.
   */
  private static final boolean $assertionsOff;
  /**
   * A join point and an annotation cache with the same index belong to one method: index 0 to
   * activate, 1 to deactivate and 2 to lock. Each cache starts null and is filled on the method's
   * first call.
   */
  private static JoinPoint.StaticPart ajc$tjp_0;
  private static Annotation ajc$anno$0;
  private static JoinPoint.StaticPart ajc$tjp_1;
  private static Annotation ajc$anno$1;
  private static JoinPoint.StaticPart ajc$tjp_2;
  private static Annotation ajc$anno$2;
  /**
   * Indices 3, 4 and 5 belong to createProcessModel, deleteProcessModel and
   * findProcessModel(Object).
   */
  private static JoinPoint.StaticPart ajc$tjp_3;
  private static Annotation ajc$anno$3;
  private static JoinPoint.StaticPart ajc$tjp_4;
  private static Annotation ajc$anno$4;
  private static JoinPoint.StaticPart ajc$tjp_5;
  private static Annotation ajc$anno$5;
  // Join points and cached @PermissionCheck annotations handed to the PermissionCheckAspect advice
  private static JoinPoint.StaticPart ajc$tjp_6;
  /**
   * Index 6 belongs to findProcessModel(String). The overloads keep separate caches because each
   * annotation is read from its own Method object.
   */
  private static Annotation ajc$anno$6;
  /**
   * Indices 7 and 8 belong to findProcessModelVersion(String) and findProcessModelVersion(Object).
   */
  private static JoinPoint.StaticPart ajc$tjp_7;
  private static Annotation ajc$anno$7;
  private static JoinPoint.StaticPart ajc$tjp_8;
  private static Annotation ajc$anno$8;
  /**
   * Indices 9 to 13 belong to getDescription, getFileArea, getSessionFileArea(),
   * getSessionFileArea(ISession) and getFileDirectory. Three of them carry the same rule text, yet
   * each caches its own annotation.
   */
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
  /**
   * Indices 14 to 19 belong to getName, getOwnerName, getProcessModels,
   * getProcessModelsSortedByName, isDefaultFileDirectory and isSystem.
   */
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
  /**
   * Indices 20 to 25 belong to setDescription, setFileDirectory, setOwnerName, getActivityState,
   * getActivityStateText and getActivityOperationState.
   */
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
  /**
   * Index 29 belongs to getExternalDatabaseConfigurations.
   */
  private static JoinPoint.StaticPart ajc$tjp_29;
  private static Annotation ajc$anno$29;
  private static JoinPoint.StaticPart ajc$tjp_30;
  private static Annotation ajc$anno$30;
  private static JoinPoint.StaticPart ajc$tjp_31;
  private static Annotation ajc$anno$31;
  /**
   * Indices 32, 33 and 34 belong to deleteExternalDatabaseConfiguration and the two
   * findExternalDatabaseConfiguration overloads.
   */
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
  /**
   * Indices 38 and 39 belong to setSystemUserIdentifier and getConfigurationPropertyValue, both
   * restricted by the rule "SESSION IS SYSTEM".
   */
  private static JoinPoint.StaticPart ajc$tjp_38;
  private static Annotation ajc$anno$38;
  private static JoinPoint.StaticPart ajc$tjp_39;
  private static Annotation ajc$anno$39;
  // join points and cached permission annotations of the permission checked methods below
  private static JoinPoint.StaticPart ajc$tjp_40;
  private static Annotation ajc$anno$40;
  /**
   * Indices 41 to 49 belong, in order, to setConfigurationPropertyValue,
   * setNamingAndDirectoryConfiguration, createExternalNamingAndDirectoryConfiguration,
   * deleteExternalNamingAndDirectoryConfiguration, findExternalNamingAndDirectoryConfiguration,
   * getExternalNamingAndDirectoryConfigurations, getConfigurationPropertyNames,
   * addSecurityConfigurationListener and removeSecurityConfigurationListener.
   */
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
  /**
   * Indices 50 to 55 belong to getAttribute, getAttributeNames, removeAttribute, setAttribute,
   * getConfigurationProperties and getConfigurationProperty.
   */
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
  /**
   * Indices 73 to 76 belong to findWebService, findDefaultWebService, getDefaultWebServices and
   * getWebServices.
   */
  private static JoinPoint.StaticPart ajc$tjp_73;
  private static Annotation ajc$anno$73;
  private static JoinPoint.StaticPart ajc$tjp_74;
  private static Annotation ajc$anno$74;
  private static JoinPoint.StaticPart ajc$tjp_75;
  private static Annotation ajc$anno$75;
  private static JoinPoint.StaticPart ajc$tjp_76;
  private static Annotation ajc$anno$76;
  /**
   * Indices 77 and 78 belong to checkReadPermission and checkProcessModelVersionReadAllPermission.
   * Their bodies are empty, so calling them has an effect only through the rule check.
   */
  private static JoinPoint.StaticPart ajc$tjp_77;
  private static Annotation ajc$anno$77;
  private static JoinPoint.StaticPart ajc$tjp_78;
  private static Annotation ajc$anno$78;
  /**
   * Indices 79 to 84 belong to getDefaultEMailNotifcationSettings, getDefaultEMailLanguage,
   * findLibrary, getBusinessCalendar, setBusinessCalendar and customProperties.
   */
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
    ajc$preClinit();
    // Evaluated once, when the class initializes. desiredAssertionStatus reports the setting at
    // that moment, so changing the assertion setting for this class later does not affect the
    // checks that read this flag.
    $assertionsOff = !Application.class.desiredAssertionStatus();
  }

  /**
   * Returns a provider that builds an Application for a persistence handle and captures the given
   * manager. Each call of the provider creates a new instance, and nothing here caches instances
   * per handle. Two instances built for the same row therefore each have their own listeners,
   * attributes and dispatcher.
   */
  public static IPersistentClientObjectProvider<ApplicationData, Application> factory(
          ApplicationConfigurationManager applicationConfigurationManager) {
    return handle -> new Application(applicationConfigurationManager, handle);
  }

  /**
   * Private, so instances come only from the provider returned by factory. Every child collection
   * receives dataHandle.getKey(), this application's own key, as its parent key.
   */
  private Application(ApplicationConfigurationManager applicationConfigurationManager,
          IPersistentObjectHandle<ApplicationData> dataHandle) {
    // As the superclass call this must come first. It binds this object to its ApplicationData
    // handle through the manager's persistency service.
    super(applicationConfigurationManager.getPersistencyService(), ApplicationData.class,
            dataHandle);
    // Receives this before processModels and the other children are assigned, so the settings
    // constructor must not reach into those fields.
    this.businessCalendarConfigurationSettings = new BusinessCalendarSettings(this,
            applicationConfigurationManager);
    // Process models go through the manager's process model registry. Each of the other child
    // collections instead pairs a factory with a class persistency service.
    this.processModels = new PersistentClientObjectChildren<>(
            applicationConfigurationManager.getProcessModelRegistry(), dataHandle.getKey());
    // Each following collection pairs a factory that builds client objects with the class
    // persistency service of its data type, plus this application's key.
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
    // Uses the persistency service of WebServiceEnvironmentData, so this collection stores
    // environment links. The web service definitions themselves are written through
    // getWebServicePersistencyService.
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
    // Also receives this while applicationConfigurationManager is still null.
    this.customProperties = new ApplicationCustomProperties(applicationConfigurationManager, this);
    // The constructor itself reads only the parameter, never this field, so assigning it last does
    // not affect the children built above.
    this.applicationConfigurationManager = applicationConfigurationManager;
  }

  // The permission check aspect runs around the actual body; the annotation is looked up once and cached.
  @Override
  @PermissionCheck("SESSION OWNS ApplicationActivate PERMISSION OR OWNS ApplicationActivate@SYSTEM PERMISSION")
  public void activate() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$0;
      // A null cache means this is the first call. If two threads make the first call at once,
      // both may run the reflective lookup, but they store the annotation of the same method.
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("activate").getAnnotation(PermissionCheck.class);
        ajc$anno$0 = annotation;
      }
      // null is passed for the AroundClosure, and the advice calls activate_aroundBody0 directly
      // instead of proceeding through a closure.
      activate_aroundBody1$advice(this, aspect, this, (PermissionCheck) annotation, null, ajc$tjp_0);
    } catch (Throwable thrown) {
      // Any Throwable from the rule check or the body is passed to rethrow$, and its result is
      // what gets thrown, so failures leave this method through one path.
      throw rethrow$(thrown);
    }
  }

  /**
   * Works like activate but uses cache slot 1. The rule text is read from this method's own
   * annotation, so editing the string changes the check with no other code change.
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
   * Reaches lock_aroundBody4, which runs _lambda$3 in a transaction supplied by execute.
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

  @Override
  @PermissionCheck("SESSION OWNS ProcessModelCreate PERMISSION OR OWNS ProcessModelCreate@SYSTEM PERMISSION")
  public IProcessModel createProcessModel(String processModelName, String description)
          throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$3;
      if (annotation == null) {
        // The parameter types String and String select this overload. A rename or a signature
        // change makes getDeclaredMethod throw NoSuchMethodException on the first call, and the
        // catch below passes that exception on.
        annotation = Application.class.getDeclaredMethod("createProcessModel", String.class, String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$3 = annotation;
      }
      // The advice returns Object, so the created model is cast back to IProcessModel. The
      // method's arguments come first, followed by the aspect, this as the object the rule is
      // checked against, the annotation, the null closure and the join point.
      return (IProcessModel) createProcessModel_aroundBody7$advice(this, processModelName, description,
              aspect, this, (PermissionCheck) annotation, null, ajc$tjp_3);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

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
      // The advice returns null for this void body, and the value is dropped.
      deleteProcessModel_aroundBody9$advice(this, processModelName, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_4);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS ProcessModelRead PERMISSION OR OWNS ProcessModelRead@SYSTEM PERMISSION")
  public IProcessModel findProcessModel(Object identifier) throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$5;
      if (annotation == null) {
        // Object.class selects this overload; String.class would return the annotation of the
        // other findProcessModel.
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

  @Override
  @PermissionCheck("SESSION OWNS ProcessModelRead PERMISSION OR OWNS ProcessModelRead@SYSTEM PERMISSION")
  public IProcessModel findProcessModel(String processModelName) throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$6;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("findProcessModel", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$6 = annotation;
      }
      return (IProcessModel) findProcessModel_aroundBody13$advice(this, processModelName, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_6);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }
  
  /**
   * Searches by name inside the caller's transaction, with no permission advice around it.
   */
  protected IProcessModel findProcessModel(IPersistentTransaction transaction, String processModelName) throws PersistencyException {
    // Returns null when no row has that name. When several rows share a name, any() decides which
    // one comes back.
    return processModels.find(transaction).withFilter(DbProcessModelData.COLUMN_NAME, processModelName).any();
  }

  @Override
  @PermissionCheck("SESSION OWNS ProcessModelVersionRead PERMISSION OR OWNS ProcessModelVersionRead@SYSTEM PERMISSION")
  public IProcessModelVersion findProcessModelVersion(String processModelVersionUrl) throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$7;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("findProcessModelVersion", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$7 = annotation;
      }
      // The URL is passed on unchanged; findProcessModelVersion_aroundBody14 splits it at '$'.
      return (IProcessModelVersion) findProcessModelVersion_aroundBody15$advice(this, processModelVersionUrl, aspect,
              this, (PermissionCheck) annotation, null, ajc$tjp_7);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS ProcessModelVersionRead PERMISSION OR OWNS ProcessModelVersionRead@SYSTEM PERMISSION")
  public IProcessModelVersion findProcessModelVersion(Object identifier) throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$8;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("findProcessModelVersion", Object.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$8 = annotation;
      }
      // The identifier overload resolves the version through the manager and returns it only when
      // it belongs to this application.
      return (IProcessModelVersion) findProcessModelVersion_aroundBody17$advice(this, identifier, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_8);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadDescription PERMISSION OR OWNS ApplicationReadDescription@SYSTEM PERMISSION")
  @MAttribute
  public String getDescription() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$9;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("getDescription").getAnnotation(PermissionCheck.class);
        ajc$anno$9 = annotation;
      }
      return (String) getDescription_aroundBody19$advice(this, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_9);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * The body creates the directory when it is missing, so a call that needs only read permission
   * can still create folders on disk.
   */
  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadFileAreaDirectory PERMISSION OR OWNS ApplicationReadFileAreaDirectory@SYSTEM PERMISSION")
  public File getFileArea() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$10;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("getFileArea").getAnnotation(PermissionCheck.class);
        ajc$anno$10 = annotation;
      }
      return (File) getFileArea_aroundBody21$advice(this, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_10);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * Takes the current session of this application's security context. The path itself is built by
   * getSessionFileArea(ISession), which the body calls.
   */
  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadFileAreaDirectory PERMISSION OR OWNS ApplicationReadFileAreaDirectory@SYSTEM PERMISSION")
  public File getSessionFileArea() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$11;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("getSessionFileArea")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$11 = annotation;
      }
      return (File) getSessionFileArea_aroundBody23$advice(this, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_11);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * The session must not be null, because its identifier is read without a check to name the
   * per-session directory.
   */
  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadFileAreaDirectory PERMISSION OR OWNS ApplicationReadFileAreaDirectory@SYSTEM PERMISSION")
  public File getSessionFileArea(ISession session) throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$12;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("getSessionFileArea", ISession.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$12 = annotation;
      }
      return (File) getSessionFileArea_aroundBody25$advice(this, session, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_12);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * Removes every session's file area at once. The files/session tree is only transient storage.
   */
  void cleanupSessionDirectory() {
    // The directory is resolved before the try, so a PersistencyException from reading the
    // application data propagates instead of being logged.
    File sessionDirectory = new File(getAbsoluteFileDirectory(), "files/session/");
    try {
      LOGGER.info("Cleaning up session directory {0}", sessionDirectory);
      // commons-io returns without error when the directory does not exist, so calling this twice
      // is harmless.
      FileUtils.deleteDirectory(sessionDirectory);
    } catch (Exception ex) {
      LOGGER.warn("Error cleaning up session directory.", ex);
    }
  }

  /**
   * Returns the resolved directory from getAbsoluteFileDirectory rather than the stored text, so
   * system-provided applications report the path the manager resolves.
   */
  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadFileDirectory PERMISSION OR OWNS ApplicationReadFileDirectory@SYSTEM PERMISSION  ")
  public String getFileDirectory() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$13;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("getFileDirectory")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$13 = annotation;
      }
      return (String) getFileDirectory_aroundBody27$advice(this, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_13);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * A stored directory starting with "applications" (any case) is resolved through the manager;
   * any other value is returned as stored. Example: "applications/demo" goes to
   * getSystemApplicationFileDirectory, while "/srv/ivy/demo" is returned unchanged.
   */
  private String getAbsoluteFileDirectory() throws PersistencyException {
    if (!isSystemProvided()) {
      return getData().getFileDirectory();
    }
    return applicationConfigurationManager.getSystemApplicationFileDirectory(getData().getFileDirectory());
  }

  /**
   * Reads the name from the current ApplicationData. isSystem compares this same field with
   * "System" and carries the same rule text.
   */
  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadName PERMISSION OR OWNS ApplicationReadName@SYSTEM PERMISSION")
  @MAttribute
  public String getName() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$14;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("getName").getAnnotation(PermissionCheck.class);
        ajc$anno$14 = annotation;
      }
      return (String) getName_aroundBody29$advice(this, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_14);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * The owner name as stored; setOwnerName writes it unchanged, with no trimming or validation.
   */
  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadOwnerName PERMISSION OR OWNS ApplicationReadOwnerName@SYSTEM PERMISSION")
  public String getOwnerName() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$15;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("getOwnerName").getAnnotation(PermissionCheck.class);
        ajc$anno$15 = annotation;
      }
      return (String) getOwnerName_aroundBody31$advice(this, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_15);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * The advice returns a raw List, which the unchecked cast passes through without checking its
   * elements.
   */
  @SuppressWarnings("unchecked")
  @Override
  @PermissionCheck("SESSION OWNS ProcessModelReadAll PERMISSION OR OWNS ProcessModelReadAll@SYSTEM PERMISSION")
  public List<IProcessModel> getProcessModels() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$16;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("getProcessModels")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$16 = annotation;
      }
      return (List<IProcessModel>) getProcessModels_aroundBody33$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_16);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * Returns a sorted copy of getProcessModels; the order is the case-sensitive one built in
   * getProcessModelsSortedByName_aroundBody34.
   */
  @SuppressWarnings("unchecked")
  @Override
  @PermissionCheck("SESSION OWNS ProcessModelReadAll PERMISSION OR OWNS ProcessModelReadAll@SYSTEM PERMISSION")
  public List<IProcessModel> getProcessModelsSortedByName() throws PersistencyException{
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$17;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("getProcessModelsSortedByName")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$17 = annotation;
      }
      return (List<IProcessModel>) getProcessModelsSortedByName_aroundBody35$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_17);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * Its rule is "NOTHING" and its body always returns false, whatever the stored directory is.
   */
  @Override
  @Deprecated
  @PermissionCheck("NOTHING")
  public boolean isDefaultFileDirectory() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$18;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("isDefaultFileDirectory")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$18 = annotation;
      }
      // The advice boxes the boolean with Conversions.booleanObject, and Conversions.booleanValue
      // unboxes it here.
      return Conversions.booleanValue(isDefaultFileDirectory_aroundBody37$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_18));
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * True when the stored name equals "System" ignoring case, so "system" and "SYSTEM" match as
   * well.
   */
  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadName PERMISSION OR OWNS ApplicationReadName@SYSTEM PERMISSION")
  @MAttribute(description = "True if the current application is the system  application, otherwise false")
  public boolean isSystem() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$19;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("isSystem").getAnnotation(PermissionCheck.class);
        ajc$anno$19 = annotation;
      }
      return Conversions.booleanValue(isSystem_aroundBody39$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_19));
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * Has no permission advice. It returns false for a null directory because startsWithIgnoreCase
   * treats null as no match. Directories written through setFileDirectory are made absolute first,
   * so on a system whose absolute paths begin with a root they no longer start with
   * "applications".
   */
  @Override
  public boolean isSystemProvided() throws PersistencyException {
    return StringUtils.startsWithIgnoreCase(getData().getFileDirectory(), "applications");
  }

  /**
   * The body hands executeDataManipulator a lambda that returns the modified ApplicationData.
   */
  @Override
  @PermissionCheck("SESSION OWNS ApplicationWriteDescription PERMISSION OR OWNS ApplicationWriteDescription@SYSTEM PERMISSION")
  public void setDescription(String description) throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$20;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("setDescription", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$20 = annotation;
      }
      setDescription_aroundBody41$advice(this, description, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_20);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * The body passes the value through setApplicationFileDirectory, which stores its absolute form.
   */
  @Override
  @PermissionCheck("SESSION OWNS ApplicationWriteFileDirectory PERMISSION OR OWNS ApplicationWriteFileDirectory@SYSTEM PERMISSION")
  public void setFileDirectory(String directory) throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$21;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("setFileDirectory", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$21 = annotation;
      }
      setFileDirectory_aroundBody43$advice(this, directory, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_21);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * Written through executeDataManipulator like the description; the advice uses cache slot 22.
   */
  @Override
  @PermissionCheck("SESSION OWNS ApplicationWriteOwnerName PERMISSION OR OWNS ApplicationWriteOwnerName@SYSTEM PERMISSION")
  public void setOwnerName(String ownerName) throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$22;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("setOwnerName", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$22 = annotation;
      }
      setOwnerName_aroundBody45$advice(this, ownerName, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_22);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * Converts the stored int state with ActivityState.valueOf.
   */
  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadActivityState PERMISSION OR OWNS ApplicationReadActivityState@SYSTEM PERMISSION")
  public ActivityState getActivityState() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$23;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("getActivityState")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$23 = annotation;
      }
      return (ActivityState) getActivityState_aroundBody47$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_23);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }
  
  /**
   * Has no permission advice; it delegates to the shared IvyAdapterManager with this object.
   */
  @Override
  public Object getAdapter(Class adapter) {
    return IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }

  /**
   * The body calls getActivityState, which re-enters its own advice. Both methods carry the same
   * rule.
   */
  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadActivityState PERMISSION OR OWNS ApplicationReadActivityState@SYSTEM PERMISSION")
  public String getActivityStateText() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$24;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("getActivityStateText")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$24 = annotation;
      }
      return (String) getActivityStateText_aroundBody49$advice(this, aspect, this, (PermissionCheck) annotation,
              null, ajc$tjp_24);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  @Override
  @MAttribute
  public long getId() {
    return getKey();
  }

  /**
   * Narrows the long key through TableKeyCompatibilityConvertor for callers that still expect an
   * int.
   */
  @Override
  @Deprecated
  public int getIdentifier() {
    return TableKeyCompatibilityConvertor.convertToInt(getId());
  }

  /**
   * Narrows the inherited key to Long. A key of another type would fail this cast with
   * ClassCastException.
   */
  @Override
  public Long getKey() {
    return (Long) super.getKey();
  }

  /**
   * Uses cache slot 25 and casts the advice result back to ActivityOperationState.
   */
  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadActivityOperationState PERMISSION OR OWNS ApplicationReadActivityOperationState@SYSTEM PERMISSION")
  public ActivityOperationState getActivityOperationState() throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$25;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getActivityOperationState")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$25 = annotation;
      }
      return (ActivityOperationState) getActivityOperationState_aroundBody51$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_25);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * True as soon as one process model reports an activity state operation in progress, and false
   * for an application without process models. Every model returned by getProcessModels must be a
   * ProcessModel for the cast to succeed.
   */
  private boolean isActivityStateOperationInProgress() throws PersistencyException
  {
    for (IProcessModel processModel : getProcessModels())
    {
      if (((ProcessModel)processModel).isActivityStateOperationInProgress())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Has no advice of its own; it calls the advised getActivityOperationState and converts the
   * result with toString.
   */
  @Override
  @PermissionCheck()
  public String getActivityOperationStateText() throws PersistencyException
  {
    return getActivityOperationState().toString();
  }

  /*
  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadActivityOperationState PERMISSION OR OWNS ApplicationReadActivityOperationState@SYSTEM PERMISSION")
  public String getActivityOperationStateText() throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$26;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getActivityOperationStateText")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$26 = annotation;
      }
      return (String) getActivityOperationStateText_aroundBody53$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_26);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  */

  @PermissionCheck()
  @Override
  public ISecurityDescriptor getSecurityDescriptor() throws PersistencyException
  {
    // execute supplies the transaction that _lambda$9 receives, and its result is returned as it
    // is.
    return execute((transaction) -> _lambda$9(transaction));
  }

  /*
  @Override
  @PermissionCheck("NOTHING")
  public ISecurityDescriptor getSecurityDescriptor() throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$27;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getSecurityDescriptor")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$27 = annotation;
      }
      return (ISecurityDescriptor) getSecurityDescriptor_aroundBody55$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_27);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  */

  @Override
  @PermissionCheck()
  public ISecurityContext getSecurityContext() throws PersistencyException
  {
    // Same shape as getSecurityDescriptor: _lambda$10 receives a transaction from execute.
    return execute((transaction) -> _lambda$10(transaction));
  }

  /*
  @Override
  @PermissionCheck("NOTHING")
  public ISecurityContext getSecurityContext() throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$28;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getSecurityContext")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$28 = annotation;
      }
      return (ISecurityContext) getSecurityContext_aroundBody57$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_28);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  */

  ISecurityContext getSecurityContext(IPersistentTransaction transaction) throws PersistencyException
  {
    // The security manager resolves the context for this application within the caller's
    // transaction.
    return this.applicationConfigurationManager.getSecurityManager().getSecurityContext(transaction, this);
  }

  /**
   * Reads the stored name in the given transaction and maps the old provider name before returning
   * it.
   */
  public String getExternalSecuritySystemName(IPersistentTransaction transaction) throws PersistencyException
  {
    String securitySystemName = ((ApplicationData) getData(transaction)).getExternalSecuritySystemName();
    securitySystemName = convertDeprecatedSecurityProviderName(securitySystemName);
    return securitySystemName;
  }

  private String convertDeprecatedSecurityProviderName(String securitySystemName)
  {
    // Only the exact, case-sensitive value "Xpert.ivy" is mapped. Null and every other value pass
    // through unchanged.
    if("Xpert.ivy".equals(securitySystemName))
    {
      // CHECKSTYLE:OFF
      return "ivy Security System";
      // CHECKSTYLE:ON
    }
    return securitySystemName;
  }

  /**
   * The raw List from the advice is returned with an unchecked cast. The rule text requires
   * ExternalDatabaseConfigurationRead.
   */
  @Override
  @PermissionCheck("SESSION OWNS ExternalDatabaseConfigurationRead PERMISSION OR OWNS ExternalDatabaseConfigurationRead@SYSTEM PERMISSION")
  public List<IExternalDatabaseConfiguration> getExternalDatabaseConfigurations() throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$29;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getExternalDatabaseConfigurations")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$29 = annotation;
      }
      return (List) getExternalDatabaseConfigurations_aroundBody59$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_29);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @Override
  @PermissionCheck
  public List<IExternalDatabaseDefaultConfiguration> getDefaultExternalDatabaseConfigurations() throws PersistencyException
  {
    // Returns the rows with a null environment id, whatever their parent id.
    return externalDatabaseConfigurations.find()
      .withFilter(DbExternalDatabaseConfigurationData.COLUMN_ENVIRONMENT_ID, null)
      .all();
  }

  /*
  @Override
  @PermissionCheck("SESSION OWNS ExternalDatabaseConfigurationRead PERMISSION OR OWNS ExternalDatabaseConfigurationRead@SYSTEM PERMISSION")
  public List<IExternalDatabaseConfiguration> getDefaultExternalDatabaseConfigurations() throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$30;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getDefaultExternalDatabaseConfigurations")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$30 = annotation;
      }
      return (List) getDefaultExternalDatabaseConfigurations_aroundBody61$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_30);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  */

  @Override
  @PermissionCheck
  public IExternalDatabaseDefaultConfiguration createExternalDatabaseConfiguration(final String userFriendlyName, final DatabaseConnectionConfiguration connectionConfiguration, final EnumSet accessFlags, final int maxConnections)
          throws PersistencyException
  {
    // These checks run only with assertions enabled; otherwise null arguments reach the creation
    // code.
    assert userFriendlyName != null : "Parameter userFriendlyName must not be null";
    assert connectionConfiguration != null : "Parameter connectionConfiguration must not be null";
    assert accessFlags != null : "Parameter accessFlags must not be null";

    // The four arguments are captured and _lambda$11 runs with a transaction supplied by execute.
    return execute((transaction) -> _lambda$11(userFriendlyName, connectionConfiguration, accessFlags, maxConnections, transaction));
  }

  /*
  @Override
  @PermissionCheck("SESSION OWNS ExternalDatabaseConfigurationCreate PERMISSION OR OWNS ExternalDatabaseConfigurationCreate@SYSTEM PERMISSION")
  public IExternalDatabaseDefaultConfiguration createExternalDatabaseConfiguration(String userFriendlyName, DatabaseConnectionConfiguration connectionConfiguration, EnumSet<ExternalDatabaseConfigurationAccessFlag> accessFlags,
          int maxConnections) throws PersistencyException
  {
    try
    {
      // The arguments are copied into locals and passed positionally ahead of the aspect. Their
      // order must match the advice method's parameter list.
      String nameArg = userFriendlyName;
      DatabaseConnectionConfiguration configurationArg = connectionConfiguration;
      EnumSet accessFlagsArg = accessFlags;
      int maxConnectionsArg = maxConnections;
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$31;
      if (annotation == null)
      {
        // Overloads are told apart only by the parameter type list, which must be String,
        // DatabaseConnectionConfiguration, EnumSet and int in this order.
        annotation = Application.class
                .getDeclaredMethod("createExternalDatabaseConfiguration", String.class,
                        DatabaseConnectionConfiguration.class, EnumSet.class, int.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$31 = annotation;
      }
      return (IExternalDatabaseDefaultConfiguration) createExternalDatabaseConfiguration_aroundBody63$advice(this,
              nameArg, configurationArg, accessFlagsArg, maxConnectionsArg, aspect, this, (PermissionCheck) annotation, null, ajc$tjp_31);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  */

  @Override
  @PermissionCheck("SESSION OWNS ExternalDatabaseConfigurationDelete PERMISSION OR OWNS ExternalDatabaseConfigurationDelete@SYSTEM PERMISSION")
  public void deleteExternalDatabaseConfiguration(String userFriendlyName) throws PersistencyException
  {
    try
    {
      String nameArg = userFriendlyName;
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$32;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("deleteExternalDatabaseConfiguration", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$32 = annotation;
      }
      deleteExternalDatabaseConfiguration_aroundBody65$advice(this, nameArg, aspect, this, (PermissionCheck) annotation,
              null, ajc$tjp_32);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  private void deleteExternalDatabaseConfiguration(IExternalDatabaseConfiguration config)
  {
    // The interface must be an ExternalDatabaseConfiguration so that its key can be read for
    // deleteChild.
    externalDatabaseConfigurations.deleteChild(((ExternalDatabaseConfiguration) config).getKey());
  }

  @Override
  public void deleteAllExternalDatabaseConfigurations()
  {
    // Deletes only the defaults listed by getDefaultExternalDatabaseConfigurations; rows with a
    // non-null environment id are not touched. An empty list does nothing.
    for (IExternalDatabaseConfiguration dbConfiguration : getDefaultExternalDatabaseConfigurations())
    {
      deleteExternalDatabaseConfiguration(dbConfiguration);
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS ExternalDatabaseConfigurationRead PERMISSION OR OWNS ExternalDatabaseConfigurationRead@SYSTEM PERMISSION")
  public IExternalDatabaseConfiguration findExternalDatabaseConfiguration(String userFriendlyName) throws PersistencyException
  {
    try
    {
      String nameArg = userFriendlyName;
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$33;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("findExternalDatabaseConfiguration", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$33 = annotation;
      }
      return (IExternalDatabaseConfiguration) findExternalDatabaseConfiguration_aroundBody67$advice(this, nameArg,
              aspect, this, (PermissionCheck) annotation, null, ajc$tjp_33);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS ExternalDatabaseConfigurationRead PERMISSION OR OWNS ExternalDatabaseConfigurationRead@SYSTEM PERMISSION")
  public IExternalDatabaseConfiguration findExternalDatabaseConfiguration(String userFriendlyName, ISession session) throws PersistencyException
  {
    try
    {
      String nameArg = userFriendlyName;
      ISession sessionArg = session;
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$34;
      if (annotation == null)
      {
        // String and ISession select the two-argument overload, which keeps its own cache in slot
        // 34.
        annotation = Application.class
                .getDeclaredMethod("findExternalDatabaseConfiguration", String.class, ISession.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$34 = annotation;
      }
      return (IExternalDatabaseConfiguration) findExternalDatabaseConfiguration_aroundBody69$advice(this, nameArg,
              sessionArg, aspect, this, (PermissionCheck) annotation, null, ajc$tjp_34);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @Override
  @PermissionCheck
  public IExternalDatabaseDefaultConfiguration findDefaultExternalDatabaseConfiguration(String userFriendlyName) throws PersistencyException
  {
    // Matches on the name and requires both a null environment id and a null parent id.
    ExternalDatabaseConfiguration config = externalDatabaseConfigurations.find()
      .withFilter(DbExternalDatabaseConfigurationData.COLUMN_USER_FRIENDLY_NAME, userFriendlyName)
      .withFilter(DbExternalDatabaseConfigurationData.COLUMN_ENVIRONMENT_ID, null)
      .withFilter(DbExternalDatabaseConfigurationData.COLUMN_PARENT_EXTERNAL_DATABASE_ID, null)
      .any();
    // A stored row wins, even one named IvySystemDatabase.
    if(config != null)
    {
      return config;
    }
    // the system database has no stored default configuration
    if("IvySystemDatabase".equals(userFriendlyName))
    {
      // A new object bound to this application is built on every call and is never stored.
      return new SystemDatabaseExternalDatabaseDefaultConfiguration(this);
    }
    // Any other name without a stored default yields null.
    return null;
  }

  /*
  @Override
  @PermissionCheck("NOTHING")
  public IExternalDatabaseDefaultConfiguration findDefaultExternalDatabaseConfiguration(String userFriendlyName) throws PersistencyException
  {
    try
    {
      String nameArg = userFriendlyName;
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$35;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("findDefaultExternalDatabaseConfiguration", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$35 = annotation;
      }
      return (IExternalDatabaseDefaultConfiguration) findDefaultExternalDatabaseConfiguration_aroundBody71$advice(this,
              nameArg, aspect, this, (PermissionCheck) annotation, null, ajc$tjp_35);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  */

  @PermissionCheck
  @Override
  public List<ILibrary> getLibraries() throws PersistencyException
  {
    // Returns every library of the application, in whatever order find().all() gives.
    return libraries.find().all();
  }

  /*
  @Override
  @PermissionCheck("SESSION OWNS LibraryReadAll PERMISSION OR OWNS LibraryReadAll@SYSTEM PERMISSION")
  @MAttribute(type = Library.class, description = "All libraries that are available in this application.")
  public List<ILibrary> getLibraries() throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$36;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getLibraries").getAnnotation(PermissionCheck.class);
        ajc$anno$36 = annotation;
      }
      return (List) getLibraries_aroundBody73$advice(this, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_36);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  */

  ILibrary findLibraryForPmv(Object pmvKey) throws PersistencyException
  {
    // Returns a library linked to the given process model version key, or null.
    return libraries.find()
            .withFilter(DbLibraryData.COLUMN_PROCESS_MODEL_VERSION_ID, pmvKey)
            .any();
  }

  void deleteLibraryOfPmv(Object pmvKey) throws PersistencyException
  {
    // The lookup and the delete share one transaction supplied by execute.
    execute((transaction) -> {
      Library library = (Library) libraries.find(transaction)
          .withFilter(DbLibraryData.COLUMN_PROCESS_MODEL_VERSION_ID, pmvKey)
          .any();
      // A version without a library is skipped quietly.
      if (library != null)
      {
        libraries.deleteChild(transaction, library.getKey());
      }
      // execute expects a value, so null is returned.
      return null;
    });
  }

  ILibrary createLibraryForPmv(Long pmvKey, String libraryId, QualifiedVersion version) throws PersistencyException
  {
    // The key is left null for createChild. libraryId is passed in two positions and empty strings
    // fill two others. version must not be null, because its raw version is read.
    LibraryData libData = new LibraryData(null, getId(), pmvKey, libraryId, version.getRawVersion(), "", libraryId, "");
    // createChild is called without a transaction argument.
    return libraries.createChild(libData);
  }

  SortedSet<ILibrary> findMatchingLibraries(IPersistentTransaction transaction, LibrarySpecification specification) throws PersistencyException
  {
    // A TreeSet with LibraryVersionComparator keeps ascending version order. It treats two
    // libraries of equal version as duplicates and keeps only the first.
    SortedSet<ILibrary> matchingLibraries = new TreeSet<>(new LibraryVersionComparator());
    // All rows with the specification's id are read within the caller's transaction.
    List<ILibrary> versions = libraries.find(transaction)
        .withFilter(DbLibraryData.COLUMN_ID, specification.getId())
        .all();
    for (ILibrary library : versions)
    {
      // Only libraries that report productive availability are considered.
      if (((Library)library).isProductiveAvailable())
      {
        // The version test runs in the same transaction. Example: with versions 1.0 and 2.0 both
        // fitting, the set holds 1.0 first and 2.0 last.
        if (specification.fitsVersionSpecification(transaction, library.getQualifiedVersion()))
        {
          matchingLibraries.add(library);
        }
      }
    }
    return matchingLibraries;
  }

  @Override
  @PermissionCheck()
  public long getSystemUserIdentifier(IPersistentTransaction transaction) throws PersistencyException
  {
    // Reads the stored system user id within the caller's transaction.
    return getData(transaction).getSystemUserId();
  }

  /*
  @PermissionCheck("SESSION IS SYSTEM")
  public long getSystemUserIdentifier(IPersistentTransaction transaction) throws PersistencyException
  {
    try
    {
      IPersistentTransaction transactionArg = transaction;
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$37;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("getSystemUserIdentifier", IPersistentTransaction.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$37 = annotation;
      }
      // The advice returns an Object, and Conversions.longValue unboxes it into the primitive long
      // result.
      return Conversions.longValue(getSystemUserIdentifier_aroundBody75$advice(this, transactionArg, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_37));
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  */

  @PermissionCheck("SESSION IS SYSTEM")
  public void setSystemUserIdentifier(IPersistentTransaction transaction, long systemUserIdentifier) throws PersistencyException
  {
    try
    {
      IPersistentTransaction transactionArg = transaction;
      long identifierArg = systemUserIdentifier;
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$38;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("setSystemUserIdentifier", IPersistentTransaction.class, long.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$38 = annotation;
      }
      // The caller's transaction and the id come before the aspect arguments. The body writes
      // within that same transaction through executeDataManipulator.
      setSystemUserIdentifier_aroundBody77$advice(this, transactionArg, identifierArg, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_38);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @PermissionCheck("SESSION IS SYSTEM")
  public String getConfigurationPropertyValue(IPersistentTransaction transaction, String configurationPropertyKey) throws PersistencyException
  {
    try
    {
      IPersistentTransaction transactionArg = transaction;
      String keyArg = configurationPropertyKey;
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$39;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("getConfigurationPropertyValue", IPersistentTransaction.class, String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$39 = annotation;
      }
      // The result is the raw stored value or null. The body applies no metadata filter, unlike
      // getConfigurationProperty.
      return (String) getConfigurationPropertyValue_aroundBody79$advice(this, transactionArg, keyArg, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_39);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  private static class LibraryVersionComparator implements Comparator<ILibrary>
  {
    @Override
    public int compare(ILibrary lib1, ILibrary lib2)
    {
      // Orders by qualified version only; a library without a version makes compare throw
      // NullPointerException.
      return lib1.getQualifiedVersion().compareTo(lib2.getQualifiedVersion());
    }
  }

  @PermissionCheck("SESSION IS SYSTEM")
  public JndiConfig getNamingAndDirectoryConfiguration(IPersistentTransaction transaction, String userFriendlyName) throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$40;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("getNamingAndDirectoryConfiguration", IPersistentTransaction.class, String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$40 = annotation;
      }
      // Returns null when no naming configuration has the given user-friendly name.
      return (JndiConfig) getNamingAndDirectoryConfiguration_aroundBody81$advice(this, transaction, userFriendlyName, aspect,
              this, (PermissionCheck) annotation, null, ajc$tjp_40);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @PermissionCheck("SESSION IS SYSTEM")
  public void setConfigurationPropertyValue(IPersistentTransaction transaction, String propertyName, String value) throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$41;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("setConfigurationPropertyValue", IPersistentTransaction.class, String.class, String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$41 = annotation;
      }
      // Its body creates, updates or deletes the property row, depending on whether the row exists
      // and whether the value is null.
      setConfigurationPropertyValue_aroundBody83$advice(this, transaction, propertyName, value, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_41);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @PermissionCheck("SESSION IS SYSTEM")
  public void setNamingAndDirectoryConfiguration(IPersistentTransaction transaction, String userFriendlyName, final JndiConfig namingAndDirectoryConfiguration) throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$42;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("setNamingAndDirectoryConfiguration", IPersistentTransaction.class, String.class, JndiConfig.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$42 = annotation;
      }
      // Its body updates the named configuration when it exists and creates it otherwise.
      setNamingAndDirectoryConfiguration_aroundBody85$advice(this, transaction, userFriendlyName, namingAndDirectoryConfiguration, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_42);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public IExternalNamingAndDirectoryConfiguration createExternalNamingAndDirectoryConfiguration(String userFriendlyName, final JndiConfig namingAndDirectoryConfiguration) throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$43;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("createExternalNamingAndDirectoryConfiguration", String.class, JndiConfig.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$43 = annotation;
      }
      // The advice result is cast to IExternalNamingAndDirectoryConfiguration. The body asserts
      // that both arguments are non-null.
      return (IExternalNamingAndDirectoryConfiguration) createExternalNamingAndDirectoryConfiguration_aroundBody87$advice(this,
              userFriendlyName, namingAndDirectoryConfiguration, aspect, this, (PermissionCheck) annotation, null, ajc$tjp_43);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void deleteExternalNamingAndDirectoryConfiguration(String userFriendlyName) throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$44;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("deleteExternalNamingAndDirectoryConfiguration", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$44 = annotation;
      }
      // Deleting a name that does not exist does nothing.
      deleteExternalNamingAndDirectoryConfiguration_aroundBody89$advice(this, userFriendlyName, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_44);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public IExternalNamingAndDirectoryConfiguration findExternalNamingAndDirectoryConfiguration(String name) throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$45;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("findExternalNamingAndDirectoryConfiguration", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$45 = annotation;
      }
      // Looks up the configuration by user-friendly name within the system session.
      return (IExternalNamingAndDirectoryConfiguration) findExternalNamingAndDirectoryConfiguration_aroundBody91$advice(this,
              name, aspect, this, (PermissionCheck) annotation, null, ajc$tjp_45);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public List<IExternalNamingAndDirectoryConfiguration> getExternalNamingAndDirectoryConfigurations() throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$46;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getExternalNamingAndDirectoryConfigurations")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$46 = annotation;
      }
      // Returns all naming and directory configurations of this application as a raw List.
      return (List) getExternalNamingAndDirectoryConfigurations_aroundBody93$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_46);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @PermissionCheck("SESSION IS SYSTEM")
  public List<String> getConfigurationPropertyNames(IPersistentTransaction transaction) throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$47;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("getConfigurationPropertyNames", IPersistentTransaction.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$47 = annotation;
      }
      // Its body returns the names of all stored property rows, including names without metadata.
      return (List) getConfigurationPropertyNames_aroundBody95$advice(this, transaction, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_47);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @PermissionCheck("SESSION IS SYSTEM")
  public void addSecurityConfigurationListener(ISecurityConfigurationListener listener)
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$48;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("addSecurityConfigurationListener", ISecurityConfigurationListener.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$48 = annotation;
      }
      // Registration is kept in memory on this instance only. With assertions enabled, registering
      // the same listener twice fails there.
      addSecurityConfigurationListener_aroundBody97$advice(this, listener, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_48);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @PermissionCheck("SESSION IS SYSTEM")
  public void removeSecurityConfigurationListener(ISecurityConfigurationListener listener)
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$49;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("removeSecurityConfigurationListener", ISecurityConfigurationListener.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$49 = annotation;
      }
      // With assertions enabled, removing a listener that is not registered fails; otherwise
      // nothing changes.
      removeSecurityConfigurationListener_aroundBody99$advice(this, listener, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_49);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Has no permission advice and only reads stored data. It notifies the registered listeners in
   * registration order.
   */
  void notifySecurityConfigurationListener(ApplicationConfigurationEvent event)
  {
    try
    {
      // CREATED and CHANGED events are handled alike for application properties.
      if (event.getKind() == ModificationKind.CHANGED || event.getKind() == ModificationKind.CREATED)
      { //changed or created event
        if (event.getObjectKind() == IApplicationProperty.class)
        { //application property entry
          // The naming configuration collection is used only for its execute, which supplies the
          // transaction in which the property row is read.
          this.externalNamingAndDirectoryConfigurations.execute(transaction ->
                  {
                    IClassPersistencyService persService = (IClassPersistencyService)applicationConfigurationManager.getApplicationPropertyClassPersistencyService();
                    // The property row is read by the event's object key, so the event must carry
                    // the key of an ApplicationPropertyData row.
                    IPersistentObjectHandle<ApplicationPropertyData> objectHandle = persService.read(transaction, event.getObjectKey());
                    if (objectHandle != null)
                    { //success
                      ApplicationPropertyData applicationPropertyData = objectHandle.getObject(transaction);
                      // Listeners are called inside the read transaction. An exception other than
                      // PersistencyException from a listener ends the loop and is not caught
                      // below.
                      for (ISecurityConfigurationListener listener : securityConfigurationListeners)
                      {
                        listener.configurationPropertyChanged(applicationPropertyData.getPropertyName());
                      }

                    } //no objecthandle - silently ignore
                    return null;
                  });
        }
      }
      else if (event.getObjectKind() == IExternalNamingAndDirectoryConfiguration.class)
      { //naming and directory configuration change
        // Reached only when the kind is neither CHANGED nor CREATED, because this else-if pairs
        // with the kind test. The configuration is looked up by the event's object key.
        IExternalNamingAndDirectoryConfiguration extNaming = (IExternalNamingAndDirectoryConfiguration) this.externalNamingAndDirectoryConfigurations.find().byId(event.getObjectKey());
        if (extNaming != null)
        { //success
          for (ISecurityConfigurationListener listener : securityConfigurationListeners)
          {
            listener.namingAndDirectoryConfigurationChanged(extNaming.getUserFriendlyName());
          }
        } //no external naming and directory configuration found - silently ignore
      } //other events are not relevant
    }
    catch (PersistencyException ex)
    {
      // Logged rather than thrown, so a PersistencyException does not reach the caller.
      LOGGER.warn("Can not notify security configuration listener", ex);
    }
  }

  public ISecurityDescriptor getSecurityDescriptor(IPersistentTransaction transaction) throws PersistencyException
  {
    // The descriptor id stored in ApplicationData is resolved through the security manager within
    // the given transaction.
    return this.applicationConfigurationManager.getSecurityManager().findSecurityDescriptor(transaction, getData(transaction).getSecurityDescriptorId());
  }
  
  /**
   * Attributes live only in fAttributeStore on this instance; they are not persisted, and other
   * instances for the same row do not see them.
   */
  @PermissionCheck("SESSION OWNS ApplicationReadAttribute PERMISSION OR OWNS ApplicationReadAttribute@SYSTEM PERMISSION")
  public Object getAttribute(String name)
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$50;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getAttribute", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$50 = annotation;
      }
      return getAttribute_aroundBody101$advice(this, name, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_50);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Returns the raw Set from the attribute store, cast without element checks.
   */
  @PermissionCheck("SESSION OWNS ApplicationReadAttributeNames PERMISSION OR OWNS ApplicationReadAttributeNames@SYSTEM PERMISSION")
  public Set<String> getAttributeNames()
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$51;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getAttributeNames")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$51 = annotation;
      }
      return (Set) getAttributeNames_aroundBody103$advice(this, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_51);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Returns whatever the store returns for the removed name.
   */
  @PermissionCheck("SESSION OWNS ApplicationDeleteAttribute PERMISSION OR OWNS ApplicationDeleteAttribute@SYSTEM PERMISSION")
  public Object removeAttribute(String name)
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$52;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("removeAttribute", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$52 = annotation;
      }
      return removeAttribute_aroundBody105$advice(this, name, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_52);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Returns the store's result for the write, which the body passes through unchanged.
   */
  @PermissionCheck("SESSION OWNS ApplicationWriteAttribute PERMISSION OR OWNS ApplicationWriteAttribute@SYSTEM PERMISSION")
  public Object setAttribute(String name, Object object)
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$53;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("setAttribute", String.class, Object.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$53 = annotation;
      }
      return setAttribute_aroundBody107$advice(this, name, object, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_53);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  /**
   * Combines stored rows with the names known from metadata. See
   * getConfigurationProperties_aroundBody108 for the merge.
   */
  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadAllConfigurationProperties PERMISSION" +
          " OR OWNS ApplicationReadAllConfigurationProperties@SYSTEM PERMISSION")
  public List<IProperty> getConfigurationProperties() throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$54;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getConfigurationProperties")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$54 = annotation;
      }
      return (List) getConfigurationProperties_aroundBody109$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_54);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Returns null both for a name without a stored row and for a stored row whose name has no
   * metadata.
   */
  @PermissionCheck("SESSION OWNS ApplicationReadConfigurationProperty PERMISSION" +
          " OR OWNS ApplicationReadConfigurationProperty@SYSTEM PERMISSION")
  public IProperty getConfigurationProperty(String name) throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$55;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getConfigurationProperty", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$55 = annotation;
      }
      return (IProperty) getConfigurationProperty_aroundBody111$advice(this, name, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_55);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Has no advice of its own, but the lookup goes through getConfigurationProperty and its read
   * rule.
   */
  void ensureConfigurationPropertyIsAvailableInDatabase(String name)
  {
    // A visible property means a stored row with metadata already exists, and nothing is created.
    IProperty property = getConfigurationProperty(name);
    if (property == null)
    {
      PropertyMetaData  m = applicationConfigurationManager.getApplicationConfigurationPropertiesMetaData().get(name);
      // A name without metadata is rejected. PersistencyException is thrown without a throws
      // clause, so it is an unchecked exception.
      if (m == null)
      {
        throw new PersistencyException("Unknown application property '" + name + "'");
      }

      // The new row carries the metadata's default value, so a second call finds it and creates
      // nothing.
      ApplicationPropertyData data = new ApplicationPropertyData(null, getId(), name, m.getDefaultValue());
      configurationProperties.createChild(data);
    }
  }

  /**
   * Listeners are registered only for the given categories; an event of another category does not
   * reach them.
   */
  public void addSystemEventListener(EnumSet<SystemEventCategory> categories, ISystemEventListener systemEventListener)
  {
    this.fSystemEventDispatcher.addSystemEventListener(categories, systemEventListener);
  }

  /**
   * Removes the listener for the given categories only.
   */
  public void removeSystemEventListener(EnumSet<SystemEventCategory> categories, ISystemEventListener systemEventListener)
  {
    this.fSystemEventDispatcher.removeSystemEventListener(categories, systemEventListener);
  }


  /**
   * Uses the rule "NOTHING" and no advice. The event first goes through the dispatcher, and then
   * each listener of its category is called again by sendSystemEventInternal.
   */
  @PermissionCheck("NOTHING")
  public ISystemEventDispatcher.DispatchStatus sendSystemEvent(SystemEvent<?> event)
  {
    // dispatch to the event manager
    ISystemEventDispatcher.DispatchStatus dispatchStatus = fSystemEventDispatcher.dispatchEvent(event);
    
    // send to all listeners within the Ivy application
    this.sendSystemEventInternal(event);
    
    // The status comes from the dispatcher call, not from the internal loop.
    return dispatchStatus;
  }

  void sendSystemEventInternal(SystemEvent<?> event)
  {
    // Listeners of the event's category are called in the order the dispatcher returns them, on
    // the calling thread. A listener that throws stops the loop.
    for(ISystemEventListener l : fSystemEventDispatcher.getElements(event.getCategory()))
    {
      l.handleSystemEvent(event);
    }
  }


  /**
   * Package-private access for collaborators in this package; it returns the manager captured at
   * construction.
   */
  IApplicationConfigurationManager getApplicationConfigurationManager()
  {
    return this.applicationConfigurationManager;
  }

  public Pair<ISecurityContext, ISecurityDescriptor> 
  getSecurityContextAndDescriptor(IPersistentTransaction transaction) throws PersistencyException
  {
    // Both values are read within the same transaction, so they describe one consistent state.
    return new Pair<ISecurityContext, ISecurityDescriptor>(
            getSecurityContext(transaction),
            getSecurityDescriptor(transaction));
  }

  /**
   * Has no advice body. It builds Environment objects directly and relies on store() to persist
   * the new one.
   */
  @PermissionCheck("NOTHING")
  @Override
  public IEnvironment createEnvironment(String name, String description, IEnvironment parentEnvironment) throws PersistencyException
  {
    Environment parent = null;
    
    // Without a parent, the new environment has no parent.
    if (parentEnvironment != null)
    {
      parent = (Environment) findEnvironment(parentEnvironment.getName());
      // A parent that is known by name but not stored is rebuilt as an unstored Environment with
      // the parent's name and description and no parent of its own, so only one level of ancestry
      // carries over.
      if (parent == null)
      {
        // get non persistent parent
        parent = 
          new Environment(this.applicationConfigurationManager, parentEnvironment.getName(), parentEnvironment.getDescription(), getApplicatonEnvironment(), null);
      }
    }
    
    // The application's active environment is passed to the new environment alongside its name,
    // description and parent.
    Environment environment
            = new Environment(this.applicationConfigurationManager, name, description, getApplicatonEnvironment(), parent);
    // Added to the object data's environment list before store() runs.
    getObjectData().getEnvironments().add(environment);
    environment.store();

    return environment;
  }

  @PermissionCheck("NOTHING")
  @Override
  public void deleteEnvironment(String name) throws PersistencyException
  {
    // An unknown or empty name makes findEnvironment return null, and the method then does
    // nothing.
    IEnvironment environment = findEnvironment(name);
    if(environment != null)
    {
      ((Environment) environment).delete();
    }
  }

  @PermissionCheck("NOTHING")
  @Override
  public IEnvironment findEnvironment(String name) throws PersistencyException
  {
    // Delegates to Environment.find with the object data's environment list and this application.
    return Environment.find(getObjectData().getEnvironments(), this, name);
  }

  /**
   * Returns a raw List that holds the stored environments followed by the in-memory default
   * environment.
   */
  @PermissionCheck(SecurityMemberIdentifier.SESSION_APPLICATION_ENVIRONMENT_READ)
  public List getEnvironments() throws PersistencyException
  {
    List environmentsList = new ArrayList();
    // The stored environments come first, in the order find().all() gives.
    environmentsList.addAll(environments.find().all());
    // The default environment is always appended last, so the list is never empty.
    environmentsList.add(fDefaultEnvironment);
    return environmentsList;
  }

  /**
   * @see ch.veltavan.ivy.application.IApplicationInternal#getEnvironments()
   */
  /*
  @PermissionCheck("NOTHING")
  @Override
  public List<IEnvironment> getEnvironments() throws PersistencyException
  {
    return Environment.getClientObjects(getObjectData().getEnvironments(), this);
  }
  */

  /**
   * @see ch.veltavan.ivy.application.IApplication#getEnvironmentsSortedByName()
   */
  @Override
  public List<IEnvironment> getEnvironmentsSortedByName()
  {
    // sort by name, ignoring case
    List<IEnvironment> environmentsSorted = new ArrayList<IEnvironment>();
    // getEnvironments includes the default environment, so the sorted list contains it too.
    environmentsSorted.addAll(getEnvironments());
    Collections.sort(environmentsSorted, new Comparator<IEnvironment>()
    {
      @Override
      public int compare(IEnvironment env1, IEnvironment env2)
      {
        // The comparison ignores case and Collections.sort is stable. Example: "test", "Default"
        // and "Prod" sort to Default, Prod, test. An environment without a name makes this
        // comparator throw NullPointerException.
        return env1.getName().compareToIgnoreCase(env2.getName());
      }
    });
    return environmentsSorted;
  }

  /**
   * The "environment" property must already be stored, because getConfigurationProperty returns
   * null for a missing row and the result is used without a check.
   */
  @PermissionCheck(SecurityMemberIdentifier.SESSION_APPLICATION_ENVIRONMENT_CHOOSE)
  public void setActiveEnvironment(String environment)
  {    
    // null, an empty string and whitespace all clear the setting, which is stored as "".
    if (StringUtils.isBlank(environment))
    {
      getConfigurationProperty("environment").setValue("");
    }
    else
    {
      // "Default" always exists through findEnvironment. For an unknown name the property is left
      // unchanged before the exception is thrown.
      if (!existEnvironment(environment))
      {
        throw new NoSuchElementException("The environment " + environment + " does not exist");
      }
      
      // The name is stored exactly as given, without trimming.
      getConfigurationProperty("environment").setValue(environment);
    }
  }

  /**
   * @see ch.veltavan.ivy.application.IApplication#setActiveEnvironment(java.lang.String)
   */
  /*
  @PermissionCheck("NOTHING")
  @Override
  public void setActiveEnvironment(String environment) throws PersistencyException, NoSuchElementException
  {
    // A null name clears the active environment and is stored without any lookup.
    if (environment==null)
    {
      getObjectData().setActiveEnvironmentData(null);
    }
    else
    {
      List<IEnvironment> environments = getEnvironments();
      boolean found = false;
      for (IEnvironment envClientObject : environments)
      {
        // Matching here is case-sensitive, unlike the sort in getEnvironmentsSortedByName().
        if (envClientObject.getName().equals(environment))
        {
          found = true;
          break;
        }
      }
      if (found)
      {
        getObjectData().setActiveEnvironmentData(environment);
      }
      else
      {
        // This is thrown before store(), so nothing is persisted for an unknown name.
        throw new NoSuchElementException(environment);
      }
    }
    store();
  }
  */

  @PermissionCheck(SecurityMemberIdentifier.SESSION_GLOBAL_VARIABLE_DEFINE)
  public IDefaultGlobalVariable createGlobalVariable(String name, String description, String value) 
  {
    // The checks on name and value apply only with assertions enabled; description may be null.
    assert name != null : "Parameter name must not be null";
    assert value != null : "Parameter value must not be null";
    
    return (IDefaultGlobalVariable)
            execute(transaction -> {
              
              // The default database object is created from the name inside the transaction
              // supplied by execute.
              ch.veltavan.ivy.application.internal.db.GlobalVariable defaultDbGlobalVariable = 
                          ch.veltavan.ivy.application.internal.db.GlobalVariable.createDefault(name);
              
              // The wrapper is bound to the enclosing Application through Application.this.
              GlobalVariable defaultGlobalVariable = new GlobalVariable(defaultDbGlobalVariable, Application.this);
              
              // Default value and description are set on the database object after it has been
              // wrapped, so the returned wrapper sees the values set here.
              defaultDbGlobalVariable.setDefaultValue(value);
              defaultDbGlobalVariable.setDescription(description);
              
              return defaultGlobalVariable;
            });
  }

  /**
   * @see ch.veltavan.ivy.application.restricted.IEnvironmentProvider#createGlobalVariable(java.lang.String, java.lang.String, java.lang.String)
   */
  /*
  @PermissionCheck("NOTHING")
  @Override
  public IDefaultGlobalVariable createGlobalVariable(String name, String description, String value) throws PersistencyException
  {
    DefaultGlobalVariable dgv = new DefaultGlobalVariable(getApplicatonEnvironment(), name, description, value);
    dgv.store();
    return dgv;
  }
  */

  @PermissionCheck(SecurityMemberIdentifier.SESSION_GLOBAL_VARIABLE_DEFINE)
  public void deleteGlobalVariable(String name) 
  {    
    assert name != null : "Parameter name must not be null";
    
    // Looks up only defaults, meaning no environment and no parent; an environment-specific
    // override with the same name is not deleted here.
    GlobalVariable globalVariable = (GlobalVariable) findDefaultGlobalVariable(name);
    if (globalVariable != null) 
    {
      // The key of the found default is deleted. An unknown name skips this step.
      globalVariables.deleteChild(globalVariable.getKey());
    }
  }

  /**
   * @see ch.veltavan.ivy.application.restricted.IEnvironmentProvider#deleteGlobalVariable(java.lang.String)
   */
  /*
  @PermissionCheck("NOTHING")
  @Override
  public void deleteGlobalVariable(String name) throws PersistencyException
  {
    IDefaultGlobalVariable defaultGV = findDefaultGlobalVariable(name);
    // An unknown name does nothing.
    if (defaultGV != null)
    {
      DefaultGlobalVariable defaultGlobalVariable = (DefaultGlobalVariable)defaultGV;
      defaultGlobalVariable.delete();
      // Variables that override this default are found by its id. They are only marked as having
      // lost their parent; they are not deleted.
      Collection<GlobalVariable> overridden = globalVariables.find().withFilter(DbGlobalVariableData.COLUMN_PARENT_GLOBAL_VARIABLE_ID, defaultGlobalVariable.getObjectData().getId()).all();
      for(GlobalVariable gv : overridden)
      {
        gv.markParentAsRemoved();
      }
    }
  }
  */

  /** @see ch.veltavan.ivy.application.restricted.IEnvironmentProvider#findGlobalVariable(java.lang.String) */
  @PermissionCheck("NOTHING")
  @Override
  public IGlobalVariable findGlobalVariable(String name) throws PersistencyException
  {
    // Resolution is delegated to ApplicationGlobalVariableHelper with this application.
    return ApplicationGlobalVariableHelper.findGlobalVariable(this, name);
  }

  @Override
  public IDefaultGlobalVariable findDefaultGlobalVariable(String name) throws PersistencyException
  {
    // Requires a matching name, a null environment id and a null parent variable id. Returns null
    // when no such row exists.
    return (IDefaultGlobalVariable) globalVariables.find()
            .withFilter(DbGlobalVariableData.COLUMN_NAME, name)
            .withFilter(DbGlobalVariableData.COLUMN_ENVIRONMENT_ID, null)
            .withFilter(DbGlobalVariableData.COLUMN_PARENT_GLOBAL_VARIABLE_ID, null)
            .any();

  }

  /** @see ch.veltavan.ivy.application.restricted.IEnvironmentProvider#getGlobalVariables() */
  @PermissionCheck("NOTHING")
  @Override
  public List<IGlobalVariable> getGlobalVariables() throws PersistencyException
  {
    // The listing is delegated to ApplicationGlobalVariableHelper.
    return ApplicationGlobalVariableHelper.getGlobalVariables(this);
  }

  /**
   * Filters only on a null environment id, so rows with a parent variable id are listed too,
   * unlike findDefaultGlobalVariable.
   */
  @PermissionCheck(SecurityMemberIdentifier.SESSION_GLOBAL_VARIABLE_TESTING)
  public List<IDefaultGlobalVariable> getDefaultGlobalVariables() throws PersistencyException 
  {
      // default variables are the ones not bound to an environment
      return 
          globalVariables
                 .find()
                 .withFilter(DbGlobalVariableData.COLUMN_ENVIRONMENT_ID, null)
                 .all();
  }

  /** @see ch.veltavan.ivy.application.restricted.IEnvironmentProvider#getDefaultGlobalVariables() */
  /*
  @PermissionCheck("NOTHING")
  @Override
  public List<IGlobalVariable> getDefaultGlobalVariables() throws PersistencyException
  {
    return ApplicationGlobalVariableHelper.getDefaultGlobalVariables(this);
  }
  */

  /**
   * @see ch.veltavan.ivy.application.IApplication#getActualEnvironment()
   */
  @Override
  @PermissionCheck("NOTHING")
  public IEnvironment getActualEnvironment() throws PersistencyException
  {
    // Tries the case environment first, then the current session's environment, then the
    // application-wide active one. Example: no case environment, session environment "Test"
    // stored, application environment "Prod" gives Test.
    IEnvironment env = getCaseEnvironment();
    if (env==null)
    {
      // A null session makes getSessionEnvironment use the current session.
      env = getSessionEnvironment(null);
    }
    if (env==null)
    {
      // When no active environment is set, getActiveEnvironment returns null,
      // findEnvironment(null) returns null, and this method returns null.
      env = getApplicatonEnvironment();
    }
    return env;
  }

  /**
   * @see ch.veltavan.ivy.application.IApplication#getActualEnvironment(ch.veltavan.ivy.security.ISession)
   */
  @Override
  @PermissionCheck("NOTHING")
  public IEnvironment getActualEnvironment(ISession session) throws PersistencyException
  {
    // Same order as the overload without arguments, except that the given session is asked before
    // falling back to the current one.
    IEnvironment env = getCaseEnvironment();
    if (env==null)
    {
      env = getSessionEnvironment(session);
    }
    if (env==null)
    {
      env = getApplicatonEnvironment();
    }
    return env;
  }

  private IEnvironment getCaseEnvironment()
  {
    IEnvironment caseEnv = null;
    // The manager supplies the case environment name for this application.
    String currentCaseEnvironment = applicationConfigurationManager.getActiveCaseEnvironment(this);
    // A blank name means no case environment. A name that cannot be found also yields null, so
    // resolution moves on to the session.
    if(StringUtils.isNotBlank(currentCaseEnvironment))
    {
      caseEnv = findEnvironment(currentCaseEnvironment);
    }
    return caseEnv;
  }

  private IEnvironment getSessionEnvironment(ISession session)
  {
    IEnvironment sessionEnv = null;
    // Only a null argument triggers the fallback to the current session of this application's
    // security context.
    if (session == null)
    {
      // use current session if no session was provided
      session = getSecurityContext().getCurrentSession();      
    }
    // Without any session, no session environment applies.
    if (session!=null)
    {
      String activeSessionEnv = session.getActiveEnvironment();
      // A blank active environment on the session means none is set; a name that does not resolve
      // yields null.
      if(StringUtils.isNotBlank(activeSessionEnv))
      {
        sessionEnv = findEnvironment(activeSessionEnv);
      }
    }
    return sessionEnv;
  }

  /**
   * Resolves the stored active environment name; null when none is stored or the name does not
   * resolve.
   */
  private IEnvironment getApplicatonEnvironment()
  {
    return findEnvironment(getActiveEnvironment());
  }

  /**
   * Exposes the live child collection, not a copy, to classes in this package.
   */
  PersistentClientObjectChildren<GlobalVariableData, IGlobalVariable, GlobalVariable> getGlobalVariablesClientObjectChildren()
  {
    return this.globalVariables;
  }
  
  /**
   * Exposes the live external database child collection to classes in this package.
   */
  PersistentClientObjectChildren<ExternalDatabaseConfigurationData, IExternalDatabaseConfiguration, ExternalDatabaseConfiguration> getExternalDatabaseConfigurationsClientObjectChildren()
  {
    return this.externalDatabaseConfigurations;
  }

  /**
   * True for "Default" and for any stored name; false for null or empty names.
   */
  public boolean existEnvironment(String name) throws PersistencyException
  {
    if (findEnvironment(name)!=null)
    {
      return true;
    }
    return false;
  }

  /**
   * Also exposed as the MBean attribute "activeEnvironment".
   */
  @PermissionCheck(SecurityMemberIdentifier.SESSION_APPLICATION_ENVIRONMENT_READ)
  @MBeanAttribute(value="activeEnvironment", description = "The active Environment.")
  public String getActiveEnvironment()
  {
    // The stored "" is reported as null. The property is read a second time for the non-empty
    // case.
    if (getConfigurationProperty("environment").getValue().equals(""))
    {
      return null;
    }
    else
    {
      return getConfigurationProperty("environment").getValue();
    }
  }

  /** @see ch.veltavan.ivy.application.IApplication#getActiveEnvironment() */
  /*
  @PermissionCheck("NOTHING")
  @Override
  public String getActiveEnvironment() throws PersistencyException
  {
    return getObjectData().getActiveEnvironmentData();
  }
  */
  
  /**
   * @deprecated use {@link Application#createWebService(String, String, String, String, String, boolean, int, String, String, int, WebServiceAuthentication)} instead
   */
  @PermissionCheck("NOTHING")
  @Override
  @Deprecated
  public IDefaultWebService createWebService(String generationIdentifier,
          String name,
          String description,
          String tag,
          String wsdlurl,
          boolean transportSession,
          int sessionHandlingMode,
          String webServiceFramework,
          String generationProperties,
          int generationPropertiesVersion,
          String authenticationType,
          String username,
          String password
          ) throws PersistencyException
  {
    // Enum.valueOf throws IllegalArgumentException for an unknown type name and
    // NullPointerException for null. Username and password are then copied into the new
    // authentication.
    WebServiceAuthentication authentication = WebServiceAuthentication.withType(WebServiceAuthentication.Type.valueOf(authenticationType));
    authentication.setUsername(username);
    authentication.setPassword(password);
    // Continues with the overload that takes a WebServiceAuthentication, which its deprecation
    // note recommends.
    return createWebService(generationIdentifier, name, description, tag, wsdlurl, transportSession, sessionHandlingMode, webServiceFramework, generationProperties, generationPropertiesVersion, authentication);
  }

  
  @PermissionCheck("NOTHING")
  @Override
  public IDefaultWebService createWebService(String generationIdentifier,
          String name,
          String description,
          String tag,
          String wsdlurl,
          boolean transportSession,
          int sessionHandlingMode,
          String webServiceFramework,
          String generationProperties,
          int generationPropertiesVersion,
          WebServiceAuthentication authentication
          ) throws PersistencyException
  {
    // The transient id is bound to the WebServiceData persistency service; the new definition has
    // no stored key yet.
    ClassPersistencyTransientID<WebServiceData> persistencyTrans = new ClassPersistencyTransientID<WebServiceData>(getWebServicePersistencyService());

    // The data object starts from the transient id alone; the setters below fill it in.
    WebServiceData wsData = new WebServiceData(persistencyTrans);
    
    // Every setter below goes through the DefaultWebService wrapper.
    DefaultWebService dws = new DefaultWebService(wsData);
    dws.setId(generationIdentifier);
    dws.setName(name);
    dws.setDescription(description);
    dws.setTag(tag);
    dws.setWsdlUrl(wsdlurl);
    dws.setTransportSession(transportSession);
    dws.setSessionHandlingMode(sessionHandlingMode);
    dws.setWsFrameworkId(webServiceFramework, generationProperties);
    dws.setAuthentication(authentication);
    // Called after all setters, so every value set above is in place when storeProperties runs.
    dws.storeProperties();

    return dws;
  }

  /**
   * Looked up from the manager on every call rather than cached.
   */
  private IClassPersistencyService<WebServiceData> getWebServicePersistencyService()
  {
    return applicationConfigurationManager.getPersistencyService().getClassPersistencyService(WebServiceData.class);
  }

  /**
   * Only the default binding of a web service is found and deleted here. With assertions enabled a
   * null identifier is rejected.
   */
  @PermissionCheck(SecurityMemberIdentifier.SESSION_WEBSERVICE_DELETE)
  public void deleteWebService(String generationIdentifier) 
  {
    assert generationIdentifier != null : "Parameter generationIdentifier must not be null";
    
    // The found default must be a WebService for this cast. An unknown identifier skips the
    // delete.
    var webService = (WebService) findDefaultWebService(generationIdentifier);
    if (webService != null) 
    {
      // deleteChild removes the default link held by webServices, inside a transaction supplied by
      // execute.
      execute(transaction ->
        {
          this.webServices.deleteChild(webService);
          return null;
        });
    }
  }  

  // the permission check is done by the PermissionCheckAspect advice before the body runs
  /*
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
  */
  
  @Override
  @PermissionCheck("NOTHING")
  public IWebService findWebService(String generationIdentifier) throws PersistencyException
  {
    // Resolves the web service in the effective environment, so the result depends on the case and
    // session context at the time of the call.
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
    // Finds the default binding by generation identifier; null when none exists.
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
    // Returns only the link rows without an environment.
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
    // Returns the web services of the effective environment rather than the defaults.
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
   * The body is empty, so calling this only runs the ApplicationRead rule check.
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
   * Like checkReadPermission, this exists only for the ProcessModelVersionReadAll rule check.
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
  
  /**
   * The body turns the stored integer into settings; a missing or non-numeric value is read as -1.
   */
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
  
  /**
   * Has no advice; the property must be visible through getConfigurationProperty, since the result
   * is used without a null check.
   */
  @Override
  public void setDefaultEMailNotifcationSettings(IEMailNotificationSettings settings) throws PersistencyException
  {
    IProperty property = getConfigurationProperty("defaultEMailNotificationSetttings");
    if (settings == null)
    {
      // A null argument is stored as -1, which the getter turns back into settings through the
      // same factory.
      property.setValue(-1);
    }
    else
    {
      // The settings are stored as the integer value of their memento.
      property.setValue(EMailNotificationSettingsFactory.createMemento(settings).intValue());
    }
  }

  /**
   * Falls back to English when no usable value is stored.
   */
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
  
  /**
   * Has no advice; the property must already be visible, since the result is used without a null
   * check.
   */
  @Override
  public void setDefaultEMailLanguage(Locale emailLanguage) throws PersistencyException
  {
    IProperty property = getConfigurationProperty("defaultEMailLanguageSetttings");
    if (emailLanguage == null)
    {
      // A null locale is stored as "", which the getter reads as English.
      property.setValue("");
    }
    else
    {
      // Stores Locale.toString(); for example Locale("de", "CH") is stored as "de_CH".
      property.setValue(emailLanguage.toString());
    }
  }
  
  @Override
  public IEnvironment findEnvironment(long environmentId) throws PersistencyException
  {
    // Looks up stored environments by id only, so the default environment cannot be found this
    // way.
    return (IEnvironment) environments.find().byId(environmentId);
  }
  
  /**
   * Returns the highest version of the library that fits the bounds, or null; see _lambda$21.
   */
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
   * Scans every library's required specifications within one transaction supplied by execute.
   */
  List<ILibrarySpecification> findSpecificationsWhichRequireLibrary(String requiredLibraryId, QualifiedVersion qualifiedVersion)
  {
    return execute(transaction -> 
    {
      List<ILibrarySpecification> result = new ArrayList<>();
      // Examines every stored library of the application, productive or not.
      for (ILibrary library : libraries.find(transaction).all())
      {
        for (ILibrarySpecification requiredLibrarySpecification : library.getRequiredLibrarySpecifications())
        {
          // StringUtils.equals treats two nulls as equal and does not throw when either side is
          // null.
          boolean specificationMatchesLibraryId = StringUtils.equals(requiredLibrarySpecification.getId(), requiredLibraryId);
          if (specificationMatchesLibraryId)
          {
            // Every specification must be a LibrarySpecification for this cast.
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

  /**
   * Returns the settings object created in the constructor, not a copy.
   */
  @Override
  public BusinessCalendarSettings getBusinessCalendarSettings()
  {
    return businessCalendarConfigurationSettings;
  }

  /**
   * A new DefaultBusinessCalendar is built on every call; see getBusinessCalendar_aroundBody164.
   */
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

  /**
   * The calendar is first mapped to an id by the calendar settings, and only that id is stored.
   */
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

  /**
   * Returns the shared instance built in the constructor, after the ApplicationCustomPropertyRead
   * check.
   */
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
   * Turns an INACTIVE or LOCKED application into ACTIVE within the caller's transaction.
   */
  private Object activateApplication(IPersistentTransaction transaction) throws PersistencyException
  {
    final ApplicationData sourceData = getData(transaction);
    // Already ACTIVE or any other state leaves the data untouched and nothing is written.
    if (sourceData.getState()==ActivityState.INACTIVE.intValue() || sourceData.getState()==ActivityState.LOCKED.intValue())
    {
      // setState returns a modified ApplicationData, which must be written back with writeData for
      // the change to be stored.
      final ApplicationData modifiedData = sourceData.setState(ActivityState.ACTIVE.intValue());
      writeData(transaction, modifiedData);
    }
    return null;
  }
  
  /**
   * Turns an ACTIVE or LOCKED application into INACTIVE; already INACTIVE writes nothing.
   */
  private Object deactivateApplication(IPersistentTransaction transaction) throws PersistencyException
  {
    final ApplicationData sourceData=getData(transaction);
    // Both the ACTIVE and the LOCKED state are accepted as the source.
    if (sourceData.getState()==ActivityState.ACTIVE.intValue() || sourceData.getState()==ActivityState.LOCKED.intValue())
    {
      final ApplicationData modifiedData = sourceData.setState(ActivityState.INACTIVE.intValue());
      writeData(transaction, modifiedData);
    }
    return null;
  }
  
  /**
   * Only an ACTIVE application can be locked. INACTIVE or already LOCKED leaves the data
   * unchanged.
   */
  private Object lockApplication(IPersistentTransaction transaction) throws PersistencyException
  {
    final ApplicationData sourceData=getData(transaction);
    // Example: ACTIVE becomes LOCKED, and a second call sees LOCKED and writes nothing.
    if (sourceData.getState()==ActivityState.ACTIVE.intValue())
    {
      final ApplicationData modifiedData = sourceData.setState(ActivityState.LOCKED.intValue());
      writeData(transaction, modifiedData);
    }
    return null;
  }
  
  /**
   * Creates the model, then notifies every extension. Extensions therefore see a model that
   * already exists.
   */
  private IProcessModel createProcessModel(String name, String description, IPersistentTransaction aTransaction) throws PersistencyException
  {
    // New models always start INACTIVE and take this application's id as parent.
    ProcessModelData data=new ProcessModelData(null,getId(),name,description,ActivityState.INACTIVE.intValue());
    // createChild is called without the transaction that the extensions receive below.
    IProcessModel processModel = processModels.createChild(data);
    
    LOGGER.debug("Create process model {0}",name);
    // Extensions run in the manager's iteration order, each with the same transaction and model.
    Iterator<IApplicationConfigurationExtension> iterator = applicationConfigurationManager.getExtensions();
    while(iterator.hasNext())
    {
      iterator.next().creatingProcessModel(aTransaction, processModel);
    }
    return processModel;
  }

  /**
   * Delegates to the protected finder with the arguments in the other order.
   */
  private IProcessModel findProcessModelInTransaction(String processModelName, IPersistentTransaction transaction) throws PersistencyException
  {
    return findProcessModel(transaction, processModelName);
  }

  /**
   * Returns the modified copy for executeDataManipulator. The transaction argument is not read.
   */
  private static ApplicationData setApplicationDescription(String description, IPersistentTransaction t, ApplicationData data) throws PersistencyException
  {
    return data.setDescription(description);
  }
  
  private static ApplicationData setApplicationFileDirectory(String directory, IPersistentTransaction t, ApplicationData data) throws PersistencyException
  {
    // Stores the absolute form of the path. Example: "work/app" with working directory "/opt/ivy"
    // becomes "/opt/ivy/work/app". A null directory makes new File throw NullPointerException.
    return data.setFileDirectory(new File(directory).getAbsolutePath());
  }

  /**
   * Returns a copy with the new owner name.
   */
  private static ApplicationData setApplicationOwnerName(String ownerName, IPersistentTransaction t, ApplicationData data) throws PersistencyException
  {
    return data.setOwnerName(ownerName);
  }

  /**
   * Delegates to getSecurityDescriptor with the given transaction.
   */
  private ISecurityDescriptor getSecurityDescriptorInTransaction(IPersistentTransaction t) throws PersistencyException
  {
    return getSecurityDescriptor(t);
  }
  
  /**
   * Delegates to getSecurityContext with the given transaction.
   */
  private ISecurityContext getSecurityContextInTransaction(IPersistentTransaction t) throws PersistencyException
  {
    return getSecurityContext(t);
  }
  
  private ExternalDatabaseConfiguration createExternalDatabaseConfiguration(String name, DatabaseConnectionConfiguration dbParams, EnumSet accessFlags, int defaultLimit, IPersistentTransaction transaction) throws PersistencyException
  {
    // The key is left null for createChild. Connection URL, driver, user and password are taken
    // from dbParams, the access flags are converted by ExternalDatabaseConfigurationAccessFlag,
    // and defaultLimit is the connection limit.
    ExternalDatabaseConfigurationData data=new ExternalDatabaseConfigurationData(null,getId(),null,null,name,
            dbParams.getConnectionUrl(), dbParams.getDriverName(), dbParams.getUserName(), dbParams.getPassword(),
            ExternalDatabaseConfigurationAccessFlag.getAccessFlags(accessFlags),defaultLimit,false);
    // The configuration row is created within the caller's transaction.
    ExternalDatabaseConfiguration config=externalDatabaseConfigurations.createChild(transaction, data);
    // Connection properties are added after the row exists, using the same transaction.
    config.createConnectionProperties(transaction, dbParams);
    return config;
  }
  
  /**
   * Returns a copy with the new system user id.
   */
  private static ApplicationData setSystemUserId(long userId, IPersistentTransaction t, ApplicationData data) throws PersistencyException
  {
    return data.setSystemUserId(userId);
  }
  
  private ExternalNamingAndDirectoryConfiguration createExternalNamingAndDirectoryConfiguration(String name, JndiConfig jndi, IPersistentTransaction transaction) throws PersistencyException
  {
    // Provider name and class come from jndi.getProvider(), which must not be null. The flags are
    // derived with ExternalNamingAndDirectoryConfiguration.toFlags.
    ExternalNamingAndDirectoryConfigurationData data=new ExternalNamingAndDirectoryConfigurationData(null,getId(),name,
            jndi.getProvider().getProviderName(),
            jndi.getProvider().getProviderClass(),
            jndi.getUrl(),
            jndi.getAuthenticationKind(),
            jndi.getUserName(),
            jndi.getPassword(),
            ExternalNamingAndDirectoryConfiguration.toFlags(jndi),
            jndi.getDefaultContextAsUnsafeString());
    // Created within the caller's transaction and returned as it is.
    ExternalNamingAndDirectoryConfiguration config=externalNamingAndDirectoryConfigurations.createChild(transaction, data);
    return config;
  }

  private Environment _lambda$16(String name, String description, IPersistentTransaction transaction) throws PersistencyException
  {
    // Rows created through createChild start with a null first argument, while rows created
    // directly on a class persistency service get getNextKey first.
    EnvironmentData data = new EnvironmentData(null,
            getId(),
            name,
            description,
            null);
    return (Environment) environments.createChild(data);
  }

  private GlobalVariable _lambda$17(final String name, final String value, final String description, final IPersistentTransaction transaction) throws PersistencyException
  {
    // Uses this application's id and two null values ahead of the name, value and description.
    GlobalVariableData data = new GlobalVariableData(null,
            getId(),
            null, null, name, value, description);
    return globalVariables.createChild(data);
  }

  private IDefaultWebService _lambda$18(String name, String displayName, String description, String packageName, String generationIdentifier, boolean enabled, int timeout, String wsdlUrl, int port, String serviceName, WebServiceAuthentication authentication, IPersistentTransaction transaction) throws PersistencyException
  {
    // The WebServiceData row gets its key from getNextKey. A null description or generation
    // identifier is stored as "".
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
    // The definition is created first, so that its key can be put into the link row.
    IPersistentObjectHandle<WebServiceData> webServiceHandle = getWebServicePersistencyService().create(transaction, data);
    // The link row carries the definition's key, a null environment (the default binding) and the
    // authentication fields.
    WebServiceEnvironmentData defaultData = new WebServiceEnvironmentData(null,
            getId(),
            webServiceHandle.getKey(),
            null,
            authentication.getType(),
            authentication.getUserName(),
            authentication.getPassword(),
            authentication.getHost(),
            authentication.getDomain());
    // The link is created through the child collection and cast to IDefaultWebService.
    return (IDefaultWebService) webServices.createChild(defaultData);
  }

  private Object _lambda$19(WebService webservice, IPersistentTransaction transaction) throws PersistencyException
  {
    // The definition is read by the numeric web service identifier of the given link.
    IPersistentObjectHandle<WebServiceData> handle = getWebServicePersistencyService().read(transaction, Long.valueOf(webservice.getWebServiceIdentifier()));
    // A definition that is already gone is skipped without error.
    if (handle != null)
    {
      getWebServicePersistencyService().delete(transaction, handle.getObject(transaction));
    }
    return null;
  }

  private IDefaultWebService _lambda$20(String generationIdentifier, IPersistentTransaction transaction) throws PersistencyException
  {
    // The definition is matched on both this application's key and the generation identifier, so
    // equal identifiers in other applications do not match.
    IPersistentObjectHandle<WebServiceData> handle = getWebServicePersistencyService().read(transaction, new FieldValuePair[] {new FieldValuePair(DbWebServiceData.COLUMN_APPLICATION_ID, getKey()), new FieldValuePair(DbWebServiceData.COLUMN_GENERATION_IDENTIFIER, generationIdentifier)});
    if (handle != null)
    {
      // Returns the default link, the one with a null environment id, for that definition; null
      // when only environment links exist.
      IDefaultWebService ws = (IDefaultWebService) webServices.find().<Long> withFilter(DbWebServiceEnvironmentData.COLUMN_WEB_SERVICE_ID, handle.getKey())
          .<Long> withFilter(DbWebServiceEnvironmentData.COLUMN_ENVIRONMENT_ID, null)
          .any();
      return ws;
    }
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
    // Reads every stored version of the library id within the given transaction.
    List<ILibrary> versions = libraries.find(transaction).<String> withFilter(DbLibraryData.COLUMN_ID, libraryId).all();
    for (ILibrary library : versions)
    {
      // A candidate replaces the current result only if it is newer and fits the bounds. Example:
      // versions 1.0, 2.0 and 3.0 with bounds that accept 1.0 and 2.0 resolve to 2.0, whatever
      // order they are read in.
      if ((resolved == null || resolved.getQualifiedVersion().isLessThan(library.getQualifiedVersion()))
          && LibrarySpecification.fitsVersion(library.getQualifiedVersion(), fromVersion, toVersion))
      {
        resolved = library;
      }
    }
    return resolved;
  }

  private static ApplicationData _lambda$23(Long businessCalendarId, IPersistentTransaction transaction, ApplicationData data) throws PersistencyException
  {
    // Returns a copy with the new calendar id; a null id is passed through.
    return data.setBusinessCalendarId(businessCalendarId);
  }

  /**
   * Runs _lambda$1 in a transaction supplied by execute; the body itself performs no check.
   */
  private static final void activate_aroundBody0(Application application)
  {
    application.execute(transaction -> application._lambda$1(transaction));
  }

  /**
   * Runs the body within the system session. Outside of the system session the permission rule is checked first.
   */
  private static final Object activate_aroundBody1$advice(Application application, PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck, AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    // The security manager is fetched on every call and must implement IPermissionChecker for this
    // cast to succeed.
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    // The comparison checks identity, so only the very object returned by getSystemSession takes
    // this direct path.
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      activate_aroundBody0((Application) authorisable);
      return null;
    }
    // The rule is checked against the caller's context before the push. If the check throws,
    // nothing has been pushed and the finally block is never entered.
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    // The body and everything it calls run as the system session. An advised method called from
    // within therefore finds the system session current and skips its own check.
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
      // Popping in finally restores the caller's context even when the body throws.
      securityManager.popCurrentExecutionContext();
    }
  }

  /**
   * Runs _lambda$2 in a transaction supplied by execute.
   */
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

  /**
   * Runs _lambda$3 in a transaction supplied by execute.
   */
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

  /**
   * The transaction comes from the process model collection's execute instead of this object's.
   */
  private static final IProcessModel createProcessModel_aroundBody6(Application application, String processModelName, String description)
  {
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
    // Calls the advised public finder. Since this body already runs as the system session, the
    // finder takes its direct path.
    ProcessModel processModel = (ProcessModel) application.findProcessModel(processModelName);
    if (processModel != null)
    {
      LOGGER.debug("Delete process model {0}", new Object[] {processModelName});
      // The deletion is logged, then done by key. An unknown name skips both without error.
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
    // A lookup by identifier among this application's process models; null when none matches.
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
    // The name lookup runs in a transaction supplied by the process model collection's execute.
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
    // The first '$' splits the URL. Example: "Orders$3" gives model "Orders" and version 3.
    if (i >= 0)
    {
      String processModelName = processModelVersionUrl.substring(0, i);
      // Everything after the first '$' must be an integer. An empty or non-numeric part makes
      // Integer.parseInt throw NumberFormatException.
      String versionNumber = processModelVersionUrl.substring(i + 1, processModelVersionUrl.length());

      IProcessModel processModel = application.findProcessModel(processModelName);
      if (processModel == null)
      {
        return null;
      }

      // An unknown version number is left to the process model's own lookup.
      return processModel.findProcessModelVersion(Integer.parseInt(versionNumber));
    }
    else
    {
      // Without a '$', the whole URL is the model name.
      IProcessModel processModel = application.findProcessModel(processModelVersionUrl);
      if (processModel == null)
      {
        return null;
      }

      // A URL without a version asks for the released version, which may be null.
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
    // The manager resolves the identifier across all applications.
    IProcessModelVersion pmv = application.applicationConfigurationManager.getProcessModelVersion(processModelVersionIdentifier);
    // Compares the owning application with this one, so an identifier that belongs to another
    // application yields null.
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
    // Reads the description from the current ApplicationData, with no transaction of its own.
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
    // The resolved file directory, a separator and "files/application/" are joined as text.
    String fileAreaPath = application.getAbsoluteFileDirectory() + File.separator + "files/application/";

    File fileAreaDir = new File(fileAreaPath);
    // The directory is created only when it is missing, parents included.
    if (!fileAreaDir.exists())
    {
      fileAreaDir.mkdirs();
    }
    // Only these assertions check that creation succeeded, and they run only with assertions
    // enabled.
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

  /*
   * Each advice runs its body directly when the current execution context is the system session;
   * otherwise it checks the permission rule and runs the body as the system session.
   */
  private static final Object getFileArea_aroundBody21$advice(Application ajc$this,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getFileArea_aroundBody20((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getFileArea_aroundBody20((Application) authorisable);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final File getSessionFileArea_aroundBody22(Application ajc$this)
  {
    // Uses the security context's current session and reaches the ISession overload through its
    // advice, which finds the system session current.
    return ajc$this.getSessionFileArea(ajc$this.getSecurityContext().getCurrentSession());
  }

  private static final Object getSessionFileArea_aroundBody23$advice(Application ajc$this,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getSessionFileArea_aroundBody22((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getSessionFileArea_aroundBody22((Application) authorisable);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final File getSessionFileArea_aroundBody24(Application ajc$this, ISession session)
  {
    String basePath = new StringBuilder(String.valueOf(ajc$this.getAbsoluteFileDirectory())).append(File.separator)
            .append("files/session/").toString();
    // A second separator is added before the session identifier. Example: "/srv/app" and
    // identifier 42 give "/srv/app/files/session//42", which File normalizes on Unix to
    // "/srv/app/files/session/42".
    String sessionAreaPath = new StringBuilder(String.valueOf(basePath)).append(File.separator)
            .append(session.getIdentifier()).toString();
    File sessionAreaDir = new File(sessionAreaPath);
    // Each session's directory is created on first use.
    if (!sessionAreaDir.exists())
    {
      sessionAreaDir.mkdirs();
    }
    // Assertions report a path that could not be created or exists as a plain file.
    if (!$assertionsOff && !sessionAreaDir.exists())
    {
      throw new AssertionError("File area directory must exist");
    }
    if (!$assertionsOff && !sessionAreaDir.isDirectory())
    {
      throw new AssertionError("File area must be a directory");
    }
    return sessionAreaDir;
  }

  private static final Object getSessionFileArea_aroundBody25$advice(Application ajc$this, ISession session,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getSessionFileArea_aroundBody24((Application) authorisable, session);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getSessionFileArea_aroundBody24((Application) authorisable, session);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final String getFileDirectory_aroundBody26(Application ajc$this)
  {
    // Returns the resolved path; the advice adds only the permission check.
    return ajc$this.getAbsoluteFileDirectory();
  }

  private static final Object getFileDirectory_aroundBody27$advice(Application ajc$this,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getFileDirectory_aroundBody26((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getFileDirectory_aroundBody26((Application) authorisable);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final String getName_aroundBody28(Application ajc$this)
  {
    // Reads the name from the current ApplicationData.
    return ajc$this.getData().getName();
  }

  private static final Object getName_aroundBody29$advice(Application ajc$this,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getName_aroundBody28((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getName_aroundBody28((Application) authorisable);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final String getOwnerName_aroundBody30(Application ajc$this)
  {
    // Reads the owner name from the current ApplicationData.
    return ajc$this.getData().getOwnerName();
  }

  private static final Object getOwnerName_aroundBody31$advice(Application ajc$this,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getOwnerName_aroundBody30((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getOwnerName_aroundBody30((Application) authorisable);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final List getProcessModels_aroundBody32(Application ajc$this)
  {
    // Lists every process model of this application.
    return ajc$this.processModels.find().all();
  }

  private static final Object getProcessModels_aroundBody33$advice(Application ajc$this,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getProcessModels_aroundBody32((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getProcessModels_aroundBody32((Application) authorisable);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final List getProcessModelsSortedByName_aroundBody34(Application ajc$this)
  {
    // Copies the list so that sorting never changes the list returned by getProcessModels.
    List sortedPms = new ArrayList<>();
    sortedPms.addAll(ajc$this.getProcessModels());
    // Collections.sort is stable, so models with equal names keep their listing order.
    Collections.sort(sortedPms, new Comparator<IProcessModel>()
    {
      @Override
      public int compare(IProcessModel o1, IProcessModel o2)
      {
        // The comparison is case-sensitive, so upper-case letters come first. Example: "alpha" and
        // "Zed" sort to Zed, alpha.
        return o1.getName().compareTo(o2.getName());
      }
    });
    return sortedPms;
  }

  private static final Object getProcessModelsSortedByName_aroundBody35$advice(Application ajc$this,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getProcessModelsSortedByName_aroundBody34((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getProcessModelsSortedByName_aroundBody34((Application) authorisable);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final boolean isDefaultFileDirectory_aroundBody36(Application ajc$this)
  {
    // Always false; the stored directory is not consulted.
    return false;
  }

  private static final Object isDefaultFileDirectory_aroundBody37$advice(Application ajc$this,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      // The primitive result is boxed for the Object-returning advice.
      return Conversions.booleanObject(isDefaultFileDirectory_aroundBody36((Application) authorisable));
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return Conversions.booleanObject(isDefaultFileDirectory_aroundBody36((Application) authorisable));
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final boolean isSystem_aroundBody38(Application ajc$this)
  {
    // A null stored name would make equalsIgnoreCase throw NullPointerException.
    return ajc$this.getData().getName().equalsIgnoreCase("System");
  }

  private static final Object isSystem_aroundBody39$advice(Application ajc$this,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return Conversions.booleanObject(isSystem_aroundBody38((Application) authorisable));
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return Conversions.booleanObject(isSystem_aroundBody38((Application) authorisable));
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final void setDescription_aroundBody40(Application ajc$this, String description)
  {
    // _lambda$6 receives the description together with the transaction and data that
    // executeDataManipulator supplies.
    ajc$this.executeDataManipulator((transaction, data) -> _lambda$6(description, transaction, data));
  }

  private static final Object setDescription_aroundBody41$advice(Application ajc$this, String description,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      setDescription_aroundBody40((Application) authorisable, description);
      return null;
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      setDescription_aroundBody40((Application) authorisable, description);
      return null;
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final void setFileDirectory_aroundBody42(Application ajc$this, String directory)
  {
    // _lambda$7 receives the directory together with the transaction and data that
    // executeDataManipulator supplies.
    ajc$this.executeDataManipulator((transaction, data) -> _lambda$7(directory, transaction, data));
  }

  private static final Object setFileDirectory_aroundBody43$advice(Application ajc$this, String directory,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      setFileDirectory_aroundBody42((Application) authorisable, directory);
      return null;
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      setFileDirectory_aroundBody42((Application) authorisable, directory);
      return null;
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final void setOwnerName_aroundBody44(Application ajc$this, String ownerName)
  {
    // _lambda$8 receives the owner name together with the transaction and data that
    // executeDataManipulator supplies.
    ajc$this.executeDataManipulator((transaction, data) -> _lambda$8(ownerName, transaction, data));
  }

  private static final Object setOwnerName_aroundBody45$advice(Application ajc$this, String ownerName,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      setOwnerName_aroundBody44((Application) authorisable, ownerName);
      return null;
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      setOwnerName_aroundBody44((Application) authorisable, ownerName);
      return null;
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final ActivityState getActivityState_aroundBody46(Application ajc$this)
  {
    // Converts the stored int state to its enum value.
    return ActivityState.valueOf(ajc$this.getData().getState());
  }

  private static final Object getActivityState_aroundBody47$advice(Application ajc$this,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getActivityState_aroundBody46((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getActivityState_aroundBody46((Application) authorisable);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final String getActivityStateText_aroundBody48(Application ajc$this)
  {
    // Calls the advised getActivityState, which finds the system session current and takes its
    // direct path.
    return ajc$this.getActivityState().toString();
  }

  private static final Object getActivityStateText_aroundBody49$advice(Application ajc$this,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getActivityStateText_aroundBody48((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getActivityStateText_aroundBody48((Application) authorisable);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  // Inside the system session the body runs directly; otherwise the permission is checked
  // and the body runs as the system session.
  private static final Object getSystemUserIdentifier_aroundBody75$advice(Application application,
      IPersistentTransaction transaction, PermissionCheckAspect aspectInstance, IAuthorisable authorisable,
      PermissionCheck permissionCheck, AroundClosure aroundClosure, StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      // The long result is boxed here and unboxed again by the caller.
      return Conversions.longObject(getSystemUserIdentifier_aroundBody74((Application) authorisable, transaction));
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck, thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      return Conversions.longObject(getSystemUserIdentifier_aroundBody74((Application) authorisable, transaction));
    }
    finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final void setSystemUserIdentifier_aroundBody76(Application application, IPersistentTransaction transaction, final long systemUserIdentifier)
  {
    // Passes the caller's transaction, so the write joins the caller's unit of work.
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

  private static final java.lang.String getConfigurationPropertyValue_aroundBody78(Application application, IPersistentTransaction transaction, final String propertyName)
  {
    IClassPersistencyService cps = application.applicationConfigurationManager.getApplicationPropertyClassPersistencyService();
    
    // The row is read by this application's key and the "PropertyName" field within the caller's
    // transaction.
    IPersistentObjectHandle handle = cps.read(transaction, application.getKey(), "PropertyName", propertyName);
    // No row means the value is null, which is different from a stored empty string.
    if (handle != null)
      return ((ApplicationPropertyData)handle.getObject(transaction)).getPropertyValue();
    return null;
  }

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

  private static final JndiConfig getNamingAndDirectoryConfiguration_aroundBody80(Application application, IPersistentTransaction transaction, final String name) throws PersistencyException
  {
    // The lookup goes through the advised finder, which finds the system session current.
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

  private static final void setConfigurationPropertyValue_aroundBody82(Application application, IPersistentTransaction transaction, final String propertyName, final String propertyValue)
  {
    IClassPersistencyService cps = application.applicationConfigurationManager.getApplicationPropertyClassPersistencyService();
    
    // The same key and field lookup as getConfigurationPropertyValue decides between an update and
    // a create.
    IPersistentObjectHandle handle = cps.read(transaction, application.getKey(), "PropertyName", propertyName);
    if (handle != null)
    {
      ApplicationPropertyData data = (ApplicationPropertyData)handle.getObject(transaction);
      // An existing row with a non-null value is updated in place.
      if (propertyValue != null)
      {
        // setPropertyValue returns a modified copy, which must be written back with cps.write.
        data = data.setPropertyValue(propertyValue);
        cps.write(transaction, data);
      }
      else
        cps.delete(transaction, data);
    }
    else
    {
      // A missing row with a null value needs nothing; the two cases match because no row reads as
      // null.
      if (propertyValue != null)
      {
        // A new row gets the next key explicitly and this application's id.
        ApplicationPropertyData data = new ApplicationPropertyData(cps.getNextKey(transaction), application.getId(), propertyName, propertyValue);
        cps.create(transaction, data);
      }
    }
  }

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

  private static final void setNamingAndDirectoryConfiguration_aroundBody84(Application application, IPersistentTransaction transaction, final String name, final JndiConfig namingAndDirectoryConfiguration) throws PersistencyException
  {
    IExternalNamingAndDirectoryConfiguration namingAndDirectoryConfig = application.findExternalNamingAndDirectoryConfiguration(name);
    // Updates an existing configuration, otherwise creates one through the advised create method.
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
    // Explicit assertion checks guarded by $assertionsOff; with assertions off, null arguments
    // reach the JndiConfig reads.
    if (!$assertionsOff && userFriendlyName == null)
      throw new AssertionError("Parameter userFriendlyName must not be null");
    if (!$assertionsOff && namingAndDirectoryConfiguration == null)
      throw new AssertionError("Parameter namingAndDirectoryConfiguration must not be null");
    // The naming configuration collection supplies the transaction for _lambda$14.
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

  private final static void deleteExternalNamingAndDirectoryConfiguration_aroundBody88(Application application, final String userFriendlyName) throws PersistencyException
  {
    if (!$assertionsOff && userFriendlyName == null)
      throw new AssertionError("Parameter userFriendlyName must not be null");
    // The configuration found must be an ExternalNamingAndDirectoryConfiguration so that its key
    // can be read.
    ExternalNamingAndDirectoryConfiguration config =
            (ExternalNamingAndDirectoryConfiguration)application.findExternalNamingAndDirectoryConfiguration(userFriendlyName);
    // An unknown name leaves nothing to delete.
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
    // Returns null when no configuration has the name; any() picks one when several match.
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

  private final static List getExternalNamingAndDirectoryConfigurations_aroundBody92(Application application)
  {
    // Lists every naming and directory configuration of this application.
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

  private static final List getConfigurationPropertyNames_aroundBody94(Application application, IPersistentTransaction transaction)
  {
    IClassPersistencyService cps = application.applicationConfigurationManager.getApplicationPropertyClassPersistencyService();
    // Reads every property row of this application within the caller's transaction.
    List handles = cps.readAll(transaction, application.getKey());
    List names = new ArrayList(handles.size());
    for (Iterator it = handles.iterator(); it.hasNext(); )
    {
      IPersistentObjectHandle handle = (IPersistentObjectHandle)it.next();
      // Names come out in the order readAll returns the rows, with no metadata filter.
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

  private static final void addSecurityConfigurationListener_aroundBody96(Application application,
      ISecurityConfigurationListener listener) {
    assert listener != null : "Parameter listener must not be null";
    assert !application.securityConfigurationListeners.contains(listener) : "Listener must not yet be registered";
    // Kept in an ArrayList, so listeners are notified in registration order.
    application.securityConfigurationListeners.add(listener);
  }

  // Runs the body directly inside the system session; otherwise checks the permission first
  // and runs the body as the system session.
  private static final Object addSecurityConfigurationListener_aroundBody97$advice(Application application,
      ISecurityConfigurationListener listener, PermissionCheckAspect aspectInstance,
      IAuthorisable authorisable, PermissionCheck permissionCheck, AroundClosure aroundClosure,
      JoinPoint.StaticPart thisJoinPointStaticPart) {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      addSecurityConfigurationListener_aroundBody96((Application) authorisable, listener);
      return null;
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
        thisJoinPointStaticPart.getSignature().toLongString());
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
    // ArrayList.remove drops the first equal entry only.
    application.securityConfigurationListeners.remove(listener);
  }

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
    // A name without a value yields whatever the attribute store returns for it.
    return application.fAttributeStore.getAttribute(attributeName);
  }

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
    // Returns the store's name set as it is.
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
    // The store's result for the removal is returned unchanged.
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
    // Writes into the in-memory store only; nothing is persisted.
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
    // The capacity of 1000 only sizes the backing array; the list grows beyond it if needed.
    List<IProperty> properties = new ArrayList<IProperty>(1000);
    // First pass: stored rows whose name has metadata. Stored rows without metadata are left out.
    for (IProperty property : application.configurationProperties.find().all()) {
      if (application.applicationConfigurationManager.getApplicationConfigurationPropertiesMetaData().containsKey(
          property.getName())) {
        properties.add(property);
      }
    }

    // add the configured properties that are not stored yet
    for (String propertyName : application.applicationConfigurationManager.getApplicationConfigurationPropertiesMetaData()
        .keySet()) {
      // The inner scan is linear. Example: metadata keys a, b and c with stored rows a and x leave
      // [a] after the first pass, since x is dropped, and then the results of
      // getConfigurationProperty for b and c are appended.
      boolean add = true;
      for (IProperty property : properties) {
        if (propertyName.equals(property.getName())) {
          add = false;
          break;
        }
      }
      if (add) {
        // Calls the advised single-property getter, which finds the system session current.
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

  private static final IProperty getConfigurationProperty_aroundBody110(Application application, String propertyName) {
    // Matches on the stored property name column; any() picks one row.
    IProperty property = application.configurationProperties.find()
        .withFilter(DbApplicationPropertyData.COLUMN_PROPERTY_NAME, propertyName).any();
    if (property == null) {
      return null;
    }
    // A stored row is visible only while its name still has metadata.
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
      // The event is neither delivered locally nor forwarded.
      return ISystemEventDispatcher.DispatchStatus.WRONG_TOKEN;
    }
    // Local listeners run first on the calling thread, and only afterwards is a THIRD_PARTY event
    // sent on.
    application.sendSystemEventInternal(event);
    if (event.getCategory() == SystemEventCategory.THIRD_PARTY) {
      // Only THIRD_PARTY events go to other cluster nodes; internal categories stay on this node.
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

    // Names already present are rejected, "Default" included, because findEnvironment answers it
    // with the default environment. The environment argument is not used by this body.
    if (application.findEnvironment(name) == null) {
      return (IEnvironment) application.execute(
          transaction -> application._lambda$16(name, description, transaction));
    }
    // Thrown as an unchecked PersistencyException, so callers do not have to declare it.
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

    // The exact string "Default" is protected; "default" in another case goes on to a normal
    // lookup.
    if ("Default".equals(name)) {
      throw new IllegalArgumentException("Default environment can not be deleted");
    }

    // An unknown name finds nothing and returns without error.
    Environment env = (Environment) application.findEnvironment(name);
    if (env != null) {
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

    // StringUtils.isEmpty catches both null and ""; a blank name such as " " is still queried.
    if (StringUtils.isEmpty(name)) {
      return null;
    }

    // Exact, case-sensitive match returns the in-memory default without a database lookup.
    if ("Default".equals(name)) {
      return application.fDefaultEnvironment;
    }

    // Other names are looked up among the stored environments; null when absent.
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

  /*
   * Each *$advice method runs its body directly when the current execution context is already the
   * system session; otherwise it checks the permission rule and runs the body as system session.
   */
  private static final Object deleteWebService_aroundBody145$advice(Application application, String generationIdentifier,
          PermissionCheckAspect aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession()) {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      deleteWebService_aroundBody144((Application) authorisable, generationIdentifier);
      return null;
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try {
      AroundClosure closure = aroundClosure;
      PermissionCheck check = permissionCheck;
      deleteWebService_aroundBody144((Application) authorisable, generationIdentifier);
      return null;
    } finally {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final IWebService findWebService_aroundBody146(Application application, String generationIdentifier)
  {
    // Asks the effective environment. If no environment resolves, env is null and the call below
    // throws NullPointerException, so an environment must be resolvable here.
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
    // The lookup runs in a transaction supplied by execute.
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
   * Returns link rows without an environment, not WebServiceData rows.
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
    // Like findWebService, this needs an environment to resolve for the current context.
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
   * Intentionally empty; the rule check in its advice is the whole effect.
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
   * Intentionally empty; only the advice's rule check matters.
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
    IProperty defaultEmailSettingsProperty = application.getConfigurationProperty("defaultEMailNotificationSetttings");
    // NumberUtils.toInt returns -1 for a null or non-numeric value. Example: "abc" becomes -1.
    Integer memento = NumberUtils.toInt(defaultEmailSettingsProperty.getValue(), -1);
    // The factory builds the settings from the integer, including -1.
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
    IProperty defaultEmailSettingsProperty = application.getConfigurationProperty("defaultEMailLanguageSetttings");
    String language = defaultEmailSettingsProperty.getValue();
    // Blank or null values skip parsing and fall through to English.
    if (StringUtils.isNotBlank(language)) {
      try {
        // only the part before '#' is the locale
        return LocaleUtils.toLocale(StringUtils.substringBefore(language, "#"));
      } catch (Exception ex) {
        // A value LocaleUtils cannot parse is logged, and English is used instead.
        LOGGER.warn("Could not parse default email language form application property.", ex);
      }
    }
    // English is the fallback both when nothing is stored and when parsing failed.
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
    // The library search runs in a transaction supplied by execute, through _lambda$21.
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
    // The stored calendar id may be null and is passed on as it is.
    Long businessCalendarId = ((ApplicationData) application.getData()).getBusinessCalendarId();
    // A new calendar object is built on each call around the shared settings.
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
    // The id is resolved before the data manipulation starts, so the lambda only copies it into
    // the data.
    Long calendarId = application.getBusinessCalendarSettings().getBusinessCalendarId(calendar);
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
    // Always the instance created in the constructor.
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
