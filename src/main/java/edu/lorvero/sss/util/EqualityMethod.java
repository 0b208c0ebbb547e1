package edu.lorvero.sss.util;

/**
 * How one object is matched against another when a collection is searched:
 * by identity or by {@link Object#equals(Object)}.
 */
public enum EqualityMethod
{
	/** The same object: compared with {@code ==}. */
	REFERENCE,

	/** An equal object: compared with {@code equals}. */
	EQUALS;
}
