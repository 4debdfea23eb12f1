package com.valralia.dynamic.models.domain.cache

/**
 * What the backend serves for the local cache: data, metadata and ISBT.
 */
enum class CacheKeyEnum { DATA, METADATA, ISBT }
