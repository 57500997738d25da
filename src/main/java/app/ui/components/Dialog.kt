/*
 * Builds a themed dialog. CommonDialog2 hands onDismissRequest and its properties to j4.b_2.a,
 * with a body that draws CommonDialogContent2. CommonDialogContent is a second layout in which
 * every slot is optional and the two buttons share one row. The set*TextStyle functions wrap a
 * caller's slot in a text style whose color comes from the AppColors returned by
 * composer.T(AppThemeLocal.localAppColors()). Every function packs per-argument flags into dirty,
 * lets composer.n choose between drawing and composer.K(), and gives the scope from composer.k() a
 * closure that runs the same function again with the same arguments.
 */
package app.ui.components

import ui.theme.AppColors
import ui.theme.AppThemeLocal
import d4.j_2
import e0.f0_2
import f4.i_2
import g2.e_2
import j4.m_2
import k0.d2_2
import k0.p2_2
import k0.s2_2
import k0.t2_2
import k0.v2_2
import k0.y2_2
import n1.n6_2
import r1.c0_2
import r1.q3_2
import r1.r_2
import s3.t3_2

/**
 * Four-argument overload that the scope closures call back into; it sets bit 0 of the original
 * changed value, passes that through q3_2.a and delegates to the three-argument version.
 */
fun setTitleTextStyle(content: (r_2, Int) -> Unit, changed: Int, composer: r_2, changed1: Int) {
    setTitleTextStyle(content, composer, q3_2.a(changed or 1))
}

/**
 * Draws content under a text style built from AppColors.titleTextColor() with the values 16 and
 * 19.09; both the overload above and this function's own scope closure come back here.
 */
fun setTitleTextStyle(content: (r_2, Int) -> Unit, composer: r_2, changed: Int) {
    var dirty = changed
    val composer = composer.h(-1596011037)
    // Bits 1 to 3 of changed describe content; when the caller left them at zero,
    // composer.C(content) picks 4 or 2 and the result is merged into dirty. Example: changed 0
    // with composer.C returning true gives dirty 4.
    if (changed and 6 == 0) {
        dirty = (if (composer.C(content)) 4 else 2) or changed
    }
    // The first argument is false only when dirty's two low bits equal 2, as for dirty 2 or 6;
    // dirty 4 gives 0 and dirty 3 gives 3, both true.
    if (composer.n(dirty and 3 != 2, dirty and 1)) {
        // c0_2.o and c0_2.n are called as a pair, only while c0_2.k() is true; the key matches the
        // one given to composer.h above and the label names this function.
        if (c0_2.k()) {
            c0_2.o(-1596011037, dirty, -1, "app.ui.components.setTitleTextStyle (Dialog.kt:433)")
        }
        // content moves from slot 0 of dirty to slot 1 of n6_2.h because it is that call's second
        // argument: shifting left by 3 and masking with 112 keeps bits 4 to 6, so dirty 4 becomes
        // 32.
        n6_2.h(
            t3_2(
                (composer.T(AppThemeLocal.localAppColors()) as AppColors).titleTextColor(),
                f4.x_2.f(16),
                null, null, null, null, null,
                0L,
                null, null, null,
                0L,
                null, null, null,
                j_2.b.a(),
                0,
                f4.x_2.d(19.09),
                null, null, null,
                0, 0,
                null,
                16613372,
                null,
            ),
            content,
            composer,
            (dirty shl 3) and 112,
        )
        if (c0_2.k()) {
            c0_2.n()
        }
    } else {
        // composer.K() is the only call on the skip path; the scope closure below is registered on
        // both paths.
        composer.K()
    }
    // When composer.k() returns a scope, the closure given to scope.a calls the four-argument
    // overload with the original changed value, so this function can run again with the same
    // content.
    val scope = composer.k()
    if (scope != null) {
        scope.a { scopeComposer: r_2, force: Int -> setTitleTextStyle(content, changed, scopeComposer, force) }
    }
}

/**
 * Four-argument overload reached from the scope closure; it sets bit 0 of changed, passes it
 * through q3_2.a and delegates.
 */
fun setContentTextStyle(content: (r_2, Int) -> Unit, changed: Int, composer: r_2, changed1: Int) {
    setContentTextStyle(content, composer, q3_2.a(changed or 1))
}

/**
 * Same flag handling as setTitleTextStyle, but the style uses AppColors.secondaryTextColor() with
 * 14 and 16.71 in place of 16 and 19.09; both dialog layouts use it for the content slot.
 */
fun setContentTextStyle(content: (r_2, Int) -> Unit, composer: r_2, changed: Int) {
    var dirty = changed
    val composer = composer.h(-1441884382)
    if (changed and 6 == 0) {
        dirty = (if (composer.C(content)) 4 else 2) or changed
    }
    if (composer.n(dirty and 3 != 2, dirty and 1)) {
        if (c0_2.k()) {
            c0_2.o(-1441884382, dirty, -1, "app.ui.components.setContentTextStyle (Dialog.kt:446)")
        }
        n6_2.h(
            t3_2(
                (composer.T(AppThemeLocal.localAppColors()) as AppColors).secondaryTextColor(),
                f4.x_2.f(14),
                null, null, null, null, null,
                0L,
                null, null, null,
                0L,
                null, null, null,
                j_2.b.a(),
                0,
                f4.x_2.d(16.71),
                null, null, null,
                0, 0,
                null,
                16613372,
                null,
            ),
            content,
            composer,
            (dirty shl 3) and 112,
        )
        if (c0_2.k()) {
            c0_2.n()
        }
    } else {
        composer.K()
    }
    val scope = composer.k()
    if (scope != null) {
        scope.a { scopeComposer: r_2, force: Int -> setContentTextStyle(content, changed, scopeComposer, force) }
    }
}

