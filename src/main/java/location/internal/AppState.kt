package location.internal

import com.google.android.gms.common.api.Api
import com.google.android.gms.internal.location.zzda

/**
 * The key of the fused location client, which the location calls name before they reach it.
 */
object AppState {
    @JvmField
    val CLIENT_KEY = Api.ClientKey<zzda>()
}
