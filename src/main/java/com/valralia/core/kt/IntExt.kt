/*
 * A null Int reads as 0; any other value passes through.
 */
package com.valralia.core.kt

fun Int?.orEmpty(): Int = this ?: 0
