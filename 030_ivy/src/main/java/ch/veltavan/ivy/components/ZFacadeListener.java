package ch.veltavan.ivy.components;

import java.util.EventListener;
import java.util.Set;

/**
 * Object that wishes to receive change notifications from the ZFacade
 * must implement this interface.<p>
 *
 * This methods are usually called by a ZFacadeCommand
 */
public interface ZFacadeListener extends EventListener {

    void classChanged(ZClass zClass);

    void classesChanged(Set<ComponentModule> modules);

    void fieldsAdded(ZClass owner);

    void fieldsAdded(Set<ComponentModule> modules);

    /**
     * Has no module-set variant; the facade forwards it at once, even while notifications are
     * cached.
     */
    void fieldDeleted(ZClass owner, ZField field);

    void fieldsDeleted(ZClass owner);

    void fieldsDeleted(Set<ComponentModule> modules);

    void fieldNameChanged(ZField field);

    void fieldNameChanged(Set<ComponentModule> modules);

    void xmlObjectChanged(ZField field);

    void xmlObjectChanged(Set<ComponentModule> modules);

    void inscriptionChanged(ZPath path);

    void inscriptionChanged(Set<ComponentModule> modules);

    void visualAttrChanged(ZClass ownerZClass, ZField ownerZField);

    void visualAttrChanged(Set<ComponentModule> modules);

    /**
     * Brackets the summary notifications of a flush: START first, STOP last.
     */
    void flushState(FlushState state);

    public enum FlushState {
        START, STOP;
    }
}
