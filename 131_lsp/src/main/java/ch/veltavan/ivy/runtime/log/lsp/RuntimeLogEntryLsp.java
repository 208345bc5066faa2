/*
 * Immutable form of one runtime log entry as it is serialized to runtime log clients.
 */
package ch.veltavan.ivy.runtime.log.lsp;

import ch.veltavan.ivy.application.RuntimeLogCategory;

import java.util.Date;

public record RuntimeLogEntryLsp(String message, RuntimeLogCategory category, String processElement, String request,
        String project, Level level, String userDialogId, String throwableInformationMsg, Date timestamp) {
}
