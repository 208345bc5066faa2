package ch.veltavan.ivy.process.schema.wf;

import java.util.LinkedList;

/**
 * Defines a list of tasks.
 */
public class TasksSchema extends LinkedList<TaskSchema>
{
}
