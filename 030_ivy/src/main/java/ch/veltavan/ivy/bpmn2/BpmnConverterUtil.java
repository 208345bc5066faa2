/*
 * Static entry points that convert in both directions between the internal Process model and the
 * BPMN wrapper IvyBpmnProcessModel.
 */
package ch.veltavan.ivy.bpmn2;

import ch.veltavan.ivy.bpmn2.ivy.BaseElementToBpmn2Converter;
import ch.veltavan.ivy.bpmn2.ivy.Bpmn2ToBaseElementConverter;
import ch.veltavan.ivy.bpmn2.ivy.ProcessRootContainerConverter;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.process.model.Process;

public class BpmnConverterUtil {
	private BpmnConverterUtil() {
		// utility class should not be instantiated
	}

	public static IvyBpmnProcessModel convert(Process process) {
		return new BaseElementToBpmn2Converter().convert(process);
	}

	public static Process convert(IProjectProcessManager processManager, String defaultDataClassName,
			IvyBpmnProcessModel bpmnModel) {
		// The context binds the project's process manager and the default data class name, which
		// the BPMN-to-process conversion then uses.
		ProcessRootContainerConverter.ConversionContext context = ProcessRootContainerConverter.ConversionContext.createFor(
				processManager, defaultDataClassName);

		Process process = Bpmn2ToBaseElementConverter.convert(bpmnModel, context);
		return process;
	}
}
