package com.valralia.platform.date

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())

/**
 * Epoch milliseconds as a local date and time; null when there is no time.
 */
fun Long?.toDateTimeUI(): String? = this?.let { formatter.format(Instant.ofEpochMilli(it)) }
