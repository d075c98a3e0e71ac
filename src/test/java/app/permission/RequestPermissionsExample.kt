/*
 * Runs the permission contract by hand and prints the map it settles on. It takes the synchronous
 * answer when there is one. Otherwise it fakes the dialog, granting each asked permission listed
 * in the granted property and denying the rest.
 */
package app.permission

import android.app.Activity
import android.content.pm.PackageManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Plays the host for -Dpermissions=a,b; the permission dialog grants those in -Dgranted=…. */
@RunWith(RobolectricTestRunner::class)
class RequestPermissionsExample {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val contract = RequestMultiplePermissionsContract()
        // Empty entries are dropped, so an unset property asks for nothing and gets an empty map
        // at once.
        val input = System.getProperty("permissions", "").split(",").filter { it.isNotEmpty() }.toTypedArray()
        val granted = System.getProperty("granted", "").split(",")
        val result = contract.getSynchronousResult(context, input)?.value ?: run {
            // Codes keep the order of input, which parseResult pairs by index.
            val grants = input.map { if (it in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
            val answer = contract.createIntent(context, input)
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", grants.toIntArray())
            contract.parseResult(Activity.RESULT_OK, answer)
        }
        println(result)
    }
}
