/*
 * Joins case and task modification into one type without adding members.
 */
package ch.veltavan.ivy.process.model.element;

public interface TaskAndCaseModifier extends CaseModifier, TaskModifier
{
  
}
