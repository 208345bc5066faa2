package ch.veltavan.ivy.richdialog.config;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;

/**
 * This interface represents a rich dialog within a project. It combines aspects of a
 * user dialog with a rich dialog
 *
 */
public interface IProjectRichDialog extends IRichDialog, IProjectUserDialog {
}
