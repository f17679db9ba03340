/*
 * Stand-in for the native core's string map (io.anyline2.core.UnorderedMapStringString, a native
 * library nobody serves), in which the core passes request headers: a mutable String-to-String
 * map.
 */
package io.anyline2.core

open class UnorderedMapStringString : HashMap<String, String>()
