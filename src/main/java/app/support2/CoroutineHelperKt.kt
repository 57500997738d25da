package app.support2

import app.support.CoroutineRunner

/**
 * block runs on the TraceScope built inside update, and that scope is what the update lambda
 * returns.
 */
suspend fun CoroutineRunner.runInScope(block: suspend (TraceScope) -> Unit) =
    update { it.toTraceScope().also { scope -> block(scope) } }
