/*
 * Moves a deactivated application from its current security system to a target one by rewriting
 * rows in the system database. validate checks that the application is inactive, that the target
 * is neither 'system' nor the current context, and that every user and role name already exists in
 * the target; move runs validate first and throws on failure. Then it creates members by name,
 * rewrites member id, security system id and workflow language id columns gathered from every
 * ApplicationMoveColumnProvider, and finally switches the application's context, clears the system
 * database cache and invalidates the providers. Members must exist in the target before their ids
 * can be looked up.
 */
package ch.veltavan.ivy.application.app.move;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.impl.ApplicationImpl;
import ch.veltavan.ivy.application.app.state.ActivityState;
import ch.veltavan.ivy.language.LanguageRepository;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;
import ch.veltavan.ivy.security.restricted.ISecurityMemberRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Moves an Application to a new Security System.
 * Moves all required data.
 *
 * <ol>
 * <li>create the missing Users and Roles (members) in the new Security System</li>
 * <li>move the data that references the applications <b>members</b></li>
 * <li>move the data that references the applications Security System</li>
 * <li>move the data that references the applications workflow languages</li>
 * </ol>
 */
public class ApplicationMover
{
  private final ApplicationImpl app;
  private final ISecurityContext target;
  private final ISystemDatabasePersistencyService systemDb;
  /**
   * Maximum number of missing names shown in a validation message; any further ones are summarized
   * as "and N more". A negative value makes Stream.limit throw IllegalArgumentException.
   */
  private final int compareLimit;

  /**
   * Outcome of validate: ok with an empty error list, or not ok with the messages to report.
   */
  public static record Result(boolean ok, List<String> errors) {
    public static Result fine() {
      return new Result(true, List.of());
    }
    public static Result error(String error) {
      return error(List.of(error));
    }
    public static Result error(List<String> errors) {
      return new Result(false, errors);
    }
  }

  public ApplicationMover(Application app, ISecurityContext target, ISystemDatabasePersistencyService systemDb) {
    // Lists at most 20 missing users or roles.
    this(app, target, systemDb, 20);
  }

  public ApplicationMover(Application app, ISecurityContext target, ISystemDatabasePersistencyService systemDb, int compareLimit) {
    // The cast throws ClassCastException for any Application that is not an ApplicationImpl.
    this.app = (ApplicationImpl) app;
    this.target = target;
    this.systemDb = systemDb;
    this.compareLimit = compareLimit;
  }

  /**
   * Checks run in a fixed order and the first failure is returned, so errors holds at most one
   * message.
   */
  public Result validate() {
    if (app.state().activityState() != ActivityState.INACTIVE) {
      return Result.error("Application must be deactivated.");
    }

    if ("system".equals(target.getName())) {
      return Result.error("Target security system can not be 'system'.");
    }
    if (app.securityContext().equals(target)) {
      return Result.error("Application is already in '" + target.getName() + "' security system.");
    }

    // Users are checked before roles, so a role problem only shows once all users are present.
    var missingUsers = resolveMissingUsers();
    if (!missingUsers.isEmpty()) {
      return Result.error("There are missing users in target security system " + missingUsers + ".");
    }

    var missingRoles = resolveMissingRoles();
    if (!missingRoles.isEmpty()) {
      return Result.error("There are missing roles in target security system " + missingRoles +".");
    }
    return Result.fine();
  }

  public void move() {
    var result = validate();
    // The error messages are joined with spaces into the exception text, and nothing is changed in
    // the database.
    if (!result.ok) {
      throw new RuntimeException("Can not move application '" + app.name() + "' to "
              + "security system '" + target.getName()+"'. " + result.errors.stream().collect(Collectors.joining(" ")));
    }

    // Order matters: members are created first so moveDataToNewSecurityMembers can find a target
    // member for every source member name.
    createMissingMembers();
    moveDataToNewSecurityMembers();
    moveDataToNewSecuritySystem();
    moveLanguageDataToNewSecuritySystem();

    // The context is switched only after all updates. The cache is cleared because the rows were
    // changed by direct SQL rather than through cached objects.
    app.setSecuritContext(target);
    ISystemDatabasePersistencyService.instance().clearCache();
    invalidate();
  }

  private List<String> resolveMissingRoles() {
    var missing = new ArrayList<String>();
    // Roles are matched by name only; find returning null marks a role as missing.
    for (IRole role : app.securityContext().roles().all()) {
      var inTarget = target.roles().find(role.getName());
      if (inTarget == null) {
        missing.add(role.getName());
      }
    }
    // Names are sorted before trimming. Example: 23 missing and a limit of 20 give the first 20
    // names plus "and 3 more"; with 20 or fewer missing the difference is not positive and no
    // suffix is added.
    var list = missing.stream().sorted().limit(compareLimit).collect(Collectors.toList());
    var diff = missing.size() - compareLimit;
    if (diff > 0) {
      list.add("and " + diff + " more");
    }
    return list;
  }

  private List<String> resolveMissingUsers() {
    var missing = new ArrayList<String>();
    // Users are read through paged(); matching works like the role check.
    for (IUser user : app.securityContext().users().paged()) {
      var inTarget = target.users().find(user.getName());
      if (inTarget == null) {
        missing.add(user.getName());
      }
    }
    var list = missing.stream().sorted().limit(compareLimit).collect(Collectors.toList());
    var diff = missing.size() - compareLimit;
    if (diff > 0) {
      list.add("and " + diff + " more");
    }
    return list;
  }

  private void createMissingMembers() {
    ISecurityMemberRepository repo = ISecurityMemberRepository.instance();
    // Walks every member of the source security system by id and creates a member with the same
    // name in the target wherever the target has no member of that name.
    for (IInternalSecurityMember o : repo.allOfSecuritySystem(app.securityContext().getId())) {
      var missing = target.members().find(o.getMemberName());
      if (missing == null) {
        repo.create(target.getId(), o.getMemberName());
      }
    }
  }

