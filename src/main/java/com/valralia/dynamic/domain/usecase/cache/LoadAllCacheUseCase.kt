package com.valralia.dynamic.domain.usecase.cache

import com.russhwolf.settings.Settings
import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import com.valralia.dynamic.domain.usecase.backend
import com.valralia.dynamic.models.domain.cache.CacheKeyEnum
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches each key from the backend and keeps it in the local cache, under CACHE_ and the key;
 * stops at the first key that fails.
 */
class LoadAllCacheUseCase(private val settings: Settings) {
    data class Params(val isPeriodicEnabled: Boolean, val cacheKeyEnumList: List<CacheKeyEnum>)

    suspend operator fun invoke(scope: CoroutineScope, params: Params): Either<Failure, Unit> {
        params.cacheKeyEnumList.forEach { key ->
            when (val answer = scope.backend("/cache/${key.name}")) {
                is Either.Left -> return answer
                is Either.Right -> settings.putString("CACHE_${key.name}", answer.value)
            }
        }
        return Either.Right(Unit)
    }
}
