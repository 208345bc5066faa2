/*
 * Builds a JFileChooser2 from a FileChooserConfig by copying each setting onto it. Optional values
 * are applied only when present, and the remaining flags and modes are always copied. One filter
 * is added for each filter config, built by the inherited createFileFilter.
 */
package ch.veltavan.ivy.ulc.shared;

import ch.veltavan.java.JFileChooser2;

import com.solvozo.base.shared.FileChooserConfig;
import com.solvozo.base.trusted.AllPermissionsFileService;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * This class is caring about creation of {@link JFileChooser} instances. 
 */
public class AllPermissionsFileService2 extends AllPermissionsFileService
{
  @Override
  protected JFileChooser createFileChooser(FileChooserConfig fileChooserConfig)
  {
    JFileChooser fileChooser = new JFileChooser2();
    
    // A null selected file, directory, title or tooltip leaves the chooser's own default in place.
    if (fileChooserConfig.getSelectedFile() != null)
    {
      File file = new File(fileChooserConfig.getSelectedFile());
      fileChooser.setSelectedFile(file);
    }
    
    // Applied after the selected file, because setSelectedFile can move the current directory to
    // the file's parent; this order leaves the configured directory in effect.
    if (fileChooserConfig.getCurrentDirectory() != null)
    {
      File dir = new File(fileChooserConfig.getCurrentDirectory());
      fileChooser.setCurrentDirectory(dir);
    }
    
    if (fileChooserConfig.getDialogTitle() != null)
    {
      fileChooser.setDialogTitle(fileChooserConfig.getDialogTitle());
    }
    if (fileChooserConfig.getApproveButtonToolTipText() != null)
    {
      fileChooser.setApproveButtonToolTipText(fileChooserConfig.getApproveButtonToolTipText());
    }
    // The char zero means that no mnemonic is configured.
    if (fileChooserConfig.getApproveButtonMnemonic() != '\0')
    {
      fileChooser.setApproveButtonMnemonic(fileChooserConfig.getApproveButtonMnemonic());
    }
    // These settings are copied every time, whether or not they differ from the chooser defaults.
    fileChooser.setFileHidingEnabled(fileChooserConfig.isFileHidingEnabled());

    fileChooser.setFileSelectionMode(fileChooserConfig.getFileSelectionMode());
    fileChooser.setDialogType(fileChooserConfig.getDialogType());
    fileChooser.setAcceptAllFileFilterUsed(fileChooserConfig.isAcceptAllFileFilterUsed());
    fileChooser.setMultiSelectionEnabled(fileChooserConfig.isMultiSelectionEnabled());
    fileChooser.setControlButtonsAreShown(fileChooserConfig.getControlButtonsAreShown());
    FileFilter fileFilter;
    String[] allowedExtensions;
    String description;
    // Filters are added in config order; an empty array adds none, leaving only the accept-all
    // filter if that is enabled.
    for (int i = 0; i < fileChooserConfig.getFileFilterConfigs().length; i++)
    {
      FileChooserConfig.FileFilterConfig fileFilterConfig = fileChooserConfig.getFileFilterConfigs()[i];
      allowedExtensions = fileFilterConfig.getAllowedExtensions();
      description = fileFilterConfig.getDescription();
      fileFilter = createFileFilter(allowedExtensions, description);
      fileChooser.addChoosableFileFilter(fileFilter);
    }
    
    return fileChooser;
  }
}
