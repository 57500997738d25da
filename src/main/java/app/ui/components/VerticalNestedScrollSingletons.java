/*
 * Holds two shared composable lambdas, each built once at class load with a negative key and
 * returned by a getter whose name drops the sign; neither emits UI, and each only opens and closes
 * a trace event while tracing is on.
 */
package app.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class VerticalNestedScrollSingletons {
   public static final VerticalNestedScrollSingletons INSTANCE = new VerticalNestedScrollSingletons();
   /**
    * Field lambda959754044 holds key -959754044, while the other field marks the sign with an
    * underscore, so field names are not a reliable guide to the key.
    */
   public static Function2 lambda959754044 = ComposableLambdaKt.composableLambdaInstance(-959754044, false,
         (Function2) (composer, changed) -> lambda$959754044$lambda$959754044((Composer) composer, (Integer) changed));
   public static Function2 lambda_1591649422 = ComposableLambdaKt.composableLambdaInstance(-1591649422, false,
         (Function2) (composer, changed) -> lambda$1591649422$lambda$1591649422((Composer) composer, (Integer) changed));

   public static final Unit lambda$1591649422$lambda$1591649422(Composer composer, int changed) {
      // Skips only when (changed & 3) equals 2, meaning force bit 0 is clear; any odd changed
      // value runs the empty body.
      if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1591649422, changed, -1, "com.example.ui.components.ComposableSingletons$VerticalNestedScrollViewKt.lambda$-1591649422.<anonymous> (VerticalNestedScrollView.kt:45)");
         }

         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }

      return Unit.INSTANCE;
   }

   public static final Unit lambda$959754044$lambda$959754044(Composer composer, int changed) {
      if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-959754044, changed, -1, "com.example.ui.components.ComposableSingletons$VerticalNestedScrollViewKt.lambda$-959754044.<anonymous> (VerticalNestedScrollView.kt:46)");
         }

         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }

      return Unit.INSTANCE;
   }

   /**
    * Returns lambda_1591649422, the instance keyed -1591649422, even though the getter name has
    * neither the sign nor the underscore.
    */
   public final Function2 getLambda$1591649422$app_debug() {
      return lambda_1591649422;
   }

   public final Function2 getLambda$959754044$app_debug() {
      return lambda959754044;
   }
}
