/*
 * Converts a value of one type into the matching value of another, for example an SDK model into
 * the core's type.
 */
package io.anyline2;

public interface Mapper<From, To> {
    To map(From value);
}
