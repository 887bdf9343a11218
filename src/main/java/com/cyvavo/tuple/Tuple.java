/*
 * Holds a head and a tail, chaining longer tuples through the tail until End; toString walks that
 * chain in a loop, while equals and hashCode recurse through it.
 */
package com.cyvavo.tuple;

/**
 * An immutable heterogeneous list: a head element and a tail that is another
 * Tuple or {@link End}. Tuples compare and hash by value.
 */
public class Tuple<T1, T2>
{
    private final T1 head;
    private final T2 tail;

    protected Tuple(T1 head, T2 tail)
    {
        this.head = head;
        this.tail = tail;
    }

    public static <T> Tuple<T, End> from(T a)
    {
        return new Tuple<T, End>(a, End.getInstance());
    }

    public T1 getHead()
    {
        return head;
    }

    public T2 getTail()
    {
        return tail;
    }

    /**
     * Joins the elements as prefix + e1 + separator + e2 + ... + suffix.
     */
    public String toString(String prefix, String separator, String suffix)
    {
        StringBuilder sb = new StringBuilder(prefix);
        Object rest = this;
        boolean first = true;
        // Stops at the first tail that is not a Tuple, so End itself is never printed: from(1)
        // gives (1).
        while (rest instanceof Tuple)
        {
            if (!first)
            {
                sb.append(separator);
            }
            sb.append(((Tuple<?, ?>) rest).head);
            rest = ((Tuple<?, ?>) rest).tail;
            first = false;
        }
        return sb.append(suffix).toString();
    }

    @Override
    public String toString()
    {
        return toString("(", ", ", ")");
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof Tuple))
        {
            return false;
        }
        Tuple<?, ?> t = (Tuple<?, ?>) o;
        // Tails compare recursively; End has one instance and no equals of its own, so it matches
        // only itself.
        return (head == null ? t.head == null : head.equals(t.head)) && (tail == null ? t.tail == null : tail.equals(t.tail));
    }

    @Override
    public int hashCode()
    {
        // For from(7) this is 31 * 7 plus the identity hash of End.
        return 31 * (head == null ? 0 : head.hashCode()) + (tail == null ? 0 : tail.hashCode());
    }
}