  /**
   * Update all the values that have an <b>sec_member_id</b> set.
   * For each member of the source security system:
   *
   * <pre>
   *  UPDATE table SET member_column = new_member_id WHERE member_column = old_member_id
   * </pre>
   */
  private void moveDataToNewSecurityMembers() {
    ISecurityMemberRepository repo = ISecurityMemberRepository.instance();
    // For each source member, the target member is looked up by name and every member column gets
    // one UPDATE, so the statement count is members times columns.
    for (IInternalSecurityMember old : repo.allOfSecuritySystem(app.securityContext().getId())) {
      var target_new = repo.findByMemberName(target.getId(), old.getMemberName());
      for (ColumnName column : securityMemberColumns()) {
        update(column, old, target_new);
      }
    }
  }

  /**
   * The table and column names come from the ColumnName and are placed directly into the SQL text;
   * only the ids are bound, as strings. Every row holding the old member id gets the new one.
   */
  private void update(ColumnName column, IInternalSecurityMember oldMember, IInternalSecurityMember newMember) {
    String sql = "UPDATE "+column.getTableName()
      +" SET "+column.getName() + " = ?"
      +" WHERE "+column.getName() + " = ?";

    systemDb.execute(sql, (update) -> {
        update.setString(1, newMember.getId()); // new value
        update.setString(2, oldMember.getId()); // where old value
        return update.executeUpdate(); // amount of affected rows
      });
  }

  /**
   * Update all the values that reference the security system of the application.
   *
   * <pre>
   * UPDATE table SET security_system_id = new_value WHERE application_id = app_id;
   * </pre>
   */
  private void moveDataToNewSecuritySystem() {
    // Each column pair yields one UPDATE that sets the security system column to the target id on
    // rows whose application column equals this application's id.
    for (ApplicationMoveColumnProvider.SecuritySystemColumn col : securitySystemColumns()) {
      String sql = "UPDATE "+col.securitySystem().getTableName()
        +" SET "+col.securitySystem().getName() + " = ?"
        +" WHERE "+col.appColumn().getName() + " = ?";

      systemDb.execute(sql, (update) -> {
          update.setLong(1, target.getId()); // new value
          update.setLong(2, app.id()); // where application
          return update.executeUpdate(); // amount of affected rows
        });
    }
  }

  private void moveLanguageDataToNewSecuritySystem() {
    var sourceLangRepo = new LanguageRepository(app.securityContext());
    var targetLangRepo = new LanguageRepository(target);

    Set<Locale> targetLanguages = targetLangRepo.allWorkflow();

    Set<Locale> sourceLanguages = sourceLangRepo.allWorkflow();
    // Languages the target has but the source lacks; they get a created event at the end.
    Set<Locale> alreadyExistingButMissingInSource = new HashSet<>();

    for (Locale targetLanguage : targetLanguages) {
      if (!sourceLanguages.contains(targetLanguage)) {
        alreadyExistingButMissingInSource.add(targetLanguage);
      }
    }

    Set<Locale> added = new HashSet<>();
    // Example: source {de, en} and target {en, fr} create de in the target, so added is {de} and
    // the target-only set is {fr}; rows with the source ids of de and en are rewritten to the
    // target ids.
    for (Locale sourceLanguage : sourceLanguages) {
      if (!targetLanguages.contains(sourceLanguage)) {
        targetLangRepo.createWorkflowWithoutExpanding(sourceLanguage);
        added.add(sourceLanguage);
      }

      // The target id is looked up after the creation above, so a newly created language already
      // has an id here.
      long sourceId = sourceLangRepo.toWorkflowId(sourceLanguage);
      long targetId = targetLangRepo.toWorkflowId(sourceLanguage);

      for (ColumnName col : languagesColumns()) {

        String sql = "UPDATE "+col.getTableName()
          +" SET "+col.getName() + " = ?"
          +" WHERE "+col.getName() + " = ?";

        systemDb.execute(sql, (update) -> {
            update.setLong(1, targetId); // new value
            update.setLong(2, sourceId); // where old value
            return update.executeUpdate(); // amount of affected rows
          });
      }
    }

    // TODO: should events really send for all lang ids.. or only for the newly created?
    for (Locale add : added) {
      // Created events go out for newly added and for target-only languages; languages present in
      // both sets get none.
      long languageId = targetLangRepo.toWorkflowId(add);
      targetLangRepo.sendCreatedEvent(languageId, true);
    }

    for (Locale missing : alreadyExistingButMissingInSource) {
      long languageId = targetLangRepo.toWorkflowId(missing);
      targetLangRepo.sendCreatedEvent(languageId, true);
    }
  }

  /**
   * Columns are gathered from all providers on every call and flattened into one list.
   */
  private static List<ColumnName> securityMemberColumns()
  {
    return ApplicationMoveColumnProvider.all()
            .flatMap(provider -> provider.securityMemberColumns().stream())
            .toList();
  }

  private static List<ApplicationMoveColumnProvider.SecuritySystemColumn> securitySystemColumns() {
    return ApplicationMoveColumnProvider.all()
            .flatMap(provider -> provider.securitySystemColumns().stream())
            .toList();
  }

  private static List<ColumnName> languagesColumns() {
    return ApplicationMoveColumnProvider.all()
            .flatMap(provider -> provider.languagesColumns().stream())
            .toList();
  }

  private void invalidate() {
    // Every provider is told to invalidate once the data has been moved.
    ApplicationMoveColumnProvider.all()
            .forEach(ApplicationMoveColumnProvider::invalidate);
  }

}
