/*
 * Two-value tuple: holds a, followed by a nested one-value tuple holding b.
 */
package com.cyvavo.tuple;

public class Pair<T1, T2> extends Tuple<T1, Tuple<T2, End>>
{
    public Pair(T1 a, T2 b)
    {
        super(a, Tuple.from(b));
    }
}
