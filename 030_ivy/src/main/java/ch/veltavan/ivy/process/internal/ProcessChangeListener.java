package ch.veltavan.ivy.process.internal;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFacadeListener;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZPath;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Turns every component-model change callback into the set of modules it touches and hands that
 * set to one consumer. Between a flushState START and the next other state on the same thread,
 * sets are gathered per thread instead of delivered, and the end delivers them once as a single
 * set. Other threads keep delivering right away meanwhile.
 */
class ProcessChangeListener
        implements ZFacadeListener {

  private final Consumer<Set<ComponentModule>> modListener;
  /**
   * The AtomicBoolean serves only as a mutable per-thread holder; a second START does not nest, so
   * the first closing flushState ends the batch.
   */
  private final ThreadLocal<AtomicBoolean> threadLocalCacheFlag = ThreadLocal.withInitial(() -> new AtomicBoolean(false));
  /**
   * LinkedHashSet merges repeats in first-seen order, e.g. changes to A, B, A give one delivery of
   * {A, B}.
   */
  private final ThreadLocal<Set<ComponentModule>> threadLocalModulesCache = ThreadLocal.withInitial(LinkedHashSet::new);

  ProcessChangeListener(Consumer<Set<ComponentModule>> modListener) {
    this.modListener = modListener;
  }

  @Override
  public void classChanged(ZClass zClass) {
    setChanged(zClass);
  }

  @Override
  public void classesChanged(Set<ComponentModule> modules) {
    setChanged(modules);
  }

  @Override
  public void fieldDeleted(ZClass owner, ZField field) {
    setChanged(owner);
  }

  @Override
  public void fieldNameChanged(ZField field) {
    setChanged(field.getOwner());
  }

  @Override
  public void fieldNameChanged(Set<ComponentModule> modules) {
    setChanged(modules);
  }

  @Override
  public void fieldsAdded(ZClass owner) {
    setChanged(owner);
  }

  @Override
  public void fieldsAdded(Set<ComponentModule> modules) {
    setChanged(modules);
  }

  @Override
  public void fieldsDeleted(ZClass owner) {
    setChanged(owner);
  }

  @Override
  public void fieldsDeleted(Set<ComponentModule> modules) {
    setChanged(modules);
  }

  @Override
  public void flushState(FlushState state) {
    if (state == FlushState.START) {
      threadLocalCacheFlag.get().set(true);
    } else {
      // Both values are removed rather than reset, so the next call on this thread starts fresh
      // from withInitial. A closing call without a START delivers an empty set.
      threadLocalCacheFlag.remove();
      Set<ComponentModule> modules = threadLocalModulesCache.get();
      threadLocalModulesCache.remove();
      modListener.accept(modules);
    }
  }

  @Override
  public void inscriptionChanged(ZPath path) {
    setChanged(path.getField().getOwner());
  }

  @Override
  public void inscriptionChanged(Set<ComponentModule> modules) {
    setChanged(modules);
  }

  @Override
  public void visualAttrChanged(ZClass ownerZClass, ZField ownerZField) {
    setChanged(ownerZClass);
  }

  @Override
  public void visualAttrChanged(Set<ComponentModule> modules) {
    setChanged(modules);
  }

  @Override
  public void xmlObjectChanged(ZField field) {
    setChanged(field.getOwner());
  }

  @Override
  public void xmlObjectChanged(Set<ComponentModule> modules) {
    setChanged(modules);
  }

  private void setChanged(Set<ComponentModule> modules) {
    if (threadLocalCacheFlag.get().get()) {
      threadLocalModulesCache.get().addAll(modules);
    } else {
      modListener.accept(modules);
    }
  }

  /**
   * A single-class change is reported as its owning module.
   */
  private void setChanged(ZClass zClass) {
    setChanged(Set.of(zClass.getModule()));
  }

}
