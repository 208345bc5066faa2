package ch.veltavan.ivy.process.model.type.registry;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.type.TypeInfo;

import java.util.Set;

/**
 * Holds additional details about an element type
 */
public record TypeInfoImpl(
        String id,
        Class<? extends NodeElement> elementClass,
        ElementKind kind,
        Set<ProcessKind> allowedProcessKinds,
        String iconId,
        String label, String shortLabel, String description, String helpId) implements TypeInfo {}