/**
 * Body of the fallback lambda that CommonDialogContent keeps when onCancel is omitted, so the
 * cancel box still gets a callback, one that does nothing.
 */
fun emptyCancelAction() {}

/**
 * Body of the fallback lambda that CommonDialogContent keeps when onConfirm is omitted.
 */
fun emptyConfirmAction() {}

/**
 * Shows a dialog through j4.b_2.a with onDismissRequest, the resolved properties and a body lambda
 * from z1.o_2.e that draws CommonDialog2Body. cancel, confirm and their callbacks are required,
 * while properties, title and content may be omitted through changed1 bits 1, 2 and 4.
 */
fun CommonDialog2(
    properties: m_2?,
    title: ((r_2, Int) -> Unit)?,
    content: ((r_2, Int) -> Unit)?,
    cancel: (r_2, Int) -> Unit,
    onCancel: () -> Unit,
    confirm: (r_2, Int) -> Unit,
    onConfirm: () -> Unit,
    onDismissRequest: () -> Unit,
    composer: r_2,
    changed: Int,
    changed1: Int,
) {
    var dirty = changed
    val composer = composer.h(-650751172)
    var currentProperties = properties
    // Bit 1 of changed1 marks properties as omitted; its slot is then set to 6, which carries the
    // 2 bit the skip test looks for, and the default m_2 value is only created inside the body.
    val i = changed1 and 1
    if (i != 0) {
        dirty = changed or 6
    } else if (changed and 6 == 0) {
        dirty = (if (composer.S(properties)) 4 else 2) or changed
    }
    var currentTitle = title
    // Title and content follow the same rule in slots 1 and 2: when omitted they get 48 or 384,
    // otherwise composer.C picks the higher or lower bit of the slot.
    val i2 = changed1 and 2
    if (i2 != 0) {
        dirty = dirty or 48
    } else if (changed and 48 == 0) {
        dirty = dirty or if (composer.C(title)) 32 else 16
    }
    var currentContent = content
    val i3 = changed1 and 4
    if (i3 != 0) {
        dirty = dirty or 384
    } else if (changed and 384 == 0) {
        dirty = dirty or if (composer.C(content)) 256 else 128
    }
    // cancel, onCancel, confirm, onConfirm and onDismissRequest have no omission bits, so slots 3
    // to 7 are filled from composer.C unless changed already set them; slot 3, for example, gets
    // 2048 when composer.C(cancel) is true and 1024 otherwise.
    if (changed and 3072 == 0) {
        dirty = dirty or if (composer.C(cancel)) 2048 else 1024
    }
    if (changed and 24576 == 0) {
        dirty = dirty or if (composer.C(onCancel)) 16384 else 8192
    }
    if (changed and 196608 == 0) {
        dirty = dirty or if (composer.C(confirm)) 131072 else 65536
    }
    if (changed and 1572864 == 0) {
        dirty = dirty or if (composer.C(onConfirm)) 1048576 else 524288
    }
    if (changed and 12582912 == 0) {
        dirty = dirty or if (composer.C(onDismissRequest)) 8388608 else 4194304
    }
    // 4793490 is the 2 bit of each of the eight slots, from 2 up to 4194304, and 4793491 adds bit
    // 0; the first argument is false only when every slot has that bit and bit 0 is clear, as when
    // all slots arrive as 2 or 6.
    if (composer.n(dirty and 4793491 != 4793490, dirty and 1)) {
        // Defaults are applied only on this path. An omitted properties becomes m_2(false, false,
        // false, 7, null), and an omitted title or content becomes null, so the body leaves that
        // block out.
        if (i != 0) {
            currentProperties = m_2(false, false, false, 7, null)
        }
        if (i2 != 0) {
            currentTitle = null
        }
        if (i3 != 0) {
            currentContent = null
        }
        if (c0_2.k()) {
            c0_2.o(-650751172, dirty, -1, "app.ui.components.CommonDialog2 (Dialog.kt:128)")
        }
        val dialogTitle = currentTitle
        val dialogContent = currentContent
        // The flag word moves onDismissRequest from slot 7 down to slot 0 (shr 21, mask 14), puts
        // the constant 384 in slot 2 for the lambda, and lifts properties from slot 0 to slot 1
        // (shl 3, mask 112). Example: onDismissRequest's bit 8388608 shifted right by 21 gives 4.
        j4.b_2.a(
            onDismissRequest,
            currentProperties,
            z1.o_2.e(1245193363, true,
                { bodyComposer: r_2, bodyChanged: Int ->
                    CommonDialog2Body(dialogTitle, dialogContent, cancel, onCancel, confirm, onConfirm, bodyComposer, bodyChanged)
                },
                composer,
                54,
            ),
            composer,
            ((dirty shr 21) and 14) or 384 or ((dirty shl 3) and 112),
            0,
        )
        if (c0_2.k()) {
            c0_2.n()
        }
    } else {
        composer.K()
    }
    // The closure captures the values after defaults were applied but passes changed1 unchanged,
    // so a rerun applies the same default bits again.
    val scopeProperties = currentProperties
    val scopeTitle = currentTitle
    val scopeContent = currentContent
    val scope = composer.k()
    if (scope != null) {
        scope.a { scopeComposer: r_2, _: Int ->
            CommonDialog2(scopeProperties, scopeTitle, scopeContent, cancel, onCancel, confirm, onConfirm, onDismissRequest, scopeComposer, q3_2.a(changed or 1), changed1)
        }
    }
}

