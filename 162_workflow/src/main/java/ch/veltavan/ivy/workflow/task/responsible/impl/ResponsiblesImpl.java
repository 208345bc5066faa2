package ch.veltavan.ivy.workflow.task.responsible.impl;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.task.responsible.Responsible;
import ch.veltavan.ivy.workflow.task.responsible.Responsibles;

import java.util.List;
import java.util.stream.Collectors;

/**
 * <p>
 * <em>***THIS IS AN INTERNAL IMPLEMENTATION CLASS! DO NOT USE! API MAY BREAK WITHOUT NOTICE!***</em>
 * </p>
 * 
 * 
 * <p>The responsibles of a task of a given {@link ResponsibleKind}.
 * Modifications may create workflow events.
 * </p>
 */
public class ResponsiblesImpl implements Responsibles {

  private final Task task;
  private final ResponsiblesRepository repo;
  
  public ResponsiblesImpl(Task task, ResponsibleKind kind) {
    // The kind decides which rows are read and which workflow event kinds are written.
    this.repo = new ResponsiblesRepository(task, kind);
    this.task = task;
  }
  
  /**
   * 
   * <p>Defines if a workflow event should be written or not.</p>
   * @exclude
   */
  public enum WriteEvent {
    /**
     * An event is generated once the value was written
     */
    YES,
    /**
     * No events will be generated.
     */
    NO
  }
  
  public List<Responsible> all() {
    // Opens its own transaction; code already inside one should call the tx overloads so it joins
    // that transaction.
    return task.tx().executeAndGet(this::all);
  }

  public List<Responsible> all(IPersistentTransaction tx) {
    return repo.all(tx).stream()
      .map(ResponsibleImpl::new)
      .map(Responsible.class::cast)
      .toList();
  }
  
  public void add(ISecurityMember member) {
    task.tx().execute(tx -> {
      add(tx, member);
    });
  }
  
  public void add(IPersistentTransaction tx, ISecurityMember member) {
    // Defaults to writing an added event.
    add(tx, member, WriteEvent.YES);
  }
  
  public void add(IPersistentTransaction tx, ISecurityMember member, WriteEvent writeEvent) {
    this.repo.add(tx, member, writeEvent);
  }
  
  public void add(IPersistentTransaction tx, String securityMemberId, WriteEvent writeEvent) {
    this.repo.add(tx, securityMemberId, writeEvent);
  }
  
  public void remove(ISecurityMember member) {
    // Runs in a transaction opened by the repository, not one passed in.
    this.repo.remove(member);
  }

  public void set(ISecurityMember member) {
    task.tx().execute(tx -> {
      set(tx, member);
    });
  }

  /**
   * True when the system user is among the responsibles; it then has to stay the only one.
   */
  public boolean system() {
    return this.repo.system();
  }
  
  public void set(IPersistentTransaction tx, ISecurityMember member) {
    this.repo.set(tx, member);
  }
  
  public void set(IPersistentTransaction tx, String securityMemberId, WriteEvent writeEvent) {
    this.repo.set(tx, securityMemberId, writeEvent);
  }

  /**
   * <em>***THIS IS AN INTERNAL IMPLEMENTATION CLASS! DO NOT USE! API MAY BREAK WITHOUT NOTICE!***</em>
   */
  public List<ISecurityMember> members() {
    return task.tx().executeAndGet(tx -> this.repo.all(tx));
  }

  @Override
  public String displayName() {
    // Reads in a new transaction; e.g. members A and B give "A, B", no members give an empty
    // string.
    return all().stream()
            .map(Responsible::displayName)
            .collect(Collectors.joining(", "));
  }
}
