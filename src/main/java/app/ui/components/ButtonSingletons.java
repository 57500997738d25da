/*
 * Holds two shared composable lambdas, each built once at class load and returned by its own
 * getter; neither emits any UI, and each only brackets its run with a trace event while tracing is
 * active.
 */
package app.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ButtonSingletons {
   public static final ButtonSingletons INSTANCE = new ButtonSingletons();
   /**
    * Keyed 432770771, the same number its body passes to traceEventStart, so trace events can be
    * matched to this instance.
    */
   public static Function2 lambda432770771 = ComposableLambdaKt.composableLambdaInstance(432770771, false,
         (Function2) (composer, changed) -> lambda$432770771$lambda$432770771((Composer) composer, (Integer) changed));
   public static Function2 lambda1628544522 = ComposableLambdaKt.composableLambdaInstance(1628544522, false,
         (Function2) (composer, changed) -> lambda$1628544522$lambda$1628544522((Composer) composer, (Integer) changed));

   public static final Unit lambda$1628544522$lambda$1628544522(Composer composer, int changed) {
      // A changed value whose two low bits are exactly 2 has force bit 0 clear and lets the
      // composer jump to the group end; any other value runs the body.
      if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1628544522, changed, -1, "com.example.ui.components.ComposableSingletons$ButtonKt.lambda$1628544522.<anonymous> (Button.kt:265)");
         }

         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }

      return Unit.INSTANCE;
   }

   public static final Unit lambda$432770771$lambda$432770771(Composer composer, int changed) {
      if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(432770771, changed, -1, "com.example.ui.components.ComposableSingletons$ButtonKt.lambda$432770771.<anonymous> (Button.kt:224)");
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
    * Getters just return the static fields, so every caller shares the same two instances created
    * at class load.
    */
   public final Function2 getLambda$1628544522$app_debug() {
      return lambda1628544522;
   }

   public final Function2 getLambda$432770771$app_debug() {
      return lambda432770771;
   }
}
