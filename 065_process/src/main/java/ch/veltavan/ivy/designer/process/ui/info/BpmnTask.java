/*
 * Adds no members to B; the other Bpmn task classes here extend it.
 */
package ch.veltavan.ivy.designer.process.ui.info;

public class BpmnTask extends B
{
}