/**
 * Body handed to j4.b_2.a through z1.o_2.e under key 1245193363. It calls CommonDialogContent2
 * with changed and changed1 both 0, so every argument counts as supplied and each slot is worked
 * out there from composer.C.
 */
fun CommonDialog2Body(
    title: ((r_2, Int) -> Unit)?,
    content: ((r_2, Int) -> Unit)?,
    cancel: (r_2, Int) -> Unit,
    onCancel: () -> Unit,
    confirm: (r_2, Int) -> Unit,
    onConfirm: () -> Unit,
    composer: r_2,
    changed: Int,
) {
    if (composer.n(changed and 3 != 2, changed and 1)) {
        if (c0_2.k()) {
            c0_2.o(1245193363, changed, -1, "app.ui.components.CommonDialog2.<anonymous> (Dialog.kt:133)")
        }
        CommonDialogContent2(title, content, cancel, onCancel, confirm, onConfirm, composer, 0, 0)
        if (c0_2.k()) {
            c0_2.n()
        }
    } else {
        composer.K()
    }
}

/**
 * Lays out a column with the dialog background color, an optional title block, an optional content
 * block, a 24 spacer and a divider, then a row of height 48 holding an optional cancel box, a
 * divider when both buttons exist, and an optional confirm box. Any of the six arguments may be
 * omitted through changed1 bits 1, 2, 4, 8, 16 and 32.
 */
