/*
 * Turns each `ZFacadeListener` callback into the set of component modules it affects and hands
 * that set to the consumer given at construction. Single-class callbacks are mapped to the module
 * of the owning class; module-set callbacks are passed on unchanged. Batching is tracked per
 * thread, so a flush on one thread does not delay changes reported on another.
 */
package ch.veltavan.ivy.process.rdm.impl;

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
 * Changes detected while a flush is running (after <code>FlushState.START</code>)
 * are cached per thread and passed to the <code>Consumer</code> in one
 * <code>Consumer#accept</code> call when the flush ends.
 * Outside of a flush every change is passed on immediately.
 */
class ProcessChangeListener implements ZFacadeListener
{

  private final Consumer<Set<ComponentModule>> modListener;
  /**
   * Removed rather than reset when a flush ends, so the next `get` on that thread produces a new
   * flag that is false.
   */
  private final ThreadLocal<AtomicBoolean> threadLocalCacheFlag = ThreadLocal.withInitial(() -> new AtomicBoolean(false));
  /**
   * A `LinkedHashSet` merges a module reported several times during one flush and keeps the order
   * of first report.
   */
  private final ThreadLocal<Set<ComponentModule>> threadLocalModulesCache = ThreadLocal.withInitial(LinkedHashSet::new);

  ProcessChangeListener(Consumer<Set<ComponentModule>> modListener)
  {
    this.modListener = modListener;
  }
  
  public void classChanged(ZClass zClass)
  {
    setChanged(zClass);
  }

  public void classesChanged(Set<ComponentModule> modules)
  {
    setChanged(modules);
  }

  public void fieldDeleted(ZClass owner, ZField field)
  {
    setChanged(owner);
  }

  public void fieldNameChanged(ZField field)
  {
    setChanged(field.getOwner());
  }
  
  public void fieldNameChanged(Set<ComponentModule> modules)
  {
    setChanged(modules);
  }

  public void fieldsAdded(ZClass owner)
  {
    setChanged(owner);
  }

  public void fieldsAdded(Set<ComponentModule> modules)
  {
    setChanged(modules);
  }

  public void fieldsDeleted(ZClass owner)
  {
    setChanged(owner);
  }

  public void fieldsDeleted(Set<ComponentModule> modules)
  {
    setChanged(modules);
  }

  /**
   * Any state other than `START` ends the batch: the flag and cache are cleared and the collected
   * set is delivered, even when it is empty. Example: `START`, a change in A, then changes in A
   * and B give one call with {A, B}.
   */
  public void flushState(FlushState state)
  {
    if (state == FlushState.START)
    {
      threadLocalCacheFlag.get().set(true);
    }
    else
    {
      threadLocalCacheFlag.remove();
      var modules = threadLocalModulesCache.get();
      threadLocalModulesCache.remove();
      modListener.accept(modules);
    }
  }

  public void inscriptionChanged(ZPath path)
  {
    setChanged(path.getField().getOwner());
  }

  public void inscriptionChanged(Set<ComponentModule> modules)
  {
    setChanged(modules);
  }

  public void visualAttrChanged(ZClass ownerZClass, ZField ownerZField)
  {
    setChanged(ownerZClass);
  }
  
  public void visualAttrChanged(Set<ComponentModule> modules)
  {
    setChanged(modules);
  }

  public void xmlObjectChanged(ZField field)
  {
    setChanged(field.getOwner());
  }
  
  public void xmlObjectChanged(Set<ComponentModule> modules)
  {
    setChanged(modules);
  }

  private void setChanged(Set<ComponentModule> modules)
  {
    if (threadLocalCacheFlag.get().get())
    {
      threadLocalModulesCache.get().addAll(modules);
    }
    else
    {
      modListener.accept(modules);
    }
  }
  
  private void setChanged(ZClass zClass)
  {
    // A class change is reported as a one-element set holding its module.
    setChanged(Set.of(zClass.getModule()));
  }

}
