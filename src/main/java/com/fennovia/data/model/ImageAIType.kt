package com.fennovia.data.model

/**
 * requestType equals a type code that getImageAiType maps back; MivoVia never results from that
 * mapping.
 */
enum class ImageAIType(val requestType: Int) {
    Enhancer(2),
    Colorize(4),
    FilmDevelop(7),
    SuperResolution2x(6),
    SuperResolution4x(8),
    AIFilters(9),
    MivoVia(-2),
    UnKnow(-1),
}
