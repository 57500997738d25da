/*
 * Shows a rating card in Compose where the user picks one to five stars, then hands the choice to
 * ReviewViewModel and acts on the events it emits. Star taps write into a remembered
 * MutableIntState, which both the star row and the submit button read, so the button stays
 * disabled until a star is chosen. A LaunchedEffect collects ratingFlow: a Rated event closes the
 * dialog and either starts the Play in-app review or routes to feedback, while Dismissed just
 * continues. Every path shown ends in triggerInitTasks, whether after the review request, the
 * review flow, the feedback route or the close button.
 */
package app.home.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.analytics.AnalyticsTracker
import app.res.ids.DrawableIds
import app.res.ids.StringIds
import app.ui.components.primaryGradientButton
import app.image2.clickable as clickableItem
import timber.log.Timber
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import ui.theme.AppTextStyles

@Composable
fun ReviewDialog(
    onBack: () -> Unit,
    onFeedBack: () -> Unit,
    viewModel: ReviewViewModel = hiltViewModel()
) {
    // Zero means nothing is picked yet; remember keeps the pick across recompositions but not
    // across configuration changes, since this is remember rather than rememberSaveable.
    val rating = remember { mutableIntStateOf(0) }

    Box(modifier = Modifier.fillMaxWidth()) {
        // The 50dp outer top padding lets the 92dp header image, aligned to the Box top, reach
        // 42dp into the card; the 47dp inner top padding keeps the title just below that overlap.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(start = 16.dp, top = 50.dp, end = 16.dp)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color(0xFFFFF6F9),
                            Color(0xFFFFF0FF)
                        ),
                    ),
                    shape = RoundedCornerShape(12.dp)
                )
                .padding(
                    start = 30.dp,
                    top = 47.dp,
                    end = 30.dp,
                    bottom = 30.dp
                )
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                text = stringResource(StringIds.rating_title),
                modifier = Modifier,
                textAlign = TextAlign.Center,
                style = AppTextStyles.regular.copy(
                    color = Color.Black,
                    fontWeight = FontWeight.SemiBold
                )
            )
            Text(
                text = stringResource(StringIds.rating_subtitle),
                modifier = Modifier,
                textAlign = TextAlign.Center,
                style = AppTextStyles.subtle.copy(
                    color = Color.Black.copy(alpha = 0.6f),
                    fontWeight = FontWeight.Medium
                )
            )
            // The current value goes in and picks come back through the lambda, so the state stays
            // here and the submit button below reads the same number.
            RatingView(
                modifier = Modifier
                    .padding(vertical = 12.dp)
                    .fillMaxWidth(),
                rating = rating.getRating()
            ) {
                rating.onRatingSelected(it)
            }
            // enabled follows the pick: before any tap the value is 0 and submit is disabled;
            // after tapping the third star it is 3 and enabled.
            primaryGradientButton(
                text = stringResource(id = StringIds.rating_submit),
                Modifier
                    .padding(start = 50.dp, end = 50.dp)
                    .fillMaxWidth()
                    .height(44.dp),
                enabled = rating.getRating() > 0
            ) {
                // This only sends the pick to the view model; the dialog reacts later, when
                // ratingFlow emits an event.
                rating.submitReview(viewModel)
            }
        }
        Image(
            painter = painterResource(id = DrawableIds.img_rating_header),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .size(92.dp),
            contentScale = ContentScale.FillBounds
        )
        Image(
            painter = painterResource(id = DrawableIds.ic_close),
            contentDescription = null,
            modifier = Modifier
                .padding(top = 60.dp, end = 22.dp)
                .align(Alignment.TopEnd)
                .clickable {
                    // Closes directly on tap, without waiting for a Dismissed event from
                    // ratingFlow.
                    rating.closeDialog(viewModel, onBack)
                }
        )
    }
    @SuppressLint("ContextCastToActivity")
    val context = LocalContext.current
    // Remembered so one manager serves both the requestReviewFlow call and the later
    // launchReviewFlow call.
    val reviewManager = remember {
        ReviewManagerFactory.create(context)
    }

    // 监听 ViewModel 的事件流
    // 使用 LaunchedEffect 确保在 Composable 生命周期内收集一次
    LaunchedEffect(Unit) {
        AnalyticsTracker.logEvent("Score", "score_trigger")
        // collect suspends for as long as the effect runs, so events are handled in order, one at
        // a time.
        viewModel.ratingFlow.collect { event ->
            when (event) {
                is ReviewEvent.Rated -> {
                    // **用户完成评分后，启动应用内评审**
                    onBack()
                    // Only ratings of 4 or 5 go on to the reviewManager request. For 1 to 3, this
                    // branch closes the dialog through onBack, runs triggerInitTasks and calls
                    // onFeedBack.
                    if (event.rating > 3) {
                        // The listener fires when Play returns a ReviewInfo or an error, and both
                        // outcomes go to onReviewTaskComplete.
                        val request = reviewManager.requestReviewFlow()
                        request.addOnCompleteListener { task ->
                            onReviewTaskComplete(
                                context,
                                reviewManager,
                                viewModel,
                                task
                            )
                        }
                    } else {
                        viewModel.triggerInitTasks()
                        onFeedBack()
                    }
                }

                is ReviewEvent.Dismissed -> {
                    viewModel.triggerInitTasks()
                    onBack()
                }
            }
        }
    }
}

