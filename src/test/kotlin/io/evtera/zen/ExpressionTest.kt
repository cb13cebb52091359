/*
 * Checks the standalone expression functions in both their suspend and Sync forms: evaluating an
 * expression against an optional JSON context, testing a unary expression against the context's $
 * value, and rendering templates. Results come back as JSON bytes, so string results keep their
 * quotes. Failures arrive as the matching ZenException variant.
 */
package io.evtera.zen

import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class ExpressionTest {
    private fun bytes(json: String) = json.toByteArray()

    @Test
    fun evaluatesExpressionsAgainstTheContext() = runBlocking<Unit> {
        assertEquals("3", String(evaluateExpression("a + b", bytes("""{"a":1,"b":2}"""))))
        assertEquals("\"Hi Ann\"", String(evaluateExpressionSync("'Hi ' + name", bytes("""{"name":"Ann"}"""))))
        val rule = "price * qty > 100 and not vip"
        // 30 * 4 = 120 is more than 100, so vip alone decides the result.
        assertEquals("true", String(evaluateExpression(rule, bytes("""{"price":30,"qty":4,"vip":false}"""))))
        assertEquals("false", String(evaluateExpression(rule, bytes("""{"price":30,"qty":4,"vip":true}"""))))
        // With a null context, any name is missing and compares equal to null.
        assertEquals("true", String(evaluateExpression("missing == null and [1, 2] != []", null)))
        // -(1 - 6) is 5, and 5 / 2 gives 2.5, so division does not truncate.
        assertEquals("2.5", String(evaluateExpressionSync("-(1 - 6) / 2", null)))
        // A numeric-looking segment such as 2024 is read as an object key.
        assertEquals("0.2", String(evaluateExpressionSync("rates.2024.vat", bytes("""{"rates":{"2024":{"vat":0.2}}}"""))))
    }

    @Test
    fun reportsExpressionErrors() = runBlocking<Unit> {
        // Syntax errors carry a non-empty description.
        val syntax = assertFailsWith<ZenException.EvaluationException> { evaluateExpression("a +", null) }
        assertTrue(syntax.v1.isNotEmpty())
        assertFailsWith<ZenException.EvaluationException> { evaluateExpressionSync("'a' * 2", null) }
        assertFailsWith<ZenException.EvaluationException> { evaluateExpressionSync("1 and true", null) }
        assertFailsWith<ZenException.JsonDeserializationFailed> { evaluateExpression("a", bytes("not json")) }
        assertFailsWith<ZenException.JsonDeserializationFailed> { evaluateExpressionSync("a", bytes("not json")) }
    }

    @Test
    fun testsTheDollarValueAgainstEachPart() = runBlocking<Unit> {
        // A bare comparison such as > 5 is applied to $: 10 passes and 3 does not.
        assertTrue(evaluateUnaryExpression("> 5", bytes("""{"$":10}""")))
        assertFalse(evaluateUnaryExpressionSync("> 5", bytes("""{"$":3}""")))
        // A comma list matches when $ equals any of its entries.
        assertTrue(evaluateUnaryExpression("'gold', 'silver'", bytes("""{"$":"silver"}""")))
        assertFalse(evaluateUnaryExpressionSync("'gold', 'silver'", bytes("""{"$":"bronze"}""")))
        // $ can also be written out in full; 5 lies outside the range 1 to 3.
        assertFalse(evaluateUnaryExpression("$ >= 1 and $ <= 3", bytes("""{"$":5}""")))
    }

    @Test
    fun rendersTemplates() = runBlocking<Unit> {
        val context = bytes("""{"name":"Ann","a":4}""")
        // Each {{ }} part is evaluated and joined into one string: a = 4 gives total 8.
        assertEquals("\"Hi Ann, total 8\"", String(renderTemplate("Hi {{ name }}, total {{ a * 2 }}", context)))
        // A template made of a single array expression still comes back as a JSON string, not as
        // an array.
        assertEquals("\"[1,2]\"", String(renderTemplateSync("{{ [1, 2] }}", context)))
        // The error keeps the whole template and a non-empty description.
        val error = assertFailsWith<ZenException.TemplateEngineException> { renderTemplate("Hi {{ name", context) }
        assertEquals("Hi {{ name", error.template)
        assertTrue(error.details.isNotEmpty())
        assertFailsWith<ZenException.TemplateEngineException> { renderTemplateSync("{{", context) }
    }
}
