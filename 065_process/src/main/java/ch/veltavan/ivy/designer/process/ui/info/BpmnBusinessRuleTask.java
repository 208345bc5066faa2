/*
 * Adds no members, so it behaves exactly like BpmnTask.
 */
package ch.veltavan.ivy.designer.process.ui.info;

public class BpmnBusinessRuleTask extends BpmnTask
{
}
