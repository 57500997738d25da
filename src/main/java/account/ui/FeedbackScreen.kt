/*
 * Builds the feedback form: a problem-type picker, a description field capped at 500 characters, a
 * contact email field, up to three image slots and a submit button. FeedBackScreenRoute takes the
 * email and loading flag from FeedbackViewModel and passes sendFeedback into FeedbackScreen.
 * FeedbackScreen keeps all form state in MutableState objects and reads and writes them through
 * small top-level functions. The problem type is stored as an index into a label list, and only
 * the chosen label string is submitted. The button needs a type, a non-blank description and a
 * non-blank email; validateAndSubmit then checks the email format before calling onSubmit, and
 * SubmitResultCollector handles the result events the view model emits.
 */
package account.ui

import account.R
import android.net.Uri
import android.util.Patterns
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.components.CustomTextField as InputTextField
import app.ui.components.primaryGradientButton as LoadingButton
import app.ui.components.TopBar
import app.ui.components.BottomSheetDialog2 as animBottomDialog
import app.ui.components.rememberMultiImageSelectLauncher as rememberImagePickLauncher
import app.ui.components.showToast
import app.image2.ImageLoaders.rememberCacheAsyncImage
import ui.theme.LocalAppColors
import ui.theme.bodyTextStyle
import ui.theme.buttonTextStyle
import ui.theme.smallTextStyle
import wheelpicker.WheelPickerDefaults
import wheelpicker.WheelTextPicker

@Composable
fun FeedBackScreenRoute(
    onBack: () -> Unit,
    type: Int?,
    email: String?,
    vm: FeedbackViewModel = hiltViewModel(),
) {
    val user = vm.userFlow.collectAsState(initial = null)
    // An explicit email argument takes precedence over the account email. collectAsState starts at
    // null, so the field gets an empty string until the user flow emits a user with an email.
    val memberEmail = email ?: (user.value?.email ?: "")
    val isLoading = vm.isLoading

    FeedbackScreen(
        onBack = onBack,
        isLoading = isLoading,
        email = memberEmail,
        initialProblemType = type,
        onSubmit = vm::sendFeedback
    )
    val context = LocalContext.current
    // Keyed on Unit, so collection starts once when the route enters composition and is cancelled
    // when it leaves; SubmitResultCollector handles each Boolean event.
    LaunchedEffect(Unit) {
        vm.eventFlow.collect(SubmitResultCollector(onBack))
    }
}

