/*
 * Fans out ZFacadeListener events to the listeners registered here. Outside cache mode, each event
 * is forwarded at once in its original form. Inside cache mode, which is opened by
 * cacheNotifications and may nest, each event only raises a flag for its kind and records the
 * modules it touches. When the outermost flushNotifications runs, listeners receive
 * FlushState.START, then one module-set event per raised flag in a fixed order, then
 * FlushState.STOP. After that the flags and the module set are reset. Every cacheNotifications
 * call must be matched by one flushNotifications call, or cached events are never delivered.
 * fieldDeleted is the one event that is always forwarded immediately.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.util.collections.SafeVector;

import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

final class ZFacadeListenerVector implements ZFacadeListener {

  /**
   * Registered listeners in registration order. add keeps each listener in the list at most once.
   */
  private SafeVector<ZFacadeListener> vector = new SafeVector<ZFacadeListener>();
  /**
   * Nesting depth of cache mode; events are held back while it is above zero.
   */
  private int cacheDepth = 0;
  private boolean classesFlag = false;
  private boolean deletedFlag = false;
  private boolean addedFlag = false;
  private boolean nameFlag = false;
  private boolean inscrFlag = false;
  private boolean xmlFlag = false;
  private boolean visualAttrFlag = false;
  /**
   * Modules affected by cached events. The set ignores duplicates and keeps insertion order for
   * the broadcast.
   */
  private Set<ComponentModule> changed_Modules = new LinkedHashSet<ComponentModule>();

  final void add(ZFacadeListener listener) {
    assert listener != null : "Listener should not be null";

    if (!vector.contains(listener)) {
      vector.addElement(listener);
    }
  }

  final void remove(ZFacadeListener listener) {
    vector.removeElement(listener);
  }

  private boolean cacheMode() {
    if (cacheDepth > 0) {
      return true;
    }
    return false;
  }

  void cacheNotifications() {
    ++cacheDepth;
  }

  void flushNotifications() {
    // The value is clamped at zero. For example, two cacheNotifications calls give depth 2: the
    // first flush lowers it to 1 and sends nothing, and the second lowers it to 0 and broadcasts.
    // A flush at depth 0 still sends START and STOP with no events in between.
    cacheDepth = cacheDepth > 0 ? cacheDepth - 1 : 0;
    if (!cacheMode()) {
      // Events go out in a fixed order: classes, fields deleted, fields added, inscription, field
      // name, XML object, visual attributes. This order does not depend on the order in which they
      // were cached.
      broadcastFlushState(FlushState.START);
      if (classesFlag) {
        broadcastClassesChanged(changed_Modules);
      }
      if (deletedFlag) {
        broadcastFieldsDeleted(changed_Modules);
      }
      if (addedFlag) {
        broadcastFieldsAdded(changed_Modules);
      }
      if (inscrFlag) {
        broadcastInscriptionChanged(changed_Modules);
      }
      if (nameFlag) {
        broadcastFieldNameChanged(changed_Modules);
      }
      if (xmlFlag) {
        broadcastXmlObjectChanged(changed_Modules);
      }
      if (visualAttrFlag) {
        broadcastVisualAttrChanged(changed_Modules);
      }
      // clear all changes
      classesFlag = false;
      deletedFlag = false;
      addedFlag = false;
      nameFlag = false;
      xmlFlag = false;
      visualAttrFlag = false;
      inscrFlag = false;
      changed_Modules.clear();
      // STOP is sent only after the state is reset, so a listener that caches new events while
      // handling STOP starts from a clean state.
      broadcastFlushState(FlushState.STOP);
    }
  }

  @Override
  public final void classChanged(ZClass zClass) {
    if (!cacheMode()) {
      Enumeration<ZFacadeListener> e = vector.elements();

      while (e.hasMoreElements()) {
        e.nextElement().classChanged(zClass);
      }
      return;
    }

    // In cache mode a single-class event is later delivered as classesChanged with the module set,
    // not as classChanged. A null class still raises the flag but adds no module.
    classesFlag = true;
    if (zClass != null) {
      ComponentModule mod = zClass.getModule();
      addChMod(mod);
    }
  }

  @Override
  public final void classesChanged(Set<ComponentModule> modules) {
    if (!cacheMode()) {
      broadcastClassesChanged(modules);
    } else {
      classesFlag = true;
      addChMod(modules);
    }
  }

  private void broadcastClassesChanged(Set<ComponentModule> modules) {
    Enumeration<ZFacadeListener> e = vector.elements();
    while (e.hasMoreElements()) {
      e.nextElement().classesChanged(modules);
    }
  }

  @Override
  public final void fieldsDeleted(ZClass owner) {
    if (!cacheMode()) {
      Enumeration<ZFacadeListener> e = vector.elements();
      while (e.hasMoreElements()) {
        e.nextElement().fieldsDeleted(owner);
      }
      return;
    }
    deletedFlag = true;
    if (owner != null) {
      ComponentModule mod = owner.getModule();
      addChMod(mod);
    }
  }

  @Override
  public final void fieldsDeleted(Set<ComponentModule> modules) {
    if (!cacheMode()) {
      broadcastFieldsDeleted(modules);
    } else {
      deletedFlag = true;
      addChMod(modules);
    }
  }

  @Override
  public void fieldDeleted(ZClass owner, ZField field) {
    // Not subject to cache mode, because there is no flag for it; listeners receive it immediately
    // even while other events are being held back.
    Enumeration<ZFacadeListener> e = vector.elements();
    while (e.hasMoreElements()) {
      e.nextElement().fieldDeleted(owner, field);
    }
  }

  private void broadcastFieldsDeleted(Set<ComponentModule> modules) {
    Enumeration<ZFacadeListener> e = vector.elements();
    while (e.hasMoreElements()) {
      e.nextElement().fieldsDeleted(modules);
    }
  }

  @Override
  public final void fieldsAdded(ZClass owner) {
    if (!cacheMode()) {
      Enumeration<ZFacadeListener> e = vector.elements();
      while (e.hasMoreElements()) {
        e.nextElement().fieldsAdded(owner);
      }
      return;
    }
    addedFlag = true;
    if (owner != null) {
      ComponentModule mod = owner.getModule();
      addChMod(mod);
    }
  }

  @Override
  public final void fieldsAdded(Set<ComponentModule> modules) {
    if (!cacheMode()) {
      broadcastFieldsAdded(modules);
    } else {
      addedFlag = true;
      addChMod(modules);
    }
  }

  private void broadcastFieldsAdded(Set<ComponentModule> modules) {
    Enumeration<ZFacadeListener> e = vector.elements();
    while (e.hasMoreElements()) {
      e.nextElement().fieldsAdded(modules);
    }
  }

  @Override
  public final void fieldNameChanged(ZField field) {
    if (!cacheMode()) {
      Enumeration<ZFacadeListener> e = vector.elements();
      while (e.hasMoreElements()) {
        e.nextElement().fieldNameChanged(field);
      }
      return;
    }
    nameFlag = true;
    if (field != null) {
      // The module is reached through the field's owning class.
      ComponentModule mod = field.getOwner().getModule();
      addChMod(mod);
    }
  }

  @Override
  public final void fieldNameChanged(Set<ComponentModule> modules) {
    if (!cacheMode()) {
      broadcastFieldNameChanged(modules);
    } else {
      nameFlag = true;
      addChMod(modules);
    }
  }

  @Override
  public void xmlObjectChanged(ZField field) {
    if (!cacheMode()) {
      Enumeration<ZFacadeListener> e = vector.elements();
      while (e.hasMoreElements()) {
        e.nextElement().xmlObjectChanged(field);
      }
      return;
    }

    xmlFlag = true;

    if (field != null) {
      ComponentModule mod = field.getOwner().getModule();
      addChMod(mod);
    }
  }

  @Override
  public void xmlObjectChanged(Set<ComponentModule> modules) {
    if (!cacheMode()) {
      broadcastXmlObjectChanged(modules);
    } else {
      xmlFlag = true;
      addChMod(modules);
    }
  }

  private void broadcastFieldNameChanged(Set<ComponentModule> modules) {
    Enumeration<ZFacadeListener> e = vector.elements();
    while (e.hasMoreElements()) {
      e.nextElement().fieldNameChanged(modules);
    }
  }

  private void broadcastXmlObjectChanged(Set<ComponentModule> modules) {
    Enumeration<ZFacadeListener> e = vector.elements();
    while (e.hasMoreElements()) {
      e.nextElement().xmlObjectChanged(modules);
    }
  }

  @Override
  public final void inscriptionChanged(ZPath path) {
    if (!cacheMode()) {
      Enumeration<ZFacadeListener> e = vector.elements();
      while (e.hasMoreElements()) {
        e.nextElement().inscriptionChanged(path);
      }
      return;
    }
    inscrFlag = true;
    if (path != null) {
      // The module is reached from path to field to owning class.
      ComponentModule mod = path.getField().getOwner().getModule();
      addChMod(mod);
    }
  }

  @Override
  public final void inscriptionChanged(Set<ComponentModule> modules) {
    if (!cacheMode()) {
      Enumeration<ZFacadeListener> e = vector.elements();
      while (e.hasMoreElements()) {
        e.nextElement().inscriptionChanged(modules);
      }
      return;
    }
    inscrFlag = true;
    addChMod(modules);
  }

  private void broadcastInscriptionChanged(Set<ComponentModule> modules) {
    Enumeration<ZFacadeListener> e = vector.elements();
    while (e.hasMoreElements()) {
      e.nextElement().inscriptionChanged(modules);
    }
  }

  @Override
  public final void visualAttrChanged(ZClass ownerZClass, ZField ownerZField) {
    if (!cacheMode()) {
      Enumeration<ZFacadeListener> e = vector.elements();
      while (e.hasMoreElements()) {
        e.nextElement().visualAttrChanged(ownerZClass, ownerZField);
      }
      return;
    }
    visualAttrFlag = true;
    if (ownerZClass != null) {
      ComponentModule mod = ownerZClass.getModule();
      addChMod(mod);
    }
  }

  @Override
  public final void visualAttrChanged(Set<ComponentModule> modules) {
    if (!cacheMode()) {
      broadcastVisualAttrChanged(modules);
    } else {
      visualAttrFlag = true;
      addChMod(modules);
    }
  }

  private void broadcastVisualAttrChanged(Set<ComponentModule> modules) {
    Enumeration<ZFacadeListener> e = vector.elements();
    while (e.hasMoreElements()) {
      e.nextElement().visualAttrChanged(modules);
    }
  }

  @Override
  public void flushState(FlushState state) {}

  private void broadcastFlushState(FlushState state) {
    Enumeration<ZFacadeListener> e = vector.elements();
    while (e.hasMoreElements()) {
      e.nextElement().flushState(state);
    }
  }

  /**
   * Number of registered listeners.
   */
  public int size() {
    return vector.size();
  }

  private void addChMod(ComponentModule mod) {
    // Added before its process class's subclasses are examined. The set ignores modules that are
    // already present.
    changed_Modules.add(mod);

    // Also add the modules of all subclasses of the process class,
    // so that they are notified of the changes too.
    ZClass processClass = mod.getProcessZClass();
    if (processClass != null) {
      Enumeration<ZClass> enu = java.util.Collections.enumeration(processClass.subclasses());
      while (enu.hasMoreElements()) {
        changed_Modules.add(enu.nextElement().getModule());
      }
      return;
    }
  }

  private void addChMod(Set<ComponentModule> modules) {
    // Each module is expanded separately, so the subclass modules of every process class are added
    // too.
    for (ComponentModule cm : modules) {
      addChMod(cm);
    }
  }
}
