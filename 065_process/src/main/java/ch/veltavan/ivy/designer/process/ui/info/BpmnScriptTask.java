/*
 * Declares nothing; every behaviour is inherited from BpmnTask.
 */
package ch.veltavan.ivy.designer.process.ui.info;

public class BpmnScriptTask extends BpmnTask
{
}
