/*
 * Declares nothing of its own; all behaviour comes from BpmnTask.
 */
package ch.veltavan.ivy.designer.process.ui.info;

public class BpmnManualTask extends BpmnTask
{
}