@Composable
fun FeedbackScreen(
    onBack: () -> Unit,
    isLoading: Boolean,
    email: String?,
    initialProblemType: Int?,
    onSubmit: (String, String, String, List<Uri?>) -> Unit
) {
    // rememberSaveable keeps the typed description across configuration changes.
    val contentState = rememberSaveable { createEmptyTextState() }
    // Keyed on email, so a change in the resolved email resets the field to the new value and
    // replaces any typed text. For example, this happens when the user flow delivers an address
    // after the first composition.
    val emailState = rememberSaveable(email) { createTextState(email) }
    // Starts with one empty slot (null), which updateImageAt grows to at most three entries. Plain
    // remember is used, so picked images are not restored when saved state is restored.
    val images = remember { mutableStateListOf<Uri?>(null) }
    val context = LocalContext.current
    // The labels are read once, and their order matters: both the selected index and the
    // initialProblemType argument point into this list.
    val problemTypeList = remember {
        listOf(
            context.getString(R.string.feedback_type_1),
            context.getString(R.string.feedback_type_2),
            context.getString(R.string.feedback_type_3),
            context.getString(R.string.feedback_type_4),
            context.getString(R.string.feedback_type_5),
            context.getString(R.string.feedback_type_6),
            context.getString(R.string.feedback_type_7),
            context.getString(R.string.feedback_type_8),
            context.getString(R.string.feedback_type_9)
        )
    }
    // Holds -1 or a position in problemTypeList. getSelectedItem indexes the list directly, so any
    // other value must lie in 0..8.
    val selectedProblemTypeIndex = rememberSaveable { createIndexState(initialProblemType) }
    // Rebuilt whenever the index changes, and yields the label. For example, index 2 gives the
    // third string and -1 gives an empty string, which the row below treats as nothing chosen.
    val selectedType = remember(getSelectedIndex(selectedProblemTypeIndex)) {
        derivedStateOf { getSelectedItem(problemTypeList, selectedProblemTypeIndex) }
    }
    // Controls whether the problem-type dialog is shown; it is saved, so an open dialog stays open
    // after recreation.
    val showDialogState = rememberSaveable { createFlagState() }

    Box(
        Modifier
            .fillMaxSize()
            .background(LocalAppColors.current.background)
    ) {
        Column(
            Modifier
                .statusBarsPadding()
                .navigationBarsPadding()
                .fillMaxSize()
        ) {
            TopBar(stringResource(R.string.feedback_title), onBackClick = onBack)
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(horizontal = 28.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                Text(
                    stringResource(R.string.feedback_problem_type),
                    Modifier.padding(top = 22.dp),
                    style = bodyTextStyle.copy(color = LocalAppColors.current.textPrimary)
                )
                // Tapping the row opens the dialog; the row ignores taps while a submission is
                // loading.
                Row(
                    Modifier
                        .padding(top = 11.dp)
                        .fillMaxWidth()
                        .height(44.dp)
                        .background(LocalAppColors.current.surface, RoundedCornerShape(44.dp))
                        .clickable(enabled = !isLoading) { setFlagTrue(showDialogState) }
                        .padding(horizontal = 9.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    val typeText = getTextValue(selectedType)
                    // A blank label means no type has been chosen, so the hint is shown in
                    // half-opacity text instead.
                    Text(
                        if (typeText.isBlank()) stringResource(R.string.feedback_select_problem_type) else typeText,
                        Modifier.weight(1f),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = bodyTextStyle.copy(
                            color = if (getTextValue(selectedType).isBlank()) {
                                LocalAppColors.current.textPrimary.copy(alpha = 0.5f)
                            } else {
                                LocalAppColors.current.textPrimary
                            }
                        )
                    )
                    Image(painterResource(common.R.drawable.ic_arrow_down), null)
                }
                Text(
                    stringResource(R.string.feedback_content),
                    Modifier.padding(top = 16.dp),
                    style = bodyTextStyle.copy(color = LocalAppColors.current.textPrimary)
                )
                // No maxLength is passed, so MultiTextField's default limit of 500 and its counter
                // apply.
                MultiTextField(
                    Modifier
                        .padding(top = 11.dp)
                        .fillMaxWidth()
                        .height(246.dp)
                        .background(LocalAppColors.current.surface, RoundedCornerShape(20.dp))
                        .padding(horizontal = 5.dp, vertical = 11.dp),
                    getDescription(contentState),
                    label = stringResource(R.string.feedback_content_hint),
                    enabled = !isLoading,
                    textStyle = bodyTextStyle.copy(color = LocalAppColors.current.textPrimary),
                    onValueChange = { onTextChanged(contentState, it) }
                )
                Text(
                    stringResource(R.string.feedback_email),
                    Modifier.padding(top = 16.dp),
                    style = bodyTextStyle.copy(color = LocalAppColors.current.textPrimary)
                )
                InputTextField(
                    getFeedbackEmail(emailState),
                    stringResource(R.string.feedback_email_hint),
                    Modifier
                        .padding(top = 11.dp)
                        .fillMaxWidth()
                        .height(44.dp)
                        .background(LocalAppColors.current.surface, RoundedCornerShape(44.dp))
                        .padding(horizontal = 9.dp),
                    !isLoading,
                    textStyle = bodyTextStyle.copy(color = LocalAppColors.current.textPrimary),
                    onValueChange = { onFeedbackEmailChanged(emailState, it) }
                )
                Text(
                    stringResource(R.string.feedback_images),
                    Modifier.padding(top = 16.dp),
                    style = bodyTextStyle.copy(color = LocalAppColors.current.textPrimary)
                )
                Row(
                    Modifier
                        .padding(top = 12.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Each slot reports back with its own index, and updateImageAt inserts, fills
                    // or removes entries so that the empty slot stays last.
                    images.forEachIndexed { index, uri ->
                        ImageInput(
                            modifier = Modifier.weight(1f).aspectRatio(1f),
                            enabled = !isLoading,
                            uri = uri,
                            onPick = { updateImageAt(index, images, it) }
                        )
                    }
                    // Keep three equal slots in the row
                    repeat((3 - images.size).coerceIn(0, 2)) {
                        // For example, one entry leaves two filler boxes and three entries leave
                        // none, so each slot always takes a third of the row width.
                        Box(Modifier.weight(1f))
                    }
                }
                val buttonContext = LocalContext.current
                // Enabled once a type is chosen and both the description and the email are
                // non-blank. The email format is checked only on click, in validateAndSubmit.
                LoadingButton(
                    stringResource(R.string.feedback_submit),
                    Modifier
                        .padding(top = 38.dp)
                        .fillMaxWidth()
                        .height(48.dp),
                    RoundedCornerShape(50),
                    isLoading = isLoading,
                    enabled = getSelectedIndex(selectedProblemTypeIndex) != -1 &&
                        getDescription(contentState).isNotBlank() &&
                        getFeedbackEmail(emailState).isNotBlank(),
                    onClick = {
                        validateAndSubmit(
                            onSubmit,
                            images,
                            emailState,
                            selectedType,
                            contentState
                        )
                    }
                )
                Box(
                    Modifier
                        .navigationBarsPadding()
                        .padding(vertical = 5.dp)
                        .defaultMinSize(minHeight = 50.dp)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        stringResource(R.string.feedback_tips),
                        textAlign = TextAlign.Center,
                        style = smallTextStyle.copy(color = LocalAppColors.current.textSecondary.copy(alpha = 0.6f))
                    )
                }
            }
        }
    }
    // Confirming stores the wheel's index and closes the dialog; dismissing only closes it and
    // keeps the previous selection.
    ProblemTypeDialog(
        show = getFlag(showDialogState),
        items = problemTypeList,
        index = getSelectedIndex(selectedProblemTypeIndex),
        onDismiss = { setFlag(showDialogState, false) },
        onConfirm = { selectProblemType(selectedProblemTypeIndex, showDialogState, it) }
    )
}

// -1 means that no problem type is selected
fun createIndexState(initial: Int?) = mutableStateOf(initial ?: -1)

fun setText(state: MutableState<String>, value: String) {
    state.value = value
}

fun getSelectedIndex(state: MutableState<Int>): Int = state.value

fun setSelectedIndex(state: MutableState<Int>, index: Int) {
    state.value = index
}

/**
 * Maps the stored index to its label, with -1 giving the empty string that the screen reads as
 * "not selected".
 */
fun getSelectedItem(list: List<String>, state: MutableState<Int>): String {
    return if (getSelectedIndex(state) == -1) {
        ""
    } else {
        list[getSelectedIndex(state)]
    }
}

fun getTextValue(state: State<String>): String = state.value

fun createFlagState() = mutableStateOf(false)

fun getFlag(state: MutableState<Boolean>): Boolean = state.value

fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun createEmptyTextState() = mutableStateOf("")
fun setFlagTrue(
    state: MutableState<Boolean>
) {
    setFlag(state, true)
}

fun onFeedbackEmailChanged(emailState: MutableState<String>, value: String) {
    setFeedbackEmail(emailState, value)
}

fun onTextChanged(contentState: MutableState<String>, value: String) {
    setText(contentState, value)
}

// The list ends with an empty slot (null) until three images are picked
fun updateImageAt(
    index: Int,
    list: MutableList<Uri?>,
    uri: Uri?
){
    // A null uri comes from a slot's delete badge. Removing the last entry just empties it:
    // deleting c from [a, b, c] gives [a, b, null]. Removing an earlier entry shifts the later
    // ones left and adds a trailing empty slot if none is left: deleting a from [a, b, c] gives
    // [b, c, null].
    if(uri==null){
        if(index== list.lastIndex){
            list[index] = null
        }else{
            list.removeAt(index)
            if(list[list.lastIndex]!=null){
                list.add(null)
            }
        }
    }else{
        // A pick can only happen on the empty slot, which this list keeps last. Below index 2, the
        // uri is inserted before that slot, so the slot moves right: picking at 1 in [a, null]
        // gives [a, b, null]. At index 2, the slot is filled in place, which leaves three images
        // and no empty slot.
        if(index<2){
            list.add(index,uri)
        }else{
            list[index] = uri
        }
    }
}

/**
 * Submits the type label rather than its index, then the email, the description and a copy of the
 * slot list. The copy can still end with the empty null slot, and later edits to the live list do
 * not change it.
 */
fun validateAndSubmit(
    onSubmit: (String, String, String, List<Uri?>) -> Unit,
    list: List<Uri?>,
    emailState: MutableState<String>,
    selectedType: State<String>,
    contentState: MutableState<String>
) {

    // Uses Android's Patterns.EMAIL_ADDRESS. On a mismatch, only a toast is shown and onSubmit is
    // not called, so the form keeps its input.
    if (!(Patterns.EMAIL_ADDRESS.matcher(getFeedbackEmail(emailState)).matches())) {
        showToast(R.string.feedback_invalid_email)
    } else {
        onSubmit(getTextValue(selectedType), getFeedbackEmail(emailState), getDescription(contentState), list.toList())
    }

}

/**
 * Called from the dialog's confirm action; it stores the wheel's index and closes the dialog in
 * one step.
 */
fun selectProblemType(state: MutableState<Int>, flagState: MutableState<Boolean>, index: Int) {
    setSelectedIndex(state, index)
    setFlag(flagState, false)
}

fun getFeedbackEmail(state: MutableState<String>): String = state.value

fun setFeedbackEmail(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * A null email starts the field empty.
 */
fun createTextState(text: String?) = mutableStateOf(text ?: "")

fun getDescription(state: MutableState<String>): String = state.value


/**
 * One square image slot. An empty slot shows the add icon and opens the picker when tapped. A
 * filled slot draws the picked image, cropped, over that icon and shows a delete badge that calls
 * onPick(null).
 */
@Composable
fun ImageInput(
    modifier: Modifier,
    enabled: Boolean,
    uri: Uri?,
    onPick: (Uri?) -> Unit
) {
    val pickImage = rememberImagePickLauncher(onPick)

    Box(modifier) {
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
        ) {
            Image(
                painterResource(R.drawable.ic_add_image),
                null,
                Modifier.align(Alignment.Center)
            )
            if (uri != null) {
                Image(
                    rememberCacheAsyncImage(uri),
                    null,
                    Modifier
                        .clip(RoundedCornerShape(20.dp))
                        .matchParentSize(),
                    contentScale = ContentScale.Crop
                )
            }
            // The top layer draws the border and takes the clicks. It is enabled only for an empty
            // slot while the form is enabled, so a filled slot cannot be picked again until it is
            // deleted.
            Spacer(
                Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .border(2.dp, LocalAppColors.current.border, RoundedCornerShape(20.dp))
                    .matchParentSize()
                    .clickable(enabled = uri == null && enabled) { onPickImage(pickImage) }
            )
        }
        if (uri != null) {
            // Placed in the outer box and offset 6dp right and 6dp up, so the badge overlaps the
            // slot's top-right corner.
            Image(
                painterResource(R.drawable.ic_delete_image),
                null,
                Modifier
                    .align(Alignment.TopEnd)
                    .offset(6.dp, (-6).dp)
                    .clip(CircleShape)
                    .size(20.dp)
                    .clickable(enabled = enabled) { onRemoveImage(onPick) },
                contentScale = ContentScale.FillBounds
            )
        }
    }
}

/**
 * The launcher is called with an empty list, and nothing comes back here, so a picked result can
 * only arrive through the callback the launcher was created with.
 */
private fun <T> onPickImage(
    pickImage: (List<T>) -> Unit,
) {
    pickImage(emptyList())
}

private fun onRemoveImage(
    onPick: (Uri?) -> Unit,
) {
    // null is the removal signal that updateImageAt handles.
    onPick(null)
}


/**
 * Multi-line text field with an optional length cap. Every edit passes through limitTextLength
 * before it reaches onValueChange. When maxLength is not Int.MAX_VALUE, a counter such as 120/500
 * is drawn in the bottom-right corner.
 */
@Composable
fun MultiTextField(
    modifier: Modifier = Modifier,
    value: String,
    maxLength: Int = 500,
    label: String,
    enabled: Boolean = true,
    textStyle: TextStyle = bodyTextStyle.copy(color = LocalAppColors.current.textSecondary),
    onValueChange: (String) -> Unit,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    Box(modifier) {
        // The bottom padding grows from 8dp to 20dp when a cap is set, which leaves room for the
        // counter drawn over the field.
        BasicTextField(
            value = value,
            onValueChange = {
                limitTextLength(
                    maxLength,
                    onValueChange,
                    it
                )
            },
            modifier = Modifier
                .padding(top = 8.dp, bottom = (if (maxLength != Int.MAX_VALUE) 20 else 8).dp)
                .fillMaxWidth()
                .defaultMinSize(minHeight = 180.dp),
            enabled = enabled,
            readOnly = false,
            textStyle = textStyle,
            keyboardOptions = keyboardOptions,
            singleLine = false,
            visualTransformation = visualTransformation,
            cursorBrush = SolidColor(LocalAppColors.current.primary),
            decorationBox = { innerTextField ->
                MultiTextFieldContainer(value, label, textStyle, innerTextField)
            }
        )

        if (maxLength != Int.MAX_VALUE) {
            Text(
                "${value.length}/$maxLength",
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 6.dp, bottom = 6.dp),
                color = Color.White.copy(alpha = 0.2f),
                style = smallTextStyle
            )
        }
    }
}


