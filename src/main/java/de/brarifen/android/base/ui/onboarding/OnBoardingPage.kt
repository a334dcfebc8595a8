/*
 * Renders one onboarding screen from a Page as a centered column: image, title, an optional
 * permission control, then description, with all text read from string resources. The permission
 * control is picked by comparing the page's title resource with two fixed IDs. The viewModel is
 * passed only to those controls, and the composable keeps no state of its own.
 */
package de.brarifen.android.base.ui.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import de.brarifen.android.base.R
import de.brarifen.android.base.fragments.OnboardingViewModel

@Composable
fun OnBoardingPage(modifier: Modifier = Modifier, page: Page, viewModel: OnboardingViewModel) {
    Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The image takes the full width and 40% of the column's available height, and
        // ContentScale.Fit scales it to fit without cropping; a null content description marks it
        // as decorative.
        Image(
            painter = painterResource(id = page.image),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.4F),
            contentScale = ContentScale.Fit
        )

        Spacer(Modifier.height(24.dp))

        Text(
            text = stringResource(id = page.titleRsc),
            modifier = Modifier.padding(horizontal = 30.dp),
            style = MaterialTheme.typography.h4.copy(fontWeight = FontWeight.Bold),
            textAlign = TextAlign.Center
        )

        // The branch is keyed on the title resource, not the page index, so reordering pages keeps
        // each control with its page, while any other page reusing one of these titles would get
        // it too. Each branch adds its own 12dp gap before the control, and other pages get none.
        when {
            page.titleRsc == R.string.onboard_page_four_title -> {
                Spacer(Modifier.height(12.dp))
                LocationPermissionButtons(viewModel)
            }
            page.titleRsc == R.string.onboard_page_five_title -> {
                Spacer(Modifier.height(12.dp))
                NotificationsPermissionButton(viewModel)
            }
            else -> {
                // Do nothing
            }
        }

        // Holds the description 12dp below whatever came last, either the title or the permission
        // control.
        Spacer(Modifier.height(12.dp))

        Text(
            text = stringResource(id = page.descriptionRsc),
            modifier = Modifier.padding(horizontal = 30.dp),
            style = MaterialTheme.typography.subtitle1,
            textAlign = TextAlign.Center
        )
    }
}
