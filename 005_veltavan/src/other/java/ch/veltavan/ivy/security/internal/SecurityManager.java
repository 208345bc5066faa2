/*
 * Runs the engine's security services: start opens persistence services for roles, users,
 * absences, substitutes, properties, locations, security descriptors and their types, languages
 * and access control, wraps several in client object collections and starts the repositories. It
 * then sets up permissions, default permissions and security contexts, and registers itself as the
 * execution context for jobs, MBean calls and cluster message receivers, which therefore run as
 * system. Later calls look up users, roles and descriptors inside transactions, run code as
 * system, check permissions and count users and sessions for JMX. A static licensed-user count is
 * cached until a listener on the user service clears it after any user change. Most accessors read
 * fields that doStart fills, so start must run first.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IClassPersistencyServiceListener;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutor;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.cache.CacheClassPersistencyService;
import ch.veltavan.ivy.persistence.client.ClassPersistencyServiceImplementationFactory;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectList;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISecurityDescriptorType;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionExtension;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.administrator.AdministratorSynchronizer;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.security.internal.context.SecurityContextRepository;
import ch.veltavan.ivy.security.internal.data.AccessControlData;
import ch.veltavan.ivy.security.internal.data.LanguageData;
import ch.veltavan.ivy.security.internal.data.RoleData;
import ch.veltavan.ivy.security.internal.data.RolePropertyData;
import ch.veltavan.ivy.security.internal.data.SecurityDescriptorData;
import ch.veltavan.ivy.security.internal.data.SecurityDescriptorTypeData;
import ch.veltavan.ivy.security.internal.data.UserAbsenceData;
import ch.veltavan.ivy.security.internal.data.UserData;
import ch.veltavan.ivy.security.internal.data.UserLocationData;
import ch.veltavan.ivy.security.internal.data.UserPropertyData;
import ch.veltavan.ivy.security.internal.data.UserSubstituteData;
import ch.veltavan.ivy.security.internal.db.DbAccessControlData;
import ch.veltavan.ivy.security.internal.db.DbLanguageData;
import ch.veltavan.ivy.security.internal.db.DbRoleData;
import ch.veltavan.ivy.security.internal.db.DbRolePropertyData;
import ch.veltavan.ivy.security.internal.db.DbSecurityDescriptorData;
import ch.veltavan.ivy.security.internal.db.DbSecurityDescriptorTypeData;
import ch.veltavan.ivy.security.internal.db.DbUserAbsenceData;
import ch.veltavan.ivy.security.internal.db.DbUserData;
import ch.veltavan.ivy.security.internal.db.DbUserLocationData;
import ch.veltavan.ivy.security.internal.db.DbUserPropertyData;
import ch.veltavan.ivy.security.internal.db.DbUserSubstituteData;
import ch.veltavan.ivy.security.internal.jaas.IvyAdministratorLoginModule;
import ch.veltavan.ivy.security.internal.permission.DefaultPermissions;
import ch.veltavan.ivy.security.internal.permission.PermissionGroupRepository;
import ch.veltavan.ivy.security.internal.permission.PermissionRepository;
import ch.veltavan.ivy.security.internal.permission.SecurityDescriptor;
import ch.veltavan.ivy.security.internal.permission.SecurityDescriptorType;
import ch.veltavan.ivy.security.internal.permission.WellKnownPermission;
import ch.veltavan.ivy.security.internal.permission.instruction.PermissionChecker;
import ch.veltavan.ivy.security.internal.role.Role;
import ch.veltavan.ivy.security.internal.securitymember.SecurityMemberRepository;
import ch.veltavan.ivy.security.internal.session.AbstractUserToken;
import ch.veltavan.ivy.security.internal.session.SessionCounter;
import ch.veltavan.ivy.security.internal.session.SystemSession;
import ch.veltavan.ivy.security.internal.session.cluster.SessionInfoMessageReceiver;
import ch.veltavan.ivy.security.internal.session.cluster.SessionInfosClusterMessage;
import ch.veltavan.ivy.security.internal.system.SecuritySystemRepository;
import ch.veltavan.ivy.security.internal.user.User;
import ch.veltavan.ivy.security.internal.user.UserState;
import ch.veltavan.ivy.security.internal.user.query.UserQueryExecutor;
import ch.veltavan.ivy.security.query.IUserQueryExecutor;
import ch.veltavan.ivy.security.restricted.IHttpToSecuritySessionMapper;
import ch.veltavan.ivy.security.restricted.di.SessionContext;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.IPermissionChecker;
import ch.veltavan.ivy.security.session.SessionFiles;
import ch.veltavan.ivy.security.system.ISecuritySystemRepository;
import ch.veltavan.log.Logger;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.util.context.IExecutionContext;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MBeans;
import com.axonivy.jmx.MCache;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/**
 * Starts after the cluster manager, the system database persistence service and the job manager
 * because doStart uses all three; JMX reads the attribute methods below through the MBean name
 * given here.
 */
