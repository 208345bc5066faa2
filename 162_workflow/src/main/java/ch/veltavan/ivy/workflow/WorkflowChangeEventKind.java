package ch.veltavan.ivy.workflow;

/**
 * The workflow objects for which a {@link WorkflowChangeEvent} is created are of such kinds that
 * represents a workflow business case.
 */
public enum WorkflowChangeEventKind
{
	/**
	 * The workflow change event is created for a new business case.
	 */
	CREATED,

	/**
	 * The workflow change event is created for a changed business case.
	 */
	CHANGED,

	/**
	 * The workflow change event is created for a destroyed business case.
	 */
	DELETED;
}