fun CommonDialogContent(
    title: ((r_2, Int) -> Unit)?,
    content: ((r_2, Int) -> Unit)?,
    cancel: ((r_2, Int) -> Unit)?,
    onCancel: (() -> Unit)?,
    confirm: ((r_2, Int) -> Unit)?,
    onConfirm: (() -> Unit)?,
    composer: r_2,
    changed: Int,
    changed1: Int,
) {
    var dirty = changed
    val composer = composer.h(1591447806)
    var currentTitle = title
    // An omitted argument gets 6, 48, 384, 3072, 24576 or 196608, that is both bits of its slot,
    // so the skip test below never counts it as changed.
    val i = changed1 and 1
    if (i != 0) {
        dirty = changed or 6
    } else if (changed and 6 == 0) {
        dirty = (if (composer.C(title)) 4 else 2) or changed
    }
    var currentContent = content
    val i2 = changed1 and 2
    if (i2 != 0) {
        dirty = dirty or 48
    } else if (changed and 48 == 0) {
        dirty = dirty or if (composer.C(content)) 32 else 16
    }
    var currentCancel = cancel
    val i3 = changed1 and 4
    if (i3 != 0) {
        dirty = dirty or 384
    } else if (changed and 384 == 0) {
        dirty = dirty or if (composer.C(cancel)) 256 else 128
    }
    var currentOnCancel = onCancel
    val i4 = changed1 and 8
    if (i4 != 0) {
        dirty = dirty or 3072
    } else if (changed and 3072 == 0) {
        dirty = dirty or if (composer.C(onCancel)) 2048 else 1024
    }
    var currentConfirm = confirm
    val i5 = changed1 and 16
    if (i5 != 0) {
        dirty = dirty or 24576
    } else if (changed and 24576 == 0) {
        dirty = dirty or if (composer.C(confirm)) 16384 else 8192
    }
    val i6 = changed1 and 32
    if (i6 != 0) {
        dirty = dirty or 196608
    } else if (changed and 196608 == 0) {
        dirty = dirty or if (composer.C(onConfirm)) 131072 else 65536
    }
    // Declared without a value because both branches of the test below assign it: the remembered
    // no-op or onConfirm in the body, onConfirm on the skip path. The mask 74899 holds the 2 bit
    // of all six slots (2, 16, 128, 1024, 8192, 65536) plus bit 0.
    val currentOnConfirm: (() -> Unit)?
    if (composer.n(dirty and 74899 != 74898, dirty and 1)) {
        // An omitted title, content, cancel or confirm becomes null, so the matching block below
        // draws nothing; omitted callbacks instead get the no-op lambdas kept through
        // composer.A().
        if (i != 0) {
            currentTitle = null
        }
        if (i2 != 0) {
            currentContent = null
        }
        if (i3 != 0) {
            currentCancel = null
        }
        if (i4 != 0) {
            // Remembered no-op callback used when onCancel is not supplied
            var remembered = composer.A()
            // A new lambda is built only when composer.A() returns the sentinel r_2.a.a(), and it
            // is handed to composer.r; any other value from composer.A() is cast and used as the
            // callback as it is.
            if (remembered === r_2.a.a()) {
                remembered = { emptyCancelAction() }
                composer.r(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            currentOnCancel = remembered as () -> Unit
        }
        if (i5 != 0) {
            currentConfirm = null
        }
        if (i6 != 0) {
            // Remembered no-op callback used when onConfirm is not supplied
            var remembered = composer.A()
            // Same sentinel check as for onCancel, with emptyConfirmAction as the lambda body.
            if (remembered === r_2.a.a()) {
                remembered = { emptyConfirmAction() }
                composer.r(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            currentOnConfirm = remembered as () -> Unit
        } else {
            currentOnConfirm = onConfirm
        }
        if (c0_2.k()) {
            c0_2.o(1591447806, dirty, -1, "app.ui.components.CommonDialogContent (Dialog.kt:42)")
        }
        // Every modifier chain here starts from this base; the background chain reads
        // dialogBackgroundColor from the AppColors that composer.T returns, so the dialog follows
        // the colors the theme local supplies.
        val modifier = g2.m_2.a_5
        val background = v2_2.h(
            e0.j_2.d(
                k2.g_2.a(modifier, t0.g_2.c(i_2.k(12f))),
                (composer.T(AppThemeLocal.localAppColors()) as AppColors).dialogBackgroundColor(),
                null,
                2,
                null,
            ),
            0.0f,
            1,
            null,
        )
        // padding 24 feeds the outer column's d2_2.r, the side value of the title and content
        // blocks, and the y2_2.a spacer before the divider, so changing it moves all of them
        // together.
        val padding = 24f
        val columnModifier = d2_2.r(background, 0.0f, i_2.k(padding), 0.0f, 0.0f, 13, null)
        val arrangement = k0.g_2.a
        val verticalArrangement = arrangement.h()
        val alignment = e_2.a
        val measurePolicy = k0.c0_2.a(verticalArrangement, alignment.k(), composer, 0)
        val compositeKeyHashCode = r1.m_2.b(composer, 0).hashCode()
        val currentCompositionLocalMap = composer.p()
        val width = g2.k_2.e(composer, columnModifier)
        val node = h3.g_2.o
        val constructor = node.b()
        if (composer.j() == null) {
            r1.m_2.d()
        }
        // Every node follows the same sequence: composer.G() opens it, composer.f() chooses
        // between composer.I(constructor) and composer.q(), five updater calls set the policy, the
        // locals map, the hash, node.a() and the modifier value, and a later composer.t() closes
        // it. Each composer.G() needs exactly one matching composer.t().
        composer.G()
        if (composer.f()) {
            composer.I(constructor)
        } else {
            composer.q()
        }
        val updater = r1.z5_2.b(composer)
        r1.z5_2.f(updater, measurePolicy, node.d())
        r1.z5_2.f(updater, currentCompositionLocalMap, node.f())
        r1.z5_2.c(updater, compositeKeyHashCode, node.c())
        r1.z5_2.d(updater, node.a())
        r1.z5_2.f(updater, width, node.e())
        // Both branches call composer.U, and the composer.N() after the block closes it either
        // way; the absent branch shares its key with the content block's absent branch.
        if (currentTitle != null) {
            composer.U(-350350506)
            val titleModifier = v2_2.h(d2_2.p(modifier, i_2.k(padding), 0.0f, 2, null), 0.0f, 1, null)
            val titleAlignment = alignment.g()
            val measurePolicy2 = k0.c0_2.a(arrangement.h(), titleAlignment, composer, 48)
            val compositeKeyHashCode2 = r1.m_2.b(composer, 0).hashCode()
            val currentCompositionLocalMap2 = composer.p()
            val width2 = g2.k_2.e(composer, titleModifier)
            val constructor2 = node.b()
            if (composer.j() == null) {
                r1.m_2.d()
            }
            composer.G()
            if (composer.f()) {
                composer.I(constructor2)
            } else {
                composer.q()
            }
            val updater2 = r1.z5_2.b(composer)
            r1.z5_2.f(updater2, measurePolicy2, node.d())
            r1.z5_2.f(updater2, currentCompositionLocalMap2, node.f())
            r1.z5_2.c(updater2, compositeKeyHashCode2, node.c())
            r1.z5_2.d(updater2, node.a())
            r1.z5_2.f(updater2, width2, node.e())
            // dirty and 14 hands the title's slot 0 straight to setTitleTextStyle's slot 0.
            setTitleTextStyle(currentTitle, composer, dirty and 14)
            composer.t()
        } else {
            composer.U(-352316774)
        }
        composer.N()
        if (currentContent != null) {
            composer.U(-350010932)
            // The d2_2.r value is 8 when a title block precedes this one and 0 when content stands
            // alone; the side value is the same 24 as for the title.
            val contentModifier = v2_2.h(
                d2_2.p(
                    d2_2.r(modifier, 0.0f, i_2.k(if (currentTitle != null) 8f else 0f), 0.0f, 0.0f, 13, null),
                    i_2.k(padding),
                    0.0f,
                    2,
                    null,
                ),
                0.0f,
                1,
                null,
            )
            val contentAlignment = alignment.g()
            val measurePolicy3 = k0.c0_2.a(arrangement.h(), contentAlignment, composer, 48)
            val compositeKeyHashCode3 = r1.m_2.b(composer, 0).hashCode()
            val currentCompositionLocalMap3 = composer.p()
            val width3 = g2.k_2.e(composer, contentModifier)
            val constructor3 = node.b()
            if (composer.j() == null) {
                r1.m_2.d()
            }
            composer.G()
            if (composer.f()) {
                composer.I(constructor3)
            } else {
                composer.q()
            }
            val updater3 = r1.z5_2.b(composer)
            r1.z5_2.f(updater3, measurePolicy3, node.d())
            r1.z5_2.f(updater3, currentCompositionLocalMap3, node.f())
            r1.z5_2.c(updater3, compositeKeyHashCode3, node.c())
            r1.z5_2.d(updater3, node.a())
            r1.z5_2.f(updater3, width3, node.e())
            // (dirty shr 3) and 14 moves content from slot 1 to the child's slot 0, so 32 becomes
            // 4.
            setContentTextStyle(currentContent, composer, (dirty shr 3) and 14)
            composer.t()
        } else {
            composer.U(-352316774)
        }
        composer.N()
        // The 24 spacer and the n1.m0_2.e divider in dividerColor are drawn whether or not the
        // title and content blocks were.
        y2_2.a(v2_2.i(modifier, i_2.k(padding)), composer, 6)
        n1.m0_2.e(null, 0.0f, (composer.T(AppThemeLocal.localAppColors()) as AppColors).dividerColor(), composer, 0, 3)
        // The button row has the full width from v2_2.h and 48 from v2_2.i; its children are
        // placed by p2_2.b with arrangement.g() and alignment.l(), unlike the column's
        // arrangement.h().
        val rowModifier = v2_2.i(v2_2.h(modifier, 0.0f, 1, null), i_2.k(48f))
        val rowPolicy = p2_2.b(arrangement.g(), alignment.l(), composer, 0)
        val compositeKeyHashCode4 = r1.m_2.b(composer, 0).hashCode()
        val currentCompositionLocalMap4 = composer.p()
        val width4 = g2.k_2.e(composer, rowModifier)
        val constructor4 = node.b()
        if (composer.j() == null) {
            r1.m_2.d()
        }
        composer.G()
        if (composer.f()) {
            composer.I(constructor4)
        } else {
            composer.q()
        }
        val updater4 = r1.z5_2.b(composer)
        r1.z5_2.f(updater4, rowPolicy, node.d())
        r1.z5_2.f(updater4, currentCompositionLocalMap4, node.f())
        r1.z5_2.c(updater4, compositeKeyHashCode4, node.c())
        r1.z5_2.d(updater4, node.a())
        r1.z5_2.f(updater4, width4, node.e())
        // Both boxes pass 1.0f through s2_2.b with rowScopeInstance, so cancel and confirm get
        // identical settings inside the row.
        val rowScopeInstance = t2_2.a
        if (currentCancel != null) {
            composer.U(-1840234882)
            // The cancel box gets currentOnCancel through f0_2.p; when onCancel was omitted this
            // is the remembered no-op.
            val modifier2 = f0_2.p(
                v2_2.d(s2_2.b(rowScopeInstance, modifier, 1.0f, false, 2, null), 0.0f, 1, null),
                false, null, null, null, currentOnCancel, 15, null,
            )
            val box = k0.p_2.i(alignment.e(), false)
            val compositeKeyHashCode5 = r1.m_2.b(composer, 0).hashCode()
            val currentCompositionLocalMap5 = composer.p()
            val width5 = g2.k_2.e(composer, modifier2)
            val constructor5 = node.b()
            if (composer.j() == null) {
                r1.m_2.d()
            }
            composer.G()
            if (composer.f()) {
                composer.I(constructor5)
            } else {
                composer.q()
            }
            val updater5 = r1.z5_2.b(composer)
            r1.z5_2.f(updater5, box, node.d())
            r1.z5_2.f(updater5, currentCompositionLocalMap5, node.f())
            r1.z5_2.c(updater5, compositeKeyHashCode5, node.c())
            r1.z5_2.d(updater5, node.a())
            r1.z5_2.f(updater5, width5, node.e())
            // (dirty shr 6) and 14 moves cancel from slot 2 to the child's slot 0, so 256 becomes
            // 4.
            setCancelTextStyle(currentCancel, composer, (dirty shr 6) and 14)
            composer.t()
        } else {
            composer.U(-1843169218)
        }
        composer.N()
        // The n1.m0_2.h divider is drawn only when both boxes are, so a row with one button holds
        // just that box.
        if (currentCancel != null && currentConfirm != null) {
            composer.U(-1839840283)
            n1.m0_2.h(null, 0.0f, (composer.T(AppThemeLocal.localAppColors()) as AppColors).dividerColor(), composer, 0, 3)
        } else {
            composer.U(-1843169218)
        }
        composer.N()
        if (currentConfirm != null) {
            composer.U(-1839678308)
            val modifier3 = f0_2.p(
                v2_2.d(s2_2.b(rowScopeInstance, modifier, 1.0f, false, 2, null), 0.0f, 1, null),
                false, null, null, null, currentOnConfirm, 15, null,
            )
            val box2 = k0.p_2.i(alignment.e(), false)
            val compositeKeyHashCode6 = r1.m_2.b(composer, 0).hashCode()
            val currentCompositionLocalMap6 = composer.p()
            val width6 = g2.k_2.e(composer, modifier3)
            val constructor6 = node.b()
            if (composer.j() == null) {
                r1.m_2.d()
            }
            composer.G()
            if (composer.f()) {
                composer.I(constructor6)
            } else {
                composer.q()
            }
            val updater6 = r1.z5_2.b(composer)
            r1.z5_2.f(updater6, box2, node.d())
            r1.z5_2.f(updater6, currentCompositionLocalMap6, node.f())
            r1.z5_2.c(updater6, compositeKeyHashCode6, node.c())
            r1.z5_2.d(updater6, node.a())
            r1.z5_2.f(updater6, width6, node.e())
            // (dirty shr 12) and 14 moves confirm from slot 4 to the child's slot 0, so 16384
            // becomes 4.
            setConfirmTextStyle(currentConfirm, composer, (dirty shr 12) and 14)
            composer.t()
        } else {
            composer.U(-1843169218)
        }
        composer.N()
        // These close the row and then the outer column opened at the top; the text blocks and
        // boxes were closed inside their own branches.
        composer.t()
        composer.t()
        if (c0_2.k()) {
            c0_2.n()
        }
    } else {
        // On the skip path no defaults are computed, so onConfirm is passed on as given and the
        // other current values keep their parameter values.
        composer.K()
        currentOnConfirm = onConfirm
    }
    val scopeTitle = currentTitle
    val scopeContent = currentContent
    val scopeCancel = currentCancel
    val scopeOnCancel = currentOnCancel
    val scopeConfirm = currentConfirm
    // The rerun closure reuses the resolved values, including any remembered no-op callbacks, and
    // passes changed1 unchanged.
    val scope = composer.k()
    if (scope != null) {
        scope.a { scopeComposer: r_2, _: Int ->
            CommonDialogContent(scopeTitle, scopeContent, scopeCancel, scopeOnCancel, scopeConfirm, currentOnConfirm, scopeComposer, q3_2.a(changed or 1), changed1)
        }
    }
}

/**
 * Variant used by CommonDialog2Body in which only title and content may be omitted (changed1 bits
 * 1 and 2). Instead of a row, the confirm and cancel boxes are stacked in the column, each full
 * width and 48 tall, confirm first with a divider between them.
 */
fun CommonDialogContent2(
    title: ((r_2, Int) -> Unit)?,
    content: ((r_2, Int) -> Unit)?,
    cancel: (r_2, Int) -> Unit,
    onCancel: () -> Unit,
    confirm: (r_2, Int) -> Unit,
    onConfirm: () -> Unit,
    composer: r_2,
    changed: Int,
    changed1: Int,
) {
    var dirty = changed
    val composer = composer.h(-1669896068)
    var currentTitle = title
    val i = changed1 and 1
    if (i != 0) {
        dirty = changed or 6
    } else if (changed and 6 == 0) {
        dirty = (if (composer.C(title)) 4 else 2) or changed
    }
    var currentContent = content
    val i2 = changed1 and 2
    if (i2 != 0) {
        dirty = dirty or 48
    } else if (changed and 48 == 0) {
        dirty = dirty or if (composer.C(content)) 32 else 16
    }
    // cancel, onCancel, confirm and onConfirm have no omission bits, so slots 2 to 5 are either
    // given in changed or filled from composer.C.
    if (changed and 384 == 0) {
        dirty = dirty or if (composer.C(cancel)) 256 else 128
    }
    if (changed and 3072 == 0) {
        dirty = dirty or if (composer.C(onCancel)) 2048 else 1024
    }
    if (changed and 24576 == 0) {
        dirty = dirty or if (composer.C(confirm)) 16384 else 8192
    }
    if (changed and 196608 == 0) {
        dirty = dirty or if (composer.C(onConfirm)) 131072 else 65536
    }
    // Same mask 74899 as CommonDialogContent, since the six slots are laid out the same way.
    if (composer.n(dirty and 74899 != 74898, dirty and 1)) {
        if (i != 0) {
            currentTitle = null
        }
        if (i2 != 0) {
            currentContent = null
        }
        if (c0_2.k()) {
            c0_2.o(-1669896068, dirty, -1, "app.ui.components.CommonDialogContent2 (Dialog.kt:200)")
        }
        val modifier = g2.m_2.a_5
        val background = v2_2.h(
            e0.j_2.d(
                k2.g_2.a(modifier, t0.g_2.c(i_2.k(12f))),
                (composer.T(AppThemeLocal.localAppColors()) as AppColors).dialogBackgroundColor(),
                null,
                2,
                null,
            ),
            0.0f,
            1,
            null,
        )
        val padding = 24f
        val columnModifier = d2_2.r(background, 0.0f, i_2.k(padding), 0.0f, 0.0f, 13, null)
        val arrangement = k0.g_2.a
        val verticalArrangement = arrangement.h()
        val alignment = e_2.a
        val measurePolicy = k0.c0_2.a(verticalArrangement, alignment.k(), composer, 0)
        val compositeKeyHashCode = r1.m_2.b(composer, 0).hashCode()
        val currentCompositionLocalMap = composer.p()
        val width = g2.k_2.e(composer, columnModifier)
        val node = h3.g_2.o
        val constructor = node.b()
        if (composer.j() == null) {
            r1.m_2.d()
        }
        composer.G()
        if (composer.f()) {
            composer.I(constructor)
        } else {
            composer.q()
        }
        val updater = r1.z5_2.b(composer)
        r1.z5_2.f(updater, measurePolicy, node.d())
        r1.z5_2.f(updater, currentCompositionLocalMap, node.f())
        r1.z5_2.c(updater, compositeKeyHashCode, node.c())
        r1.z5_2.d(updater, node.a())
        r1.z5_2.f(updater, width, node.e())
        // The title and content blocks match CommonDialogContent apart from their composer.U keys;
        // both absent branches share key 793123088.
        if (currentTitle != null) {
            composer.U(799302380)
            val titleModifier = v2_2.h(d2_2.p(modifier, i_2.k(padding), 0.0f, 2, null), 0.0f, 1, null)
            val titleAlignment = alignment.g()
            val measurePolicy2 = k0.c0_2.a(arrangement.h(), titleAlignment, composer, 48)
            val compositeKeyHashCode2 = r1.m_2.b(composer, 0).hashCode()
            val currentCompositionLocalMap2 = composer.p()
            val width2 = g2.k_2.e(composer, titleModifier)
            val constructor2 = node.b()
            if (composer.j() == null) {
                r1.m_2.d()
            }
            composer.G()
            if (composer.f()) {
                composer.I(constructor2)
            } else {
                composer.q()
            }
            val updater2 = r1.z5_2.b(composer)
            r1.z5_2.f(updater2, measurePolicy2, node.d())
            r1.z5_2.f(updater2, currentCompositionLocalMap2, node.f())
            r1.z5_2.c(updater2, compositeKeyHashCode2, node.c())
            r1.z5_2.d(updater2, node.a())
            r1.z5_2.f(updater2, width2, node.e())
            setTitleTextStyle(currentTitle, composer, dirty and 14)
            composer.t()
        } else {
            composer.U(793123088)
        }
        composer.N()
        if (currentContent != null) {
            composer.U(799641954)
            val contentModifier = v2_2.h(
                d2_2.p(
                    d2_2.r(modifier, 0.0f, i_2.k(if (currentTitle != null) 8f else 0f), 0.0f, 0.0f, 13, null),
                    i_2.k(padding),
                    0.0f,
                    2,
                    null,
                ),
                0.0f,
                1,
                null,
            )
            val contentAlignment = alignment.g()
            val measurePolicy3 = k0.c0_2.a(arrangement.h(), contentAlignment, composer, 48)
            val compositeKeyHashCode3 = r1.m_2.b(composer, 0).hashCode()
            val currentCompositionLocalMap3 = composer.p()
            val width3 = g2.k_2.e(composer, contentModifier)
            val constructor3 = node.b()
            if (composer.j() == null) {
                r1.m_2.d()
            }
            composer.G()
            if (composer.f()) {
                composer.I(constructor3)
            } else {
                composer.q()
            }
            val updater3 = r1.z5_2.b(composer)
            r1.z5_2.f(updater3, measurePolicy3, node.d())
            r1.z5_2.f(updater3, currentCompositionLocalMap3, node.f())
            r1.z5_2.c(updater3, compositeKeyHashCode3, node.c())
            r1.z5_2.d(updater3, node.a())
            r1.z5_2.f(updater3, width3, node.e())
            setContentTextStyle(currentContent, composer, (dirty shr 3) and 14)
            composer.t()
        } else {
            composer.U(793123088)
        }
        composer.N()
        y2_2.a(v2_2.i(modifier, i_2.k(padding)), composer, 6)
        n1.m0_2.e(null, 0.0f, (composer.T(AppThemeLocal.localAppColors()) as AppColors).dividerColor(), composer, 0, 3)
        val fullWidth = v2_2.h(modifier, 0.0f, 1, null)
        val buttonHeight = 48f
        // The confirm box takes onConfirm directly through f0_2.p, with no no-op fallback, since
        // that parameter here cannot be omitted.
        val modifier2 = f0_2.p(v2_2.i(fullWidth, i_2.k(buttonHeight)), false, null, null, null, onConfirm, 15, null)
        val box = k0.p_2.i(alignment.e(), false)
        val compositeKeyHashCode4 = r1.m_2.b(composer, 0).hashCode()
        val currentCompositionLocalMap4 = composer.p()
        val width4 = g2.k_2.e(composer, modifier2)
        val constructor4 = node.b()
        if (composer.j() == null) {
            r1.m_2.d()
        }
        composer.G()
        if (composer.f()) {
            composer.I(constructor4)
        } else {
            composer.q()
        }
        val updater4 = r1.z5_2.b(composer)
        r1.z5_2.f(updater4, box, node.d())
        r1.z5_2.f(updater4, currentCompositionLocalMap4, node.f())
        r1.z5_2.c(updater4, compositeKeyHashCode4, node.c())
        r1.z5_2.d(updater4, node.a())
        r1.z5_2.f(updater4, width4, node.e())
        // (dirty shr 12) and 14 hands confirm's slot 4 to the child's slot 0, as in
        // CommonDialogContent.
        setConfirmTextStyle(confirm, composer, (dirty shr 12) and 14)
        composer.t()
        // This divider separates the two stacked boxes; the first divider followed the 24 spacer
        // above.
        n1.m0_2.e(null, 0.0f, (composer.T(AppThemeLocal.localAppColors()) as AppColors).dividerColor(), composer, 0, 3)
        val modifier3 = f0_2.p(v2_2.i(v2_2.h(modifier, 0.0f, 1, null), i_2.k(buttonHeight)), false, null, null, null, onCancel, 15, null)
        val box2 = k0.p_2.i(alignment.e(), false)
        val compositeKeyHashCode5 = r1.m_2.b(composer, 0).hashCode()
        val currentCompositionLocalMap5 = composer.p()
        val width5 = g2.k_2.e(composer, modifier3)
        val constructor5 = node.b()
        if (composer.j() == null) {
            r1.m_2.d()
        }
        composer.G()
        if (composer.f()) {
            composer.I(constructor5)
        } else {
            composer.q()
        }
        val updater5 = r1.z5_2.b(composer)
        r1.z5_2.f(updater5, box2, node.d())
        r1.z5_2.f(updater5, currentCompositionLocalMap5, node.f())
        r1.z5_2.c(updater5, compositeKeyHashCode5, node.c())
        r1.z5_2.d(updater5, node.a())
        r1.z5_2.f(updater5, width5, node.e())
        // (dirty shr 6) and 14 hands cancel's slot 2 to the child's slot 0.
        setCancelTextStyle(cancel, composer, (dirty shr 6) and 14)
        composer.t()
        // Each box was closed right after its text, so only the outer column is still open and
        // this call closes it.
        composer.t()
        if (c0_2.k()) {
            c0_2.n()
        }
    } else {
        composer.K()
    }
    // Only title and content can be changed by defaults, so only they are copied; the other
    // arguments go into the closure as given.
    val scope = composer.k()
    if (scope != null) {
        val scopeTitle = currentTitle
        val scopeContent = currentContent
        scope.a { scopeComposer: r_2, _: Int ->
            CommonDialogContent2(scopeTitle, scopeContent, cancel, onCancel, confirm, onConfirm, scopeComposer, q3_2.a(changed or 1), changed1)
        }
    }
}

/**
 * Four-argument overload reached from the scope closure; it sets bit 0 of changed, passes it
 * through q3_2.a and delegates.
 */
fun setCancelTextStyle(content: (r_2, Int) -> Unit, changed: Int, composer: r_2, changed1: Int) {
    setCancelTextStyle(content, composer, q3_2.a(changed or 1))
}

/**
 * The style uses secondaryTextColor with 16 and 19.09, but unlike the title and content variants
 * it is applied to a z1.o_2.e lambda that wraps content through setCancelTextStyleContent, so
 * n6_2.h gets the constant 48 for that slot instead of bits shifted from dirty.
 */
fun setCancelTextStyle(content: (r_2, Int) -> Unit, composer: r_2, changed: Int) {
    var dirty = changed
    val composer = composer.h(1644396223)
    if (changed and 6 == 0) {
        dirty = (if (composer.C(content)) 4 else 2) or changed
    }
    if (composer.n(dirty and 3 != 2, dirty and 1)) {
        if (c0_2.k()) {
            c0_2.o(1644396223, dirty, -1, "app.ui.components.setCancelTextStyle (Dialog.kt:460)")
        }
        n6_2.h(
            t3_2(
                (composer.T(AppThemeLocal.localAppColors()) as AppColors).secondaryTextColor(),
                f4.x_2.f(16),
                null, null, null, null, null,
                0L,
                null, null, null,
                0L,
                null, null, null,
                j_2.b.a(),
                0,
                f4.x_2.d(19.09),
                null, null, null,
                0, 0,
                null,
                16613372,
                null,
            ),
            z1.o_2.e(1020773614, true,
                { wrapperComposer: r_2, wrapperChanged: Int ->
                    setCancelTextStyleContent(content, wrapperComposer, wrapperChanged)
                },
                composer,
                54,
            ),
            composer,
            48,
        )
        if (c0_2.k()) {
            c0_2.n()
        }
    } else {
        composer.K()
    }
    val scope = composer.k()
    if (scope != null) {
        scope.a { scopeComposer: r_2, force: Int -> setCancelTextStyle(content, changed, scopeComposer, force) }
    }
}

/**
 * Wrapper body under key 1020773614; it calls content with 0, so the caller's slot bits are not
 * forwarded, and it runs composer.K() when composer.n declines the body.
 */
fun setCancelTextStyleContent(content: (r_2, Int) -> Unit, composer: r_2, changed: Int) {
    if (composer.n(changed and 3 != 2, changed and 1)) {
        if (c0_2.k()) {
            c0_2.o(1020773614, changed, -1, "app.ui.components.setCancelTextStyle.<anonymous> (Dialog.kt:469)")
        }
        content.invoke(composer, 0)
        if (c0_2.k()) {
            c0_2.n()
        }
    } else {
        composer.K()
    }
}

/**
 * Four-argument overload reached from the scope closure; it sets bit 0 of changed, passes it
 * through q3_2.a and delegates.
 */
fun setConfirmTextStyle(content: (r_2, Int) -> Unit, changed: Int, composer: r_2, changed1: Int) {
    setConfirmTextStyle(content, composer, q3_2.a(changed or 1))
}

/**
 * Same shape as setCancelTextStyle, with AppColors.confirmTextColor() as the color and key
 * -1554540052 for the wrapper lambda.
 */
fun setConfirmTextStyle(content: (r_2, Int) -> Unit, composer: r_2, changed: Int) {
    var dirty = changed
    val composer = composer.h(597891643)
    if (changed and 6 == 0) {
        dirty = (if (composer.C(content)) 4 else 2) or changed
    }
    if (composer.n(dirty and 3 != 2, dirty and 1)) {
        if (c0_2.k()) {
            c0_2.o(597891643, dirty, -1, "app.ui.components.setConfirmTextStyle (Dialog.kt:474)")
        }
        n6_2.h(
            t3_2(
                (composer.T(AppThemeLocal.localAppColors()) as AppColors).confirmTextColor(),
                f4.x_2.f(16),
                null, null, null, null, null,
                0L,
                null, null, null,
                0L,
                null, null, null,
                j_2.b.a(),
                0,
                f4.x_2.d(19.09),
                null, null, null,
                0, 0,
                null,
                16613372,
                null,
            ),
            z1.o_2.e(-1554540052, true,
                { wrapperComposer: r_2, wrapperChanged: Int ->
                    setConfirmTextStyleContent(content, wrapperComposer, wrapperChanged)
                },
                composer,
                54,
            ),
            composer,
            48,
        )
        if (c0_2.k()) {
            c0_2.n()
        }
    } else {
        composer.K()
    }
    val scope = composer.k()
    if (scope != null) {
        scope.a { scopeComposer: r_2, force: Int -> setConfirmTextStyle(content, changed, scopeComposer, force) }
    }
}

/**
 * Wrapper body for setConfirmTextStyle; like setCancelTextStyleContent it invokes content with 0
 * when composer.n allows the body and otherwise calls composer.K().
 */
fun setConfirmTextStyleContent(content: (r_2, Int) -> Unit, composer: r_2, changed: Int) {
    if (composer.n(changed and 3 != 2, changed and 1)) {
        if (c0_2.k()) {
            c0_2.o(-1554540052, changed, -1, "app.ui.components.setConfirmTextStyle.<anonymous> (Dialog.kt:483)")
        }
        content.invoke(composer, 0)
        if (c0_2.k()) {
            c0_2.n()
        }
    } else {
        composer.K()
    }
}
