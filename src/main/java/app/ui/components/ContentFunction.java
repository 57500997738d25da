/*
 * Adapts six captured values into a one-argument Kotlin function: the constructor stores them, and
 * each invoke forwards them, plus its cast argument, to ContentFunctions.invokeContent and returns
 * whatever that call returns.
 */
package app.ui.components;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import r1.f2_2;
import r1.t5_2;

public final class ContentFunction implements Function1 {
    public final f3.a2_2 scope;
    public final Function2 content;
    public final Function3 layoutPolicy;
    public final t5_2 theme;
    public final long delayMillis;
    public final f2_2 config;

    public ContentFunction(f3.a2_2 scope, Function2 content, Function3 layoutPolicy, t5_2 theme, long delayMillis, f2_2 config) {
        this.scope = scope;
        this.content = content;
        this.layoutPolicy = layoutPolicy;
        this.theme = theme;
        this.delayMillis = delayMillis;
        this.config = config;
    }

    @Override
    public final Object invoke(Object p1) {
        // The argument must be an f3.j1_2.a_2; any other type fails here with a
        // ClassCastException, while null passes the cast.
        return ContentFunctions.invokeContent(this.scope, this.content, this.layoutPolicy, this.theme, this.delayMillis, this.config, (f3.j1_2.a_2) p1);
    }
}
