package ch.veltavan.ivy.designer.refactor.restricted;

/**
 * The operations that runners can be registered for in RefactoringRunnerProvider.
 */
public enum RefactoringOperation {

  /** Object is copied */
  COPY,
  
  /** Object is renamed */
  RENAME,
  
  /** Object is moved */
  MOVE,
  
  /** Object is deleted */
  DELETE;
}
