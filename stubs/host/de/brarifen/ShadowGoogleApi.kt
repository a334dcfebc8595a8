package de.brarifen

import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApi
import com.google.android.gms.common.api.internal.TaskApiCall
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Google Play services as a device has them, for `@Config(shadows = [ShadowGoogleApi::class])`:
 * the service takes every write call of a client (such as adding or removing geofences). The host
 * has no such service, and the clients' calls fail there.
 */
@Implements(GoogleApi::class)
class ShadowGoogleApi {
    /**
     * Every write call succeeds with a null result, and the call itself is never run.
     */
    @Implementation
    fun <TResult, A : Api.AnyClient> doWrite(call: TaskApiCall<A, TResult>): Task<TResult> = Tasks.forResult(null)
}
