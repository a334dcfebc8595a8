/*
 * Shows a full-screen Compose welcome page inside a fragment, and a tap anywhere on it starts
 * buying the discounted premium item. The fragment hosts MainScreen in a ComposeView and passes
 * buyDiscountedPremium as the click callback. That method first checks ownership of "hoppipolla":
 * if it is owned, the user gets a thank-you toast, and otherwise a purchase of
 * "hoppipolla_discount_25" starts. If these calls throw IabHelperNullException, billing setup runs
 * again and the user is asked to try again.
 */
package de.brarifen.android.base.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.compose.ui.platform.ComposeView
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.R
import de.brarifen.android.base.exceptions.IabHelperNullException

@Composable
fun MainScreen(onBuyClick: () -> Unit) {
    // clickable comes before padding, so taps on the 32dp margin also trigger onBuyClick. With
    // SpaceBetween, the four children spread over the full screen height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .clickable(onClick = { onBuyClick() })
            .padding(32.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Headline
        Text(
            text = stringResource(R.string.welcome_to_destination_headline),
            modifier = Modifier
                .fillMaxWidth(),
            color = Color(ContextCompat.getColor(LocalContext.current, R.color.colorPrimary)),
            fontSize = 72.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Cursive,
            textAlign = TextAlign.Center,
            style = TextStyle(
                shadow = Shadow(
                    color = Color.Black, offset = Offset(1f, 9f), blurRadius = 9F
                )
            )
        )

        // The title sits between the headline and the divider and gets 32dp of space above and
        // below.
        Text(
            text = stringResource(R.string.welcome_to_destination_title),
            modifier = Modifier.padding(vertical = 32.dp),
            style = MaterialTheme.typography.h4,
        )

        Divider(
            modifier = Modifier
                .fillMaxWidth(),
            color = Color.Gray,
            thickness = 1.dp
        )
        // Text
        Text(
            text = stringResource(R.string.welcome_to_destination_text),
            modifier = Modifier.padding(vertical = 32.dp),
            fontSize = 16.sp,
        )
    }
}

/**
 * Welcomes the user on arrival in the country; a tap offers premium at the discounted price.
 */
class WelcomeToDestinationFragment : BaseFragment() {

    override fun onResume() {
        lockScreenOrientation = true
        super.onResume()
        actionBarTitle = getString(R.string.home)
        setScreenName("Welcome")
    }

    /**
     * No XML layout is inflated: the view is a ComposeView built on the fragment's context and
     * wrapped in MaterialTheme, so the typography lookups in MainScreen resolve.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent { MaterialTheme { MainScreen { buyDiscountedPremium() } } }
        }
    }

    /**
     * Ownership is checked on the full item "hoppipolla", but the discounted item is the one
     * bought, so owners of either are not offered the discount again.
     */
    private fun buyDiscountedPremium() {
        val application = requireActivity().application as BaseApp
        try {
            if (application.dataManager.userOwns("hoppipolla")) {
                Log.i("MonaLisaApp", "User already owns: hoppipolla")
                Toast.makeText(application, R.string.already_bought_premium_thank_you, Toast.LENGTH_LONG).show()
            } else {
                application.iapManager.buyItem("hoppipolla_discount_25", requireActivity())
            }
            // This runs after either branch, so a "Start purchase" event is sent even when the
            // user already owns the item and no purchase started.
            application.gaTrackEvent("IAP", "Start purchase", "SKU: hoppipolla_discount_25")
        } catch (e: IabHelperNullException) {
            // Billing setup is run again with the application context, and the user retries by
            // tapping again, with no automatic retry.
            application.iapManager.setupInAppBilling(application)
            Toast.makeText(application, R.string.please_try_again, Toast.LENGTH_SHORT).show()
            application.gaTrackEvent("Error", "Purchase", "Problem buying hoppipolla_discount_25. IabHelperNullException: Asked user to try again.")
        }
    }
}
