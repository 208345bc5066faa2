/*
 * Process extension that adds no members of its own to IProcessExtension.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program.classic;

import ch.veltavan.ivy.process.extension.IProcessExtension;

public class NullBean implements IProcessExtension
{

}
