/*
 * Holds the state of the AI avatar video page: text to speak, prompt, image, chosen voice and an
 * optional local audio clip, each in its own StateFlow seeded from the navigation route. The voice
 * list is served from the cached data store first and then refreshed from the network, while a
 * paged template gallery is built separately. Both the route's mp3 argument and applyTemplate lead
 * to downloadAudioFile, which saves the clip under the cache directory, reads its duration and
 * posts an AudioFileInfo back on the main thread. readyFlow combines image, text and audio to
 * decide whether the page may submit.
 */
package app.avatar2

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import android.app.Application
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.webkit.URLUtil
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import app.image2.createFetchListSource
import app.network.data.MediaRepository
import com.fennovia.data.datestore.CachedDataStore
import com.fennovia.data.model.ListBean
import com.fennovia.data.model.VideoTemplateBean
import com.fennovia.data.model.VoiceBean
import com.fennovia.domain.utils.AudioFileInfo
import com.fennovia.func.nav.CustomToVideoRoute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * AI 数字人视频生成页面 ViewModel
 */
@HiltViewModel
class AiAvatarViewModel @Inject constructor(
    private val netRepository: MediaRepository,
    private val cachedDataStore: CachedDataStore,
    val application: Application, // 需要Application来获取cacheDir
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * 解析路由参数
     */
    val route: CustomToVideoRoute = savedStateHandle.toRoute<CustomToVideoRoute>()

    /**
     * Starts from the route's initial text, or an empty string when the route carries none, so
     * readyFlow sees length 0 until text is set.
     */
    private val ttsTextState = MutableStateFlow<String>(route.aiAvatarInitTTSText ?: "")
    val ttsTextFlow = ttsTextState.asStateFlow()
    // 存储完整的音频信息
    private val _audioInfoState = MutableStateFlow<AudioFileInfo?>(null)
    /**
     * Non-null means a local clip is present, which lets readyFlow pass even when the text is
     * shorter than 20 characters.
     */
    val audioInfoFlow = _audioInfoState.asStateFlow()

    private val _voiceState = MutableStateFlow<VoiceBean?>(null)
    val voiceFlow = _voiceState.asStateFlow()

    private val promptState = MutableStateFlow<String>(route.aiAvatarInitPrompt ?: "")

    val promptFlow = promptState.asStateFlow()

    /**
     * A null image keeps readyFlow false no matter what text or audio is present.
     */
    private val imageState = MutableStateFlow<String?>(route.aiAvatarInitImage)
    val imageFlow = imageState.asStateFlow()

    // 有图片，且文案长度在 20..2500 之间或已有音频时可提交
    val readyFlow: StateFlow<Boolean> = combine(imageState, ttsTextState, _audioInfoState) { image, text, audioInfo ->
        image != null && (text.length in 20..2500 || audioInfo != null)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * Drives both the voice picker and the voice lookups in init and applyTemplate, which match
     * only against a Success list.
     */
    private val listState = MutableStateFlow<UiState>(UiState.Idle)
    val listFlow = listState.asStateFlow()

    /**
     * Changed only through showLoading and dismissLoading; nothing else in this class sets it.
     */
    private val loadingState = MutableStateFlow<Boolean>(false)
    val loadingFlow = loadingState.asStateFlow()

    init {
        loadVideoList()
        // 根据路由参数下载 mp3 并设置音色
        viewModelScope.launch {
            // The download finishes before the voice lookup below starts, because both run in this
            // one coroutine.
            val mp3 = route.aiAvatarInitMp3
            val ttsId = route.aiAvatarInitTTSId

            // 如果有 mp3，则下载
            if (mp3 != null) {
                downloadAudioFile(mp3)
            }

            // 如果有 ttsId，则从列表里找到对应的 VoiceBean 并设置
            ttsId?.let { id ->
                listState.collectLatest { uiState ->
                    if (uiState is UiState.Success) {
                        // collectLatest never completes, so every later Success, such as the
                        // network refresh replacing cached voices, runs this lookup again and
                        // re-selects the route's voice.
                        val voice = uiState.list.find { it.soundId == id }
                        if (voice != null) {
                            setVoice(voice)
                        }
                    }
                }
            }
        }
    }

    /**
     * The 30 passed here matches PagingConfig's pageSize below; change both together.
     */
    private fun createPagingFlow() = createFetchListSource {
        netRepository.fetchTopGallery(it, 30)
    }

    /**
     * 模板作品列表的 PagingFlow
     */
    val pagingData = Pager(
        config = PagingConfig(pageSize = 30),
        pagingSourceFactory = { createPagingFlow() }
    ).flow.cachedIn(viewModelScope)


    fun loadVideoList() {
        viewModelScope.launch {
            // Returns early once a list is loaded, so repeated calls do not refetch.
            if (listState.value is UiState.Success) return@launch
            listState.value = UiState.Idle
            val localData = cachedDataStore.voiceListFlow.first()
            if (!localData.isNullOrEmpty()) {
                // The cached list is shown at once, and the network refresh below replaces it only
                // when it returns a non-empty list; a failed refresh leaves the cached list in
                // place.
                listState.value = UiState.Success(localData)
                // A default voice is chosen only when none is set, so a voice chosen by the user
                // or the route is kept.
                if (_voiceState.value == null && localData.isNotEmpty()) {
                    _voiceState.value = localData.first()
                }
                viewModelScope.launch {
                    val resp = netRepository.fetchVoiceList()
                    if (resp.isSuccess) {
                        val netData = resp.data?.list
                        if (!netData.isNullOrEmpty()) {
                            cachedDataStore.saveVoiceList(netData)
                            listState.value = UiState.Success(netData)
                        }
                    }
                }
            } else {
                // With no cache, the list stays Idle until this call returns, and a failed or
                // empty response ends in Empty.
                val resp = netRepository.fetchVoiceList()
                if (resp.isSuccess) {
                    val netData = resp.data?.list
                    if (!netData.isNullOrEmpty()) {
                        cachedDataStore.saveVoiceList(netData)
                        listState.value = UiState.Success(netData)
                        if (_voiceState.value == null && netData.isNotEmpty()) {
                            _voiceState.value = netData.first()
                        }
                    } else {
                        listState.value = UiState.Empty
                    }
                } else {
                    listState.value = UiState.Empty
                }
            }
        }
    }

    fun showLoading() {
        loadingState.value = true
    }

    fun dismissLoading() {
        loadingState.value = false
    }

    /**
     * 设置完整的音频信息
     */
    fun setAudioInfo(audioInfo: AudioFileInfo?) {
        _audioInfoState.value = audioInfo
    }

    fun setImage(image: String?) {
        imageState.value = image
    }

    fun setPrompt(text: String) {
        promptState.value = text
    }

    fun setVoice(voice: VoiceBean) {
        _voiceState.value = voice
    }

    fun setTtsText(text: String) {
        ttsTextState.value = text
    }

    /**
     * Applies a gallery template: image, prompt and TTS text are replaced at once, with null
     * prompt fields becoming empty strings.
     */
    fun applyTemplate(bean: VideoTemplateBean) {
        // 1. 设置快速项
        setImage(bean.imgUrl)
        setPrompt(bean.prompt ?: "")
        setTtsText(bean.sound_prompt ?: "")

        //2.设置音色
        val currentState = listFlow.value
        // The template's voice is matched only if the voice list has already loaded; otherwise the
        // current voice stays.
        if (currentState is UiState.Success) {
            val voice = currentState.list.find { it.soundId == bean.sound_tts_id }
            if (voice != null) {
                setVoice(voice)
            }
        }

        // 3. 设置音频
        bean.sound_url?.let { url ->
            if (url.isNotBlank()) {
                // The download runs asynchronously, so the previous audio info stays until it
                // succeeds, and stays unchanged if it fails.
                viewModelScope.launch {
                    downloadAudioFile(url)
                }
            }
        }

    }

    fun clearAudioInfo() {
        _audioInfoState.value = null
    }


    /**
     * 下载远程 mp3 文件到本地
     */
    private suspend fun downloadAudioFile(url: String) {
        withContext(Dispatchers.IO) { // 注意：数字人页可能是在主线程，需切换到IO线程下载
            try {
                val cacheDir = application.cacheDir
                val downloadDir = File(cacheDir, "downloaded_audio")
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs()
                }

                // The name is guessed from the URL, so two URLs that map to the same name
                // overwrite the same cached file.
                val fileName = URLUtil.guessFileName(url, null, "audio/mpeg")
                val localFile = File(downloadDir, fileName)
                val connection = URL(url).openConnection() as HttpURLConnection
                // Connect and read each time out after 15 seconds; a timeout ends up in the catch
                // block and leaves the audio state unchanged.
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                connection.connect()

                // Any status other than 200 writes no file and sets no audio info.
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    connection.inputStream.use { input ->
                        FileOutputStream(localFile).use { output ->
                            input.copyTo(output)
                        }
                    }

                    val fileSize = localFile.length()
                    val durationMs = getAudioDuration(localFile)

                    val audioInfo = AudioFileInfo(
                        uri = Uri.fromFile(localFile).toString(),
                        fileName = fileName,
                        durationMs = durationMs,
                        fileSizeBytes = fileSize
                    )

                    // The result is posted from the main dispatcher, after the file has been fully
                    // written and measured.
                    withContext(Dispatchers.Main) {
                        setAudioInfo(audioInfo)
                    }
                } else {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                // Errors are only printed; the caller gets no signal, and the audio state keeps
                // its previous value.
                e.printStackTrace()
            }
        }
    }

    /**
     * Reads the duration in milliseconds from the file's metadata, returning 0 when the key is
     * missing, not numeric, or reading throws.
     */
    private fun getAudioDuration(file: File): Long {
        return try {
            val retriever = MediaMetadataRetriever()
            val time = try {
                retriever.setDataSource(file.absolutePath)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            } finally {
                // Released in finally so the retriever is freed even when setDataSource throws.
                retriever.release()
            }
            time?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        }
    }



}

/**
 * State of the voice list: Idle while loading, Empty when none could be loaded.
 */
sealed interface UiState {
    /**
     * Set at the start of each load, so it also covers the wait for the first network response.
     */
    data object Idle : UiState
    /**
     * Reached only when nothing is cached and the network call fails or returns no voices.
     */
    data object Empty : UiState
    data class Success(val list: List<VoiceBean>) : UiState
}
