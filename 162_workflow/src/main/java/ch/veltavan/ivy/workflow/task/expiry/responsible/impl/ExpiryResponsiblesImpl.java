/*
 * Manages the expiry responsibles of one task by handing every change and lookup to a repository
 * bound to the EXPIRY kind. Methods without a transaction parameter open one through task.tx() and
 * call the overload that takes it, so callers already inside a transaction should use those
 * overloads directly. remove is the exception: it leaves transaction handling to the repository.
 */
package ch.veltavan.ivy.workflow.task.expiry.responsible.impl;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.task.expiry.responsible.ExpiryResponsible;
import ch.veltavan.ivy.workflow.task.expiry.responsible.ExpiryResponsibles;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsiblesImpl.WriteEvent;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsiblesRepository;

import java.util.List;

/**
 * <em>***THIS IS AN INTERNAL IMPLEMENTATION CLASS! DO NOT USE! API MAY BREAK WITHOUT NOTICE!***</em>
 */
public class ExpiryResponsiblesImpl implements ExpiryResponsibles {

  private final Task task;
  private final ResponsiblesRepository repo;
  
  public ExpiryResponsiblesImpl(Task task) {
    // Fixed to EXPIRY, so every read and write touches only the expiry rows of this task.
    this.repo = new ResponsiblesRepository(task, ResponsibleKind.EXPIRY);
    this.task = task;
  }
  
  @Override
  public List<ExpiryResponsible> all() {
    return task.tx().executeAndGet(this::all);
  }

  public List<ExpiryResponsible> all(IPersistentTransaction tx) {
    // Each member is wrapped in a read-only view, and the cast only widens the element type, so
    // the result is an unmodifiable list of ExpiryResponsible.
    return repo.all(tx).stream()
      .map(ExpiryResponsibleImpl::new)
      .map(ExpiryResponsible.class::cast)
      .toList();
  }
  
  @Override
  public void add(ISecurityMember member) {
    task.tx().execute(tx -> {
      add(tx, member);
    });
  }
  
  public void add(IPersistentTransaction tx, ISecurityMember member) {
    // Events are written by default; the three-argument overload lets callers suppress them.
    add(tx, member, WriteEvent.YES);
  }
  
  public void add(IPersistentTransaction tx, ISecurityMember member, WriteEvent writeEvent) {
    this.repo.add(tx, member, writeEvent);
  }
  
  public void add(IPersistentTransaction tx, String securityMemberId, WriteEvent writeEvent) {
    // Takes a raw id, so the security-context and system-user checks of the member overload are
    // skipped.
    this.repo.add(tx, securityMemberId, writeEvent);
  }
  
  @Override
  public void remove(ISecurityMember member) {
    this.repo.remove(member);
  }

  @Override
  public void set(ISecurityMember member) {
    task.tx().execute(tx -> {
      set(tx, member);
    });
  }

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
}
