/*
 * Asks the cache-loading use case to reload only the given cache keys with periodic loading
 * switched on, and hands back its failure-or-Unit result unchanged.
 */
package com.valralia.dynamic.tasks

import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import com.valralia.dynamic.domain.usecase.cache.LoadAllCacheUseCase
import com.valralia.dynamic.models.domain.cache.CacheKeyEnum
import kotlinx.coroutines.CoroutineScope

/**
 * Reloads cache data for requested keys.
 */
internal suspend fun TaskQueueViewModel.reloadCacheData(
    scope: CoroutineScope,
    cacheKeyEnum: List<CacheKeyEnum>
): Either<Failure, Unit> {
    return loadAllCacheUseCase(
        scope,
        LoadAllCacheUseCase.Params(
            isPeriodicEnabled = true,
            cacheKeyEnumList = cacheKeyEnum
        )
    )
}
