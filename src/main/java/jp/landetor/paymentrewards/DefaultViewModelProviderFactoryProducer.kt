/*
 * Returns the activity's default ViewModelProvider.Factory each time it is invoked, reading it at
 * call time rather than at construction.
 */
package jp.landetor.paymentrewards

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelProviderFactoryProducer(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
