/*
 * Supplies the content for the guide pager. The pager lambda maps page indices 0 to 3 to a
 * VideoItem, and each VideoItem pairs a video type with a block of title text. The text blocks are
 * object fields, so the same lambda instances are passed on every recomposition.
 */
package app.home.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import guide.GuideIds
import guide.GuideVideoType
import strings.CommonStrings

internal object GuidePageComposables {

    /**
     * Used as the page builder for the pager, where the Int is the page index.
     */
    val pagerContent: @Composable PagerScope.(Int) -> Unit =
        { page -> buildPagerContent(page) }

    /**
     * These lambdas take a ColumnScope receiver, so they can only be invoked from inside a column,
     * such as one that VideoItem provides.
     */
    val page0Content: @Composable ColumnScope.() -> Unit = { buildPage0Content() }
    val page1Content: @Composable ColumnScope.() -> Unit = { buildPage1Content() }
    val page2Content: @Composable ColumnScope.() -> Unit = { buildPage2Content() }
    val page3Content: @Composable ColumnScope.() -> Unit = { buildPage3Content() }

    @Composable
    private fun PagerScope.buildPagerContent(page: Int) {
        // Indices outside 0 to 3 match no branch and render nothing. A pager with more than four
        // pages would show the fifth page and every later one blank.
        when (page) {
            0 -> VideoItem(GuideVideoType.SMOOTHER, page0Content)
            1 -> VideoItem(GuideVideoType.SHARPER, page1Content)
            2 -> VideoItem(GuideVideoType.BETTER, page2Content)
            3 -> VideoItem(GuideVideoType.MORE, page3Content)
        }
    }

    @Composable
    private fun ColumnScope.buildPage0Content() {
        // All four titles share one style: 28sp, SemiBold and white. Their line height equals the
        // font size, so wrapped titles stay tightly packed.
        Text(
            text = stringResource(CommonStrings.guide_page0_title),
            fontSize = 28.sp,
            lineHeight = 28.sp,
            fontWeight = FontWeight.SemiBold,
            color = Color.White,
        )
        // Only the first page has a subtitle. It is centred and placed 6dp below the title.
        Text(
            text = stringResource(CommonStrings.guide_page0_subtitle),
            fontSize = 14.sp,
            color = Color.White,
            lineHeight = 16.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 6.dp)
        )
    }

    @Composable
    private fun ColumnScope.buildPage1Content() {
        Text(
            text = stringResource(CommonStrings.guide_page1_title),
            fontSize = 28.sp,
            lineHeight = 28.sp,
            fontWeight = FontWeight.SemiBold,
            color = Color.White,
        )
    }

    @Composable
    private fun ColumnScope.buildPage2Content() {
        // The titles for pages 2 and 3 come from GuideIds, while those for pages 0 and 1 come from
        // CommonStrings.
        Text(
            text = stringResource(GuideIds.guide_page2_title),
            fontSize = 28.sp,
            lineHeight = 28.sp,
            fontWeight = FontWeight.SemiBold,
            color = Color.White,
        )
    }

    @Composable
    private fun ColumnScope.buildPage3Content() {
        Text(
            text = stringResource(GuideIds.guide_page3_title),
            fontSize = 28.sp,
            lineHeight = 28.sp,
            fontWeight = FontWeight.SemiBold,
            color = Color.White,
        )
    }
}
