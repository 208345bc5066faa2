/*
 * Implements every ZFacadeListener method with an empty body, so a subclass overrides only the
 * notifications it needs and the rest are ignored.
 */
package ch.veltavan.ivy.components;

import java.util.Set;

/**
 * Empty implementation of ZFacadeListener.<p>
 *
 * Use this when you need only a few of the methods.<p>
 */

public class ZFacadeAdapter implements ZFacadeListener {
    @Override
    public void classChanged(ZClass zClass) {
    }

    @Override
    public void classesChanged(Set<ComponentModule> modules) {
    }

    @Override
    public void fieldsAdded(ZClass owner) {
    }

    @Override
    public void fieldsAdded(Set<ComponentModule> modules) {
    }

    @Override
    public void fieldsDeleted(ZClass owner) {
    }

    @Override
    public void fieldsDeleted(Set<ComponentModule> modules) {
    }

    @Override
    public void fieldDeleted(ZClass owner, ZField field) {
    }

    @Override
    public void fieldNameChanged(ZField field) {
    }

    @Override
    public void fieldNameChanged(Set<ComponentModule> modules) {
    }

    @Override
    public void xmlObjectChanged(ZField field) {
    }

    @Override
    public void xmlObjectChanged(Set<ComponentModule> modules) {
    }

    /**
     * The single-path form arrives while no caching is active. During caching, ZFacadeListeners
     * sends the module-set form on flush instead.
     */
    @Override
    public void inscriptionChanged(ZPath path) {
    }

    @Override
    public void inscriptionChanged(Set<ComponentModule> modules) {
    }

    @Override
    public void visualAttrChanged(ZClass ownerZClass, ZField ownerZField) {
    }

    @Override
    public void visualAttrChanged(Set<ComponentModule> modules) {
    }

    /**
     * Called with START before and STOP after each flush of cached notifications, so a listener
     * can treat the calls in between as one batch.
     */
    @Override
    public void flushState(ZFacadeListener.FlushState state) {
    }
}
