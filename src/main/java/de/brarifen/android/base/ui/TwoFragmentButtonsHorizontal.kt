/*
 * Renders a full-width row of two equally weighted buttons, each with an icon and a one-line
 * label, that switch the main content area to a chosen fragment type. Each click calls navigateTo
 * on the hosting BaseActivity with its class, then passes mCurrentFragment, as read after
 * navigateTo returns, to switchContent for R.id.contentMain.
 */
package de.brarifen.android.base.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import de.brarifen.android.base.R
import de.brarifen.android.base.activities.BaseActivity

/**
 * The second button repeats the first one's layout and click steps with its own icon, text and
 * fragment class.
 */
@Composable
fun <T1 : Fragment, T2 : Fragment> TwoFragmentButtonsHorizontal(
    modifier: Modifier = Modifier,
    fragmentType1: Class<T1>, @DrawableRes icon1: Int, text1: String,
    fragmentType2: Class<T2>, @DrawableRes icon2: Int, text2: String,
    ) {
    val context = LocalContext.current
    // as? yields null when the context is not a BaseActivity; then every ?. call in the click
    // handlers is skipped and clicks do nothing.
    val activity = context as? BaseActivity
    Row(
        modifier = modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // Both buttons take weight 1f, so they split the width left after the 8 dp spacer equally,
        // e.g. a 400 dp row gives each 196 dp.
        Button(
            onClick = {
                activity?.navigateTo(fragmentType1)
                activity?.switchContent(R.id.contentMain, activity.mCurrentFragment!!, true)
            },
            modifier = Modifier.weight(1f),
            content = {
                Icon(painter = painterResource(icon1), contentDescription = null)
                Spacer(modifier = Modifier.width(8.dp)) // add some space between icon and text
                Text(
                    text = text1,
                    fontSize = 24.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        )
        Spacer(modifier = Modifier.width(8.dp)) // add some space between the buttons
        Button(
            onClick = {
                activity?.navigateTo(fragmentType2)
                activity?.switchContent(R.id.contentMain, activity.mCurrentFragment!!, true)
            },
            modifier = Modifier.weight(1f),
        ) {
            // With a null contentDescription, accessibility services read only the label text.
            Icon(painter = painterResource(icon2), contentDescription = null)
            Spacer(modifier = Modifier.width(8.dp)) // add some space between icon and text
            Text(
                text = text2,
                fontSize = 24.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
