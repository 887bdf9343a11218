/*
 * Builds a four-element tuple as nested head and tail pairs ending in End.
 */
package com.cyvavo.tuple;

public class Quadruple<T1, T2, T3, T4> extends Tuple<T1, Tuple<T2, Tuple<T3, Tuple<T4, End>>>>
{
    public Quadruple(T1 a, T2 b, T3 c, T4 d)
    {
        super(a, new Tuple<T2, Tuple<T3, Tuple<T4, End>>>(b, new Tuple<T3, Tuple<T4, End>>(c, Tuple.from(d))));
    }
}
