package ch.veltavan.ivy.persistence.restricted;

import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over objects that may be deleted while they are iterated. Elements whose reading fails
 * with {@link PersistentObjectDeletedException} are skipped.
 * @param <T> type of the elements
 */
public class DeletedSafeIterable<T> implements Iterable<T>
{
  private final Iterable<T> iterable;

  public DeletedSafeIterable(Iterable<T> iterable)
  {
    this.iterable = iterable;
  }

  @Override
  public Iterator<T> iterator()
  {
    Iterator<T> iterator = iterable.iterator();
    return new Iterator<T>()
      {
        private T next;
        private boolean hasNext;

        @Override
        public boolean hasNext()
        {
          while (!hasNext && iterator.hasNext())
          {
            try
            {
              next = iterator.next();
              hasNext = true;
            }
            catch (PersistentObjectDeletedException ex)
            {
              // deleted in the meantime, so it is no element anymore
            }
          }
          return hasNext;
        }

        @Override
        public T next()
        {
          if (!hasNext())
          {
            throw new NoSuchElementException();
          }
          hasNext = false;
          return next;
        }
      };
  }
}
