/*
 * Describes a tab indicator node for Compose's modifier system. Compose calls create once to build
 * the node. It calls update to push new constructor values into that same node whenever the
 * element differs from the previous one. equals and hashCode decide that difference, so every
 * field passed to the node must appear in them.
 */
package app.ui.components

import androidx.compose.material3.TabPosition
import androidx.compose.runtime.State
import androidx.compose.ui.node.ModifierNodeElement

class TabIndicatorModifier(
    private val tabPositionsState: State<List<TabPosition>>,
    private val selectedTabIndex: Int,
    private val followContentSize: Boolean
) : ModifierNodeElement<TabIndicatorModifier2>() {

    override fun create(): TabIndicatorModifier2 = TabIndicatorModifier2(
        tabPositionsState, selectedTabIndex, followContentSize
    )

    /**
     * All three setters run on every update, so the node always holds exactly the values of the
     * latest element.
     */
    override fun update(node: TabIndicatorModifier2) {
        node.setTabPositions(tabPositionsState)
        node.setSelectedIndex(selectedTabIndex)
        node.setUseContentWidth(followContentSize)
    }

    /**
     * A field left out of this comparison would make Compose skip update when only that field
     * changes, so the node would keep a stale value.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TabIndicatorModifier) return false

        if (tabPositionsState != other.tabPositionsState) return false
        if (selectedTabIndex != other.selectedTabIndex) return false
        if (followContentSize != other.followContentSize) return false

        return true
    }

    override fun hashCode(): Int {
        // The same three fields are combined with the usual multiplier of 31, so equal elements
        // produce equal hashes.
        var result = tabPositionsState.hashCode()
        result = 31 * result + selectedTabIndex.hashCode()
        result = 31 * result + followContentSize.hashCode()
        return result
    }

    override fun toString(): String {
        return "TabIndicatorModifier(tabPositionsState=$tabPositionsState, selectedTabIndex=$selectedTabIndex, followContentSize=$followContentSize)"
    }
}
