package app.components

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable

// Transition spec for animated floats: a spring with default parameters
internal val DefaultFloatSpecProvider: @Composable Transition.Segment<Boolean>.() -> FiniteAnimationSpec<Float> = {
    spring()
}
