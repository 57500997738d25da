package app.network.data

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * App-wide bus of the job service's start and result events. Events are not replayed: a screen
 * sees the events of the jobs that run while it listens.
 */
@Singleton
class AIJobEventRepository @Inject constructor() {

    private val flow = MutableSharedFlow<VideoJob>(extraBufferCapacity = 16)

    suspend fun emit(event: VideoJob) = flow.emit(event)

    fun events(): Flow<VideoJob> = flow.asSharedFlow()

    fun jobEvents(): Flow<VideoJob> = events()
}
