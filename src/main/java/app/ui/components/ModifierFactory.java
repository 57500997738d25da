/*
 * Returns a Modifier derived from a base Modifier, an int and a flag.
 */
package app.ui.components;

import androidx.compose.ui.Modifier;

public interface ModifierFactory {
    Modifier applyModifier(Modifier modifier, int conditionId, boolean isEnabled);
}
