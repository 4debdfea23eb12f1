/*
 * Pairs a string key with a string value.
 */
package com.valralia.dynamic.models.domain.base

data class KeyValueUI(val key: String, val value: String)
