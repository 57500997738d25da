/*
 * Holds the app name, icon resource id and version shown on About.
 */
package app.home.ui

data class AboutUiState(val appName:String,val drawable:Int,val versionName:String){
}
