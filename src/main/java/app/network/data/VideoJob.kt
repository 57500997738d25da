/*
 * Models video job events as a closed, serializable set: a start event with a local request id and
 * job type, and a result event with outcome details.
 */
package app.network.data

import com.fennovia.data.repository.AIJobType
import java.io.Serializable

sealed interface VideoJob: Serializable {
    data class VideoJobStart(val localRequestId: Int,val type: AIJobType): VideoJob
    data class VideoResult(val localRequestId: Int, val videoName:String,val requestUrl:String?, val resultCode:Int,val createId: Long?, val resultMessage: String?,val resultVideo:String?,val resultImage:List<String>?=null):VideoJob
}
