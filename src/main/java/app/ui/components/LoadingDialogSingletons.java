/*
 * Holds one shared composable lambda, created at class load and exposed by its getter, that draws
 * LoadingDialogKt.LoadingContent unless the composer skips it, with trace events around it while
 * tracing is on.
 */
package app.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LoadingDialogSingletons {
   public static final LoadingDialogSingletons INSTANCE = new LoadingDialogSingletons();
   public static Function2 lambda2125160833 = ComposableLambdaKt.composableLambdaInstance(2125160833, false,
         (Function2) (composer, changed) -> lambda$2125160833$lambda$2125160833((Composer) composer, (Integer) changed));

   public static final Unit lambda$2125160833$lambda$2125160833(Composer composer, int changed) {
      // Skips only when (changed & 3) equals 2, which requires force bit 0 clear; the earlier
      // LoadingContent output is then kept through skipToGroupEnd.
      if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(2125160833, changed, -1, "com.example.ui.components.ComposableSingletons$LoadingDialogKt.lambda$2125160833.<anonymous> (LoadingDialog.kt:51)");
         }

         // Passes 0 as the changed flags, so LoadingContent receives no stability information from
         // this caller.
         LoadingDialogKt.LoadingContent(composer, 0);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }

      return Unit.INSTANCE;
   }

   public final Function2 getLambda$2125160833$app_debug() {
      return lambda2125160833;
   }
}
