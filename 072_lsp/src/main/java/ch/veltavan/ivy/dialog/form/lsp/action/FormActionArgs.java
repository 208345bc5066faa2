/*
 * Bundles an action id, the form context it applies to and an untyped payload, each bound as a
 * Jackson property.
 */
package ch.veltavan.ivy.dialog.form.lsp.action;

import ch.veltavan.ivy.dialog.form.lsp.server.protocol.FormContext;

import com.fasterxml.jackson.annotation.JsonProperty;

public record FormActionArgs(@JsonProperty String actionId, @JsonProperty FormContext context, @JsonProperty Object payload) {}
