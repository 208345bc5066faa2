package ch.veltavan.ivy.scripting.breakpoint;

import java.util.List;

/**
 * 
 * Manager that manages ivy script breakpoints.
 *
 * When a breakpoint is hit, it suspends the thread, which is running the ivy script code. 
 * After the breakpoint handling, the thread should be resumed via {@link #resumeFromBreakpoint(Thread)}.
 *
 */
public interface IIvyScriptBreakpointManager
{
    /**
     * Adds an ivy script breakpoint listener.
     * The listener must not be <code>null</code> and must not yet be registered.
     * 
     * @param listener the listener
     */
    void addIvyScriptBreakpointListener(IIvyScriptBreakpointListener listener);

    /**
     * Removes an existing ivy script breakpoint listener.
     * The listener must not be <code>null</code> and must be registered.
     * 
     * @param listener the listener
     */
    void removeIvyScriptBreakpointListener(IIvyScriptBreakpointListener listener);
    
    /**
     * Adds an ivy script breakpoint.
     * The breakpoint must not be <code>null</code> and must not yet be installed.
     * 
     * @param breakpoint the breakpoint
     */
    void addBreakpoint(IIvyScriptBreakpoint breakpoint);

    /**
     * Removes an ivy script breakpoint.
     * The breakpoint must not be <code>null</code> and must be installed.
     * 
     * @param breakpoint the breakpoint
     */
    void removeBreakpoint(IIvyScriptBreakpoint breakpoint);

    /**
     * Gets immutable list of installed breakpoints.
     * 
     * @return the list of breakpoints
     */
    List<IIvyScriptBreakpoint> getInstalledBreakpoints();

    /**
     * Resumes the thread from a suspended breakpoint
     * @param thread - the suspended thread
     */
    void resumeFromBreakpoint(Thread thread);
    
    /**
     * Removes all installed breakpoints.
     */
    void removeAllBreakpoints();
    
    /**
     * Enables or disables breakpoints in general.
     * 
     * If set to disabled the check if a breakpoint should be hit is not performed.
     * 
     * @param enabled - enables the breakpoints
     */
    void setEnabled(boolean enabled);
}
