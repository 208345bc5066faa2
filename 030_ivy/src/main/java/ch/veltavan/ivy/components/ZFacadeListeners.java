/*
 * Fans facade change notifications out to registered listeners, either at once or batched.
 * cacheNotifications raises a depth counter. While it is above zero, each notification only sets
 * the flag for its kind and records the affected modules. When flushNotifications brings the depth
 * back to zero, one module-set notification is sent per set flag, framed by flushState START and
 * STOP, and then all batch state is reset. cacheNotifications and flushNotifications are meant to
 * be called in pairs.
 */
package ch.veltavan.ivy.components;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * State intensive part of the facade listener machinery.<p>
 */
final class ZFacadeListeners implements ZFacadeListener {

    /**
     * The registered listeners.<p>
     */
    private final List<ZFacadeListener> listeners = new ArrayList<>();

    //--- cache mode state -------------------------------------------

    private int cacheDepth;
    /**
     * One flag per notification kind, set during caching and read and cleared by
     * flushNotifications.
     */
    private boolean classesFlag;
    private boolean deletedFlag;
    private boolean addedFlag;
    private boolean nameFlag;
    private boolean inscrFlag;
    private boolean xmlFlag;
    private boolean visualAttrFlag;
    /**
     * Modules recorded across all kinds; every flushed notification receives this whole set, not
     * just the modules of its own kind. The LinkedHashSet drops duplicates and keeps
     * first-insertion order.
     */
    private final Set<ComponentModule> changedModules = new LinkedHashSet<>();

    //--- listener management -------------------------

