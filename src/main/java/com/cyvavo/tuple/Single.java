/*
 * One-value tuple: holds a, with End.getInstance() as the tail that closes the chain.
 */
package com.cyvavo.tuple;

public class Single<T1> extends Tuple<T1, End>
{
    public Single(T1 a)
    {
        super(a, End.getInstance());
    }
}
