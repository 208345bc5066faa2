package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

/**
 *
 * Executor responsible to handle an end of a request.
 *
 */
public interface IRequestEndExecutor
{

  /**
   * Executes the end of a request.
   */
  void execute();

}