@Singleton
@MBean(value = "ivy Engine:type=Security Manager", description = "Provides information about users and sessions.")
@StartAfter({IClusterManager.class, ISystemDatabasePersistencyService.class, IJobManager.class})
@SuppressWarnings("restriction")
public class SecurityManager extends AbstractManager implements IPermissionChecker,
    IExecutionContext, com.axonivy.jmx.IExecutionContext
{
  private static final Logger LOGGER = Logger.getLogger(SecurityManager.class);
  // Milliseconds a computed licensed session count stays valid in getLicensedSessions; after an
  // evaluation at 1000 ms, calls up to 11000 ms reuse the stored value and a call at 11001 ms
  // recounts.
  private static final long LICENSED_SESSION_VALID_TIMEOUT = 10000;
  // Static, so shared by every instance; -1 marks that no valid count is held, countLicensedUsers
  // fills it and UserChangedListener sets it back to -1.
  private static final AtomicLong LICENSED_USER_COUNT = new AtomicLong(-1);

  // Resolved only in doStart, so the persistence service is obtained when the manager starts, not
  // when it is constructed.
  private final Provider<ISystemDatabasePersistencyService> persistencyServiceProvider;
  private ISystemDatabasePersistencyService persistencyService;
  // Cache-backed role service cast from the factory result; unlike the services built with
  // createAndStart it is created unstarted and started in doStart.
  private CacheClassPersistencyService<RoleData> rolePersistencyService;
  private IClassPersistencyService<RolePropertyData> rolePropertyPersistencyService;
  // Cache-backed user service, started in doStart; the licensed-user listener is attached to it,
  // so only changes seen by this service reset the count.
  private CacheClassPersistencyService<UserData> userPersistencyService;
  private IClassPersistencyService<UserAbsenceData> userAbsencePersistencyService;
  private IClassPersistencyService<UserSubstituteData> userSubstitutePersistencyService;
  private IClassPersistencyService<UserPropertyData> userPropertyPersistencyService;
  private IClassPersistencyService<UserLocationData> userLocationPersistencyService;
  // Client collections turn persisted data into domain objects through the factory given at
  // creation; all of them stay null until createServicesWithCorrectContextClassLoader runs.
  private PersistentClientObjectChildren<SecurityDescriptorTypeData, ISecurityDescriptorType, SecurityDescriptorType> securityDescriptorTypes;
  private PersistentClientObjectChildren<UserData,IUser, User> users;
  private PersistentClientObjectChildren<RoleData,IRole, Role> roles;
  @Inject
  private PermissionRepository permissionRepository;
  @Inject
  private PermissionGroupRepository permissionGroupRepository;
  @Inject
  private SecurityMemberRepository securityMemberRepository;
  @Inject
  private SecuritySystemRepository securitySystemRepository;
  // checkPermission treats null here as a sign that the manager has not started and skips the
  // check.
  private PersistentClientObjectChildren<SecurityDescriptorData, ISecurityDescriptor, SecurityDescriptor> securityDescriptors;

  // Next session number, starting at 1, read and incremented only under the lock of
  // getNextSessionIdentifier.
  private int sessionId = 1;
  private final SecurityContextRepository securityContexts;
  // Concurrent deque so extensions can be added or removed while callers iterate the collection
  // from getSessionExtensions; doStop empties it.
  private final Collection<ISessionExtension> sessionExtensions = new ConcurrentLinkedDeque<>();
  private final IJobManager jobManager;
  // The checker is handed this manager and is driven by checkPermission with a fresh transaction
  // per call.
  private final PermissionChecker permissionChecker = new PermissionChecker(this);
  private final IClusterManager clusterManager;
  // Time in milliseconds of the last licensed session count; 0 means never counted and forces a
  // recount.
  private long lastLicensedSessionEvaluation = 0;
  // Count stored by getLicensedSessions and returned while the evaluation is still within the
  // timeout.
  private long licensedSessions = 0;
  // Set from outside through the setter; the getter throws while it is still null.
  private IHttpToSecuritySessionMapper httpToSecuritySessionMapper;
  // Built in doStart only after WellKnownPermission.initAllPermissions, so it is null before
  // start.
  private DefaultPermissions defaultPermissions;

  // Only stores dependencies; the security context repository is built here with the configuration
  // instance but started later in doStart.
  @Inject
  @SuppressWarnings("restriction")
  public SecurityManager(Provider<ISystemDatabasePersistencyService> persistencyServiceProvider,
      IJobManager jobManager,
      IClusterManager clusterManager)
  {
    this.persistencyServiceProvider = persistencyServiceProvider;
    this.jobManager = jobManager;
    this.clusterManager = clusterManager;
    this.securityContexts = new SecurityContextRepository(this, IConfiguration.instance());
  }

  @Override
  @SuppressWarnings("restriction")
  protected void doStart()
  {
    SessionFiles.clean();
    // Must precede the service creation below, which reads this.persistencyService for every
    // factory call.
    this.persistencyService = this.persistencyServiceProvider.get();
    // Creates all services with the thread context class loader taken from SecurityManager.class.
    new ThreadContextClassLoaderContext(SecurityManager.class)
      .runInContext(this::createServicesWithCorrectContextClassLoader);
    // Role and user services were created without starting, so they start here; the identifiers
    // map each data class to its table and id column.
    this.rolePersistencyService.start();
    this.userPersistencyService.start();
    this.rolePersistencyService.getPersistencyService().addIdentifier(RoleData.class, "IWA_Role", "RoleId");
    this.userPersistencyService.getPersistencyService().addIdentifier(UserData.class, "IWA_User", "UserId");
    // Permissions are initialised before DefaultPermissions is built from this manager and before
    // the security contexts start.
    WellKnownPermission.initAllPermissions(this);
    this.defaultPermissions = new DefaultPermissions(this);
    this.securityContexts.start();

    // Needs the started context repository, because initSystemContext reads the system context
    // from it.
    initSystemContext();

    // Jobs, MBean calls and cluster message receivers then run through callInContext, which
    // executes them as system.
    jobManager.addJobExecutionContext(this);

    MBeans.addExecutionContext(this);
    clusterManager.getClusterChannel().addMessageReceiverExecutionContext(this);
    // Keeps the static licensed-user count in step with user changes.
    this.userPersistencyService.addClassPeristencyServiceListener(new UserChangedListener());

    // Points the administrator login module holder at this package's IvyAdministratorLoginModule
    // class.
    ch.veltavan.ivy.jaas.IvyAdministratorLoginModule.setLoginModuleClass(IvyAdministratorLoginModule.class);
  }

  public DefaultPermissions defaultPermissions()
  {
    return defaultPermissions;
  }

  // Builds an AdministratorSynchronizer for the system security context and hands it isMasterNode,
  // so the synchronizer can ask at any time whether this node is master.
  public void initSystemContext()
  {
    var system = securityContexts.getSystem();
    var admSync = new AdministratorSynchronizer(IConfiguration.instance(), system, this::isMasterNode);
    admSync.keepSynchronized();
  }

  // Returns false only for a known local node that is not master; with no local cluster node, a
  // single-node setup, it returns true.
  private boolean isMasterNode()
  {
    var node = clusterManager.getLocalClusterNode();
    if (node != null && !node.isMaster())
    {
      return false;
    }
    return true;
  }

  @Override
  public void sessionManagementReadyForClusterRequests()
  {
    // doStop unregisters this receiver again by the same message class.
    clusterManager.getClusterChannel().registerMessageReceiver(SessionInfosClusterMessage.class, new SessionInfoMessageReceiver());
  }

  // Order matters: the security system repository starts first, the persistence services are
  // created next, and the permission, permission group and security member repositories start only
  // after all persistence services exist. Role and user services use create and are started by
  // doStart; the rest use createAndStart. The language and access control services are not kept in
  // fields; doStop finds them again by data class.
  @SuppressWarnings({"restriction", "unchecked"})
  private void createServicesWithCorrectContextClassLoader()
  {
    this.securitySystemRepository.start();
    this.rolePersistencyService = (CacheClassPersistencyService<RoleData>) ClassPersistencyServiceImplementationFactory.create(this.persistencyService,DbRoleData.class);
    this.roles = new PersistentClientObjectChildren<>(Role.factory(this), rolePersistencyService, null);
    this.rolePropertyPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(this.persistencyService,DbRolePropertyData.class);
    this.userPersistencyService = (CacheClassPersistencyService<UserData>) ClassPersistencyServiceImplementationFactory.create(this.persistencyService,DbUserData.class);
    this.users = new PersistentClientObjectChildren<>(User.factory(this), userPersistencyService, null);
    this.userAbsencePersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(this.persistencyService,DbUserAbsenceData.class);
    this.userSubstitutePersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(this.persistencyService,DbUserSubstituteData.class);
    this.userPropertyPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(this.persistencyService,DbUserPropertyData.class);
    this.userLocationPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(this.persistencyService,DbUserLocationData.class);
    IClassPersistencyService<SecurityDescriptorData> securityDescriptorPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(this.persistencyService, DbSecurityDescriptorData.class);
    this.securityDescriptors = new PersistentClientObjectChildren<>(SecurityDescriptor.factory(this), securityDescriptorPersistencyService, null);
    IClassPersistencyService<SecurityDescriptorTypeData> securityDescriptorTypePersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(this.persistencyService, DbSecurityDescriptorTypeData.class);
    this.securityDescriptorTypes = new PersistentClientObjectChildren<>(SecurityDescriptorType.factory(this), securityDescriptorTypePersistencyService, null);
    ClassPersistencyServiceImplementationFactory.createAndStart(this.persistencyService, DbLanguageData.class);
    ClassPersistencyServiceImplementationFactory.createAndStart(this.persistencyService, DbAccessControlData.class);
    this.permissionRepository.start();
    this.permissionGroupRepository.start();
    this.securityMemberRepository.start();
  }

  // Undoes doStart: removes the cluster receiver and the execution context registrations, stops
  // and removes each persistence service keyed by its data class rather than its Db class, stops
  // the repositories and contexts, and drops all session extensions.
  @Override
  protected void doStop()
  {
    clusterManager.getClusterChannel().unregisterMessageReceiver(SessionInfosClusterMessage.class);
    clusterManager.getClusterChannel().removeMessageReceiverExecutionContext(this);
    jobManager.removeJobExecutionContext(this);
    MBeans.removeExecutionContext(this);

    ClassPersistencyServiceImplementationFactory.stopAndRemove(this.persistencyService, UserData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(this.persistencyService, UserAbsenceData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(this.persistencyService, UserSubstituteData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(this.persistencyService, UserLocationData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(this.persistencyService, RoleData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(this.persistencyService, RolePropertyData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(this.persistencyService, SecurityDescriptorData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(this.persistencyService, SecurityDescriptorTypeData.class);
    this.permissionRepository.stop();
    this.permissionGroupRepository.stop();
    this.securityMemberRepository.stop();
    ClassPersistencyServiceImplementationFactory.stopAndRemove(this.persistencyService, AccessControlData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(this.persistencyService, UserPropertyData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(this.persistencyService, LanguageData.class);
    this.securitySystemRepository.stop();
    this.securityContexts.stop();
    this.sessionExtensions.clear();
  }

  // Returns the current number, then increments it: the first call yields 1, the second 2; past
  // Integer.MAX_VALUE the int wraps to Integer.MIN_VALUE.
  @Override
  public synchronized int getNextSessionIdentifier()
  {
    return this.sessionId++;
  }

  public ISystemDatabasePersistencyService getPersistencyService()
  {
    return this.persistencyService;
  }

  // Uses the collection's own lookup without a caller transaction.
  public ISecurityDescriptorType findSecurityDescriptorType(long securityDescriptorTypeId)
  {
    return securityDescriptorTypes.find().byId(securityDescriptorTypeId);
  }

  @Override
  public ISecurityContext getSecurityContext(String name)
  {
    return securityContexts.get(name);
  }

  // Delegates to the repository's getOrCreate inside the caller's transaction.
  public SecurityContext getOrCreateSecurityContext(IPersistentTransaction tx, String name)
  {
    return securityContexts.getOrCreate(tx, name);
  }

  @Override
  public List<ISecurityContext> getSecurityContexts()
  {
    // Includes the system context and builds a new list on each call.
    return securityContexts.allWithSystem().stream()
        .map(ISecurityContext.class::cast)
        .collect(Collectors.toList());
  }

  @Override
  public ISecurityDescriptor findSecurityDescriptor(IPersistentTransaction tx, long securityDescriptorIdentifier)
  {
    return securityDescriptors.find(tx).byId(securityDescriptorIdentifier);
  }

  @Override
  public ISecurityDescriptor createSecurityDescriptor(IPersistentTransaction tx, ISecurityDescriptorType securityDescriptorType)
  {
    // New data starts with a null id and only the type's id; createChild persists it within the
    // given transaction.
    SecurityDescriptorData data = new SecurityDescriptorData(null, securityDescriptorType.getId());
    return securityDescriptors.createChild(tx, data);
  }

  @Override
  public List<ISecurityDescriptorType> getSecurityDescriptorTypes()
  {
    return securityDescriptorTypes.find().all();
  }

  @Override
  public ISecurityDescriptorType findSecurityDescriptorType(String securityDescriptorTypeName)
  {
    // any() yields one of the types whose name column matches.
    return securityDescriptorTypes.find().withFilter(
            DbSecurityDescriptorTypeData.COLUMN_NAME, securityDescriptorTypeName).any();
  }

  @Override
  public void addSessionExtension(ISessionExtension extension)
  {
    this.sessionExtensions.add(extension);
  }

  @Override
  public void removeSessionExtension(ISessionExtension extension)
  {
    this.sessionExtensions.remove(extension);
  }

  public Collection<ISessionExtension> getSessionExtensions()
  {
    // Returns the live collection, not a copy, so callers see later additions and removals.
    return this.sessionExtensions;
  }

  @Override
  public String getName()
  {
    return "Security Manager";
  }

  @Override
  public BooleanExpression createRoleFilter(IUserToken userToken, ColumnName securityMemberIdColumnName)
  {
    // Both arguments must be non-null; the token is cast to AbstractUserToken, so other IUserToken
    // implementations fail with ClassCastException.
    API.checkParameterNotNull(userToken, "userToken");
    API.checkParameterNotNull(securityMemberIdColumnName, "securityMemberIdColumnName");
    return ((AbstractUserToken)userToken).createRoleFilter(securityMemberIdColumnName);
  }

  @Override
  public BooleanExpression createUserFilter(IUserToken userToken, ColumnName securityMemberIdColumnName, IUserToken.SubstituteInclusion substituteInclusion)
  {
    // Same checks as createRoleFilter plus a non-null substitute inclusion, which the token uses
    // to build the filter.
    API.checkParameterNotNull(userToken, "userToken");
    API.checkParameterNotNull(securityMemberIdColumnName, "securityMemberIdColumnName");
    API.checkParameterNotNull(substituteInclusion, "substituteInclusion");
    return ((AbstractUserToken)userToken).createUserFilter(securityMemberIdColumnName, substituteInclusion);
  }

  @Override
  public ISecurityMember findSecurityMember(String securityMemberId)
  {
    return securityMemberRepository.findById(securityMemberId);
  }

  @Override
  public User findUser(String securityMemberId)
  {
    // Opens its own transaction; code already holding a transaction should call the overload below
    // to reuse it.
    return this.users.tx().executeAndGet(tx -> findUser(tx, securityMemberId));
  }

  User findUser(IPersistentTransaction tx, String securityMemberId)
  {
    // any() picks one user whose security member id matches; the result is cast to User.
    return (User) this.users.find(tx).withFilter(
            DbUserData.COLUMN_SECURITY_MEMBER_ID, securityMemberId).any();
  }

  @Override
  public SecurityMemberRepository securityMembers()
  {
    return securityMemberRepository;
  }

  @Override
  public IRole findRole(String securityMemberId)
  {
    // Opens its own transaction around the protected overload, which reuses a caller's
    // transaction.
    return this.roles.tx().executeAndGet(tx -> findRole(tx, securityMemberId));
  }

  protected IRole findRole(IPersistentTransaction tx, String securityMemberId)
  {
    return this.roles.find(tx).withFilter(
            DbRoleData.COLUMN_SECURITY_MEMBER_ID, securityMemberId).any();
  }

  public IClassPersistencyService<RoleData> getRolePersistencyService()
  {
    return this.rolePersistencyService;
  }

  public IClassPersistencyService<RolePropertyData> getRolePropertyPersistencyService()
  {
    return this.rolePropertyPersistencyService;
  }

  public IClassPersistencyService<UserData> getUserPersistencyService()
  {
    return this.userPersistencyService;
  }

  public IClassPersistencyService<UserSubstituteData> getUserSubstitutePersistencyService()
  {
    return this.userSubstitutePersistencyService;
  }

  public IClassPersistencyService<UserAbsenceData> getUserAbsencePersistencyService()
  {
    return this.userAbsencePersistencyService;
  }

  public IClassPersistencyService<UserPropertyData> getUserPropertyPersistencyService()
  {
    return this.userPropertyPersistencyService;
  }

  public IClassPersistencyService<UserLocationData> getUserLocationPersistencyService()
  {
    return this.userLocationPersistencyService;
  }

  public List<IRole> getRoles(User user)
  {
    // Reads the role handles linked to the user's security member id through the USERROLE relation
    // and wraps them in a list that builds Role objects through the role factory.
    return rolePersistencyService.tx().executeAndGet( tx ->
    {
      List<IPersistentObjectHandle<RoleData>> handles = this.rolePersistencyService.readRelated(tx, RoleData.USERROLE, user.getSecurityMemberId());
      return new PersistentClientObjectList<>(Role.factory(this), handles);
    });
  }

  @Override
  public Class<RoleData> getRoleDataClass()
  {
    return RoleData.class;
  }

  @Override
  public Class<UserData> getUserDataClass()
  {
    return UserData.class;
  }

  public PermissionGroupRepository getPermissionGroupRepository()
  {
    return this.permissionGroupRepository;
  }

  public PermissionRepository getPermissionRepository()
  {
    return this.permissionRepository;
  }

  public boolean hasSystemPermission(IPersistentTransaction tx, IPermission permission)
  {
    // A missing system descriptor is an error, not a false result.
    ISecurityDescriptor securityDescriptor = getSystemSecurityDescriptor(tx);
    if (securityDescriptor == null)
    {
      throw new PersistencyException("System security descriptor not found");
    }

    // Only an execution context inside the system security context is checked; any other context,
    // or none, yields false even if the descriptor would grant the permission.
    ISession currentExecutionContext = getCurrentExecutionContext();
    if ((currentExecutionContext != null) &&
        currentExecutionContext.getSecurityContext().equals(securityContexts.getSystem()))
    {
      return ((SecurityDescriptor)securityDescriptor).hasPermission(tx, currentExecutionContext, permission);
    }
    return false;
  }

  // Finds the type named "System", throwing if it is absent, then any descriptor of that type's
  // id; hasSystemPermission turns a null descriptor into an exception.
  private ISecurityDescriptor getSystemSecurityDescriptor(IPersistentTransaction tx)
  {
    SecurityDescriptorType type = (SecurityDescriptorType) securityDescriptorTypes.find(tx).withFilter(
            DbSecurityDescriptorTypeData.COLUMN_NAME, "System").any();
    if (type == null)
    {
      throw new PersistencyException("System security descriptor type not found");
    }
    return securityDescriptors.find(tx).withFilter(
            DbSecurityDescriptorData.COLUMN_SECURITY_DESCRIPTOR_TYPE_ID, type.getId()).any();
  }

  public List<ISecurityDescriptor> securityDescriptors(IPersistentTransaction tx)
  {
    return this.securityDescriptors.find(tx).all();
  }

  public void deleteSecurityDescriptor(IPersistentTransaction tx, long id)
  {
    this.securityDescriptors.deleteChild(tx, id);
  }

  @Override
  public ISession getCurrentSession()
  {
    return SessionContext.current();
  }

  @Override
  public void pushCurrentSession(ISession session)
  {
    SessionContext.push(session);
  }

  @Override
  public void popCurrentSession()
  {
    SessionContext.pop();
  }

  // Reads SecurityExecutionContext, not SessionContext, so the execution context can differ from
  // the current session; hasSystemPermission relies on this one.
  @Override
  public ISession getCurrentExecutionContext()
  {
    return SecurityExecutionContext.current();
  }

  /**
   * Sets the execution context for testing purposes.
   *
   * @param executionContext the new execution context
   */
  public void setCurrentExecutionContextForTesting(ISession executionContext)
  {
    SecurityExecutionContext.setForTesting(executionContext);
  }

  @Override
  public ISecurityDescriptor getSystemSecurityDescriptor()
  {
    // Wraps the transactional lookup in a new transaction from the descriptor collection.
    return securityDescriptors.tx().executeAndGet(this::getSystemSecurityDescriptor);
  }

  @Override
  public <T> T executeAsSystem(final Callable<T> callable) throws Exception
  {
    // Runs the callable in SecurityExecutionContext's system context; checked exceptions from the
    // callable propagate unchanged.
    return SecurityExecutionContext.SYSTEM_EXECUTION_CONTEXT.callInContext(callable);
  }

  // Lets callers avoid a throws clause: runtime exceptions pass through untouched, while checked
  // ones are wrapped in PersistencyException.
  @Override
  public <T> T executeAsSystem2(final Callable<T> callable)
  {
    try
    {
      return executeAsSystem(callable);
    }
    catch (RuntimeException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new PersistencyException(ex);
    }
  }

  @Override
  public ISession getSystemSession()
  {
    return SystemSession.INSTANCE;
  }

  // Same path as callInContext, so the callee runs as system.
  public <T> T executeInContext(Callable<T> callee) throws Exception
  {
    return callInContext(callee);
  }

  // Used by the job manager, MBeans and cluster channel after doStart registers this manager,
  // which makes their work run as system.
  @Override
  public <T> T callInContext(final Callable<T> callee) throws Exception
  {
    return executeAsSystem(callee);
  }

  @Override
  public boolean isExecutingAsSystem()
  {
    return SecurityExecutionContext.isSystem();
  }

  /**
   * Checks whether the given method of the authorisable instruction is permitted.
   * Does nothing as long as the security descriptors are not created yet.
   *
   * @param authorisable the instruction to check
   * @param method the called method
   */
  @Override
  public void checkPermission(IAuthorisable authorisable, Method method)
  {
    if (securityDescriptors == null)
    {
      return;
    }
    // Each check opens its own transaction from the descriptor collection and hands it to the
    // permission checker.
    securityDescriptors.tx().execute(tx -> permissionChecker.checkPermission(authorisable, method, tx));
  }

  // Counts enabled users, leaving out the user named "SYSTEM" and rows whose security system id is
  // 0, with the query grouped by name, e-mail address and external id; the count runs inside the
  // caller's transaction.
  public long countLicensedUsers(IPersistentTransaction tx)
  {
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder()
            .unequal(DbUserData.COLUMN_NAME, "SYSTEM")
            .unequal(DbUserData.COLUMN_SECURITY_SYSTEM_ID, 0L)
            .equal(DbUserData.COLUMN_STATE, UserState.ENABLED.intValue())
            .groupBy(DbUserData.COLUMN_NAME)
            .groupBy(DbUserData.COLUMN_E_MAIL_ADDRESS)
            .groupBy(DbUserData.COLUMN_EXTERNAL_ID);

    return userPersistencyService.count(tx, queryBuilder.toQuery());
  }

  public boolean hasLicensedSession(IUser user)
  {
    // Builds a fresh SessionCounter over all security contexts on each call, so nothing is cached
    // here.
    return new SessionCounter(securityContexts).hasLicensedSession(user);
  }

  public long countLicensedSessions()
  {
    return new SessionCounter(securityContexts).licensed();
  }

  public boolean existsEnabledUser(IPersistentTransaction tx, String userName, String mail, String externalId)
  {
    // All four filters must match at once, including the enabled state; one such user is enough
    // for true.
    List<IUser> matchingUsers = this.users.find(tx)
            .withFilter(DbUserData.COLUMN_NAME, userName)
            .withFilter(DbUserData.COLUMN_E_MAIL_ADDRESS, mail)
            .withFilter(DbUserData.COLUMN_EXTERNAL_ID, externalId)
            .withFilter(DbUserData.COLUMN_STATE, UserState.ENABLED.intValue())
            .all();
    return !matchingUsers.isEmpty();
  }


  /**
   * Counts the sessions relevant for the license.
   * <p>
   * The value is reevaluated at most every {@link #LICENSED_SESSION_VALID_TIMEOUT} milliseconds.
   * </p>
   * @return the sessions
   */
  @Override
  @MAttribute(description = "Number of active sessions relevant for the license.")
  public int getLicensedSessions()
  {
    // Recounts when no evaluation has happened yet or the stored time plus the timeout lies in the
    // past; otherwise the stored count is returned, narrowed from long to int.
    if (lastLicensedSessionEvaluation == 0
            || lastLicensedSessionEvaluation + LICENSED_SESSION_VALID_TIMEOUT < System.currentTimeMillis())
    {
      licensedSessions = countLicensedSessions();
      lastLicensedSessionEvaluation = System.currentTimeMillis();
    }

    return (int) licensedSessions;
  }

  // JMX attribute "sessions"; narrows the long session count to int.
  @MAttribute(name = "sessions", description = "Number of active sessions.")
  public int sessionCount()
  {
    return (int)getSessionCount();
  }

  @Override
  public long getSessionCount()
  {
    // Counts across all security contexts through a new SessionCounter each time.
    return new SessionCounter(securityContexts).all();
  }

  @Override
  public List<ISession> getSessions()
  {
    var allSessions = new ArrayList<ISession>();
    // Walks every context, the system context included, and gathers its sessions into a list built
    // fresh per call.
    for (var securityContext : securityContexts.allWithSystem())
    {
      allSessions.addAll(securityContext.sessions().all());
    }
    return allSessions;
  }

  public String getLocalClusterNodeName()
  {
    var node = clusterManager.getLocalClusterNode();
    // Null when this engine has no local cluster node.
    return node == null ? null : node.getName();
  }

  /**
   * @deprecated use {@link ISecurityManager#instance()}
   */
  @Deprecated(forRemoval = true, since = "10.0.1")
  public static ISecurityManager getSecurityManager()
  {
    return ISecurityManager.instance();
  }

  @Override
  @MAttribute(name="users", description="Number of known users.")
  @MCache(timeout = 1, unit = TimeUnit.MINUTES)
  public long countUsers()
  {
    // Counts every user row with an empty query; JMX caches the value for one minute.
    return userPersistencyService.tx().executeAndGet(tx ->
      userPersistencyService.count(tx, PersistentQuery.newBuilder().toQuery()));
  }

  @Override
  public long getUsersCount()
  {
    // Leaves out "SYSTEM" and security system id 0 but, unlike the licensed count, neither filters
    // on state nor groups.
    PersistentQuery query = PersistentQuery.newBuilder()
            .unequal(DbUserData.COLUMN_NAME, "SYSTEM")
            .unequal(DbUserData.COLUMN_SECURITY_SYSTEM_ID, 0L)
            .toQuery();
    return userPersistencyService.tx().executeAndGet(tx -> userPersistencyService.count(tx, query));
  }

  @Override
  @MAttribute(name = "licensedUsers", description = "Number of known users relevant for the license.")
  @MCache(timeout = 1, unit = TimeUnit.MINUTES)
  public long countLicensedUsers()
  {
    // A non-negative value is a cached count from an earlier call; -1 means the listener
    // invalidated it or nothing was counted yet.
    long currentCount = LICENSED_USER_COUNT.get();
    if (currentCount >= 0)
    {
      return currentCount;
    }

    // Counts in a new user transaction and stores the result, which later calls return until a
    // user change resets it; JMX reads are also cached for one minute.
    long newCount = userPersistencyService.tx().executeAndGet(tx -> countLicensedUsers(tx));
    LICENSED_USER_COUNT.set(newCount);
    LOGGER.debug("Setting licensed user count to {0}", newCount);

    return newCount;
  }

  public IHttpToSecuritySessionMapper getHttpToSecuritySessionMapper()
  {
    // Throws until setHttpToSecuritySessionMapper has supplied a mapper.
    if (httpToSecuritySessionMapper == null)
    {
      throw new IllegalStateException("No " + IHttpToSecuritySessionMapper.class.getName() + " set");
    }
    return httpToSecuritySessionMapper;
  }

  @Override
  public void setHttpToSecuritySessionMapper(IHttpToSecuritySessionMapper httpToSecuritySessionMapper)
  {
    this.httpToSecuritySessionMapper = httpToSecuritySessionMapper;
  }

  @Override
  public IUserQueryExecutor getUserQueryExecutor()
  {
    // Builds a new global executor over the user service and the User factory on each call.
    return UserQueryExecutor.createGlobalExecutor(this.userPersistencyService, User.factory(this));
  }

  // Invalidates the static licensed-user count on every create, write or delete seen by the user
  // service, so the next countLicensedUsers call queries again; ids and changed attributes are
  // ignored.
  private final static class UserChangedListener implements IClassPersistencyServiceListener
  {
    @Override
    public void objectWritten(Object persistentObjectId, Object transactionGroupIdentifier, List<Object> changedAttributes)
    {
      resetCounter();
    }

    @Override
    public void objectDeleted(Object persistentObjectId, Object transactionGroupIdentifier, List<Object> changedAttributes)
    {
      resetCounter();
    }

    @Override
    public void objectCreated(Object persistentObjectId, Object transactionGroupIdentifier, List<Object> changedAttributes)
    {
      resetCounter();
    }

    private static void resetCounter()
    {
      // Only a held count is cleared; a value already at -1 is left as it is.
      if (LICENSED_USER_COUNT.get() >= 0)
      {
        LICENSED_USER_COUNT.set(-1);
      }
    }
  }

  @Override
  public ISecuritySystemRepository securitySystems()
  {
    return securitySystemRepository;
  }

  public ITransactionExecutor tx()
  {
    // Hands out the role collection's transaction executor, so it is only usable once doStart has
    // created the roles.
    return roles.tx();
  }

  @Override
  public SecurityContextRepository securityContexts()
  {
    return securityContexts;
  }

}