/**
 * Over-long input is cut to its first maxLength characters rather than rejected. For example,
 * pasting 520 characters with a cap of 500 keeps the first 500.
 */
private fun limitTextLength(maxLength: Int, onValueChange: (String) -> Unit, text: String) {
    if (text.length <= maxLength) {
        onValueChange(text)
    } else {
        onValueChange(text.substring(0, maxLength))
    }
}

/**
 * The hint is drawn only while value is empty. The inner field is composed after it, so the field
 * sits on top in the same box.
 */
@Composable
fun MultiTextFieldContainer(
    value: String,
    hint: String,
    textStyle: TextStyle,
    innerTextField: @Composable () -> Unit,
) {
    Box(
        Modifier
            .padding(horizontal = 8.dp)
            .fillMaxSize(),
    ) {
        if (value.isEmpty()) {
            Text(
                hint,
                style = textStyle.copy(color = LocalAppColors.current.textSecondary.copy(alpha = 0.5f))
            )
        }
        innerTextField()
    }
}


/**
 * The wheel writes into selectState whenever a scroll settles, and only the confirm action passes
 * that value on through onConfirm. Cancelling or dismissing therefore leaves the form's selection
 * unchanged.
 */
@Composable
fun ProblemTypeDialog(
    show: Boolean,
    items: List<String>,
    index: Int,
    onDismiss: () -> Unit,
    onConfirm: (Int) -> Unit
) {
    // Index the picker currently points at, applied only on confirm
    val selectState = remember { selectState() }
    animBottomDialog(
        show,
        onDismiss = onDismiss
    ) {
        ProblemTypeDialogContent(onDismiss, onConfirm, selectState, index, items)
    }
}

