/*
 * Exercises ZenEngine end to end against the native library. Decisions are built as JSON graphs by
 * small string helpers, then either loaded through in-memory loaders or created from bytes. They
 * are evaluated against one fixed order context, whose price 30 and quantity 4 give a total of
 * 120. Each test closes engines and decisions with use or close. The AfterTest check requires that
 * no foreign future is still registered, so a callback left running fails the test that started
 * it. One test changes a config override and restores it in a finally block.
 */
package io.evtera.zen

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue

class EngineTest {
    private val noOptions = ZenEvaluateOptions(null, null)
    /**
     * Shared context for every evaluation: 30 * 4 gives the total of 120 that the assertions
     * expect.
     */
    private val context = """{"order":{"price":30,"qty":4}}""".toByteArray()

    /**
     * Builds a node whose name equals its id; the id must come first, because chain reads it back
     * from the text.
     */
    private fun node(id: String, type: String, content: String = "{}") =
        """{"id":"$id","name":"$id","type":"$type","content":$content}"""

    /**
     * Builds expression-node content from key and expression pairs, for example total to
     * order.price * order.qty.
     */
    private fun expressions(vararg pairs: Pair<String, String>) =
        """{"expressions":[${pairs.joinToString(",") { """{"key":"${it.first}","value":"${it.second}"}""" }}]}"""

    /**
     * Edges get the ids e0, e1 and so on, in the order given; nodes are written exactly as passed,
     * so valid and broken graphs can both be produced.
     */
    private fun graph(nodes: List<String>, vararg edges: Pair<String, String>) =
        """{"nodes":[${nodes.joinToString(",")}],"edges":[${
            edges.mapIndexed { i, (s, t) -> """{"id":"e$i","sourceId":"$s","targetId":"$t"}""" }.joinToString(",")
        }]}"""

    /**
     * Places the given nodes between an input node "in" and an output node "out" and links them in
     * a line; for a single node calc the edges are in to calc and calc to out.
     */
    private fun chain(vararg middle: String): String {
        // Takes each id from the text after the first "id":" in the node's JSON, which node()
        // makes the node's own id.
        val ids = listOf("in") + middle.map { it.substringAfter("\"id\":\"").substringBefore('"') } + "out"
        val nodes = listOf(node("in", "inputNode")) + middle + node("out", "outputNode")
        return graph(nodes, *ids.zipWithNext().toTypedArray())
    }

    /**
     * A one-step decision that computes total = price * qty, giving {"total":120} for the shared
     * context.
     */
    private val order = chain(node("calc", "expressionNode", expressions("total" to "order.price * order.qty")))

    /**
     * Returns the stored JSON as bytes, or null for an unknown key, which the engine reports as
     * LoaderKeyNotFound.
     */
    private fun loader(decisions: Map<String, String>) = object : ZenDecisionLoaderCallback {
        override suspend fun load(key: String) = decisions[key]?.toByteArray()
    }

    /**
     * Throws the given error from every load, so the tests can see how each kind of throwable
     * reaches the caller.
     */
    private fun failingLoader(error: Throwable) = object : ZenDecisionLoaderCallback {
        override suspend fun load(key: String): JsonBuffer? = throw error
    }

    /**
     * Runs after each test; a nonzero count means a callback future was still registered.
     */
    @AfterTest
    fun noForeignFutureIsLeft() = assertEquals(0, uniffiForeignFutureHandleCount())

    @Test
    fun evaluatesADecisionLoadedByKey() = runBlocking<Unit> {
        ZenEngine(loader(mapOf("order.json" to order)), null).use { engine ->
            val response = engine.evaluate("order.json", context, noOptions)
            assertEquals("""{"total":120}""", String(response.result))
            assertTrue(response.performance.endsWith("ms"))
            // The trace stays null because noOptions leaves tracing unset.
            assertNull(response.trace)
        }
    }

    @Test
    fun createsAndLoadsDecisions() = runBlocking<Unit> {
        ZenEngine(loader(mapOf("order.json" to order)), null).use { engine ->
            engine.createDecision(order.toByteArray()).use {
                assertEquals("""{"total":120}""", String(it.evaluate(context, noOptions).result))
            }
            engine.getDecision("order.json").use {
                assertEquals("""{"total":120}""", String(it.evaluate(context, noOptions).result))
            }
            // Creation parses the JSON at once, so malformed bytes fail here rather than at
            // evaluation.
            assertFailsWith<ZenException.JsonDeserializationFailed> { engine.createDecision("not json".toByteArray()) }
        }
    }

