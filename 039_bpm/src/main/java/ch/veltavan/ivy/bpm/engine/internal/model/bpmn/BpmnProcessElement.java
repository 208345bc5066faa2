package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.model.Process;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessElementInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.params.ExecutorParams;

/**
 * <p>
 * BPMN process element is a {@link ProcessElement} that uses BPMN semantics.
 * </p>
 *
 */
public abstract class BpmnProcessElement extends ProcessElement {

  /**
   * Creates a <code>BpmnProcessElement</code>.
   * 
   * @param process The parent process of this process element
   * @param info The <code>ProcessElementInfo</code> of this process element
   * @param adapter Adapter implementation for the process element
   * 
   */
  protected BpmnProcessElement(Process process,
                               ProcessElementInfo info,
                               ProcessElementExecutorAdapter<?, ?> adapter) {
    super(process, info, adapter);
    // Seeding is skipped when the adapter has no config. It runs before subclass field
    // initializers, so subclass fields are still null here.
    if (adapter.getConfig() != null) {
      seedDefaultObjects(adapter.getConfig());
    }
  }

  /**
   * The adapter class must declare a constructor taking exactly one IBpmnElementMetaInfo.
   * getDeclaredConstructor also finds non-public ones.
   */
  protected BpmnProcessElement(ExecutorParams params, Class<? extends ProcessElementExecutorAdapter> clazz) {
    this(params.process, params.info, create(params, clazz));
  }
  
  private static ProcessElementExecutorAdapter create(ExecutorParams params, Class<? extends ProcessElementExecutorAdapter> clazz) {
    try {
      return clazz.getDeclaredConstructor(IBpmnElementMetaInfo.class).newInstance(params.metaInfo);
    } catch (Exception ex) {
      // Any reflective failure becomes an unchecked exception that names the adapter class.
      throw new RuntimeException("Failed to create process element executor adapter "+clazz, ex);
    }
  }

}