@Composable
fun ProblemTypeDialogContent(
    onDismiss: () -> Unit,
    onConfirm: (Int) -> Unit,
    selectState: MutableState<Int>,
    index: Int,
    items: List<String>
){
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
            .background(LocalAppColors.current.surface)
            .navigationBarsPadding()
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .height(48.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                Modifier
                    .clickable(onClick = onDismiss)
                    .padding(horizontal = 22.dp)
                    .fillMaxHeight(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    stringResource(R.string.cancel),
                    color = LocalAppColors.current.textTertiary,
                    style = buttonTextStyle
                )
            }
            Box(
                Modifier
                    .clickable { onConfirm(getSelectedTypeIndex(selectState)) }
                    .padding(horizontal = 22.dp)
                    .fillMaxHeight(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    stringResource(common.R.string.confirm),
                    color = LocalAppColors.current.primary,
                    style = buttonTextStyle
                )
            }
        }
        HorizontalDivider(color = LocalAppColors.current.surface)
        // Fixes the picker area at full width and 210dp high; ProblemTypeList reads these bounds
        // through the BoxWithConstraints scope.
        BoxWithConstraints(
            Modifier
                .fillMaxWidth()
                .height(210.dp)
        ) {
            ProblemTypeList(index, items, selectState)
        }
    }
}