/**
 * Called once launchReviewFlow completes; the outcome is only logged, so success and failure
 * continue the same way.
 */
private fun onReviewFlowFinished(
    viewModel: ReviewViewModel,
    result: Task<*>
) {
    Timber.tag("SampleAppLog").d("result =" + result.isSuccessful + ' ' + result.exception)
    // 无论结果如何，这里都应该触发下一个任务/初始化流程
    viewModel.triggerInitTasks()
}

/**
 * Second step of the review: it takes the requestReviewFlow task and, if the task succeeded and an
 * Activity can be found, launches the review UI on it. Each branch ends in triggerInitTasks,
 * either directly or through onReviewFlowFinished.
 */
private fun onReviewTaskComplete(
    context: Context,
    reviewManager: ReviewManager,
    viewModel: ReviewViewModel,
    task: Task<*>
) {
    // ✅ 从 LocalContext 安全地获取 Activity
    val activity = context.findActivity()
    Timber.tag("SampleAppLog").d("${task.isSuccessful} $activity result = ${task.exception?.localizedMessage}")
    if (!task.isSuccessful) {
        // 任务失败，继续流程
        viewModel.triggerInitTasks()
        return
    }

    // 任务成功，启动应用内评审流程
    if (activity != null) {
        // The cast holds because this task comes from requestReviewFlow, and its result is read
        // only after the success check above.
        val reviewInfo = task.result as ReviewInfo
        val flow = reviewManager.launchReviewFlow(activity, reviewInfo)

        // 评审流程结束
        flow.addOnCompleteListener { result ->
            onReviewFlowFinished(viewModel, result)
        }
    } else {
        // Without an Activity, launchReviewFlow cannot be called, so the init tasks run at once and
        // the sequence still moves on.
        viewModel.triggerInitTasks()
    }

}

/**
 * Follows baseContext links until an Activity appears, and tailrec turns the recursion into a
 * loop. A ContextWrapper around an Activity returns that Activity after one step, while a chain
 * ending in a context that is neither type yields null.
 */
@SuppressLint("ContextCastToActivity")
private tailrec fun Context.findActivity(): Activity? =
    when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.findActivity()
        else -> null
    }

/**
 * Draws five stars, and star i is filled when rating >= i. So rating 3 fills stars 1 to 3 and
 * leaves 4 and 5 empty, and rating 0 leaves all five empty. Tapping star i reports i, so tapping
 * the filled star 3 again keeps 3 rather than clearing it.
 */
@Composable
private fun RatingView(
    modifier: Modifier,
    rating: Int,
    onRatingSelected: (Int) -> Unit
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        for (i in 1..5) {
            Image(
                painter = painterResource(
                    id = if (rating >= i) {
                        DrawableIds.ic_star_selected
                    } else {
                        DrawableIds.ic_star_unselected
                    }
                ),
                contentDescription = null,
                modifier = Modifier.clickableItem {
                    onRatingSelected(i)
                },
            )
        }
    }
}

private fun MutableIntState.getRating() = intValue

/**
 * Logs the picked number as the event value, then stores it; tapping star 4, for example, logs "4"
 * and sets the state to 4.
 */
private fun MutableIntState.onRatingSelected(rating: Int) {
    AnalyticsTracker.logEvent("Score", rating.toString())
    intValue = rating
}

/**
 * Reads the pick at tap time; the button is disabled while it is 0, so the value passed is 1 to 5.
 */
private fun MutableIntState.submitReview(viewModel: ReviewViewModel){
    AnalyticsTracker.logEvent("Score", "click_submit")
    viewModel.submitRating(getRating())
}

/**
 * triggerInitTasks runs before onBack, the same order the Dismissed branch uses.
 */
private fun MutableIntState.closeDialog(viewModel: ReviewViewModel, onBack: () -> Unit){
    AnalyticsTracker.logEvent("Score", "click_close")
    viewModel.triggerInitTasks()
    onBack()
}
