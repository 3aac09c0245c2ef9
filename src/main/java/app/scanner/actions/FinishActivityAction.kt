/*
 * Zero-argument function object that finishes the activity held by CapturedActivity.
 */
package app.scanner.actions

class FinishActivityAction(
    private val captured: CapturedActivity
) : () -> Unit {
    override fun invoke() {
        captured.activity.finish()
    }
}
