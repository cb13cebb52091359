/*
 * Evaluates one decision from the command line. FolderLoader serves decision bytes from files
 * under a folder, and TaxNode computes a subtotal and tax by evaluating expressions. main hands
 * both to a ZenEngine, evaluates the given key against the JSON context, then prints the result,
 * the performance and any trace entries sorted by their order.
 */
package io.evtera.zen.example

import io.evtera.zen.JsonBuffer
import io.evtera.zen.ZenCustomNodeCallback
import io.evtera.zen.ZenDecisionLoaderCallback
import io.evtera.zen.ZenEngine
import io.evtera.zen.ZenEngineHandlerRequest
import io.evtera.zen.ZenEngineHandlerResponse
import io.evtera.zen.ZenEvaluateOptions
import io.evtera.zen.evaluateExpressionSync
import kotlinx.coroutines.runBlocking
import java.io.File
import kotlin.system.exitProcess

// Reads each decision from a file of the folder, named by its key.
class FolderLoader(private val folder: File) : ZenDecisionLoaderCallback {
    /**
     * Null when the path names no regular file, such as a missing file or a directory; otherwise
     * the file's raw bytes, unparsed.
     */
    override suspend fun load(key: String): JsonBuffer? = File(folder, key).takeIf { it.isFile }?.readBytes()
}

// The "tax" custom node: adds tax, at the rate of the node's config, to the input's subtotal.
class TaxNode : ZenCustomNodeCallback {
    override suspend fun handle(request: ZenEngineHandlerRequest): ZenEngineHandlerResponse {
        val rate = String(evaluateExpressionSync("rate", request.node.config()))
        val subtotal = String(evaluateExpressionSync("subtotal", request.input))
        // The rate's JSON text is spliced into the expression, so a rate of 0.2 gives "subtotal *
        // 0.2", which with a subtotal of 50 computes 50 * 0.2.
        val tax = String(evaluateExpressionSync("subtotal * $rate", request.input))
        return ZenEngineHandlerResponse("""{"subtotal":$subtotal,"tax":$tax}""".toByteArray(), null)
    }
}

fun main(args: Array<String>) = runBlocking {
    if (args.size != 3) {
        System.err.println("usage: Example <decision folder> <decision key> <JSON context>")
        exitProcess(2)
    }
    val (folder, key, context) = args
    ZenEngine(FolderLoader(File(folder)), TaxNode()).use { engine ->
        val response = engine.evaluate(key, context.toByteArray(), ZenEvaluateOptions(null, true))
        println("result: ${String(response.result)}")
        println("performance: ${response.performance}")
        // orEmpty turns an absent trace into an empty map, so nothing is printed.
        response.trace.orEmpty().values.sortedBy { it.order }.forEach {
            println("trace ${it.order} ${it.name}: ${String(it.input)} -> ${String(it.output)}")
        }
    }
}
