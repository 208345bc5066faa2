package ch.veltavan.ivy.persistence.ivyarchive.internal;

import java.util.Map;
import java.util.TreeMap;

/**
 * A directory inside an ivy archive with the items it contains, sorted by name.
 */
class ZipDirectoryItem extends ZipItem
{
  private final Map<String, ZipItem> children = new TreeMap<>();

  ZipDirectoryItem(String name)
  {
    super(name);
  }

  String[] getChildNames()
  {
    return children.keySet().toArray(new String[0]);
  }

  /**
   * @return the item with the given name or null if the directory has none
   */
  ZipItem getItem(String name)
  {
    return children.get(name);
  }

  /**
   * @return the sub directory with the given name, created if it does not exist yet
   */
  ZipDirectoryItem directory(String name)
  {
    ZipItem item = children.get(name);
    if (item instanceof ZipDirectoryItem directory)
    {
      return directory;
    }
    ZipDirectoryItem directory = new ZipDirectoryItem(name);
    children.put(name, directory);
    return directory;
  }

  void add(ZipItem item)
  {
    children.put(item.getName(), item);
  }
}