/**
 * Starts at 0, the first entry. It is remembered in ProblemTypeDialog, so it keeps its value
 * between openings while that composable stays in composition.
 */
private fun selectState() =
    mutableStateOf(0)

fun getSelectedTypeIndex(selectedTypeIndex: MutableState<Int>) = selectedTypeIndex.value

fun setSelectedTypeIndex(
    selectedTypeIndex: MutableState<Int>,
    index: Int
) {
    selectedTypeIndex.value = index
}

@Composable
fun BoxWithConstraintsScope.ProblemTypeList(
    index: Int,
    items: List<String>,
    selectedTypeIndex: MutableState<Int>
) {
    // The picker takes the full constraints of the enclosing box: the full width and 210dp.
    val size = DpSize(maxWidth, maxHeight)
    val style = bodyTextStyle.copy(fontWeight = FontWeight.Normal)
    val color = Color.White
    val selectorProperties = WheelPickerDefaults.selectorProperties(false)
    // With no type chosen (-1), the wheel opens on the first entry.
    val startIndex = index.takeIf { it != -1 } ?: 0
    // Shows five rows at a time. Each settled scroll stores the snapped index and returns that
    // index to the picker.
    WheelTextPicker(
        startIndex = startIndex,
        size = size,
        texts = items,
        rowCount = 5,
        style = style,
        color = color,
        selectorProperties = selectorProperties,
        onScrollFinished = { snappedIndex ->
            setSelectedTypeIndex(selectedTypeIndex, snappedIndex)
            snappedIndex
        },
        contentAlignment = Alignment.CenterStart
    )
}
