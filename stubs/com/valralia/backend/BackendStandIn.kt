// Stand-in for the backend: a small HTTP server on this machine, at the port of valralia.backend.
// POST /tasks takes a task and answers the CompletedTaskUI made from it, keeping what it got;
// GET /cache/KEY answers the file KEY of the folder given on the command line, or 404.
package com.valralia.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.valralia.dynamic.domain.usecase.backendUrl
import com.valralia.dynamic.domain.usecase.task.AddTaskUseCase
import com.valralia.dynamic.models.domain.task.CompletedTaskUI
import kotlinx.serialization.json.Json
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The tasks taken so far.
 */
val received = CopyOnWriteArrayList<AddTaskUseCase.Params>()

fun startBackend(cacheFolder: File): HttpServer {
    val address = InetSocketAddress(InetAddress.getLoopbackAddress(), URI(backendUrl).port)
    val server = HttpServer.create(address, 0)
    server.createContext("/tasks") { exchange ->
        val task = Json.decodeFromString<AddTaskUseCase.Params>(exchange.requestBody.readBytes().decodeToString())
        received += task
        println("Task taken: $task")
        val completed = CompletedTaskUI(UUID.randomUUID().toString(), task.name, task.taskTypeGuid, System.currentTimeMillis())
        exchange.answer(200, Json.encodeToString(completed))
    }
    server.createContext("/cache/") { exchange ->
        val file = File(cacheFolder, exchange.requestURI.path.removePrefix("/cache/"))
        if (file.isFile) exchange.answer(200, file.readText()) else exchange.answer(404, "")
    }
    server.start()
    return server
}

private fun HttpExchange.answer(code: Int, body: String) {
    val bytes = body.encodeToByteArray()
    sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    responseBody.use { it.write(bytes) }
}

fun main(args: Array<String>) {
    startBackend(File(args.getOrElse(0) { "." }))
    println("Backend stand-in on $backendUrl")
}
