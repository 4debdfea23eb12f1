package com.valralia.dynamic.domain.usecase

import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/**
 * The backend's base URL: the system property valralia.backend, on this machine by default.
 */
val backendUrl: String get() = System.getProperty("valralia.backend", "http://localhost:8090")

private val http = HttpClient.newHttpClient()

/**
 * GETs the path from the backend, or POSTs the JSON body to it; a refused request or an answer
 * other than 200 is a Failure.
 */
internal suspend fun CoroutineScope.backend(path: String, body: String? = null): Either<Failure, String> =
    async(Dispatchers.IO) {
        try {
            val request = HttpRequest.newBuilder(URI("$backendUrl$path"))
            body?.let { request.POST(HttpRequest.BodyPublishers.ofString(it)).header("Content-Type", "application/json") }
            val response = http.send(request.build(), HttpResponse.BodyHandlers.ofString())
            if (response.statusCode() == 200) Either.Right(response.body())
            else Either.Left(Failure("$path: HTTP ${response.statusCode()}"))
        } catch (ex: IOException) {
            Either.Left(Failure("$path: $ex"))
        }
    }.await()
