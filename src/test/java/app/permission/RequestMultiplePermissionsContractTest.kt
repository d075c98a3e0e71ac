/*
 * Checks under Robolectric how RequestMultiplePermissionsContract chooses between answering at
 * once and asking, and how it reads an answer back. When it must ask, getSynchronousResult gives
 * null, createIntent builds the request, and parseResult pairs each asked permission with the
 * grant code at the same index of the grant-results extra. The tests fake the dialog by putting
 * that extra on the request intent themselves.
 */
package app.permission

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RequestMultiplePermissionsContractTest {
    private val contract = RequestMultiplePermissionsContract()
    private val context = RuntimeEnvironment.getApplication()
    private val input = arrayOf(CAMERA, RECORD_AUDIO)

    @Test
    fun missingPermissionIsAskedAndTheAnswerParsed() {
        // The fresh application holds neither permission, so the test expects no synchronous
        // answer.
        assertNull(contract.getSynchronousResult(context, input))
        val answer = contract.createIntent(context, input).putExtra(
            "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS",
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)
        )
        // Codes pair by index: GRANTED at index 0 makes CAMERA true, and DENIED at index 1 makes
        // RECORD_AUDIO false.
        assertEquals(mapOf(CAMERA to true, RECORD_AUDIO to false), contract.parseResult(Activity.RESULT_OK, answer))
    }

    @Test
    fun answersAtOnceForEmptyInputOrHeldPermissions() {
        // An empty request is answered at once with an empty map, even before anything is granted.
        assertEquals(emptyMap<String, Boolean>(), contract.getSynchronousResult(context, arrayOf())?.value)
        shadowOf(context).grantPermissions(*input)
        // Once both permissions are held, they come back true without any intent.
        assertEquals(mapOf(CAMERA to true, RECORD_AUDIO to true), contract.getSynchronousResult(context, input)?.value)
    }

    @Test
    fun cancelledOrIncompleteResultsGiveEmptyMap() {
        // The static builder takes only the permissions, so no context is needed to build the
        // request.
        val full = RequestMultiplePermissionsContract.buildRequestIntent(input).putExtra(
            "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS",
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED)
        )
        // A cancelled result, a null intent and an intent lacking the extra each give an empty
        // map, even though the first carries two grants.
        assertEquals(emptyMap<String, Boolean>(), contract.parseResult(Activity.RESULT_CANCELED, full))
        assertEquals(emptyMap<String, Boolean>(), contract.parseResult(Activity.RESULT_OK, null))
        assertEquals(emptyMap<String, Boolean>(), contract.parseResult(Activity.RESULT_OK, Intent()))
    }
}
