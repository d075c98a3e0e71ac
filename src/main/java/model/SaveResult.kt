/*
 * Holds whether a save worked, with its path or error, and flattens them into a string-keyed map.
 */
package model

/** The reply of a save job, as the Dart side reads it. */
class SaveResult(
    private val isSuccess: Boolean,
    private val filePath: String?,
    private val errorMessage: String?
) {
    fun toMap(): HashMap<String, Any?> =
        hashMapOf("isSuccess" to isSuccess, "filePath" to filePath, "errorMessage" to errorMessage)
}
