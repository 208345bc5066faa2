/*
 * Collects which component modules a change event touches and reports them as one set to a
 * consumer. Each event reduces to a module set: a class, field or path maps to its owning class's
 * module, and bulk events pass their modules through. Between a START flush state and the next
 * flush state on the same thread, the sets are only gathered. The closing flush state hands the
 * gathered modules over in a single call. Outside such a batch every event is reported at once.
 */
package ch.veltavan.ivy.process.rdm.impl.z;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFacadeListener;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZPath;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

class ProcessChangeListener implements ZFacadeListener
{
  /**
   * Receives either one event's modules or, at the end of a flush batch, the union of all modules
   * gathered in it.
   */
  private final Consumer<Set<ComponentModule>> modListener;

  /**
   * Per-thread flag, so a batch opened on one thread does not hold back events raised on another
   * thread.
   */
  private final ThreadLocal<AtomicBoolean> threadLocalCacheFlag = ThreadLocal.withInitial(() -> new AtomicBoolean(false));
  /**
   * LinkedHashSet drops a module reported more than once and keeps the order in which modules were
   * first reported.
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
   * Example: START, classChanged(class of A), fieldsAdded(class of A), classesChanged({B}), then
   * another state delivers {A, B} once. Any state other than START closes the batch.
   */
  public void flushState(ZFacadeListener.FlushState state)
  {
    if (state == ZFacadeListener.FlushState.START)
    {
      threadLocalCacheFlag.get().set(true);
    }
    else
    {
      // Removing the entry makes the next get return a fresh false flag, which ends batching on
      // this thread.
      threadLocalCacheFlag.remove();

      // The set is read before it is removed. A batch with no events, or a close without START,
      // delivers an empty set.
      Set<ComponentModule> modules = threadLocalModulesCache.get();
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

  /**
   * A single class is reported as the one-element set of its module.
   */
  private void setChanged(ZClass zClass)
  {
    setChanged(Set.of(zClass.getModule()));
  }
}
