/*
 * Mutable box that lets insertMedia hand its chosen file back.
 */
package app.video

import java.io.File

class FileHolder( var file: File? = null)
