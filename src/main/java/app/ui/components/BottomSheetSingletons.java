/*
 * Holds one shared composable lambda, built once at class load and returned by its getter; when
 * run it emits no UI and only opens and closes a trace event while tracing is on.
 */
package app.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class BottomSheetSingletons {
   public static final BottomSheetSingletons INSTANCE = new BottomSheetSingletons();
   /**
    * The key given here is the same number the body passes to traceEventStart, so trace output can
    * be matched to this instance.
    */
   public static Function2 lambda1408926974 = ComposableLambdaKt.composableLambdaInstance(-1408926974, false,
         (Function2) (composer, changed) -> lambda$1408926974$lambda$1408926974((Composer) composer, (Integer) changed));

   public static final Unit lambda$1408926974$lambda$1408926974(Composer composer, int changed) {
      // When (changed & 3) is exactly 2 the force bit 0 is clear and the composer may skip the
      // body; any odd value always runs it.
      if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1408926974, changed, -1, "com.example.ui.components.ComposableSingletons$BottomSheetKt.lambda$-1408926974.<anonymous> (BottomSheet.kt:142)");
         }

         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }

      return Unit.INSTANCE;
   }

   public final Function2 getLambda$1408926974$app_debug() {
      return lambda1408926974;
   }
}
