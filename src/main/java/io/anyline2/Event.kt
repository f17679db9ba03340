/*
 * One listener slot of the SDK: whoever sets it receives each value the SDK emits.
 */
package io.anyline2

fun interface Event<T> {
    fun eventReceived(value: T)
}
