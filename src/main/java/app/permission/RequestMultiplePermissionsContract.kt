/*
 * Adapts a multi-permission request to the Activity Result API. createIntent packs the permission
 * names into a request intent. getSynchronousResult answers at once, with no UI, when the input is
 * empty or every permission is already granted. parseResult turns the returned intent into a map
 * from each permission name to whether it was granted.
 */
package app.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult
import androidx.core.content.ContextCompat

/**
 * An activity result contract for requesting multiple permissions at once.
 */
class RequestMultiplePermissionsContract : ActivityResultContract<Array<String>, Map<String, Boolean>>() {

    /**
     * The extra key used here is the same one parseResult reads the permission names back from in
     * the returned intent.
     */
    companion object {
        fun buildRequestIntent(input: Array<String>): Intent =
            Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
    }

    override fun createIntent(context: Context, input: Array<String>): Intent =
        buildRequestIntent(input)

    override fun getSynchronousResult(
        context: Context,
        input: Array<String>
    ): SynchronousResult<Map<String, Boolean>>? =
        if (input.isEmpty()) {
            // An empty request gets an empty map straight away, so no intent is launched.
            SynchronousResult(emptyMap())
        } else {
            // all stops at the first permission that is not granted.
            val allGranted = input.all { permission ->
                ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            }
            // Returning null makes the framework launch createIntent's intent, so a partly granted
            // set still goes through the full request; for example, an already granted ["CAMERA"]
            // yields {CAMERA=true} with no dialog.
            if (allGranted) SynchronousResult(
                input.associate { it to true }
            ) else null
        }

    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
        // A cancelled result or a missing intent gives an empty map, not a map of false values.
        if (resultCode != Activity.RESULT_OK) return emptyMap()
        if (intent == null) return emptyMap()
        val permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
        if (grantResults == null || permissions == null) return emptyMap()
        val grantStates = grantResults
            .map { it == PackageManager.PERMISSION_GRANTED }
        // zip pairs names and results by index and stops at the shorter array; names [A, B] with
        // results [GRANTED, DENIED] give {A=true, B=false}.
        return permissions.asList().zip(grantStates).toMap()
    }
}
