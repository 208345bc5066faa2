// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.trusted;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import com.solvozo.base.client.FileContents;
import com.solvozo.base.client.IFileService;
import com.solvozo.base.shared.FileChooserConfig;

/** File service for a client that may access its whole file system. */
public class AllPermissionsFileService implements IFileService
{
  @Override
  public Object openFile(String filePath) throws IOException
  {
    File file = new File(filePath);
    if (!file.isFile() || !file.canRead())
    {
      throw new IOException("Cannot read file " + filePath);
    }
    return new FileContents(file.getPath());
  }

  protected JFileChooser createFileChooser(FileChooserConfig config)
  {
    JFileChooser chooser = new JFileChooser();
    if (config.getCurrentDirectory() != null)
    {
      chooser.setCurrentDirectory(new File(config.getCurrentDirectory()));
    }
    if (config.getSelectedFile() != null)
    {
      chooser.setSelectedFile(new File(config.getSelectedFile()));
    }
    chooser.setDialogTitle(config.getDialogTitle());
    chooser.setFileSelectionMode(config.getFileSelectionMode());
    chooser.setMultiSelectionEnabled(config.isMultiSelectionEnabled());
    chooser.setAcceptAllFileFilterUsed(config.isAcceptAllFileFilterUsed());
    for (FileChooserConfig.FileFilterConfig filter : config.getFileFilterConfigs())
    {
      chooser.addChoosableFileFilter(createFileFilter(filter.getAllowedExtensions(), filter.getDescription()));
    }
    return chooser;
  }

  /** accepts directories and files with one of the extensions (case ignored) */
  protected FileFilter createFileFilter(String[] allowedExtensions, String description)
  {
    String[] extensions = Arrays.stream(allowedExtensions).map(e -> e.toLowerCase(Locale.ROOT))
            .map(e -> e.startsWith(".") ? e.substring(1) : e).toArray(String[]::new);
    return new FileFilter()
    {
      @Override
      public boolean accept(File file)
      {
        if (file.isDirectory())
        {
          return true;
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : extensions)
        {
          if (extension.equals("*") || name.endsWith("." + extension))
          {
            return true;
          }
        }
        return false;
      }

      @Override
      public String getDescription()
      {
        return description;
      }
    };
  }
}