    @Test
    fun validatesTheGraph() = runBlocking<Unit> {
        ZenEngine(null, null).use { engine ->
            engine.createDecision(order.toByteArray()).use { it.validate() }
            // An edge that points to a node that does not exist.
            val unknown = graph(listOf(node("in", "inputNode")), "in" to "nowhere")
            // The edges from a to b and from b to a form a cycle.
            val cycle = graph(listOf(node("in", "inputNode"), node("a", "outputNode"), node("b", "outputNode")),
                "in" to "a", "a" to "b", "b" to "a")
            // Two input nodes and no edges.
            val twoInputs = graph(listOf(node("in", "inputNode"), node("in2", "inputNode")))
            // createDecision accepts each bad graph, but validate and evaluate must both fail.
            for (bad in listOf(unknown, cycle, twoInputs)) {
                val decision = engine.createDecision(bad.toByteArray())
                assertFailsWith<ZenException.ValidationException> { decision.validate() }
                assertFailsWith<ZenException.ValidationException> { decision.evaluate(context, noOptions) }
                decision.close()
            }
            // An unknown node type passes creation; evaluation must then fail with a message that
            // names the type.
            val unknownType = engine.createDecision(chain(node("x", "tableNode")).toByteArray())
            val error = assertFailsWith<ZenException.EvaluationException> { unknownType.evaluate(context, noOptions) }
            assertTrue("tableNode" in error.v1)
            unknownType.close()
        }
    }

    @Test
    fun handsCustomNodesToTheCallback() = runBlocking<Unit> {
        var received: ZenEngineHandlerRequest? = null
        val handler = object : ZenCustomNodeCallback {
            override suspend fun handle(request: ZenEngineHandlerRequest): ZenEngineHandlerResponse {
                received = request
                // Echoes the node's input under seen and returns [1] as trace data, so both parts
                // of the response can be checked.
                return ZenEngineHandlerResponse("""{"seen":${String(request.input)}}""".toByteArray(), "[1]".toByteArray())
            }
        }
        // calc runs first, so the custom node c receives {"total":120} as input, and the expected
        // result is {"seen":{"total":120}}.
        val custom = chain(node("calc", "expressionNode", expressions("total" to "order.price * order.qty")),
            node("c", "customNode", """{"kind":"discount","config":{"rate":0.1}}"""))
        ZenEngine(null, handler).use { engine ->
            val response = engine.createDecision(custom.toByteArray()).evaluate(context, ZenEvaluateOptions(null, true))
            assertEquals("""{"seen":{"total":120}}""", String(response.result))
            val node = received!!.node
            // The node's kind and config come from its content JSON, while its id and name come
            // from node().
            assertEquals(listOf("c", "c", "discount", """{"rate":0.1}"""),
                listOf(node.id(), node.name(), node.kind(), String(node.config())))
            // The trace data returned by the callback appears on the trace entry of node c.
            assertEquals("[1]", String(response.trace!!["c"]!!.traceData!!))
        }
        val failing = object : ZenCustomNodeCallback {
            override suspend fun handle(request: ZenEngineHandlerRequest): ZenEngineHandlerResponse = error("no rate")
        }
        val unfinished = object : ZenCustomNodeCallback {
            override suspend fun handle(request: ZenEngineHandlerRequest): ZenEngineHandlerResponse = TODO("rate")
        }
        for (engine in listOf(ZenEngine(null, failing), ZenEngine(null, unfinished), ZenEngine(null, null))) {
            assertFailsWith<ZenException.EvaluationException> {
                withTimeout(5000) { engine.createDecision(custom.toByteArray()).evaluate(context, noOptions) }
            }
            engine.close()
        }
    }

