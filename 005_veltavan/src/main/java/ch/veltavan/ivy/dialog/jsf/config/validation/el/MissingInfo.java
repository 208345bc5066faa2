/*
 * Holds an owner and its type plus a member's name, type and parameter types.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;

import java.util.List;

public record MissingInfo(ElArtifact owner, ElType ownerType, String name, ElType type, List<ElType> paramTypes) {
}
