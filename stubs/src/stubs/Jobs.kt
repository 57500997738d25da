// Stands in for the lit-video backend's points and jobs: the balance of each account (get-user-info,
// get-points-logs), the do-* calls that spend it and record a job, the progress calls, and the video and
// image histories with their deletes. No generation can be had here: a job's result is its own input
// handed back (an image job's uploaded image; a video job's uploaded video, else its template's video).
package stubs

class Job(val id: Long, val owner: Account, val endpoint: String, val image: Boolean, val type: Int,
          val params: Map<String, String?>, val result: String?, val created: Long)

class Jobs(private val stub: StubServer) {
    val jobs = ArrayList<Job>()
    private var nextId = 1L
    private val types = mapOf("do-text-video" to 1, "do-image-video" to 2, "do-extend-video" to 3, "image-lip-sync" to 4,
        "video-face-swap" to 5, "do-image-face-swap" to 9, "do-dress-up" to 10)
    private val imageJobs = setOf("do-image-face-swap", "do-dress-up")
    private val paramNames = listOf("video_id", "prompt", "style", "ratio", "img_url", "video_url", "style_url", "img_url_list",
        "create_id", "upload_video_url", "quality", "duration", "sound_prompt", "sound_tts_id", "sound_url")

    /** The points log holds gains alone, as the app's records show it: a raise of the balance is logged as a bonus. */
    fun setBalance(acc: Account, points: Int) {
        if (points > acc.points) log(acc, "Points set", 3, points - acc.points)
        acc.points = points
    }

    private fun log(acc: Account, name: String, type: Int, num: Int) {
        acc.logs += mapOf("type_name" to name, "type" to type, "num" to num, "order_info" to null, "create_at" to System.currentTimeMillis() / 1000)
    }

    fun usage(acc: Account) = mapOf("free_times" to 0, "is_vip_v3" to if (acc.permission?.get("status") == 2) 1 else 0, "vip_times" to acc.points, "total_times" to acc.points,
        "member_id" to acc.memberCode, "is_bing" to if (acc.email != null) 1 else 0)

    private fun done(j: Job) = System.currentTimeMillis() - j.created >= stub.jobMillis
    private fun status(j: Job) = if (done(j)) 1 else 0
    private fun error(j: Job) = ""
    private fun resultOf(j: Job) = if (done(j)) j.result else null

    fun answer(r: Req): Reply? {
        if (!r.path.startsWith("/lit-video/")) return null
        val name = r.path.removePrefix("/lit-video/")
        if (name !in types && name !in setOf("get-user-info", "get-video-history", "get-image-history", "user-progress-list",
                "get-image-process", "do-process", "get-points-logs", "del-video", "del-image")) return null
        val acc = stub.accounts.caller(r) ?: return fail(LOGIN_INVALID, "login invalid")
        val own = jobs.filter { it.owner === acc }
        val job = r.f("create_id")?.toLongOrNull()?.let { id -> own.firstOrNull { it.id == id } }
        return when (name) {
            in types -> start(r, name, acc)
            "get-user-info" -> ok(usage(acc))
            "get-points-logs" -> ok(page(acc.logs.reversed(), r.int("page", 1), r.int("page_size", 20)))
            "get-video-history" -> ok(page(own.filter { !it.image && (r.f("status") == null || status(it) == r.int("status", -1)) &&
                (r.f("is_edge") == null || r.int("is_edge", 0) == 0) }.reversed(), r.int("page", 1), r.int("page_size", 20)).map(::videoRecord))
            "get-image-history" -> ok(page(own.filter { it.image }.reversed(), r.int("page", 1), r.int("page_size", 20)).map(::imageRecord))
            "user-progress-list" -> job?.let { ok(mapOf("status" to status(it), "file_size" to stub.content.size(resultOf(it)),
                "image_url" to (resultOf(it) ?: ""), "error" to error(it))) } ?: fail(404, "no such job")
            "get-image-process", "do-process" -> job?.let { ok(mapOf("status" to status(it), "video_url" to (resultOf(it).takeUnless { _ -> it.image } ?: ""),
                "image_urls" to listOfNotNull(resultOf(it).takeIf { _ -> it.image }), "type" to it.type, "is_edge" to 0, "error" to error(it))) }
                ?: fail(404, "no such job")
            "del-video", "del-image" -> {
                val ids = r.f("create_ids").orEmpty().split(',').mapNotNull { it.trim().toLongOrNull() }.toSet()
                jobs.removeIf { it.owner === acc && it.id in ids && it.image == (name == "del-image") }
                ok(null)
            }
            else -> null
        }
    }

    /** A do-* call: its cost is checked against the balance and spent, then the job is recorded. */
    private fun start(r: Req, name: String, acc: Account): Reply {
        val template = stub.content.template(r.f("video_id"))
        val video = listOf("upload_video_url", "video_url", "video_template_url").firstNotNullOfOrNull { r.f(it)?.takeIf(String::isNotBlank) }
        val image = listOf("img_url", "style_url").firstNotNullOfOrNull { r.f(it)?.takeIf(String::isNotBlank) }
        // A video job without a video of its own gets its template's video, else that of a template with its ratio.
        val byRatio = stub.content.templates().let { t -> t.firstOrNull { it.get("ratio")?.asString == r.f("ratio") } ?: t.firstOrNull() }
        val result = if (name in imageJobs) image else video ?: (template ?: byRatio)?.get("video_url")?.asString
        if (result == null) return fail(400, "the job has no image to work from")
        val cost = template?.get("lit_video_points_num")?.asInt ?: stub.content.cost(name)
        if (acc.points < cost) return fail(OUT_OF_POINTS, "not enough points")
        acc.points -= cost
        val p = paramNames.associateWith { r.f(it) }
        val job = Job(nextId++, acc, name, name in imageJobs, types.getValue(name), p, result, System.currentTimeMillis())
        jobs += job
        return ok(mapOf("create_id" to job.id))
    }

    private fun videoRecord(j: Job) = mapOf("create_id" to j.id, "status" to status(j), "is_edge" to 0, "create_at" to j.created / 1000,
        "type" to j.type.toString(), "video_url" to (resultOf(j) ?: ""), "upload_image_url" to (j.params["img_url"] ?: ""),
        "video_img_url" to (stub.content.template(j.params["video_id"])?.get("img_url")?.asString ?: j.params["img_url"] ?: ""),
        "video_img_title" to (stub.content.template(j.params["video_id"])?.get("title")?.asString ?: ""),
        "error" to error(j), "operation_type" to j.type, "user_params" to j.params)

    private fun imageRecord(j: Job) = mapOf("create_id" to j.id, "status" to status(j), "create_at" to j.created / 1000, "type" to j.type,
        "is_edge" to 0, "image_urls" to listOfNotNull(resultOf(j)), "img_url" to (j.params["style_url"] ?: ""),
        "img_title" to (stub.content.template(j.params["video_id"])?.get("title")?.asString ?: ""), "error" to error(j),
        "operation_type" to j.type, "user_params" to j.params)
}
