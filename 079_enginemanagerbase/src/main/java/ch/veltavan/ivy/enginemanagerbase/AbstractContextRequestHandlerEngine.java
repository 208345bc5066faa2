/*
 * Base for a request-handling engine bound to one process model version. Its final start, stop,
 * halt and proceed methods all delegate to one ServiceStateChangeSupport built around this object,
 * and the service state is also read from it. Subclasses add request handling, may override the
 * empty halt and proceed hooks, and can call ensureRunning before doing work.
 */
package ch.veltavan.ivy.enginemanagerbase;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.request.impl.ContextAwareRequestHandler;
import ch.veltavan.ivy.service.restricted.IServiceStateChangeExecutor;
import ch.veltavan.ivy.service.restricted.ServiceState;
import ch.veltavan.ivy.service.restricted.ServiceStateChangeSupport;

@SuppressWarnings("nls")
public abstract class AbstractContextRequestHandlerEngine extends ContextAwareRequestHandler
        implements IEngine, IServiceStateChangeExecutor {
    private final IProcessModelVersion pmv;
    private final ServiceStateChangeSupport stateChangeSupport;

    /**
     * initialize engine
     * -does NOT start engine!!!
     * -engine will be started internally later on
     * @param pmv related process model version
     */
    public AbstractContextRequestHandlerEngine(IProcessModelVersion pmv) {
        this.pmv = pmv;
        // The engine itself is passed as the IServiceStateChangeExecutor, so the support object
        // can reach the do-hooks that subclasses override.
        this.stateChangeSupport = new ServiceStateChangeSupport(this);
    }

    /**
     * Final so every subclass goes through the shared state support; the constructor never calls
     * it.
     */
    public final void start() {
        this.stateChangeSupport.start();
    }

    @Override
    public final void stop() {
        this.stateChangeSupport.stop();
    }

    public final void halt() {
        this.stateChangeSupport.halt();
    }

    /**
     * Empty by default so a subclass needs no code when it has nothing to do on halt.
     */
    public void doHalt() {
        // ignore
    }


    public final void proceed() {
        this.stateChangeSupport.proceed();
    }

    public void doProceed() throws Exception {
        // ignore
    }

    /**
     * @return true if engine is in running state, false otherwise
     */
    protected final boolean ensureRunning() {
        return stateChangeSupport.ensureRunning();
    }

    @Override
    public final ServiceState getServiceState() {
        return this.stateChangeSupport.getServiceState();
    }

    @Override
    public final IProcessModelVersion getProcessModelVersion() {
        return pmv;
    }

}
