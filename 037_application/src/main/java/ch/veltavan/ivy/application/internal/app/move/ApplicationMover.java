/*
 * Moves one application from its current security context to a target context by rewriting rows in
 * the system database with direct SQL. validate returns the first failing check, or success. move
 * calls validate and throws on failure. It then creates the missing target members, repoints
 * member columns, security system columns and language columns, clears the database cache and
 * invalidates the providers. The columns come from every ApplicationMoveColumnProvider, so the
 * providers decide which tables are rewritten.
 */
package ch.veltavan.ivy.application.internal.app.move;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.move.ApplicationMoveColumnProvider;
import ch.veltavan.ivy.language.LanguageRepository;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;
import ch.veltavan.ivy.security.restricted.ISecurityMemberRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class ApplicationMover {

  private final IApplication app;
  private final ISecurityContext target;
  private final ISystemDatabasePersistencyService systemDb;
  /**
   * Caps how many missing names an error message lists; the three-argument constructor uses 20,
   * and a negative value makes Stream.limit throw.
   */
  private final int compareLimit;

  /**
   * The factories keep the errors list empty when ok is true and set ok to false whenever errors
   * are given.
   */
  public record Result(boolean ok, List<String> errors) {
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

  public ApplicationMover(IApplication app, ISecurityContext target, ISystemDatabasePersistencyService systemDb) {
    this(app, target, systemDb, 20);
  }

  public ApplicationMover(IApplication app, ISecurityContext target, ISystemDatabasePersistencyService systemDb, int compareLimit) {
    this.app = app;
    this.target = target;
    this.systemDb = systemDb;
    this.compareLimit = compareLimit;
  }

  public Result validate() {
    if (app.getActivityState() != ActivityState.INACTIVE) {
      return Result.error("Application must be deactivated.");
    }
    if ("system".equals(target.getName())) {
      return Result.error("Target security system can not be 'system'.");
    }
    if (app.getSecurityContext().equals(target)) {
      return Result.error("Application is already in '" + target.getName() + "' security system.");
    }
    // Users are checked before roles, so missing roles are reported only once no user is missing.
    var missingUsers = resolveMissingUsers();
    if (!missingUsers.isEmpty()) {
      return Result.error("There are missing users in target security system " + missingUsers + ".");
    }
    var missingRoles = resolveMissingRoles();
    if (!missingRoles.isEmpty()) {
      return Result.error("There are missing roles in target security system " + missingRoles + ".");
    }
    return Result.fine();
  }

  public void move() {
    var result = validate();
    if (!result.ok) {
      throw new RuntimeException("Can not move application '"+ app.getName() + "' to " +
              "security system '" + target.getName() + "'. " + result.errors.stream().collect(Collectors.joining(" ")));
    }
    // Members must exist in the target before moveDataToNewSecurityMembers looks them up by name,
    // and the cache is cleared only after all direct SQL updates.
    createMissingMembers();
    moveDataToNewSecurityMembers();
    moveDataToNewSecuritySystem();
    moveLanguageDataToNewSecuritySystem();
    // The global database service instance is cleared, not the systemDb field, because rows
    // changed outside its cache.
    ISystemDatabasePersistencyService.instance().clearCache();
    invalidate();
  }

  private List<String> resolveMissingRoles() {
    var missing = new ArrayList<String>();
    for (var role : app.getSecurityContext().roles().all()) {
      // Roles are matched by name only.
      if (target.roles().find(role.getName()) == null) {
        missing.add(role.getName());
      }
    }
    // Example: with 23 missing names and a limit of 20, the list holds the first 20 in sorted
    // order plus "and 3 more".
    var list = missing.stream()
            .sorted()
            .limit(compareLimit)
            .collect(Collectors.toList());
    var diff = missing.size() - compareLimit;
    if (diff > 0) {
      list.add("and " + diff + " more");
    }
    return list;
  }

  private List<String> resolveMissingUsers() {
    var missing = new ArrayList<String>();
    for (var user : app.getSecurityContext().users().paged()) {
      if (target.users().find(user.getName()) == null) {
        missing.add(user.getName());
      }
    }
    var list = missing.stream()
            .sorted()
            .limit(compareLimit)
            .collect(Collectors.toList());
    var diff = missing.size() - compareLimit;
    if (diff > 0) {
      list.add("and " + diff + " more");
    }
    return list;
  }

  /**
   * Every member of the source security system whose name is missing in the target gets a target
   * member with the same name, so each source member has a counterpart afterwards.
   */
  private void createMissingMembers() {
    var repo = ISecurityMemberRepository.instance();
    for (var member : repo.allOfSecuritySystem(app.getSecurityContext().getId())) {
      if (target.members().find(member.getMemberName()) == null) {
        repo.create(target.getId(), member.getMemberName());
      }
    }
  }

  private void moveDataToNewSecurityMembers() {
    var repo = ISecurityMemberRepository.instance();
    for (var sourceMember : repo.allOfSecuritySystem(app.getSecurityContext().getId())) {
      // Relies on createMissingMembers having run, otherwise this lookup can find no target
      // member.
      var targetMember = repo.findByMemberName(target.getId(), sourceMember.getMemberName());
      for (var column : securityMemberColumns()) {
        update(column, sourceMember, targetMember);
      }
    }
  }

  private void update(ColumnName column, IInternalSecurityMember oldMember, IInternalSecurityMember newMember)  {
    // Replaces the old member id with the new one in every row of the table that holds it, with no
    // filter on the application.
    systemDb.execute("UPDATE " + column.getTableName() + " SET " +
            column.getName() + " = ? WHERE " + column.getName() + " = ?", stmt -> {
              stmt.setString(1, newMember.getId());
              stmt.setString(2, oldMember.getId());
              return stmt.executeUpdate();
            });
  }

  private void moveDataToNewSecuritySystem() {
    for (var col : securitySystemColumns()) {
      // Sets the target security system id on rows whose application column equals this
      // application's id.
      systemDb.execute("UPDATE " + col.securitySystem().getTableName() +
              " SET " + col.securitySystem().getName() + " = ? WHERE " + col.appColumn().getName() + " = ?", stmt -> {
                stmt.setLong(1, target.getId());
                stmt.setLong(2, app.getId());
                return stmt.executeUpdate();
              });
    }
  }

  /**
   * Each workflow language of the source is created in the target if missing, without expanding.
   * Every language column is then switched from the source language id to the target id for the
   * same locale. Created events go out only after all updates.
   */
  private void moveLanguageDataToNewSecuritySystem() {
    var sourceLangRepo = new LanguageRepository(app.getSecurityContext());
    var targetLangRepo = new LanguageRepository(target);
    var targetLanguages = targetLangRepo.allWorkflow();
    var sourceLanguages = sourceLangRepo.allWorkflow();

    // Computed before any language is added, so it holds only languages the target had that the
    // source lacks.
    var alreadyExistingButMissingInSource = new HashSet<Locale>();
    for(var targetLanguage : targetLanguages) {
      if(!sourceLanguages.contains(targetLanguage)) {
        alreadyExistingButMissingInSource.add(targetLanguage);
      }
    }

    var added = new HashSet<Locale>();
    for (var sourceLanguage : sourceLanguages) {
      if(!targetLanguages.contains(sourceLanguage)) {
        targetLangRepo.createWorkflowWithoutExpanding(sourceLanguage);
        added.add(sourceLanguage);
      }

      var sourceId = sourceLangRepo.toWorkflowId(sourceLanguage);
      var targetId = targetLangRepo.toWorkflowId(sourceLanguage);

      for (var col : languagesColumns()) {
        systemDb.execute("UPDATE " + col.getTableName() +
                " SET " + col.getName() + " = ? WHERE " + col.getName() + " = ?", stmt -> {
                  stmt.setLong(1, targetId);
                  stmt.setLong(2, sourceId);
                  return stmt.executeUpdate();
                });
      }
    }
    // Created events are sent both for newly added languages and for target-only languages.
    for(var add : added) {
      var languageId = targetLangRepo.toWorkflowId(add);
      targetLangRepo.sendCreatedEvent(languageId, true);
    }
    for(var missing : alreadyExistingButMissingInSource) {
      var languageId = targetLangRepo.toWorkflowId(missing);
      targetLangRepo.sendCreatedEvent(languageId, true);
    }
  }

  private static List<ColumnName> securityMemberColumns() {
    // Collects the columns of every provider into one list, so every provider's columns are
    // updated in turn.
    return ApplicationMoveColumnProvider.all()
            .flatMap(p -> p.securityMemberColumns().stream())
            .toList();
  }

  private static List<ApplicationMoveColumnProvider.SecuritySystemColumn> securitySystemColumns() {
    return ApplicationMoveColumnProvider.all()
            .flatMap(p -> p.securitySystemColumns().stream())
            .toList();
  }

  private static List<ColumnName> languagesColumns() {
    return ApplicationMoveColumnProvider.all()
            .flatMap(p -> p.languagesColumns().stream())
            .toList();
  }

  /**
   * Calls invalidate on every provider once all rows have been rewritten.
   */
  private void invalidate() {
    ApplicationMoveColumnProvider.all()
      .forEach(ApplicationMoveColumnProvider::invalidate);
  }

}
