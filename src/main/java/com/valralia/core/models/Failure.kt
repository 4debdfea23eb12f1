package com.valralia.core.models

/**
 * Why an operation failed, e.g. a refused or unanswered request.
 */
data class Failure(val message: String)
