package ch.veltavan.ivy.manager;

import ch.veltavan.ivy.lifecycle.ILifecycle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * <p>
 * A <code>Manager</code> bundles operations within an <code>Area</code>
 * of the <code>Engine</code>.
 * The idea is to group functions by area to more easily assign them
 * to people or groups within a development team.
 * </p>
 * <p>
 * <code>Manager</code>s are singletons and can produce <code>Object</code>s
 * that are only valid within the <code>Area</code> managed by the
 * <code>Manager</code> itself. The <code>Manager</code> is responsible for
 * creating, persisting, finding, and destroying such <code>Object</code>s.
 * <code>Object</code>s from the <code>Manager</code> should neither point to
 * a <code>Manager</code> implementation nor to <code>Object</code>s from
 * the same <code>Manager</code>. If <code>Object</code>s implement an
 * interface, that interface duty is a <code>public</code> <code>Object</code>
 * and should leverage access (default by <code>package</code> or <code>private</code>).
 * </p>
 * <p>
 * <code>Manager</code>s can be used either internally within an application
 * (e.g. a <code>Manager</code> dealing with persistence)
 * or from the outside (by meta objects like <code>Processes</code> or
 * additional <code>Resources</code> (Java classes), etc.)
 * </p>
 */
public interface IManager extends ILifecycle
{
  /**
   * When reached through start(), the monitor is a NullProgressMonitor, never null.
   */
  @Override
  void start(IProgressMonitor monitor);

  /**
   * Delegates with a NullProgressMonitor, so implementers write only the monitor variant.
   */
  @Override
  default void start()
  {
    start(new NullProgressMonitor());
  }

  @Override
  void stop(IProgressMonitor monitor);

  /**
   * Delegates with a NullProgressMonitor, so callers without progress reporting need not supply
   * one.
   */
  @Override
  default void stop()
  {
    stop(new NullProgressMonitor());
  }
}
