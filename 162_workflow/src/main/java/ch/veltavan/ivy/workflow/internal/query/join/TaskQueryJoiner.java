/*
 * Adds joins to a shared PersistentQuery.Builder so task queries can use responsible, worker and
 * localized columns, and returns the column to refer to. Responsible columns come from a left join
 * of IWA_TaskResponsible, restricted to one ResponsibleKind under an alias for that kind. Name and
 * display-name columns add a security member join on top of the id column from that alias.
 * Localized columns left join IWA_TaskLocalized, restricted to the language ids from the
 * TaskQueryExecutor supplier. Static helpers build the same responsible joins for other builders
 * and for TaskResponsibleJoiner.
 */
package ch.veltavan.ivy.workflow.internal.query.join;

import static ch.veltavan.ivy.persistence.restricted.query.Join.leftJoin;
import static ch.veltavan.ivy.security.restricted.SecurityMemberTableJoiner.DISPLAY_NAME;
import static ch.veltavan.ivy.security.restricted.SecurityMemberTableJoiner.MEMBER_ID;
import static ch.veltavan.ivy.security.restricted.SecurityMemberTableJoiner.MEMBER_NAME;
import static ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind.CURRENT;
import static ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind.EXPIRY;
import static ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind.ORIGINAL;
import static ch.veltavan.logicalexpression.RelationalOperator.EQUAL;
import static ch.veltavan.logicalexpression.RelationalOperator.IN;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.Join;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.restricted.SecurityMemberTableJoiner;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskLocalizedData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskResponsibleData;
import ch.veltavan.ivy.workflow.internal.query.TaskQueryExecutor;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind;
import ch.veltavan.logicalexpression.And;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.ListConstant;
import ch.veltavan.logicalexpression.NumericConstant;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TaskQueryJoiner
{
  /**
   * Each kind has one alias for its IWA_TaskResponsible join and a TASK_ alias for its member
   * join. Distinct aliases let current, original and expiry joins coexist in one query.
   */
  public static final String RESPONSIBLE_JOIN_ALIAS = "RESPONSIBLE";
  public static final String TASK_RESPONSIBLE_JOIN_ALIAS = "TASKRESPONSIBLE";
  public static final String ORIGINAL_RESPONSIBLE_JOIN_ALIAS = "ORIGINALRESPONSIBLE";
  public static final String TASK_ORIGINAL_RESPONSIBLE_JOIN_ALIAS = "TASKORIGINALRESPONSIBLE";
  public static final String EXPIRY_RESPONSIBLE_JOIN_ALIAS = "EXPIRYRESPONSIBLE";
  public static final String TASK_EXPIRY_RESPONSIBLE_JOIN_ALIAS = "TASKEXPIRYRESPONSIBLE";
  public static final String WORKER_JOIN_ALLES = "WORKER";

  private final PersistentQuery.Builder queryBuilder;
  /**
   * Read only in joinTaskLocalized, so the executor is fetched when a localized column is first
   * requested.
   */
  private final Supplier<TaskQueryExecutor> exec;

  public TaskQueryJoiner(PersistentQuery.Builder queryBuilder,
          Supplier<TaskQueryExecutor> exec)
  {
    this.queryBuilder = queryBuilder;
    this.exec = exec;
  }

  public ColumnName colResponsibleId()
  {
    return joinResponsibleId(CURRENT, RESPONSIBLE_JOIN_ALIAS);
  }

  /**
   * Calls colResponsibleId first, so this adds the responsible join as well as the member join on
   * top of it.
   */
  public ColumnName colResponsibleName()
  {
    return SecurityMemberTableJoiner.joinMemberName(queryBuilder, colResponsibleId(), TASK_RESPONSIBLE_JOIN_ALIAS);
  }

  public ColumnName colResponsibleDisplayName()
  {
    return SecurityMemberTableJoiner.joinDisplayName(queryBuilder, colResponsibleId(), TASK_RESPONSIBLE_JOIN_ALIAS);
  }

  public ColumnName colOriginalResponsibleId()
  {
    return joinResponsibleId(ORIGINAL, ORIGINAL_RESPONSIBLE_JOIN_ALIAS);
  }

  public ColumnName colOriginalResponsibleName()
  {
    return SecurityMemberTableJoiner.joinMemberName(queryBuilder, colOriginalResponsibleId(), TASK_ORIGINAL_RESPONSIBLE_JOIN_ALIAS);
  }

  public ColumnName colOriginalResponsibleDisplayName()
  {
    return SecurityMemberTableJoiner.joinDisplayName(queryBuilder, colOriginalResponsibleId(), TASK_ORIGINAL_RESPONSIBLE_JOIN_ALIAS);
  }

  public ColumnName colExpiryResponsibleId()
  {
    return joinResponsibleId(EXPIRY, EXPIRY_RESPONSIBLE_JOIN_ALIAS);
  }

  public ColumnName colExpiryResponsibleName()
  {
    return SecurityMemberTableJoiner.joinMemberName(queryBuilder, colExpiryResponsibleId(), TASK_EXPIRY_RESPONSIBLE_JOIN_ALIAS);
  }

  public ColumnName colExpiryResponsibleDisplayName()
  {
    return SecurityMemberTableJoiner.joinDisplayName(queryBuilder, colExpiryResponsibleId(), TASK_EXPIRY_RESPONSIBLE_JOIN_ALIAS);
  }

  /**
   * The worker id is read straight from the task table, so no responsible join is involved.
   */
  public ColumnName colWorkerName()
  {
    return SecurityMemberTableJoiner.joinName(queryBuilder, DbTaskData.COLUMN_WORKER_ID, WORKER_JOIN_ALLES);
  }

  public ColumnName colWorkerDisplayName()
  {
    return SecurityMemberTableJoiner.joinDisplayName(queryBuilder, DbTaskData.COLUMN_WORKER_ID, WORKER_JOIN_ALLES);
  }

  /**
   * Joins IWA_TaskResponsible under the alias, restricted to kind. The left join keeps tasks that
   * have no responsible of that kind, and their id is null. The returned column is qualified by
   * the alias, e.g. RESPONSIBLE with the responsible id column name.
   */
  private ColumnName joinResponsibleId(ResponsibleKind kind, String joinTableAlias)
  {
    Join join = createTaskToTaskResponsibleJoin(joinTableAlias, kind);
    queryBuilder.join(join);
    return new ColumnName(joinTableAlias, DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID.getName());
  }

  /**
   * Uses the default alias and joins the member table under its own name. The left join keeps
   * tasks whose responsible has no member row.
   */
  public void joinResponsibleAndSecurityMember(ResponsibleKind kind)
  {
    Join join = createTaskToTaskResponsibleJoin(kind);
    queryBuilder.join(join);

    BooleanExpression securityMemberCondition = joinConditionTaskResponsibleAndSecurityMember();
    queryBuilder.leftJoin(MEMBER_NAME.getTableName(), securityMemberCondition, MEMBER_NAME.getTableName());
  }

  private static Join createTaskToTaskResponsibleJoin(String joinTableAlias, ResponsibleKind... kinds)
  {
    return leftJoin()
            .joinTableName("IWA_TaskResponsible")
            .joinCondition(joinConditionTaskAndTaskResponsible(kinds))
            .joinTableAlias(joinTableAlias)
            .toJoin();
  }

  /**
   * Uses the table name itself as alias. It is shared by the static helpers here and by
   * TaskResponsibleJoiner.
   */
  public static Join createTaskToTaskResponsibleJoin(ResponsibleKind... kinds)
  {
    return createTaskToTaskResponsibleJoin("IWA_TaskResponsible", kinds);
  }

  /**
   * For kinds CURRENT and EXPIRY this gives Task.Id = TaskResponsible.TaskId AND Kind IN
   * (CURRENT.intValue(), EXPIRY.intValue()). A task with responsibles of both kinds then joins to
   * two rows.
   */
  private static BooleanExpression joinConditionTaskAndTaskResponsible(ResponsibleKind... kinds)
  {
    List<NumericConstant> responsibleKinds = Stream.of(kinds)
            .map(k -> new NumericConstant(k.intValue()))
            .toList();
    BinaryRelation relation = new BinaryRelation(DbTaskData.COLUMN_TASK_ID, EQUAL, DbTaskResponsibleData.COLUMN_TASK_ID);
    BinaryRelation kindFilter = new BinaryRelation(DbTaskResponsibleData.COLUMN_KIND, IN, new ListConstant(responsibleKinds));
    return new And(relation, kindFilter);
  }

  /**
   * Refers to the responsible id column of DbTaskResponsibleData, not to an alias, so it pairs
   * with the default-alias responsible join.
   */
  private static BooleanExpression joinConditionTaskResponsibleAndSecurityMember()
  {
    return new BinaryRelation(DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID, EQUAL, MEMBER_ID);
  }

  /**
   * Adds the task id column and the responsible join for kind to a builder supplied by the caller.
   */
  public static void joinResponsibleId(PersistentQuery.Builder queryBuilder, ResponsibleKind kind)
  {
    queryBuilder.addColumn(DbTaskData.COLUMN_TASK_ID).join(createTaskToTaskResponsibleJoin(kind));
  }

  public static void joinResponsibleMemberName(PersistentQuery.Builder queryBuilder, ResponsibleKind kind)
  {
    joinResponsibleColumn(queryBuilder, kind, MEMBER_NAME);
  }

  public static void joinResponsibleDisplayName(PersistentQuery.Builder queryBuilder, ResponsibleKind kind)
  {
    joinResponsibleColumn(queryBuilder, kind, DISPLAY_NAME);
  }

  /**
   * The member join is added after the responsible join because its condition reads the
   * responsible id.
   */
  private static void joinResponsibleColumn(PersistentQuery.Builder queryBuilder, ResponsibleKind kind, ColumnName column)
  {
    Join join = createTaskToTaskResponsibleJoin(kind);
    BooleanExpression securityMemberCondition = joinConditionTaskResponsibleAndSecurityMember();
    queryBuilder.addColumn(DbTaskData.COLUMN_TASK_ID)
            .join(join)
            .leftJoin(column.getTableName(), securityMemberCondition, column.getTableName());
  }

  /**
   * Adds the localized join and returns an unaliased IWA_TaskLocalized column.
   */
  public ColumnName colLanguage()
  {
    joinTaskLocalized();
    return DbTaskLocalizedData.COLUMN_LANGUAGE_ID;
  }

  public ColumnName colName()
  {
    joinTaskLocalized();
    return DbTaskLocalizedData.COLUMN_NAME;
  }

  public ColumnName colDescription()
  {
    joinTaskLocalized();
    return DbTaskLocalizedData.COLUMN_DESCRIPTION;
  }

  private void joinTaskLocalized()
  {
    // Language ids are read from the executor at each call, not cached.
    long[] ids = exec.get().workflowLanguageIds();
    BooleanExpression exp = languageExpression(ids);
    queryBuilder.leftJoin("IWA_TaskLocalized", exp, "IWA_TaskLocalized");
  }

  /**
   * For ids {1, 2} this gives Task.Id = TaskLocalized.TaskId AND LanguageId IN (1, 2). Under the
   * left join, a task with rows in both languages yields two rows. A task with neither keeps one
   * row with null localized columns.
   */
  private static BooleanExpression languageExpression(long[] workflowLanguageIds)
  {
    List<NumericConstant> values = Arrays.stream(workflowLanguageIds).mapToObj(NumericConstant::new).collect(Collectors.toList());
    ListConstant<NumericConstant> ids = new ListConstant<>(values);
    BinaryRelation relation = new BinaryRelation(DbTaskLocalizedData.COLUMN_LANGUAGE_ID, IN, ids);
    return new And(new BinaryRelation(DbTaskData.COLUMN_TASK_ID, EQUAL, DbTaskLocalizedData.COLUMN_TASK_ID), relation);
  }
}