    void add(ZFacadeListener listener) {
        // A listener already present (by equals) is not added again, so it receives each
        // notification once.
        if (!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    void remove(ZFacadeListener listener) {
        // Removes the first equal entry; an unknown listener leaves the list unchanged.
        listeners.remove(listener);
    }

    //--- service for caching -------------------------------------

    private boolean cacheMode() {
        if (cacheDepth > 0) {
            return true;
        }
        return false;
    }

    void cacheNotifications() {
        // Nested batches just deepen the counter; only the outermost flush broadcasts.
        cacheDepth++;
    }

    void flushNotifications() {
        // Clamped at zero. Example: cache, cache, flush gives depth 1 and sends nothing; the next
        // flush gives 0 and broadcasts. A flush at depth 0 stays at 0 and still sends START and
        // STOP.
        cacheDepth = cacheDepth > 0 ? cacheDepth - 1 : 0;
        if (!cacheMode()) {
            broadcastFlushState(FlushState.START);
            // Flushed notifications follow this fixed order (classes, deleted, added, inscription,
            // name, xml, visual attributes), whatever order the changes came in.
            if (classesFlag) {
                broadcastClassesChanged(changedModules);
            }
            if (deletedFlag) {
                broadcastFieldsDeleted(changedModules);
            }
            if (addedFlag) {
                broadcastFieldsAdded(changedModules);
            }
            if (inscrFlag) {
                broadcastInscriptionChanged(changedModules);
            }
            if (nameFlag) {
                broadcastFieldNameChanged(changedModules);
            }
            if (xmlFlag) {
                broadcastXmlObjectChanged(changedModules);
            }
            if (visualAttrFlag) {
                broadcastVisualAttrChanged(changedModules);
            }
            // Cleanup
            classesFlag = false;
            // Flags and modules are reset only after all broadcasts. The same changedModules
            // object handed to listeners is cleared here, so a listener that keeps the reference
            // later finds it empty.
            deletedFlag = false;
            addedFlag = false;
            nameFlag = false;
            xmlFlag = false;
            visualAttrFlag = false;
            inscrFlag = false;
            changedModules.clear();
            // STOP is sent after the reset, so a listener reacting to STOP sees no pending batch.
            broadcastFlushState(FlushState.STOP);
        }
    }

    //--- translation from facade [change info] to listeners [change info] -------------------------

    @Override
    public void classChanged(ZClass zClass) {
        // In cache mode a null class still sets the flag but records no module.
        if (cacheMode()) {
            classesFlag = true;
            if (zClass != null) {
                addChMod(zClass.getModule());
            }
        }
        else {
            // Outside cache mode the call is forwarded unchanged, null included.
            listeners.forEach(listener -> listener.classChanged(zClass));
        }
    }

    @Override
    public void classesChanged(Set<ComponentModule> modules) {
        if (cacheMode()) {
            classesFlag = true;
            addChMod(modules);
        }
        else {
            broadcastClassesChanged(modules);
        }
    }

    private void broadcastClassesChanged(Set<ComponentModule> modules) {
        listeners.forEach(listener -> listener.classesChanged(modules));
    }

    @Override
    public void fieldsDeleted(ZClass owner) {
        if (cacheMode()) {
            deletedFlag = true;
            if (owner != null) {
                addChMod(owner.getModule());
            }
        }
        else {
            listeners.forEach(listener -> listener.fieldsDeleted(owner));
        }
    }

    @Override
    public void fieldsDeleted(Set<ComponentModule> modules) {
        if (cacheMode()) {
            deletedFlag = true;
            addChMod(modules);
        }
        else {
            broadcastFieldsDeleted(modules);
        }
    }

    @Override
    public void fieldDeleted(ZClass owner, ZField field) {
        // Never cached: each listener receives this at once, even inside a batch, and no flag is
        // set.
        listeners.forEach(listener -> listener.fieldDeleted(owner, field));
    }

    private void broadcastFieldsDeleted(Set<ComponentModule> modules) {
        listeners.forEach(listener -> listener.fieldsDeleted(modules));
    }

    @Override
    public void fieldsAdded(ZClass owner) {
        if (cacheMode()) {
            addedFlag = true;
            if (owner != null) {
                addChMod(owner.getModule());
            }
        }
        else {
            listeners.forEach(listener -> listener.fieldsAdded(owner));
        }
    }

    @Override
    public void fieldsAdded(Set<ComponentModule> modules) {
        if (cacheMode()) {
            addedFlag = true;
            addChMod(modules);
        }
        else {
            broadcastFieldsAdded(modules);
        }
    }

    private void broadcastFieldsAdded(Set<ComponentModule> modules) {
        listeners.forEach(listener -> listener.fieldsAdded(modules));
    }

    @Override
    public void fieldNameChanged(ZField field) {
        if (cacheMode()) {
            nameFlag = true;
            if (field != null) {
                // Field-based notifications find their module through the field's owner class, not
                // the field's type.
                addChMod(field.getOwner().getModule());
            }
        }
        else {
            listeners.forEach(listener -> listener.fieldNameChanged(field));
        }
    }

    @Override
    public void fieldNameChanged(Set<ComponentModule> modules) {
        if (cacheMode()) {
            nameFlag = true;
            addChMod(modules);
        }
        else {
            broadcastFieldNameChanged(modules);
        }
    }

    @Override
    public void xmlObjectChanged(ZField field) {
        if (cacheMode()) {
            xmlFlag = true;
            if (field != null) {
                addChMod(field.getOwner().getModule());
            }
        }
        else {
            listeners.forEach(listener -> listener.xmlObjectChanged(field));
        }
    }

    @Override
    public void xmlObjectChanged(Set<ComponentModule> modules) {
        if (cacheMode()) {
            xmlFlag = true;
            addChMod(modules);
        }
        else {
            broadcastXmlObjectChanged(modules);
        }
    }

    private void broadcastFieldNameChanged(Set<ComponentModule> modules) {
        listeners.forEach(listener -> listener.fieldNameChanged(modules));
    }

    private void broadcastXmlObjectChanged(Set<ComponentModule> modules) {
        listeners.forEach(listener -> listener.xmlObjectChanged(modules));
    }

    @Override
    public void inscriptionChanged(ZPath path) {
        if (cacheMode()) {
            inscrFlag = true;
            if (path != null) {
                // The module comes from the owner of the path's first field.
                addChMod(path.getField().getOwner().getModule());
            }
        }
        else {
            listeners.forEach(listener -> listener.inscriptionChanged(path));
        }
    }

    @Override
    public void inscriptionChanged(Set<ComponentModule> modules) {
        if (cacheMode()) {
            inscrFlag = true;
            addChMod(modules);
        }
        else {
            // Calls the listeners directly, which has the same effect as
            // broadcastInscriptionChanged.
            listeners.forEach(listener -> listener.inscriptionChanged(modules));
        }
    }

    private void broadcastInscriptionChanged(Set<ComponentModule> modules) {
        listeners.forEach(listener -> listener.inscriptionChanged(modules));
    }

    @Override
    public void visualAttrChanged(ZClass ownerZClass, ZField ownerZField) {
        if (cacheMode()) {
            visualAttrFlag = true;
            // In cache mode only the owner class's module is recorded; ownerZField is dropped and
            // reaches no listener.
            if (ownerZClass != null) {
                addChMod(ownerZClass.getModule());
            }
        }
        else {
            listeners.forEach(listener -> listener.visualAttrChanged(ownerZClass, ownerZField));
        }
    }

    @Override
    public void visualAttrChanged(Set<ComponentModule> modules) {
        if (cacheMode()) {
            visualAttrFlag = true;
            addChMod(modules);
        }
        else {
            broadcastVisualAttrChanged(modules);
        }
    }

    private void broadcastVisualAttrChanged(Set<ComponentModule> modules) {
        listeners.forEach(listener -> listener.visualAttrChanged(modules));
    }

    /**
     * This object ignores START and STOP itself; it only emits them through broadcastFlushState.
     */
    @Override
    public void flushState(FlushState state) {
    }

    private void broadcastFlushState(FlushState state) {
        listeners.forEach(listener -> listener.flushState(state));
    }

    /**
     * Returns the number of registered listeners.<p>
     */
    public int size() {
        return listeners.size();
    }

    //--- private methods -----------------------------------------

    /**
     * Adds mod to changedModules and all its SP's subclasses.
     */
    private void addChMod(ComponentModule mod) {
        // Adds the module, then the module of each subclass of its process class. Example: module
        // A whose process class has subclasses in modules B and C records A, B and C.
        changedModules.add(mod);
        ZClass processClass = mod.getProcessZClass();
        if (processClass != null) {
            for (ZClass cl : processClass.subclasses()) {
                changedModules.add(cl.getModule());
            }
        }
    }

    private void addChMod(Set<ComponentModule> modules) {
        // Each module goes through the single-module form, so the subclass modules of every one
        // are recorded too.
        for (ComponentModule cm : modules) {
            addChMod(cm);
        }
    }
}
