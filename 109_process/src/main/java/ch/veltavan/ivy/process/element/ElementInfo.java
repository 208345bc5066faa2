/*
 * Immutable description of a third-party process element: identifier, bean class, icon, the
 * process kinds it may appear in, and its display texts.
 */
package ch.veltavan.ivy.process.element;

import ch.veltavan.ivy.process.model.ProcessKind;

import java.util.EnumSet;
import java.util.Set;

public record ElementInfo(
        String processElementIdentifier,
        String programInterfaceBeanClass,
        String iconIdentifier,
        Set<ProcessKind> processKinds,
        String label,
        String shortLabel,
        String description,
        String elementGroup) {

    /**
     * The short form allows every process kind and leaves label, short label, description and
     * group empty.
     */
    public ElementInfo(String processElementIdentifier, String programInterfaceBeanClass, String iconIdentifier) {
        this(processElementIdentifier, programInterfaceBeanClass, iconIdentifier,
                EnumSet.allOf(ProcessKind.class), "", "", "", "");
    }
}
