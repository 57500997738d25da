/*
 * Credentials, endpoint and bucket; getOrCreate relies on reference equality between instances.
 */
package app.oss

class OssConfig(
    val accessKeyId: String,
    val securityToken: String,
    val accessKeySecret: String,
    val endPoint: String,
    val bucketName: String
)
