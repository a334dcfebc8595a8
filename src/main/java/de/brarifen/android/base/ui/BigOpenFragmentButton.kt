package de.brarifen.android.base.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import de.brarifen.android.base.activities.BaseActivity

/**
 * One full-width button that opens its fragment type inside the current BaseActivity.
 */
@Composable
fun BigOpenFragmentButton(
    modifier: Modifier = Modifier,
    fragmentType: Class<out Fragment>,
    @DrawableRes icon: Int,
    text: String
) {
    val activity = LocalContext.current as? BaseActivity
    Button(
        onClick = { activity?.navigateTo(fragmentType) },
        modifier = modifier.fillMaxWidth()
    ) {
        Icon(painter = painterResource(icon), contentDescription = null)
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = text, fontSize = 24.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
    }
}
