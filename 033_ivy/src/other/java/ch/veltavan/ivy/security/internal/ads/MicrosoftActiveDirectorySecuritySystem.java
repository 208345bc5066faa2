/*
 * Reads directory attributes from Active Directory through the JNDI base class and adds paging for
 * attributes with many values. The server returns such values in blocks, so readJndiAttribute
 * keeps asking for the next block. It does this by appending a ";Range=start-end" suffix to the
 * attribute name, and it gathers every block into one attribute. The provider class creates this
 * system and passes itself and the internal security system on to the base class.
 */
package ch.veltavan.ivy.security.internal.ads;

import ch.veltavan.ivy.security.IExternalSecuritySystemProvider;
import ch.veltavan.ivy.security.IInternalSecuritySystem;
import ch.veltavan.ivy.security.internal.jndi.JndiSecuritySystem;
import ch.veltavan.naming.JndiProvider;

import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;

public class MicrosoftActiveDirectorySecuritySystem extends JndiSecuritySystem
{
  /**
   * Block size: a result with at least this many values is taken as cut off, and that starts the
   * paging.
   */
  private static final int RANGE = 1000;

  public MicrosoftActiveDirectorySecuritySystem(IExternalSecuritySystemProvider externalSecuritySystemProvider, IInternalSecuritySystem internalSecuritySystem)
  {
    super(externalSecuritySystemProvider, internalSecuritySystem, JndiProvider.ACTIVE_DIRECTORY);
  }

  @Override
  public Attribute readJndiAttribute(DirContext context, Name namingAndDirectoryReferenceName, String attributeName) throws NamingException
  {
    /*
     * The attribute fetch is split in several ranges of RANGE values each.
     * You see each loop iteration below as a single attribute fetch query.
     */
    
    int start = 0;
    int end = RANGE - 1;
    String rangedAttributeName = attributeName + ";Range=" + start + "-" + end;
    // The first read uses the plain name; a result with fewer than RANGE values, or no result, is
    // returned unchanged.
    Attribute attribute = super.readJndiAttribute(context, namingAndDirectoryReferenceName, attributeName);
    if (attribute != null && attribute.size() >= RANGE)
    { 
      // The collector keeps the first result's id and ordering, and gets its values before the
      // ranged reads append theirs.
      BasicAttribute hugeAttribute = new BasicAttribute(attribute.getID(), attribute.isOrdered());
      copyAttributeValues(attribute, hugeAttribute);

      do
      { 
        // Moves to the next block: the first step gives start 1000 and end 1999, the next 2000 and
        // 2999, and so on.
        start = end + 1;
        end += RANGE;
        rangedAttributeName = attributeName + ";Range=" + start + "-" + end;
        try 
        { 
          attribute = super.readJndiAttribute(context, namingAndDirectoryReferenceName, rangedAttributeName);
          copyAttributeValues(attribute, hugeAttribute);
        } 
        catch (NamingException ex)
        { 
          // This exception is thrown if we are at the end of the stored values
          if (ex.getMessage().contains("DSID-03120479"))
          { 
            // Only a NamingException whose message carries this marker ends the loop; any other is
            // rethrown at once.
            attribute = null;
          } 
          else 
          { 
            throw ex;
          } 
        } 
      } 
      while (attribute != null && attribute.size() >= RANGE);
      // Reached once a block holds fewer than RANGE values or the marker error occurs.
      return hugeAttribute;
    } 
    return attribute;
  } 

  private void copyAttributeValues(Attribute srcAttribute, BasicAttribute destAttribute) throws NamingException 
  { 
    int pos;
    // A null source adds nothing, so a ranged read that yields no attribute leaves the collector
    // as it was.
    if (srcAttribute != null) 
    {
      for (pos=0;pos<srcAttribute.size();pos++) 
      {
        destAttribute.add(srcAttribute.get(pos));
      }
    } 
  }
}
