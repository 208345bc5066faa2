package ch.veltavan.ivy.persistence.ivyarchive.internal;

/**
 * A file or directory inside an ivy archive.
 */
abstract class ZipItem
{
  private final String name;

  ZipItem(String name)
  {
    this.name = name;
  }

  String getName()
  {
    return name;
  }

  @Override
  public String toString()
  {
    return name;
  }
}
