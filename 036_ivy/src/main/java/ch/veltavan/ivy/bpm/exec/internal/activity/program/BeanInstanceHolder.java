/*
 * Wraps a user program bean with a start and stop lifecycle, and turns the process input into a
 * background operation that produces a CompositeObject.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program;

import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.lifecycle.ILifecycleSupport;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

public interface BeanInstanceHolder<T> extends ILifecycleSupport {

  void setInstance(T instance);

  IBackgroundOperation<CompositeObject> createBackgroundOperation(Object in);

}
