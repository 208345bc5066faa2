/*
 * Central security manager of the engine. On start it builds the persistency services and object
 * collections for users, roles, their properties, absences, substitutes, locations and security
 * descriptors, starts the permission, member and security-system repositories and the security
 * contexts, and registers itself as execution context with the job manager, the JMX beans and the
 * cluster channel. Lookups of users, roles, descriptors and contexts go through those collections,
 * each inside a transaction of its service. Permission checks use the descriptors together with
 * the session on the current execution-context stack, and executeAsSystem runs callables in the
 * system execution context. Session and user counts for JMX and the license come from the security
 * contexts and the user table, held in a time-based cache and an event-reset cache.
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
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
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
 * StartAfter orders this manager after the cluster manager, the system database persistency
 * service and the job manager, whose instances doStart and doStop use directly.
 */
@Singleton
@StartAfter({IClusterManager.class, ISystemDatabasePersistencyService.class, IJobManager.class})
@MBean(value = "ivy Engine:type=Security Manager", description = "Provides information about users and sessions.")
public class SecurityManager extends AbstractManager implements IPermissionChecker, IExecutionContext,
        com.axonivy.jmx.IExecutionContext {
  private static final Logger LOGGER = Logger.getLogger(SecurityManager.class);

  // Milliseconds during which getLicensedSessions reuses its last count, because it is compared
  // against System.currentTimeMillis.
  private static final long LICENSED_SESSION_VALID_TIMEOUT = 10000;
  // Static cache of the licensed user count shared by all instances, where -1 means not yet
  // computed. countLicensedUsers fills it, and UserChangedListener sets it back to -1 whenever a
  // user row is created, written or deleted.
  private static final AtomicLong LICENSED_USER_COUNT = new AtomicLong(-1);

  // Resolved only in doStart, so the database service is looked up when this manager starts and
  // not when it is constructed.
  private final Provider<ISystemDatabasePersistencyService> persistencyServiceProvider;
  private ISystemDatabasePersistencyService persistencyService;

  // The role and user services are cache services, created unstarted and started explicitly in
  // doStart before their identifiers are registered. The other services are started as soon as
  // they are created.
  private CacheClassPersistencyService<RoleData> rolePersistencyService;
  private IClassPersistencyService<RolePropertyData> rolePropertyPersistencyService;
  private CacheClassPersistencyService<UserData> userPersistencyService;
  private IClassPersistencyService<UserAbsenceData> userAbsencePersistencyService;
  private IClassPersistencyService<UserSubstituteData> userSubstitutePersistencyService;
  private IClassPersistencyService<UserPropertyData> userPropertyPersistencyService;
  private IClassPersistencyService<SecurityDescriptorData> securityDescriptorPersistencyService;
  private IClassPersistencyService<SecurityDescriptorTypeData> securityDescriptorTypePersistencyService;
  private IClassPersistencyService<UserLocationData> userLocationPersistencyService;

  private PersistentClientObjectChildren<SecurityDescriptorTypeData, ISecurityDescriptorType, SecurityDescriptorType> securityDescriptorTypes;
  private PersistentClientObjectChildren<UserData, IUser, User> users;
  private PersistentClientObjectChildren<RoleData, IRole, Role> roles;
  @Inject
  private PermissionRepository permissionRepository;
  @Inject
  private PermissionGroupRepository permissionGroupRepository;
  @Inject
  private SecurityMemberRepository securityMemberRepository;
  @Inject
  private SecuritySystemRepository securitySystemRepository;
  private PersistentClientObjectChildren<SecurityDescriptorData, ISecurityDescriptor, SecurityDescriptor> securityDescriptors;

  // Next session number handed out by getNextSessionIdentifier, starting at 1.
  private int sessionId = 1;
  private final SecurityContextRepository securityContexts;
  // A concurrent deque, so extensions can be added or removed while another thread iterates the
  // collection returned by getSessionExtensions.
  private final Collection<ISessionExtension> sessionExtensions = new ConcurrentLinkedDeque<>();
  private final IJobManager jobManager;
  // Built with this manager so the checker can reach descriptors and execution contexts through
  // it.
  private final PermissionChecker permissionChecker = new PermissionChecker(this);
  private final IClusterManager clusterManager;
  // Timestamp in milliseconds of the last licensed-session count, where 0 means none has been
  // taken yet.
  private long lastLicensedSessionEvaluation = 0;
  private long licensedSessions = 0;
  // Stays null until setHttpToSecuritySessionMapper is called, and the getter throws in that
  // state.
  private IHttpToSecuritySessionMapper httpToSecuritySessionMapper;
  private DefaultPermissions defaultPermissions;

  @Inject
  public SecurityManager(Provider<ISystemDatabasePersistencyService> persistencyServiceProvider, IJobManager jobManager,
          IClusterManager clusterManager) {
    this.persistencyServiceProvider = persistencyServiceProvider;
    this.jobManager = jobManager;
    this.clusterManager = clusterManager;
    // The context repository is created here but only started in doStart, after the persistency
    // services exist.
    this.securityContexts = new SecurityContextRepository(this, IConfiguration.instance());
  }

  @Override
  protected void doStart() {
    // Session files are cleaned before any service or security context starts.
    SessionFiles.clean();
    persistencyService = persistencyServiceProvider.get();
    // Services are created with this class's loader as the thread context class loader, and the
    // previous loader is restored afterwards by the context wrapper.
    new ThreadContextClassLoaderContext(SecurityManager.class)
            .runInContext(this::createServicesWithCorrectContextClassLoader);

    // start the cached persistency services created above
    rolePersistencyService.start();
    userPersistencyService.start();

    // The identifiers tie each data class to its table and id column, and are registered only
    // after the cache services were started just above.
    rolePersistencyService.getPersistencyService().addIdentifier(RoleData.class, "IWA_Role", "RoleId");
    userPersistencyService.getPersistencyService().addIdentifier(UserData.class, "IWA_User", "UserId");

    // Permissions and default permissions need the repositories and services created above, so
    // they come after them. initSystemContext needs the started security contexts, because it asks
    // them for the system context.
    WellKnownPermission.initAllPermissions(this);
    defaultPermissions = new DefaultPermissions(this);
    securityContexts.start();
    initSystemContext();

    // From here on, jobs, MBean calls and cluster messages can run through this manager's
    // execution context, which runs their callables as system.
    jobManager.addJobExecutionContext(this);
    MBeans.addExecutionContext(this);

    clusterManager.getClusterChannel().addMessageReceiverExecutionContext(this);

    // The listener is added last and clears LICENSED_USER_COUNT on every user change, so the next
    // countLicensedUsers reads the database again.
    userPersistencyService.addClassPeristencyServiceListener(new UserChangedListener());

    ch.veltavan.ivy.jaas.IvyAdministratorLoginModule.setLoginModuleClass(IvyAdministratorLoginModule.class);
  }

  // Null until doStart has run.
  public DefaultPermissions defaultPermissions() {
    return defaultPermissions;
  }

  // Only the master node, or a node with no cluster node at all, keeps the administrators of the
  // system context synchronized from the configuration.
  public void initSystemContext() {
    if (isMasterNode()) {
      var system = securityContexts.getSystem();
      new AdministratorSynchronizer(IConfiguration.instance(), system).keepSynchronized();
    }
  }

  // Returns false only when a local cluster node exists and is not master. With no cluster node,
  // for example a standalone engine, it returns true.
  private boolean isMasterNode() {
    var node = clusterManager.getLocalClusterNode();
    if (node != null && !node.isMaster()) {
      return false;
    }
    return true;
  }

  // The receiver for session-info cluster messages is registered here, separately from doStart.
  // doStop unregisters it unconditionally.
  @Override
  public void sessionManagementReadyForClusterRequests() {
    clusterManager.getClusterChannel()
            .registerMessageReceiver(SessionInfosClusterMessage.class, new SessionInfoMessageReceiver());
  }

  private void createServicesWithCorrectContextClassLoader() {
    // The security-system repository starts first, ahead of every data service built below.
    securitySystemRepository.start();

    // create returns an unstarted service, cast to the cache type so doStart can start it and
    // reach its underlying service. Each collection is given a null parent, so it holds the
    // top-level objects of its service.
    rolePersistencyService = (CacheClassPersistencyService) ClassPersistencyServiceImplementationFactory.create(persistencyService, DbRoleData.class);
    roles = new PersistentClientObjectChildren<RoleData, IRole, Role>(Role.factory(this), rolePersistencyService, null);

    rolePropertyPersistencyService =
            ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, DbRolePropertyData.class);

    userPersistencyService = (CacheClassPersistencyService) ClassPersistencyServiceImplementationFactory.create(persistencyService, DbUserData.class);
    users = new PersistentClientObjectChildren<UserData, IUser, User>(User.factory(this), userPersistencyService, null);

    userAbsencePersistencyService =
            ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, DbUserAbsenceData.class);
    userSubstitutePersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
            DbUserSubstituteData.class);
    userPropertyPersistencyService =
            ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, DbUserPropertyData.class);
    userLocationPersistencyService =
            ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, DbUserLocationData.class);
    securityDescriptorPersistencyService = ClassPersistencyServiceImplementationFactory
            .createAndStart(persistencyService, DbSecurityDescriptorData.class);
    securityDescriptors = new PersistentClientObjectChildren<SecurityDescriptorData, ISecurityDescriptor, SecurityDescriptor>(
            SecurityDescriptor.factory(this), securityDescriptorPersistencyService, null);
    securityDescriptorTypePersistencyService = ClassPersistencyServiceImplementationFactory
            .createAndStart(persistencyService, DbSecurityDescriptorTypeData.class);
    securityDescriptorTypes =
            new PersistentClientObjectChildren<SecurityDescriptorTypeData, ISecurityDescriptorType, SecurityDescriptorType>(
                    SecurityDescriptorType.factory(this), securityDescriptorTypePersistencyService, null);

    // The language and access-control services are created and started but not kept in fields.
    // doStop removes them again by their data class.
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, DbLanguageData.class);
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, DbAccessControlData.class);
    // These repositories start last, once all data services they may read from exist.
    permissionRepository.start();
    permissionGroupRepository.start();
    securityMemberRepository.start();
  }

  @Override
  protected void doStop() {
    // The cluster, job and MBean registrations are removed before the services stop. The services
    // and repositories are then stopped by data class, the security contexts are stopped and the
    // extensions are cleared.
    clusterManager.getClusterChannel().unregisterMessageReceiver(SessionInfosClusterMessage.class);
    clusterManager.getClusterChannel().removeMessageReceiverExecutionContext(this);
    jobManager.removeJobExecutionContext(this);
    MBeans.removeExecutionContext(this);

    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, UserData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, UserAbsenceData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, UserSubstituteData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, UserLocationData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, RoleData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, RolePropertyData.class);
    ClassPersistencyServiceImplementationFactory
            .stopAndRemove(persistencyService, SecurityDescriptorData.class);
    ClassPersistencyServiceImplementationFactory
            .stopAndRemove(persistencyService, SecurityDescriptorTypeData.class);
    permissionRepository.stop();
    permissionGroupRepository.stop();
    securityMemberRepository.stop();
    ClassPersistencyServiceImplementationFactory
            .stopAndRemove(persistencyService, AccessControlData.class);
    ClassPersistencyServiceImplementationFactory
            .stopAndRemove(persistencyService, UserPropertyData.class);
    ClassPersistencyServiceImplementationFactory
            .stopAndRemove(persistencyService, LanguageData.class);
    securitySystemRepository.stop();

    securityContexts.stop();

    sessionExtensions.clear();
  }

  // Synchronized so that concurrent callers never receive the same number. The post-increment
  // returns the current value, so the first call yields 1 and the second yields 2.
  @Override
  public synchronized int getNextSessionIdentifier() {
    return this.sessionId++;
  }

  public ISystemDatabasePersistencyService getPersistencyService() {
    return this.persistencyService;
  }

  // Runs a lookup by primary id without a caller transaction. It returns whatever byId finds for
  // an unknown id.
  public ISecurityDescriptorType findSecurityDescriptorType(long securityDescriptorTypeId) {
    return this.securityDescriptorTypes.find().byId(securityDescriptorTypeId);
  }

  @Override
  public ISecurityContext getSecurityContext(String name) {
    return securityContexts.get(name);
  }

  public SecurityContext getOrCreateSecurityContext(IPersistentTransaction tx, String name) {
    return securityContexts.getOrCreate(tx, name);
  }

  @Override
  public List<ISecurityContext> getSecurityContexts() {
    return securityContexts.allWithSystem().stream()
            .map(ISecurityContext.class::cast)
            .collect(Collectors.toList());
  }

  @Override
  public ISecurityDescriptor findSecurityDescriptor(IPersistentTransaction tx, long securityDescriptorIdentifier) {
    return this.securityDescriptors.find(tx).byId(securityDescriptorIdentifier);
  }

  @Override
  public ISecurityDescriptor createSecurityDescriptor(IPersistentTransaction tx,
          ISecurityDescriptorType securityDescriptorType) {
    // No identifier is passed. The descriptor is only linked to the given type's id and created as
    // a child within the caller's transaction.
    SecurityDescriptorData data = new SecurityDescriptorData(null, securityDescriptorType.getId());
    return securityDescriptors.createChild(tx, data);
  }

  @Override
  public List<ISecurityDescriptorType> getSecurityDescriptorTypes() {
    return securityDescriptorTypes.find().all();
  }

  @Override
  public ISecurityDescriptorType findSecurityDescriptorType(String securityDescriptorTypeName) {
    // Filters the type table by its name column and returns any one match.
    return this.securityDescriptorTypes.find().<SecurityDescriptorTypeData> withFilter(
            DbSecurityDescriptorTypeData.COLUMN_NAME, securityDescriptorTypeName).any();
  }

  @Override
  public void addSessionExtension(ISessionExtension extension) {
    this.sessionExtensions.add(extension);
  }

  @Override
  public void removeSessionExtension(ISessionExtension extension) {
    this.sessionExtensions.remove(extension);
  }

  public Collection<ISessionExtension> getSessionExtensions() {
    return sessionExtensions;
  }

  @Override
  public String getName() {
    return "Security Manager";
  }

  @Override
  public BooleanExpression createRoleFilter(IUserToken userToken, ColumnName securityMemberIdColumnName) {
    API.checkParameterNotNull(userToken, "userToken");
    API.checkParameterNotNull(securityMemberIdColumnName, "securityMemberIdColumnName");

    return ((AbstractUserToken) userToken).createRoleFilter(securityMemberIdColumnName);
  }

  @Override
  public BooleanExpression createUserFilter(IUserToken userToken, ColumnName securityMemberIdColumnName,
          IUserToken.SubstituteInclusion substituteInclusion) {
    API.checkParameterNotNull(userToken, "userToken");
    API.checkParameterNotNull(securityMemberIdColumnName, "securityMemberIdColumnName");
    API.checkParameterNotNull(substituteInclusion, "substituteInclusion");

    return ((AbstractUserToken) userToken).createUserFilter(securityMemberIdColumnName, substituteInclusion);
  }

  @Override
  public ISecurityMember findSecurityMember(String securityMemberId) {
    return securityMemberRepository.findById(securityMemberId);
  }

  @Override
  public User findUser(String securityMemberId) {
    return users.tx().executeAndGet((tx) -> findUser(tx, securityMemberId));
  }

  User findUser(IPersistentTransaction tx, String securityMemberId) {
    // The user factory yields User instances, so the result is a User. any() returns one match, not a
    // guaranteed unique one.
    return users.find(tx).<UserData> withFilter(DbUserData.COLUMN_SECURITY_MEMBER_ID, securityMemberId).any();
  }

  @Override
  public SecurityMemberRepository securityMembers() {
    return securityMemberRepository;
  }

  @Override
  public IRole findRole(String securityMemberId) {
    return roles.tx().executeAndGet((tx) -> findRole(tx, securityMemberId));
  }

  protected IRole findRole(IPersistentTransaction tx, String securityMemberId) {
    return roles.find(tx).<RoleData> withFilter(DbRoleData.COLUMN_SECURITY_MEMBER_ID, securityMemberId).any();
  }

  public IClassPersistencyService<RoleData> getRolePersistencyService() {
    return this.rolePersistencyService;
  }

  public IClassPersistencyService<RolePropertyData> getRolePropertyPersistencyService() {
    return this.rolePropertyPersistencyService;
  }

  public IClassPersistencyService<UserData> getUserPersistencyService() {
    return this.userPersistencyService;
  }

  public IClassPersistencyService<UserSubstituteData> getUserSubstitutePersistencyService() {
    return this.userSubstitutePersistencyService;
  }

  public IClassPersistencyService<UserAbsenceData> getUserAbsencePersistencyService() {
    return this.userAbsencePersistencyService;
  }

  public IClassPersistencyService<UserPropertyData> getUserPropertyPersistencyService() {
    return this.userPropertyPersistencyService;
  }

  public IClassPersistencyService<UserLocationData> getUserLocationPersistencyService() {
    return this.userLocationPersistencyService;
  }

  // Follows the USERROLE relation from the user's security member id to role handles and wraps
  // them in a list that creates Role objects through the role factory. The reading happens inside
  // one role-service transaction.
  public List<IRole> getRoles(User user) {
    return rolePersistencyService.tx().executeAndGet((IPersistentTransaction tx) -> {
      List<IPersistentObjectHandle<RoleData>> resultHandles =
              rolePersistencyService.readRelated(tx, RoleData.USERROLE, user.getSecurityMemberId());
      return new PersistentClientObjectList<RoleData, IRole>(Role.factory(SecurityManager.this), resultHandles);
    });
  }

  @Override
  public Class<RoleData> getRoleDataClass() {
    return RoleData.class;
  }

  @Override
  public Class<UserData> getUserDataClass() {
    return UserData.class;
  }

  public PermissionGroupRepository getPermissionGroupRepository() {
    return permissionGroupRepository;
  }

  public PermissionRepository getPermissionRepository() {
    return permissionRepository;
  }

  // Throws when no system descriptor exists. It grants nothing unless the current
  // execution-context session belongs to the system security context, and only then does the
  // descriptor itself decide about the permission.
  public boolean hasSystemPermission(IPersistentTransaction tx, IPermission permission) {
    ISecurityDescriptor securityDescriptor = getSystemSecurityDescriptor(tx);

    if (securityDescriptor == null) {
      throw new PersistencyException("System security descriptor not found");
    }

    ISession currentSession = this.getCurrentExecutionContext();
    if (currentSession != null && currentSession.getSecurityContext().equals(securityContexts.getSystem())) {
      return ((SecurityDescriptor) securityDescriptor).hasPermission(tx, currentSession, permission);
    }
    return false;
  }

  // Looks up the descriptor type named "System", failing if it is absent, then returns any
  // descriptor of that type id. That can be null, which callers such as hasSystemPermission check.
  private ISecurityDescriptor getSystemSecurityDescriptor(IPersistentTransaction tx) {
    SecurityDescriptorType securityDescriptorType = securityDescriptorTypes.find(tx)
            .<SecurityDescriptorTypeData> withFilter(DbSecurityDescriptorTypeData.COLUMN_NAME, "System").any();

    if (securityDescriptorType == null) {
      throw new PersistencyException("System security descriptor type not found");
    }

    return securityDescriptors.find(tx)
            .<SecurityDescriptorData> withFilter(DbSecurityDescriptorData.COLUMN_SECURITY_DESCRIPTOR_TYPE_ID,
                    securityDescriptorType.getId()).any();
  }

  public List<ISecurityDescriptor> securityDescriptors(IPersistentTransaction tx) {
    return securityDescriptors.find(tx).all();
  }

  public void deleteSecurityDescriptor(IPersistentTransaction tx, long id) {
    securityDescriptors.deleteChild(tx, id);
  }

  @Override
  public ISession getCurrentSession() {
    return SessionContext.current();
  }

  @Override
  public void pushCurrentSession(ISession session) {
    SessionContext.push(session);
  }

  @Override
  public void popCurrentSession() {
    SessionContext.pop();
  }

  @Override
  public ISession getCurrentExecutionContext() {
    return SecurityExecutionContext.current();
  }

  // Sets the execution context directly through the test hook instead of the push/pop stack.
  public void setCurrentExecutionContextForTesting(ISession executionContext) {
    SecurityExecutionContext.setForTesting(executionContext);
  }

  @Override
  public ISecurityDescriptor getSystemSecurityDescriptor() {
    // Wraps the transactional lookup in a fresh transaction, so it throws the same
    // PersistencyException when the System type is missing.
    return securityDescriptors.tx().executeAndGet(this::getSystemSecurityDescriptor);
  }

  @Override
  public <T> T executeAsSystem(Callable<T> callable) throws Exception {
    return SecurityExecutionContext.SYSTEM_EXECUTION_CONTEXT.callInContext(callable);
  }

  @Override
  public <T> T executeAsSystem2(Callable<T> callable) {
    try {
      return this.executeAsSystem(callable);

    } catch (RuntimeException ex) {
      throw ex;

    } catch (Exception ex) {
      throw new PersistencyException(ex);
    }
  }

  @Override
  public ISession getSystemSession() {
    return SystemSession.INSTANCE;
  }

  @Override
  public <T> T executeInContext(Callable<T> callee) throws Exception {
    return callInContext(callee);
  }

  @Override
  public <T> T callInContext(final Callable<T> callee) throws Exception {
    return executeAsSystem(callee);
  }

  @Override
  public boolean isExecutingAsSystem() {
    return SecurityExecutionContext.isSystem();
  }

  @Override
  public void checkPermission(IAuthorisable authorisable, Method method) {
    // may be null in startup phase when starting the security itself
    if (securityDescriptors == null) {
      return;
    }

    // The check runs inside a transaction of the descriptor service, which the checker uses to
    // read descriptors and permissions.
    securityDescriptors.tx().execute(transaction -> {
      permissionChecker.checkPermission(authorisable, method, transaction);
    });
  }

  @Override
  public void checkPermissionRule(IAuthorisable authorisable, PermissionCheck permissionCheck, String methodSignature) {
    // may be null in startup phase when starting the security itself
    if (securityDescriptors == null) {
      return;
    }
    securityDescriptors.tx().execute(transaction -> {
      permissionChecker.checkPermissionRule(authorisable, permissionCheck, methodSignature, transaction);
    });
  }

  @Override
  public void pushCurrentExecutionContext(ISession executionContext) {
    SecurityExecutionContext.push(executionContext);
  }

  @Override
  public void popCurrentExecutionContext() {
    SecurityExecutionContext.pop();
  }

  public long countLicensedUsers(IPersistentTransaction tx) {
    // Skips the user named SYSTEM and users with security system id 0, and keeps only enabled
    // users. Grouping by name, e-mail and external id puts enabled users that agree on all three
    // into one group.
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder()
            .unequal(DbUserData.COLUMN_NAME, "SYSTEM")
            .unequal(DbUserData.COLUMN_SECURITY_SYSTEM_ID, 0L)
            .equal(DbUserData.COLUMN_STATE, UserState.ENABLED.intValue())
            .groupBy(DbUserData.COLUMN_NAME)
            .groupBy(DbUserData.COLUMN_E_MAIL_ADDRESS)
            .groupBy(DbUserData.COLUMN_EXTERNAL_ID);
    return userPersistencyService.count(tx, queryBuilder.toQuery());
  }

  // Each call builds a new SessionCounter over the current security contexts, so there is no
  // caching here.
  public boolean hasLicensedSession(IUser user) {
    var counter = new SessionCounter(securityContexts);
    return counter.hasLicensedSession(user);
  }

  public long countLicensedSessions() {
    var counter = new SessionCounter(securityContexts);
    return counter.licensed();
  }

  // True when at least one enabled user matches the given name, e-mail and external id together.
  // Every filter is applied, so all three values must match.
  public boolean existsEnabledUser(IPersistentTransaction tx, String userName, String mail, String externalId) {
    return !users.find(tx)
            .withFilter(DbUserData.COLUMN_NAME, userName)
            .withFilter(DbUserData.COLUMN_E_MAIL_ADDRESS, mail)
            .withFilter(DbUserData.COLUMN_EXTERNAL_ID, externalId)
            .withFilter(DbUserData.COLUMN_STATE, UserState.ENABLED.intValue())
            .all()
            .isEmpty();
  }

  @Override
  @MAttribute(description = "Number of active sessions relevant for the license.")
  public int getLicensedSessions() {
    // The count is refreshed on the first call or once the last one is older than
    // LICENSED_SESSION_VALID_TIMEOUT. For example, counted at t=1000, a call at t=5000 reuses it,
    // while one at t=11001 recounts because 1000+10000 < 11001.
    if (lastLicensedSessionEvaluation == 0
            || lastLicensedSessionEvaluation + LICENSED_SESSION_VALID_TIMEOUT < System.currentTimeMillis()) {
      licensedSessions = countLicensedSessions();
      lastLicensedSessionEvaluation = System.currentTimeMillis();
    }

    // The long count is narrowed to int for the JMX attribute.
    return (int) licensedSessions;
  }

  @MAttribute(name = "sessions", description = "Number of active sessions.")
  public int sessionCount() {
    return (int) getSessionCount();
  }

  @Override
  public long getSessionCount() {
    // Counts across all security contexts, whereas getLicensedSessions counts only the
    // license-relevant sessions and caches the result.
    var counter = new SessionCounter(securityContexts);
    return counter.all();
  }

  @Override
  public List<ISession> getSessions() {
    // Gathers the sessions of every context, the system context included, into a new list on each
    // call.
    var sessions = new ArrayList<ISession>();
    for (var securityContext : securityContexts.allWithSystem()) {
      sessions.addAll(securityContext.sessions().all());
    }
    return sessions;
  }

  public String getLocalClusterNodeName() {
    // Returns null when there is no local cluster node.
    var node = clusterManager.getLocalClusterNode();
    return node == null ? null : node.getName();
  }

  /**
   * Returns the currently active security manager.
   *
   * @return The current security manager.
   */
  @Deprecated(forRemoval = true, since = "10.0.1")
  public static ISecurityManager getSecurityManager() {
    return ISecurityManager.instance();
  }

  /**
   * Counts the total number of registered users.
   *
   * @return the number counted users [ivy.MBean].users
   */
  @Override
  @MAttribute(name = "users", description = "Number of known users.")
  @MCache(timeout = 1, unit = TimeUnit.MINUTES)
  public long countUsers() {
    // Counts every user row with an empty query, SYSTEM included, while MCache lets JMX reuse the
    // value for one minute. getUsersCount below applies the SYSTEM and security-system-id
    // exclusions instead.
    return userPersistencyService.tx()
            .executeAndGet((tx) -> userPersistencyService.count(tx, PersistentQuery.newBuilder().toQuery()));
  }

  @Override
  public long getUsersCount() {
    var query = PersistentQuery.newBuilder()
            .unequal(DbUserData.COLUMN_NAME, "SYSTEM")
            .unequal(DbUserData.COLUMN_SECURITY_SYSTEM_ID, 0L)
            .toQuery();
    return userPersistencyService.tx().executeAndGet((tx) -> userPersistencyService.count(tx, query));
  }

  /**
   * Counts the number of registered users relevant for the license of ivy.
   *
   * @return the number counted users [ivy.MBean].licensedUsers
   */
  @Override
  @MAttribute(name = "licensedUsers", description = "Number of known users relevant for the license.")
  @MCache(timeout = 1, unit = TimeUnit.MINUTES)
  public long countLicensedUsers() {
    // Any value of 0 or more is a valid cached count, including 0. Only -1, set initially and by
    // UserChangedListener, forces a recount. For example, a first call reads 42 from the database
    // and stores it, and later calls return 42 until a user is created, written or deleted.
    long currentCount = LICENSED_USER_COUNT.get();
    if (currentCount >= 0) {
      return currentCount;
    }
    // The count runs in its own user-service transaction through the transactional overload.
    long newCount = userPersistencyService.tx().executeAndGet(this::countLicensedUsers);
    LICENSED_USER_COUNT.set(newCount);
    LOGGER.debug("Setting licensed user count to {0}", newCount);
    return newCount;
  }

  public IHttpToSecuritySessionMapper getHttpToSecuritySessionMapper() {
    if (httpToSecuritySessionMapper == null) {
      throw new IllegalStateException("No " + IHttpToSecuritySessionMapper.class.getName() + " set");
    }
    return httpToSecuritySessionMapper;
  }

  @Override
  public void setHttpToSecuritySessionMapper(IHttpToSecuritySessionMapper httpToSecuritySessionMapper) {
    this.httpToSecuritySessionMapper = httpToSecuritySessionMapper;
  }

  @Override
  public IUserQueryExecutor getUserQueryExecutor() {
    // Builds a new global executor over the user service on each call.
    return UserQueryExecutor.createGlobalExecutor(userPersistencyService, User.factory(this));
  }

  // Static because it touches only the static count, which every create, write and delete event of
  // a user row clears.
  private static final class UserChangedListener implements IClassPersistencyServiceListener {
    @Override
    public void objectWritten(Object key, Object parentKey, List<Object> secondaryKeys) {
      resetCounter();
    }

    @Override
    public void objectDeleted(Object key, Object parentKey, List<Object> secondaryKeys) {
      resetCounter();
    }

    @Override
    public void objectCreated(Object key, Object parentKey, List<Object> secondaryKeys) {
      resetCounter();
    }

    private static void resetCounter() {
      // Writes -1 only when a count is cached, so repeated events leave an already cleared value
      // alone.
      if (LICENSED_USER_COUNT.get() >= 0) {
        LICENSED_USER_COUNT.set(-1);
      }
    }
  }

  @Override
  public ISecuritySystemRepository securitySystems() {
    return securitySystemRepository;
  }

  // Exposes the role service's transaction executor. It is null until doStart has created the role
  // collection.
  public ITransactionExecutor tx() {
    return roles.tx();
  }

  @Override
  public SecurityContextRepository securityContexts() {
    return securityContexts;
  }
}