    @Test
    fun loadsChildDecisionsThroughTheLoader() = runBlocking<Unit> {
        // parent runs order.json as a child decision, so it yields the same total of 120.
        val parent = chain(node("child", "decisionNode", """{"key":"order.json"}"""))
        // self.json loads itself again at every level, so only the depth limit ends it; with
        // maxDepth 2 the error must name that limit.
        val self = chain(node("again", "decisionNode", """{"key":"self.json"}"""))
        val decisions = mapOf("parent.json" to parent, "order.json" to order, "self.json" to self)
        ZenEngine(loader(decisions), null).use { engine ->
            assertEquals("""{"total":120}""", String(engine.evaluate("parent.json", context, noOptions).result))
            val tooDeep = assertFailsWith<ZenException.EvaluationException> {
                engine.evaluate("self.json", context, ZenEvaluateOptions(2u, null))
            }
            assertTrue("maxDepth 2" in tooDeep.v1)
            val missing = assertFailsWith<ZenException.LoaderKeyNotFound> { engine.getDecision("missing.json") }
            assertEquals("missing.json", missing.key)
        }
        // A ZenException thrown by the loader reaches the caller as the same variant with the same
        // field.
        ZenEngine(failingLoader(ZenException.ValidationException("bad")), null).use { engine ->
            val error = assertFailsWith<ZenException.ValidationException> { engine.evaluate("a", context, noOptions) }
            assertEquals("bad", error.v1)
        }
        // Any other throwable, including NotImplementedError, becomes LoaderInternalException
        // carrying the key and the thrown message.
        for (failure in listOf(IllegalStateException("disk"), NotImplementedError("disk"))) {
            ZenEngine(failingLoader(failure), null).use { engine ->
                val error = assertFailsWith<ZenException.LoaderInternalException> { withTimeout(5000) { engine.getDecision("a") } }
                assertEquals("a", error.key)
                assertTrue("disk" in error.details)
            }
        }
        // Without a loader, every key is reported as not found.
        ZenEngine(null, null).use { engine ->
            assertFailsWith<ZenException.LoaderKeyNotFound> { engine.getDecision("a") }
        }
    }

    @Test
    fun tracesEveryNodeInOrder() = runBlocking<Unit> {
        ZenEngine(null, null).use { engine ->
            val trace = engine.createDecision(order.toByteArray()).evaluate(context, ZenEvaluateOptions(null, true)).trace!!
            // Sorting by order gives the execution path in, calc, out, numbered 0, 1 and 2.
            assertEquals(listOf("in", "calc", "out"), trace.values.sortedBy { it.order }.map { it.id })
            assertEquals(listOf(0u, 1u, 2u), trace.values.map { it.order }.sorted())
            // The expression node receives the context exactly as given.
            assertEquals(String(context), String(trace["calc"]!!.input))
            assertEquals("""{"total":120}""", String(trace["calc"]!!.output))
        }
    }

    @Test
    fun exposesEarlierNodesWhenNodesAreInContext() = runBlocking<Unit> {
        val decision = chain(node("calc", "expressionNode", expressions("total" to "order.price * order.qty")),
            node("next", "expressionNode", expressions("more" to "\$nodes.calc.total + 1")))
        ZenEngine(null, null).use { engine ->
            overrideConfig(ZenConfig(true))
            // The reset sits in finally, so a failed assertion cannot leave the override in place
            // for later tests.
            try {
                assertEquals("""{"more":121}""", String(engine.createDecision(decision.toByteArray()).evaluate(context, noOptions).result))
            } finally {
                overrideConfig(ZenConfig(false))
            }
            // With the override off, the same decision must fail to evaluate.
            assertFailsWith<ZenException.EvaluationException> {
                engine.createDecision(decision.toByteArray()).evaluate(context, noOptions)
            }
        }
    }

    @Test
    fun closingFreesTheEngineAndItsCallbacks() = runBlocking<Unit> {
        val engine = ZenEngine(loader(mapOf("order.json" to order)), null)
        // The decision is fetched before the engine is closed, so it still needs the loader.
        val decision = engine.getDecision("order.json")
        engine.close()
        // Closing the engine keeps the loader's handle, because the open decision still holds it.
        assertEquals(1, FfiConverterTypeZenDecisionLoaderCallback.handleMap.size)
        decision.use { assertEquals("""{"total":120}""", String(it.evaluate(context, noOptions).result)) }
        // The handle is released only once the decision is closed as well.
        assertEquals(0, FfiConverterTypeZenDecisionLoaderCallback.handleMap.size)
        // close brought the engine's call counter to zero, so callWithPointer throws
        // IllegalStateException.
        assertFailsWith<IllegalStateException> { engine.createDecision(order.toByteArray()) }
    }
}
