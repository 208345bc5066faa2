// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.shared;

import java.io.Serializable;

/** What a file chooser on the client shows: title, start directory and file, selection mode, filters. */
public class FileChooserConfig implements Serializable
{
  private static final long serialVersionUID = 1L;

  public static final int OPEN_DIALOG = 0;
  public static final int SAVE_DIALOG = 1;
  public static final int FILES_ONLY = 0;

  /** a filter: the allowed extensions and the description shown */
  public static class FileFilterConfig implements Serializable
  {
    private static final long serialVersionUID = 1L;

    private final String[] allowedExtensions;
    private final String description;

    public FileFilterConfig(String[] allowedExtensions, String description)
    {
      this.allowedExtensions = allowedExtensions.clone();
      this.description = description;
    }

    public String[] getAllowedExtensions()
    {
      return allowedExtensions.clone();
    }

    public String getDescription()
    {
      return description;
    }
  }

  private String selectedFile;
  private String currentDirectory;
  private String dialogTitle;
  private String approveButtonToolTipText;
  private char approveButtonMnemonic;
  private boolean fileHidingEnabled = true;
  private int fileSelectionMode = FILES_ONLY;
  private int dialogType = OPEN_DIALOG;
  private boolean acceptAllFileFilterUsed = true;
  private boolean multiSelectionEnabled;
  private boolean controlButtonsAreShown = true;
  private FileFilterConfig[] fileFilterConfigs = new FileFilterConfig[0];

  public String getSelectedFile()
  {
    return selectedFile;
  }

  public void setSelectedFile(String selectedFile)
  {
    this.selectedFile = selectedFile;
  }

  public String getCurrentDirectory()
  {
    return currentDirectory;
  }

  public void setCurrentDirectory(String currentDirectory)
  {
    this.currentDirectory = currentDirectory;
  }

  public String getDialogTitle()
  {
    return dialogTitle;
  }

  public void setDialogTitle(String dialogTitle)
  {
    this.dialogTitle = dialogTitle;
  }

  public String getApproveButtonToolTipText()
  {
    return approveButtonToolTipText;
  }

  public void setApproveButtonToolTipText(String text)
  {
    this.approveButtonToolTipText = text;
  }

  /** '\0': none */
  public char getApproveButtonMnemonic()
  {
    return approveButtonMnemonic;
  }

  public void setApproveButtonMnemonic(char mnemonic)
  {
    this.approveButtonMnemonic = mnemonic;
  }

  public boolean isFileHidingEnabled()
  {
    return fileHidingEnabled;
  }

  public void setFileHidingEnabled(boolean enabled)
  {
    this.fileHidingEnabled = enabled;
  }

  public int getFileSelectionMode()
  {
    return fileSelectionMode;
  }

  public void setFileSelectionMode(int mode)
  {
    this.fileSelectionMode = mode;
  }

  public int getDialogType()
  {
    return dialogType;
  }

  public void setDialogType(int type)
  {
    this.dialogType = type;
  }

  public boolean isAcceptAllFileFilterUsed()
  {
    return acceptAllFileFilterUsed;
  }

  public void setAcceptAllFileFilterUsed(boolean used)
  {
    this.acceptAllFileFilterUsed = used;
  }

  public boolean isMultiSelectionEnabled()
  {
    return multiSelectionEnabled;
  }

  public void setMultiSelectionEnabled(boolean enabled)
  {
    this.multiSelectionEnabled = enabled;
  }

  public boolean getControlButtonsAreShown()
  {
    return controlButtonsAreShown;
  }

  public void setControlButtonsAreShown(boolean shown)
  {
    this.controlButtonsAreShown = shown;
  }

  public FileFilterConfig[] getFileFilterConfigs()
  {
    return fileFilterConfigs.clone();
  }
}
