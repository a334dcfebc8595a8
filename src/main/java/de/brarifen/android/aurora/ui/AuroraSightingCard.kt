/*
 * A dialog for the sighting in viewModel.selectedSighting, showing its title, formatted date and
 * vote count. It offers an upvote and a downvote button, a delete button for admins, and a close
 * button. Voting and deleting are left to the view model; the card only keeps a local voted flag
 * that disables both vote buttons once one is pressed. Every way out of the dialog calls onClose,
 * so the caller decides how to hide it.
 */
package de.brarifen.android.aurora.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import de.brarifen.android.aurora.R
import de.brarifen.android.aurora.fragments.AuroraViewModel

/**
 * Shows the selected sighting with its date and score. The user can vote on it once (not again
 * when already among its up- or downvoters), an admin can delete it.
 */
@Composable
fun AuroraSightingCard(viewModel: AuroraViewModel, onClose: () -> Unit) {
    val sighting = viewModel.selectedSighting.value
    // Keyed on the sighting, so selecting another one recomputes the flag; it starts true when the
    // user's key is already among the upvotes or downvotes.
    val voted = remember(sighting) {
        mutableStateOf(sighting.upvotes.containsKey(viewModel.user) || sighting.downvotes.containsKey(viewModel.user))
    }

    // Tapping outside or pressing back also leaves through onClose.
    Dialog(onDismissRequest = { onClose() }) {
        Surface(shape = MaterialTheme.shapes.large) {
            Column(modifier = Modifier.padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = stringResource(R.string.aurora_sighting), style = MaterialTheme.typography.headlineLarge)
                Text(text = sighting.getFormattedDate(LocalContext.current))
                Text(text = stringResource(R.string.aurora_sighting_votes, sighting.votes()))
                Spacer(modifier = Modifier.height(4.dp))
                // Each triple holds the vote type passed to viewModel.vote, the label and the
                // button color; both buttons share the same onClick and enabled logic.
                listOf(
                    Triple("upvote", R.string.aurora_sighting_vote_up, colorResource(id = R.color.colorAccent)),
                    Triple("downvote", R.string.aurora_sighting_vote_down, Color.Red),
                ).forEach { (voteType, label, color) ->
                    Button(
                        onClick = {
                            viewModel.vote(sighting, voteType)
                            voted.value = true
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !voted.value,
                        colors = ButtonDefaults.buttonColors(containerColor = color),
                    ) {
                        Text(text = stringResource(label))
                    }
                }
                // Only admins get the delete button.
                if (viewModel.isAdmin) {
                    // The dialog closes right after the delete is requested, without waiting for
                    // its result.
                    Button(
                        onClick = {
                            viewModel.delete(sighting)
                            onClose()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color.DarkGray),
                    ) {
                        Text(text = stringResource(R.string.aurora_sighting_delete))
                    }
                }
                Button(onClick = { onClose() }, modifier = Modifier.fillMaxWidth()) {
                    Text(text = stringResource(R.string.aurora_sighting_close))
                }
            }
        }
    }
}
