/*
 * Stores and edits a task's responsibles of one kind as task responsible rows, each holding a
 * generated key, the task id, a security member id and the kind. Every write updates the task's
 * modified timestamp and, when asked, records a workflow event whose kind matches this
 * repository's kind. add validates a member and then writes by id; set deletes all rows of the
 * kind and adds at most one; remove deletes the row for one member. Reads turn the stored ids back
 * into members through the security member repository.
 */
package ch.veltavan.ivy.workflow.task.responsible.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.internal.securitymember.SecurityMemberRepository;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.internal.data.TaskResponsibleData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskResponsibleData;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsiblesImpl.WriteEvent;

import java.util.List;

/**
 * <em>***THIS IS AN INTERNAL IMPLEMENTATION CLASS! DO NOT USE! API MAY BREAK WITHOUT NOTICE!***</em>
 */
public class ResponsiblesRepository {

  private final SecurityMemberRepository securityMemberRepo;
  private final IClassPersistencyService<TaskResponsibleData> cps;
  private final Task task;
  private final ResponsibleKind kind;
  
  public ResponsiblesRepository(Task task, ResponsibleKind kind) {
    this.task = task;
    this.kind = kind;
    // The cast requires the security manager's member store to be this repository type; otherwise
    // construction fails with a ClassCastException.
    this.securityMemberRepo = (SecurityMemberRepository) task.getWorkflowManager().getSecurityManager().securityMembers();
    this.cps = task.getWorkflowManager().taskResponsibleDataPersistencyService();
  }
  
  private void delete(IPersistentTransaction tx, TaskResponsibleData data, WriteEvent writeEvent) {
    cps.delete(tx, data);
    task.updateModifiedTimestamp(tx);
    if (writeEvent == WriteEvent.YES) {
      // The event carries the id of the member whose row was just deleted.
      task.workflowEvents().create(tx, task.getData(), eventDeleted(), data.getResponsibleId());
    }
  }

  public void add(IPersistentTransaction tx, ISecurityMember member, WriteEvent writeEvent) {
    API.checkParameterNotNull(member, "member");
    checkSecurityContext(member);
    // These checks run before writing, so a rejected member leaves no row and no event behind.
    checkSystemUser(tx, member);
    add(tx, member.getSecurityMemberId(), writeEvent);
  }
  
  public void add(IPersistentTransaction tx, String securityMemberId, WriteEvent writeEvent) {    
    if (!task.isPersistent()) {
      // An unsaved task is persisted in the same transaction before a row is keyed to its id.
      task.makePersistent(tx);
    }
    Long key = cps.getNextKey(tx);
    TaskResponsibleData data = new TaskResponsibleData(key,
            task.getId(),
            securityMemberId,
            this.kind);
    cps.create(tx, data);
    task.updateModifiedTimestamp(tx);
    if (writeEvent == WriteEvent.YES) {
      task.workflowEvents().create(tx, task.getData(), eventAdd(), data.getResponsibleId());
    }
  }

  public void remove(ISecurityMember member) {
    API.checkParameterNotNull(member, "member");
    // Opens its own transaction and always writes a deleted event.
    task.tx().execute(tx -> {
    TaskResponsibleData data = cps.read(tx, task.getId(),
            kindFilter(),
            new FieldValuePair(DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID, member.getSecurityMemberId()))
            .getObject(tx);
    delete(tx, data, WriteEvent.YES);
    });
  }

  public void set(IPersistentTransaction tx, ISecurityMember member) {
    checkSecurityContext(member);
    // Null passes the context check and clears every responsible of this kind without adding one.
    String id = member == null ? null : member.getSecurityMemberId();
    set(tx, id, WriteEvent.YES);
  }
  
  public void set(IPersistentTransaction tx, String securityMemberId, WriteEvent writeEvent) {
    List<TaskResponsibleData> datas = cps.readAll(tx, task.getId(),
            kindFilter()).stream()
            .map(s -> s.<TaskResponsibleData>getObject(tx))
            .toList();
    
    // All rows are loaded before any is deleted. With two rows and writeEvent YES, set(B) writes
    // two deleted events, then one added event.
    for (var data : datas) {
      delete(tx, data, writeEvent);
    }
    if (securityMemberId == null) {
      return;
    }
    add(tx, securityMemberId, writeEvent);
  }
  
  private FieldValuePair kindFilter() {
    // Queries match on the kind's int value; for example, EXPIRY filters on 3.
    return new FieldValuePair(DbTaskResponsibleData.COLUMN_KIND, this.kind.intValue());
  }
  
  private WorkflowEventKind eventDeleted() {
    // The switch has no default, so adding a kind without a case here fails to compile.
    return switch (this.kind) {
    case CURRENT -> WorkflowEventKind.EVENT_TASK_RESPONSIBLE_DELETED;
    case ORIGINAL -> WorkflowEventKind.EVENT_TASK_ORIGINAL_RESPONSIBLE_DELETED;
    case EXPIRY -> WorkflowEventKind.EVENT_TASK_EXPIRY_RESPONSIBLE_DELETED;
    };
  }
  
  private WorkflowEventKind eventAdd() {
    return switch (this.kind) {
    case CURRENT -> WorkflowEventKind.EVENT_TASK_RESPONSIBLE_ADDED;
    case ORIGINAL -> WorkflowEventKind.EVENT_TASK_ORIGINAL_RESPONSIBLE_ADDED;
    case EXPIRY -> WorkflowEventKind.EVENT_TASK_EXPIRY_RESPONSIBLE_ADDED;
    };
  }

  private void checkSecurityContext(ISecurityMember member) {
    // Null is accepted because set passes it through to clear all responsibles.
    if (member == null) {
      return;
    }
    if (!member.getSecurityContext().equals(task.getSecurityContext())) {
      throw new IllegalArgumentException("Security member '"+member.getSecurityMemberId()+"' does not exist in security context '"
              + task.getSecurityContext().getName() + "'");
    }
  }
  
  private void checkSystemUser(IPersistentTransaction tx, ISecurityMember member) {
    IUser systemUser = task.getSecurityContext().users().system();
    // The system user must stay alone: adding it to a non-empty list, or adding anyone while it is
    // listed, throws.
    if (systemUser.getSecurityMemberId().equals(member.getSecurityMemberId())) {
      if (!all(tx).isEmpty()) {
        throw new IllegalArgumentException("Task can not have other responsibles next to system user");
      }
    } else {
      if (system(tx)) {
        throw new IllegalArgumentException("Task can not have other responsibles next to system user");        
      }
    }
  }
  
  public boolean system() {
    return task.tx().executeAndGet(tx -> system(tx));
  }
  
  public boolean system(IPersistentTransaction tx) {
    IUser systemUser = task.getSecurityContext().users().system();
    // True when any responsible of this kind equals the system user.
    return all(tx).stream()
            .anyMatch(r -> systemUser.equals(r));
  }
  
  public List<ISecurityMember> all(IPersistentTransaction tx) {
    // Each row's stored member id is resolved through the security member repository, giving one
    // entry per row.
    return cps.readAll(tx, task.getId(), kindFilter())
            .stream().map(h -> h.<TaskResponsibleData>getObject(tx).getResponsibleId())
            .map(id -> this.securityMemberRepo.findUserOrRoleOrUnkownById(tx, id))
            .toList();
  }
  
}
