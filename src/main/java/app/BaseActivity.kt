package app

import androidx.activity.ComponentActivity
import dagger.hilt.android.AndroidEntryPoint

/** Base of the app's activities: gives them Hilt's view model factory. */
@AndroidEntryPoint(ComponentActivity::class)
open class BaseActivity : Hilt_BaseActivity()
