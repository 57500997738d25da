/*
 * Holds two composable lambdas that are created once, so every caller reuses the same instances;
 * each lambda calls an empty private composable and emits nothing.
 */
package app.components

import androidx.compose.runtime.Composable
import app.ui.components.ModifierFactory

/** Lambda 单例，避免 CustomPrimaryScrollableTabRow 内每次新建匿名类 */
internal object TabIndicatorSingletons {
    val scopedTabIndicatorLambda: @Composable ModifierFactory.() -> Unit =
        { scrollableTabRowContent() }

    val tabIndicatorLambda: @Composable () -> Unit = { tabIndicatorContent() }

    @Composable
    private fun ModifierFactory.scrollableTabRowContent() {}

    @Composable
    private fun tabIndicatorContent() {}
}
