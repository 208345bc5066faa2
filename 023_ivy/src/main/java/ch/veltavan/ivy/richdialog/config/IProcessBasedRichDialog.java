package ch.veltavan.ivy.richdialog.config;

/**
 * Tagging interface for {@link IRichDialog} which is used together with a process.
 */
public interface IProcessBasedRichDialog extends IRichDialog {

}
