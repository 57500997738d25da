/*
 * Holds one shared composable lambda, built at class load and returned by its getter, whose body
 * makes a single call to n1.m0_2.e between optional trace start and end events.
 */
package app.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class CustomTabRowSingletons {
   public static final CustomTabRowSingletons INSTANCE = new CustomTabRowSingletons();
   public static Function2 lambda1414809035 = ComposableLambdaKt.composableLambdaInstance(1414809035, false,
         (Function2) (composer, changed) -> lambda$1414809035$lambda$1414809035((Composer) composer, (Integer) changed));

   public static final Unit lambda$1414809035$lambda$1414809035(Composer composer, int changed) {
      if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1414809035, changed, -1, "com.example.ui.components.ComposableSingletons$CustomPrimaryScrollableTabRowKt.lambda$1414809035.<anonymous> (CustomPrimaryScrollableTabRow.kt:67)");
         }

         // Trailing 7 sets the low three bits of the default mask, which under the $default
         // convention seen in PageKt marks the first three arguments as defaulted; the 0 before it
         // passes no change information.
         n1.m0_2.e(null, 0.0F, 0L, composer, 0, 7);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }

      return Unit.INSTANCE;
   }

   public final Function2 getLambda$1414809035$app_debug() {
      return lambda1414809035;
   }
}
