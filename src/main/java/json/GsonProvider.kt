package json

import com.google.gson.Gson

/**
 * One Gson instance for the nav arguments that travel as JSON.
 */
object GsonProvider {
    private val gson = Gson()

    fun gson(): Gson = gson
}
