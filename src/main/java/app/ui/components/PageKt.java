/*
 * Three composable pages share one pattern: a restart group, a $dirty bit set built from $changed
 * and $default, a skip check, default resolution, then one layout node with child content. Each
 * parameter owns a three-bit slot in $dirty starting at bit 1, and bit 0 marks a forced run. The
 * empty page shows an icon and a resource string, the error page an icon, text and an optional
 * click action, and the loading page a single child call under a top offset. After endRestartGroup
 * each registers a lambda that calls the same page again with the resolved values, the same
 * $default and bit 0 set.
 */
package app.ui.components;

import androidx.compose.foundation.ImageKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;

import app.res.Icons;
import app.res.Strings;
import app.image2.ModifierExtKt;
import ui.theme.ThemeColors;
import ui.theme.ThemeLocals;
import ui.theme.ThemeTypography;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class PageKt {
   /**
    * 默认空内容页
    *
    * @param modifier 修饰符
    * @param @StringRes emptyTextResId 空内容提示文本资源id
    */
   public static final void defaultEmptyPage(Modifier modifier, int emptyTextResId, Composer $composer, final int $changed, final int $default) {
      int $dirty = $changed;
      Modifier modifier2;
      Composer composer;
      composer = $composer.startRestartGroup(-1530016626);
      // Slot for modifier: 6 when defaulted, else 4 if the composer sees a change or 2 if not;
      // bits the caller already supplied in ($changed & 6) are kept as they are.
      if (($default & 1) != 0) {
         $dirty |= 6;
         modifier2 = modifier;
      } else if (($changed & 6) == 0) {
         $dirty |= composer.changed(modifier) ? 4 : 2;
         modifier2 = modifier;
      } else {
         modifier2 = modifier;
      }
      // Unlike modifier, a defaulted emptyTextResId records 16 (same) rather than a static 48, and
      // the id is only compared when the caller supplied it.
      if (($changed & 48) == 0) {
         $dirty |= (($default & 2) == 0 && composer.changed(emptyTextResId)) ? 32 : 16;
      }
      // Mask 19 reads bit 0 and the low bit of each slot; 18 means both slots report same or
      // static with no forced run, e.g. a defaulted modifier (6) and unchanged id (16) give 22 &
      // 19 = 18, so the composer may skip.
      if (composer.shouldExecute(($dirty & 19) != 18, $dirty & 1)) {
         composer.startDefaults();
         // With bit 0 set, as the restart lambda sets it, and defaults still valid, the defaults
         // group is skipped and the passed values, already resolved and captured on the earlier
         // run, are kept; a defaulted id only has its slot cleared.
         if (($changed & 1) != 0 && !composer.getDefaultsInvalid()) {
            composer.skipToGroupEnd();
            if (($default & 2) != 0) {
               $dirty &= ~112;
            }
         } else {
            if (($default & 1) != 0) {
               modifier2 = Modifier.Companion;
            }
            if (($default & 2) != 0) {
               emptyTextResId = Strings.defaultEmptyText;
               // -113 equals ~112, so after substituting Strings.defaultEmptyText this clears the
               // id's slot bits, leaving no change information for it.
               $dirty &= -113;
            }
         }
         composer.endDefaults();
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1530016626, $dirty, -1, "com.example.ui.components.DefaultEmptyPage (Page.kt:81)");
         }
         MeasurePolicy policy = k0.c0_2.a(k0.g_2.a.c(), g2.e_2.a.g(), composer, 54);
         // Long.hashCode folds the long key into an int as (int)(v ^ (v >>> 32)).
         int compositeKeyHash = Long.hashCode(r1.m_2.b(composer, 0));
         CompositionLocalMap locals = composer.getCurrentCompositionLocalMap();
         Modifier materialized = g2.k_2.e(composer, modifier2);
         h3.g_2.a_2 node = h3.g_2.o;
         Function0 factory = node.b();
         if (composer.getApplier() == null) {
            r1.m_2.d();
         }
         composer.startNode();
         // On first composition the node is built from factory; on later passes the existing node
         // is reused and only updated below.
         if (composer.getInserting()) {
            composer.createNode(factory);
         } else {
            composer.useNode();
         }
         // Each call pairs a value with a setter taken from node, applying the measure policy,
         // composition locals, key hash and materialized modifier to the node just created or
         // reused, before its children are emitted.
         Composer updater = r1.z5_2.b(composer);
         r1.z5_2.f(updater, policy, node.d());
         r1.z5_2.f(updater, locals, node.f());
         r1.z5_2.c(updater, compositeKeyHash, node.c());
         r1.z5_2.d(updater, node.a());
         r1.z5_2.f(updater, materialized, node.e());
         k0.g0_2 columnScope = k0.g0_2.a;
         // Default mask 120 sets bits 3 to 6, so alignment, content scale, alpha and color filter
         // take Image defaults; 0x1b0 marks the content description and modifier slots as static.
         ImageKt.Image(PainterResources_androidKt.painterResource(Icons.EMPTY, composer, 0), null, k0.v2_2.p(Modifier.Companion, f4.i_2.k(60)), null, null, 0.0F, null,
               composer, s2.c_2.B | 0x1b0, 120);
         // Shifts the id's slot (bits 4 to 6) down to stringResource's first slot: a $dirty slot
         // of 32 becomes 4 (changed), 16 becomes 2 (same), and a cleared slot gives 0.
         String text = StringResources_androidKt.stringResource(emptyTextResId, composer, ($dirty >> 3) & 14);
         long color = ((ThemeColors) composer.consume(ThemeLocals.getLocalColors())).getEmpty();
         TextStyle style = ThemeTypography.getBodyStyle();
         // 12582912 is 6 << 21, the static marker for the 18th argument, style, in the second
         // flags word.
         n1.n6_2.j(text, null, color, null, 0L, null, null, null, 0L, null, d4.j_2.h(d4.j_2.b.a()), 0L, 0, false, 0, 0, null, style,
               composer, 0, 12582912, 130042);
         // Closes the node opened by startNode; the image and text emitted above become its
         // children.
         composer.endNode();
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }
      ScopeUpdateScope scopeUpdate = composer.endRestartGroup();
      // A scope is returned only when this group can be restarted; the lambda then calls the page
      // again with the resolved modifier and id, the original $default, and $changed.
      if (scopeUpdate != null) {
         Modifier modifier3 = modifier2;
         int emptyTextResId2 = emptyTextResId;
         scopeUpdate.updateScope((composer1, changed1) -> defaultEmptyPage$lambda$1530671406(modifier3, emptyTextResId2, $changed, $default, (Composer) composer1, (Integer) changed1));
      }
   }

   public static final Unit defaultEmptyPage$lambda$1530671406(Modifier modifier, int emptyTextResId, int $changed, int $default, Composer composer, int changed) {
      // Bit 0 is ORed in to mark the rerun as forced before the flags are passed back in.
      defaultEmptyPage(modifier, emptyTextResId, composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1), $default);
      return Unit.INSTANCE;
   }

   /**
    * 默认出错页
    *
    * @param errorText 错误内容文本
    * @param topSpace  距离顶部的空间
    * @param onClick   出错点击事件
    */
   public static final void defaultErrorPage(String errorText, f4.i_2 topSpace, Function0 onClick, Composer $composer, final int $changed, final int $default) {
      int $dirty = $changed;
      String errorText2;
      f4.i_2 topSpace2;
      Function0 onClick2;
      Composer composer;
      composer = $composer.startRestartGroup(45637624);
      // Slots are errorText at 6, topSpace at 48 and onClick at 384; each records static for a
      // default, else changed or same from the composer.
      if (($default & 1) != 0) {
         $dirty |= 6;
         errorText2 = errorText;
      } else if (($changed & 6) == 0) {
         $dirty |= composer.changed(errorText) ? 4 : 2;
         errorText2 = errorText;
      } else {
         errorText2 = errorText;
      }
      if (($default & 2) != 0) {
         $dirty |= 48;
         topSpace2 = topSpace;
      } else if (($changed & 48) == 0) {
         $dirty |= composer.changed(topSpace) ? 32 : 16;
         topSpace2 = topSpace;
      } else {
         topSpace2 = topSpace;
      }
      if (($default & 4) != 0) {
         $dirty |= 384;
         onClick2 = onClick;
      } else if (($changed & 384) == 0) {
         // changedInstance compares onClick by identity, so a new lambda instance from the caller
         // counts as a change.
         $dirty |= composer.changedInstance(onClick) ? 256 : 128;
         onClick2 = onClick;
      } else {
         onClick2 = onClick;
      }
      // Mask 147 covers bit 0 and the low bit of each slot; 146 (all same or static, not forced)
      // lets the composer skip, e.g. 2 | 16 | 128 = 146.
      if (composer.shouldExecute(($dirty & 147) != 146, $dirty & 1)) {
         // Defaults here are plain nulls resolved inline, so no defaults group is opened as in
         // defaultEmptyPage.
         if (($default & 1) != 0) {
            errorText2 = null;
         }
         if (($default & 2) != 0) {
            topSpace2 = null;
         }
         if (($default & 4) != 0) {
            onClick2 = null;
         }
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(45637624, $dirty, -1, "com.example.ui.components.DefaultErrorPage (Page.kt:31)");
         }
         Modifier.Companion companion = Modifier.Companion;
         Modifier fillWidth = k0.v2_2.f(companion, 0.0F, 1, null);
         // A null onClick turns the enabled argument off, while a non-null action object is still
         // attached.
         boolean clickEnabled = onClick2 != null;
         // Mask 896 is onClick's slot; only the value 256 (changed) recreates the remembered
         // action, while 128 (same) and 384 (static) keep it.
         boolean onClickChanged = ($dirty & 896) == 256;
         // Remembered click action, recreated only when onClick changes
         Object clickAction = composer.rememberedValue();
         // Composer.Companion.getEmpty() marks a slot never written, so the first composition
         // always stores an action.
         if (onClickChanged || clickAction == Composer.Companion.getEmpty()) {
            Function0 onClick3 = onClick2;
            clickAction = (Function0) () -> defaultErrorPage$lambda$click(onClick3);
            composer.updateRememberedValue(clickAction);
         }
         // Without topSpace the top offset falls back to f4.i_2.k(80), the same fallback
         // defaultLoadingPage uses.
         Modifier modifier = k0.d2_2.p(ModifierExtKt.clickable(fillWidth, clickEnabled, (Function0) clickAction),
               topSpace2 != null ? topSpace2.p() : f4.i_2.k(80), 0.0F, 2, null);
         MeasurePolicy policy = k0.c0_2.a(k0.g_2.a.c(), g2.e_2.a.g(), composer, 54);
         int compositeKeyHash = Long.hashCode(r1.m_2.b(composer, 0));
         CompositionLocalMap locals = composer.getCurrentCompositionLocalMap();
         Modifier materialized = g2.k_2.e(composer, modifier);
         h3.g_2.a_2 node = h3.g_2.o;
         Function0 factory = node.b();
         if (composer.getApplier() == null) {
            r1.m_2.d();
         }
         composer.startNode();
         if (composer.getInserting()) {
            composer.createNode(factory);
         } else {
            composer.useNode();
         }
         Composer updater = r1.z5_2.b(composer);
         r1.z5_2.f(updater, policy, node.d());
         r1.z5_2.f(updater, locals, node.f());
         r1.z5_2.c(updater, compositeKeyHash, node.c());
         r1.z5_2.d(updater, node.a());
         r1.z5_2.f(updater, materialized, node.e());
         k0.g0_2 columnScope = k0.g0_2.a;
         // 0x61b0 adds 0x6000, marking the fifth argument, content scale, as static; default mask
         // 104 sets bits 3, 5 and 6, so alignment, alpha and color filter use defaults while the
         // given content scale is kept.
         ImageKt.Image(PainterResources_androidKt.painterResource(Icons.ERROR, composer, 0), null,
               k0.v2_2.h(k0.d2_2.p(companion, f4.i_2.k(16), 0.0F, 2, null), 0.0F, 1, null), null,
               f3.i_2.a.d(), 0.0F, null, composer, s2.c_2.B | 0x61b0, 104);
         String text;
         // Each branch opens its own replace group with a distinct key so the string resource read
         // in the null branch keeps separate slots; the non-null branch opens an empty group to
         // keep the group structure matched.
         if (errorText2 == null) {
            composer.startReplaceGroup(2010214361);
            text = StringResources_androidKt.stringResource(Strings.defaultErrorText, composer, 0);
            composer.endReplaceGroup();
         } else {
            composer.startReplaceGroup(2010214051);
            composer.endReplaceGroup();
            text = errorText2;
         }
         Modifier textModifier = k0.d2_2.r(companion, 0.0F, f4.i_2.k(24), 0.0F, 0.0F, 13, null);
         long fontSize = f4.x_2.f(14);
         FontWeight fontWeight = new FontWeight(500);
         // 1597488 is 48 | 24576 | 1572864, marking arguments 1 (textModifier), 4 (fontSize) and 6
         // (fontWeight) as static.
         n1.n6_2.j(text, textModifier, ((ThemeColors) composer.consume(ThemeLocals.getLocalColors())).getPrimaryText(), null, fontSize, null, fontWeight, null, 0L, null,
               d4.j_2.h(d4.j_2.b.a()), 0L, 0, false, 0, 0, null, null, composer, 1597488, 0, 261032);
         composer.endNode();
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }
      ScopeUpdateScope scopeUpdate = composer.endRestartGroup();
      // Captured values are the post-default ones, but since $default is passed again, nulls are
      // reapplied on restart for any defaulted parameter.
      if (scopeUpdate != null) {
         String errorText3 = errorText2;
         f4.i_2 topSpace3 = topSpace2;
         Function0 onClick3 = onClick2;
         scopeUpdate.updateScope((composer1, changed1) -> defaultErrorPage$lambda$345393259518(errorText3, topSpace3, onClick3, $changed, $default, (Composer) composer1, (Integer) changed1));
      }
   }

   /**
    * Run by the remembered click action; it reads onClick at click time, so a null onClick makes
    * the click do nothing.
    */
   public static final Unit defaultErrorPage$lambda$click(Function0 onClick) {
      if (onClick != null) {
         onClick.invoke();
      }
      return Unit.INSTANCE;
   }

   public static final Unit defaultErrorPage$lambda$345393259518(String errorText, f4.i_2 topSpace, Function0 onClick, int $changed, int $default, Composer composer, int changed) {
      // Restart entry for defaultErrorPage, ORing in bit 0 so the rerun is marked as forced.
      defaultErrorPage(errorText, topSpace, onClick, composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1), $default);
      return Unit.INSTANCE;
   }

   /**
    * 默认加载页
    *
    * @param topSpace 距离顶部的空间
    */
   public static final void defaultLoadingPage(f4.i_2 topSpace, Composer $composer, final int $changed, final int $default) {
      int $dirty = $changed;
      f4.i_2 topSpace2;
      Composer composer;
      composer = $composer.startRestartGroup(724426411);
      // Single slot for topSpace: a defaulted (6 & 3 = 2) or unchanged (2) value allows the later
      // skip check to pass, while changed (4 & 3 = 0) does not.
      if (($default & 1) != 0) {
         $dirty |= 6;
         topSpace2 = topSpace;
      } else if (($changed & 6) == 0) {
         $dirty |= composer.changed(topSpace) ? 4 : 2;
         topSpace2 = topSpace;
      } else {
         topSpace2 = topSpace;
      }
      if (composer.shouldExecute(($dirty & 3) != 2, $dirty & 1)) {
         if (($default & 1) != 0) {
            topSpace2 = null;
         }
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(724426411, $dirty, -1, "com.example.ui.components.DefaultLoadingPage (Page.kt:60)");
         }
         Modifier.Companion companion = Modifier.Companion;
         Modifier modifier = k0.d2_2.p(k0.v2_2.f(companion, 0.0F, 1, null),
               topSpace2 != null ? topSpace2.p() : f4.i_2.k(80), 0.0F, 2, null);
         MeasurePolicy policy = k0.p_2.i(g2.e_2.a.e(), false);
         int compositeKeyHash = Long.hashCode(r1.m_2.b(composer, 0));
         CompositionLocalMap locals = composer.getCurrentCompositionLocalMap();
         Modifier materialized = g2.k_2.e(composer, modifier);
         h3.g_2.a_2 node = h3.g_2.o;
         Function0 factory = node.b();
         if (composer.getApplier() == null) {
            r1.m_2.d();
         }
         composer.startNode();
         if (composer.getInserting()) {
            composer.createNode(factory);
         } else {
            composer.useNode();
         }
         Composer updater = r1.z5_2.b(composer);
         r1.z5_2.f(updater, policy, node.d());
         r1.z5_2.f(updater, locals, node.f());
         r1.z5_2.c(updater, compositeKeyHash, node.c());
         r1.z5_2.d(updater, node.a());
         r1.z5_2.f(updater, materialized, node.e());
         k0.v_2 boxScope = k0.v_2.a;
         // Flags 390 are 384 | 6, marking arguments 0 and 2 static; default mask 56 sets bits 3 to
         // 5, leaving the next three arguments to their defaults.
         n1.e4_2.l(k0.v2_2.p(companion, f4.i_2.k(22)), ((ThemeColors) composer.consume(ThemeLocals.getLocalColors())).getPrimaryText(),
               f4.i_2.k(3), 0L, 0, 0.0F, composer, 390, 56);
         composer.endNode();
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }
      ScopeUpdateScope scopeUpdate = composer.endRestartGroup();
      // Registered only when a restart scope is returned; it recalls the page with the resolved
      // topSpace and the same $default.
      if (scopeUpdate != null) {
         f4.i_2 topSpace3 = topSpace2;
         scopeUpdate.updateScope((composer1, changed1) -> defaultLoadingPage$lambda$1076051927(topSpace3, $changed, $default, (Composer) composer1, (Integer) changed1));
      }
   }

   public static final Unit defaultLoadingPage$lambda$1076051927(f4.i_2 topSpace, int $changed, int $default, Composer composer, int changed) {
      // Restart entry for defaultLoadingPage, with bit 0 ORed in to mark a forced rerun.
      defaultLoadingPage(topSpace, composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1), $default);
      return Unit.INSTANCE;
   }
}
