package jp.landetor.paymentrewards

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.lifecycle.ViewModelProvider
import jp.landetor.paymentrewards.ui.RewardNavigatorViewModel
import org.robolectric.Shadows.shadowOf

/**
 * Grants the location permission and gives the device a 10 m fix at the demo point.
 * AndroidViewModelFactory keeps the first Application that Robolectric made in this JVM, so the
 * fix goes to the LocationManager of the view model's own Application.
 */
internal fun MainActivity.simulateDeviceFixAtTheDemoPoint() {
    shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val viewModel = ViewModelProvider(this)[RewardNavigatorViewModel::class.java]
    val locationManager = viewModel.getApplication<Application>().getSystemService(Context.LOCATION_SERVICE) as LocationManager
    shadowOf(locationManager).simulateLocation(
        Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 35.681236
            longitude = 139.767125
            accuracy = 10f
            time = System.currentTimeMillis()
        },
    )
}
