/*
 * Walks an IIvyDataObject graph as a visitor, appends the decimal hash code of each visited value
 * to a string, then turns that string into a name-based UUID. visitObject is the entry for every
 * nested value: it appends the value's hash, records it in an identity map, and only descends into
 * values that are IIvyDataObjects not seen before. A repeated reference therefore adds its stored
 * hash again but is not walked a second time. State is kept across calls, so a second getUuid on
 * the same instance extends the footprint.
 */
package ch.veltavan.ivy.bpm.engine.internal.callstack.acl;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.CompositeHelper;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.Xml;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.scripting.objects.util.IIvyObjectVisitor;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.UUID;

/**
 * Generates an UUID from a {@link IIvyDataObject}, based on the hash codes
 * of the visited values.
 */
class UuidFingerprintGenerator implements IIvyObjectVisitor<Void>
{
  /**
   * Hashes are appended without separators; their order follows the order in which values are
   * visited.
   */
  private final StringBuilder fFootprint = new StringBuilder();
  /**
   * Keyed by reference, not equals, so two equal but distinct objects are both walked.
   */
  private final IdentityHashMap<Object, Integer> fIdentities = new IdentityHashMap<>();

  private final IIvyDataObject fObject;

  public UuidFingerprintGenerator(IIvyDataObject object)
  {
    fObject = object;
  }

  public String getUuid()
  {
    visitObject(fObject);
    // nameUUIDFromBytes gives an MD5-based version 3 UUID, so the same footprint always yields the
    // same UUID. getBytes uses the platform default charset.
    return UUID.nameUUIDFromBytes(fFootprint.toString().getBytes()).toString();
  }

  @Override
  public Void visitBinary(Binary binary) throws Exception
  {
    // When reached through visitObject, which has already appended this value's hash, the hash
    // appears twice; the other leaf visitors behave the same way.
    addHashCode(binary);
    return null;
  }

  private int addHashCode(Object object)
  {
    // Null contributes 0. The hash is returned so visitObject can store it for repeated
    // references.
    int hashCode = 0;
    if (object != null)
    {
      hashCode = object.hashCode();
    }
    fFootprint.append(hashCode);
    return hashCode;
  }

  @Override
  public Void visitBoolean(Boolean bool) throws Exception
  {
    addHashCode(bool);
    return null;
  }

  @Override
  public Void visitComposite(CompositeObject composite) throws Exception
  {
    // The footprint follows the field order from CompositeHelper, so the same fields in another
    // order give another UUID.
    for (String fieldName : CompositeHelper.getFieldNames(composite))
    {
      visitObject(composite.get(fieldName));
    }
    return null;
  }

  @Override
  public Void visitDate(Date date) throws Exception
  {
    addHashCode(date);
    return null;
  }

  @Override
  public Void visitDateTime(DateTime dateTime) throws Exception
  {
    addHashCode(dateTime);
    return null;
  }

  @Override
  public Void visitDuration(Duration duration) throws Exception
  {
    addHashCode(duration);
    return null;
  }

  @Override
  public Void visitBusinessDuration(BusinessDuration businessDuration) throws IOException
  {
    addHashCode(businessDuration);
    return null;
  }

  @Override
  public Void visitFile(File file) throws Exception
  {
    addHashCode(file);
    return null;
  }

  @Override
  public Void visitJava(Object javaObject) throws Exception
  {
    addHashCode(javaObject);
    return null;
  }

  @Override
  public Void visitList(List<?> list) throws Exception
  {
    // A non-empty list contributes only its elements; an empty one appends its own hash.
    if (!list.isEmpty())
    {
      for (Object object : list)
      {
        visitObject(object);
      }
      return null;
    }

    addHashCode(list);
    return null;
  }

  @Override
  public Void visitNull() throws Exception
  {
    addHashCode(null);
    return null;
  }

  @Override
  public Void visitNumber(Number number) throws Exception
  {
    addHashCode(number);
    return null;
  }

  @Override
  public Void visitRecord(Record record) throws Exception
  {
    // All key hashes come first, then all values, each walked through visitObject.
    for (String key : record.getKeys())
    {
      addHashCode(key);
    }
    for (Object value : record.getValues())
    {
      visitObject(value);
    }
    return null;
  }

  @Override
  public Void visitRecordset(Recordset recordset) throws Exception
  {
    // Records are walked through visitRecord directly, so they are not recorded in the identity
    // map; an empty recordset appends its own hash instead.
    if (recordset.size() != 0)
    {
      for (Record record : recordset.getRecords())
      {
        visitRecord(record);
      }
      return null;
    }

    addHashCode(recordset);
    return null;
  }

  @Override
  public Void visitString(String string) throws Exception
  {
    addHashCode(string);
    return null;
  }

  @Override
  public Void visitCharacter(Character character) throws Exception
  {
    addHashCode(character);
    return null;
  }

  @Override
  public Void visitTime(Time time) throws Exception
  {
    addHashCode(time);
    return null;
  }

  @Override
  public Void visitTree(Tree tree) throws Exception
  {
    // The value is walked, while the info contributes only its hash.
    visitObject(tree.getValue());
    addHashCode(tree.getInfo());
    if (!tree.isLeaf())
    {
      for (Tree child : tree.getChildren())
      {
        // Children go through visitTree directly, not visitObject, so they are neither checked
        // against nor added to the identity map.
        visitTree(child);
      }
      return null;
    }

    // Only a leaf appends its own hash at the end.
    addHashCode(tree);
    return null;
  }

  @Override
  public Void visitTuple(Tuple tuple) throws Exception
  {
    // Positions are bounded by the tuple type's member count.
    for (int pos = 0; pos < tuple.getTupleType().getMemberCount(); pos++)
    {
      visitObject(tuple.get(pos));
    }
    return null;
  }

  private void visitObject(Object object)
  {
    // IdentityHashMap accepts a null key, so after its first appearance null is recorded with hash
    // 0.
    Integer hashCode = fIdentities.get(object);

    if (hashCode != null)
    {
      fFootprint.append(hashCode);
    }
    else
    {
      hashCode = addHashCode(object);
      fIdentities.put(object, hashCode);
      // Values that are not IIvyDataObjects contribute only their hash and are never descended
      // into.
      if (object instanceof IIvyDataObject)
      {
        try
        {
          ((IIvyDataObject) object).acceptVisitor(this);
        }
        catch (Exception e)
        {
          // ignored, the footprint keeps what was visited so far
        }
      }
    }
  }

  @Override
  public Void visitXml(Xml xml) throws Exception
  {
    addHashCode(xml);
    return null;
  }
}
