package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ReadOnlyException;
import ch.veltavan.ivy.components.exception.SpecsRuntimeException;

/**
 * An operation on ZFacade.
 */
public abstract class ZFacadeCommand extends SpecsCommand {

    private ZFacade zFacade;

    protected ZFacadeCommand(ZFacade zf) {
        zFacade = zf;
    }

    /**
     * @return The module that is to be marked changed by this
     *         operation.
     */
    protected abstract ComponentModule getModule();

    @Override
    public final void execute() throws SpecsRuntimeException {
        // The whole sequence holds the facade lock, so commands on the same facade never
        // interleave.
        synchronized (zFacade()) {
            // The read-only check runs before any change; a ReadOnlyException leaves model and
            // changed flag untouched.
            preExecute();
            performExecute();
            postExecute();
        }
    }

    protected abstract void performExecute() throws SpecsRuntimeException;

    protected void preExecute() {
        testReadOnly(getModule());
    }

    protected void postExecute() {
        // Reached only when performExecute returned normally; an exception leaves the changed flag
        // as it was. A null module is allowed here and simply skips marking.
        if (getModule() != null) {
            getModule().setChanged(true);
        }
    }

    @Override
    public void undo() throws SpecsRuntimeException {
        synchronized (zFacade()) {
            preUndo();
            performUndo();
            postUndo();
        }
    }

    protected void preUndo() {
        testReadOnly(getModule());
    }

    protected void postUndo() {
        // A null module is allowed here and simply skips marking.
        if (getModule() != null) {
            getModule().setChanged(true);
        }
    }

    /**
     * Does nothing by default.<p>
     */
    protected void performUndo() throws SpecsRuntimeException {
    }

    protected final ZFacade zFacade() {
        return zFacade;
    }

    protected final ZClassManager classManager() {
        return zFacade().classManager();
    }

    protected final ZFacadeListener listeners() {
        return zFacade().listeners();
    }

    /**
     * If module is not null, throws ReadOnlyException if it is readonly.
     */
    protected final void testReadOnly(ComponentModule module)
            throws ReadOnlyException {
        if (module != null && module.isReadOnly()) {
            throw new ReadOnlyException(this + " failed because "
                    + module + " is read-only");
        }
    }
}
