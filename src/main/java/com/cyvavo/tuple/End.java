package com.cyvavo.tuple;

/**
 * The terminator of every {@link Tuple} list; there is only one.
 */
public final class End
{
    private static final End INSTANCE = new End();

    private End()
    {
    }

    public static End getInstance()
    {
        return INSTANCE;
    }

    @Override
    public String toString()
    {
        return "End";
    }
}
