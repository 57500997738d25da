/*
 * Placeholder composables for a screen's empty, error and loading states, each centred in a column
 * or box and coloured from LocalAppColors. Callers pick one by state and pass their own modifier,
 * which each page applies before its own layout modifiers.
 */
package app.ui.components

import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.image2.clickable
import app.res.Icons
import app.res.Strings
import ui.theme.LocalAppColors
import ui.theme.ThemeTypography

/**
 * 默认空内容页
 *
 * @param modifier 修饰符
 * @param emptyTextResId 空内容提示文本资源id
 */
@Composable
fun defaultEmptyPage(modifier: Modifier = Modifier, @StringRes emptyTextResId: Int = Strings.defaultEmptyText) {
    // The column only centres its children within whatever size the caller's modifier gives it,
    // since this page adds no size or padding of its own.
    Column(modifier, Arrangement.Center, Alignment.CenterHorizontally) {
        // The image is decorative: its null content description keeps it out of accessibility, and
        // it is always a 60dp square whatever the drawable's size.
        Image(painterResource(Icons.EMPTY), null, Modifier.size(60.dp))
        Text(
            stringResource(emptyTextResId),
            color = LocalAppColors.current.textTertiary,
            textAlign = TextAlign.Center,
            style = ThemeTypography.bodyStyle
        )
    }
}

/**
 * 默认出错页: a null errorText shows the default text, a null topSpace leaves 80dp, and a null
 * onRetry makes the page not clickable.
 *
 * @param errorText 错误内容文本
 * @param topSpace  距离顶部的空间
 * @param onRetry   出错点击事件
 */
@Composable
fun defaultErrorPage(
    modifier: Modifier = Modifier,
    errorText: String? = null,
    topSpace: Dp? = null,
    onRetry: (() -> Unit)? = null
) {
    // fillMaxWidth and clickable come before the top padding in the chain, so the tap area also
    // covers the padded space above the image and text.
    Column(
        modifier.fillMaxWidth().clickable(onRetry != null) { onRetry?.invoke() }.padding(top = topSpace ?: 80.dp),
        Arrangement.Center,
        Alignment.CenterHorizontally
    ) {
        // FillWidth together with fillMaxWidth scales the error art to the column width less 16dp
        // on each side and keeps its aspect ratio, so its height follows the screen width.
        Image(
            painterResource(Icons.ERROR), null,
            Modifier.padding(horizontal = 16.dp).fillMaxWidth(),
            contentScale = ContentScale.FillWidth
        )
        // A caller's errorText wins, and the default string resource is read only when it is null.
        // FontWeight(500) is the medium weight.
        Text(
            errorText ?: stringResource(Strings.defaultErrorText),
            Modifier.padding(top = 24.dp),
            color = LocalAppColors.current.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight(500),
            textAlign = TextAlign.Center
        )
    }
}

/**
 * 默认加载页
 *
 * @param topSpace 距离顶部的空间
 */
@Composable
fun defaultLoadingPage(modifier: Modifier = Modifier, topSpace: Dp? = null) {
    // The box fills the width but wraps its height, so the spinner sits horizontally centred just
    // below the top padding.
    Box(modifier.fillMaxWidth().padding(top = topSpace ?: 80.dp), Alignment.Center) {
        // A 22dp spinner with a 3dp stroke in the primary text colour. No progress value is
        // passed, so it spins indefinitely.
        CircularProgressIndicator(Modifier.size(22.dp), LocalAppColors.current.textPrimary, 3.dp)
    }
}
