// Stand-in: Orbit's old `syntax.simple` package, which the served Orbit 11 no longer holds; it hands on
// to Orbit 11's own Syntax.
package org.orbitmvi.orbit.syntax.simple

import org.orbitmvi.orbit.syntax.IntentContext
import org.orbitmvi.orbit.syntax.Syntax

typealias SimpleSyntax<S, SE> = Syntax<S, SE>

suspend fun <S : Any, SE : Any> SimpleSyntax<S, SE>.reduce(reducer: IntentContext<S>.() -> S) =
    this.reduce(reducer)
